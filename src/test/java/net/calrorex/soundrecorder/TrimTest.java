/*
 * Builds minimal audio files byte by byte for AMR, MP3, ADTS AAC and WAV. Each is trimmed through
 * AudioManager.trimMusic, and the output is compared byte for byte with the frames it should keep.
 * CheapSoundFile.create then re-reads the output to check that it still parses. The static frame
 * builders are shared with FileListTest. Further tests drive RangeSeekBar with touch events and
 * MusicPlayer with the main looper advanced by hand.
 */
package net.calrorex.soundrecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** AudioManager.trimMusic through CheapSoundFile for each kind, and the trim dialog's RangeSeekBar. */
@RunWith(RobolectricTestRunner.class)
public class TrimTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File write(String name, byte[] data) throws Exception {
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), data);
		return file;
	}

	/** Trims a file of these bytes, checks that the result reads back as its kind, and returns it. */
	private byte[] trim(String name, byte[] data, double startMs, double endMs) throws Exception {
		File out = new File(folder.getRoot(), "out-" + name);
		assertTrue(AudioManager.trimMusic(write(name, data).getPath(), out.getPath(), startMs, endMs));
		// If the trimmed output does not parse as its kind, this call throws and the test fails.
		CheapSoundFile.create(out.getPath(), null);
		return Files.readAllBytes(out.toPath());
	}

	static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts)
			out.write(part, 0, part.length);
		return out.toByteArray();
	}

	/** A frame of length bytes that starts with header and is filled with fill. */
	static byte[] frame(int length, int fill, int... header) {
		byte[] frame = new byte[length];
		// Every byte past the header is set to the fill value, so frames built with different
		// fills can be told apart in a failed comparison.
		Arrays.fill(frame, (byte) fill);
		for (int i = 0; i < header.length; i++)
			frame[i] = (byte) header[i];
		return frame;
	}

	/** AMR-NB mode 7 frames of 32 bytes, 20 ms each. */
	static byte[][] amrFrames(int count) {
		byte[][] frames = new byte[count][];
		for (int i = 0; i < count; i++)
			frames[i] = frame(32, i + 1, 0x3C);
		return frames;
	}

	static byte[] amr(byte[]... frames) {
		// The AMR-NB magic line goes ahead of the frames.
		return concat("#!AMR\n".getBytes(), concat(frames));
	}

	@Test
	public void trimsAmr() throws Exception {
		byte[][] frames = amrFrames(10);
		// At 20 ms a frame, a trim from 40 to 100 ms spans frames 2, 3 and 4 (40 to 100 ms). The
		// output keeps the magic line and only those frames.
		assertArrayEquals(amr(frames[2], frames[3], frames[4]), trim("a.amr", amr(frames), 40, 100));
	}

	@Test
	public void trimsMp3AfterItsId3Tag() throws Exception {
		// MPEG-1 layer III, 128 kbit/s at 44100 Hz: 417 bytes and 1152 samples (26 ms) a frame.
		byte[][] frames = new byte[10][];
		for (int i = 0; i < frames.length; i++)
			frames[i] = frame(417, i + 1, 0xFF, 0xFB, 0x90, 0x00);
		// This is a 10-byte ID3v2 header whose size field says 5, followed by 5 more bytes, for 15
		// in all. The tag must be skipped; the expected output leaves it out.
		byte[] id3 = frame(15, 0, 'I', 'D', '3', 3, 0, 0, 0, 0, 0, 5);
		// At 26.12 ms a frame, 60 ms falls in frame 2 and 120 ms in frame 4, and the expected
		// output is frames 2 to 4.
		assertArrayEquals(concat(frames[2], frames[3], frames[4]), trim("a.mp3", concat(id3, concat(frames)), 60, 120));
	}

	@Test
	public void trimsAdtsAac() throws Exception {
		// 100-byte ADTS frames at 44100 Hz, 1024 samples (23 ms) a frame.
		byte[][] frames = new byte[10][];
		for (int i = 0; i < frames.length; i++)
			frames[i] = frame(100, i + 1, 0xFF, 0xF1, 0x50, 0x80, 100 >> 3, (100 & 7) << 5 | 0x1F, 0xFC);
		// At 23.2 ms a frame, 50 ms falls in frame 2 and 120 ms in frame 5; the expected output is
		// frames 2 to 4.
		assertArrayEquals(concat(frames[2], frames[3], frames[4]), trim("a.aac", concat(frames), 50, 120));
	}

	static byte[] wavHeader(int dataBytes) {
		ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		// This is the canonical 44-byte header: RIFF size of 36 plus the data, a 16-byte fmt chunk
		// for PCM, one channel, 8000 Hz, 16000 bytes a second, 2-byte blocks, 16 bits, then the
		// data size.
		header.put("RIFF".getBytes()).putInt(36 + dataBytes).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2)
				.putShort((short) 16).put("data".getBytes()).putInt(dataBytes);
		return header.array();
	}

	@Test
	public void trimsWavPastItsEndToTheFramesThatExist() throws Exception {
		// Mono 16-bit at 8000 Hz: 2048 bytes (128 ms) a frame, the fifth frame half full.
		byte[] data = new byte[9216];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i / 2048);
		// 300 ms falls in frame 2 (256 to 384 ms), so the output starts at byte 4096. 1000 ms is
		// past the end, so the output runs to byte 9216: 5120 bytes, under a header rewritten to
		// that size.
		byte[] expected = concat(wavHeader(5120), Arrays.copyOfRange(data, 4096, 9216));
		assertArrayEquals(expected, trim("a.wav", concat(wavHeader(data.length), data), 300, 1000));
	}

	@Test
	public void unsupportedOrBrokenFilesFail() throws Exception {
		String out = new File(folder.getRoot(), "out").getPath();
		// Valid AMR bytes named .ogg still fail, so the format follows the file name's extension.
		assertFalse(AudioManager.trimMusic(write("a.ogg", amr(amrFrames(3))).getPath(), out, 0, 40));
		assertFalse(AudioManager.trimMusic(write("b.amr", frame(64, 7)).getPath(), out, 0, 40));
		assertFalse(AudioManager.trimMusic(write("c.mp3", frame(900, 0x55)).getPath(), out, 0, 40));
		// The RIFF/WAVE header has no fmt or data chunk after it.
		assertFalse(AudioManager.trimMusic(write("d.wav", concat("RIFF1234WAVE".getBytes(), frame(64, 1))).getPath(), out, 0, 40));
	}

	private static void drag(View view, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		// All three events share one timestamp; y 20 is the middle of the 40-pixel-high bar.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 20, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, 20, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 20, 0));
	}

	@Test
	public void dragsTheNearerThumbNeverPastTheOther() {
		RangeSeekBar bar = new RangeSeekBar(RuntimeEnvironment.getApplication(), null);
		// Thumbs of radius 10 on a bar from x 10 to 430: 10 ms a pixel.
		bar.layout(0, 0, 440, 40);
		bar.setMax(2100);
		// The selected maximum follows the new maximum (4200) rather than staying at 2100.
		bar.setMax(4200);
		assertEquals(4200, bar.getSelectedMaxValue());
		final long[] reported = new long[2];
		bar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar b, long minValue, long maxValue) {
				reported[0] = minValue;
				reported[1] = maxValue;
			}
		});
		// Pressing at x 400 is nearer the max thumb at 430. Dragging it to x 50 gives (50 − 10) ×
		// 10 = 400 ms, while the min stays at 0.
		drag(bar, 400, 50);
		assertArrayEquals(new long[] { 0, 400 }, reported);
		// Pressing at x 20 takes the min thumb. Dragging it to x 300 would give 2900 ms, but it
		// stops at the max thumb's 400.
		drag(bar, 20, 300);
		assertArrayEquals(new long[] { 400, 400 }, reported);
		assertEquals(400, bar.getSelectedMinValue());
		assertEquals(400, bar.getSelectedMaxValue());
	}

	@Test
	public void previewPollsOnceASecondHoweverOftenItStartsAndNotOnceReleased() throws Exception {
		String path = write("a.amr", amr(amrFrames(10))).getPath();
		// The registered 3000 ms keeps the preview from ending within the 1.5 s the looper is
		// advanced.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
		MusicPlayer player = new MusicPlayer(Looper.getMainLooper());
		assertTrue(player.setSource(path));
		List<Integer> polls = new ArrayList<Integer>();
		player.setOnMusicProgressChangedListener(polls::add);
		// Dragging the range start restarts the preview at each step.
		player.setMinValue(0);
		// Starting twice must not stack polling loops: within 1.5 s only two progress reports
		// arrive.
		player.setMinValue(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(2, polls.size());
		player.release();
		// After release, two more seconds bring no further reports.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(2, polls.size());
	}
}
