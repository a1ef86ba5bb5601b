/*
 * Reads a whole sound file into memory, then indexes its frames as offset and length pairs so that
 * WriteFile can copy a run of them straight into a new file of the same kind. create loads the
 * bytes and calls readFrames. readFrames either skips a container header and walks the file with
 * frameLength, or hands WAV to readWavFrames. Each frame found goes through addFrame, which also
 * reports progress. Frame headers set the sample rate and samples per frame as they are read, so
 * the last header that parsed decides them.
 */
package net.calrorex.soundrecorder;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Finds the frames of a sound file so that a run of them can be written out as a file of the same
 * kind without decoding: AMR-NB, MP3 (MPEG audio layer III), AAC in ADTS frames, and PCM WAV,
 * whose frames are runs of WAV_SAMPLES_PER_FRAME samples.
 */
public class CheapSoundFile {

	/**
	 * Called after each frame is indexed with the fraction of the file's bytes up to that frame's
	 * end, so the values rise towards 1 during create.
	 */
	public interface ProgressListener {
		void reportProgress(double fractionComplete);
	}

	private static final int WAV_SAMPLES_PER_FRAME = 1024;
	private static final String AMR_MAGIC = "#!AMR\n";
	// AMR-NB frame sizes in bytes by mode, the header byte included; 0 marks a mode not read here.
	private static final int[] AMR_FRAME_SIZES = { 13, 14, 16, 18, 20, 21, 27, 32, 6, 0, 0, 0, 0, 0, 0, 1 };
	// Layer III bit rates in kbit/s by index, for MPEG-1 and for MPEG-2 and 2.5.
	private static final int[] MP3_BITRATES_V1 = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 };
	private static final int[] MP3_BITRATES_V2 = { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 };
	// MPEG-1 sample rates; MPEG-2 halves them, MPEG-2.5 quarters them.
	private static final int[] MP3_SAMPLE_RATES = { 44100, 48000, 32000 };
	private static final int[] AAC_SAMPLE_RATES = { 96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050,
			16000, 12000, 11025, 8000, 7350 };

	/**
	 * The whole file; frame offsets index into it, and WriteFile copies from it.
	 */
	private byte[] mData;
	private String mExtension;
	private ProgressListener mProgressListener;
	private int mSampleRate;
	private int mSamplesPerFrame;
	/**
	 * Parallel arrays whose first mNumFrames entries are in use; addFrame doubles both when they
	 * are full.
	 */
	private int[] mFrameOffsets = new int[64];
	private int[] mFrameLengths = new int[64];
	private int mNumFrames;
	// WAV only: the first 16 bytes of the fmt chunk, written again into the new header.
	private byte[] mWavFormat;

	/**
	 * Throws IOException for a kind that AudioManager does not support and for a file in which no
	 * frame parses.
	 */
	public static CheapSoundFile create(String path, ProgressListener listener) throws IOException {
		if (!AudioManager.isSupportable(path))
			throw new IOException("Unsupported file " + path);
		CheapSoundFile soundFile = new CheapSoundFile();
		soundFile.mExtension = AudioManager.getExtensionFromFilename(path);
		soundFile.mProgressListener = listener;
		File file = new File(path);
		// The whole file is held in memory, in an array sized from File.length.
		soundFile.mData = new byte[(int) file.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			in.readFully(soundFile.mData);
		} finally {
			in.close();
		}
		soundFile.readFrames();
		// readFrames returns quietly on a bad header, so an empty index is how an unparsable file
		// shows up.
		if (soundFile.mNumFrames == 0)
			throw new IOException("No frames in " + path);
		return soundFile;
	}

	public int getSampleRate() {
		return mSampleRate;
	}

	public int getSamplesPerFrame() {
		return mSamplesPerFrame;
	}

	/**
	 * Writes numFrames frames from startFrame; a run past the last frame writes the frames there are.
	 */
	public void WriteFile(File outputFile, int startFrame, int numFrames) throws IOException {
		// Clamping endFrame lets a run past the end write what there is: with 100 frames, start 90
		// and 20 frames give frames 90 to 99; a start at or past mNumFrames writes only the
		// header, if any.
		int endFrame = Math.min(startFrame + numFrames, mNumFrames);
		// The data size is summed first because the WAV header must state it before the frames
		// follow.
		int dataBytes = 0;
		for (int i = startFrame; i < endFrame; i++)
			dataBytes += mFrameLengths[i];
		FileOutputStream out = new FileOutputStream(outputFile);
		try {
			if (".amr".equals(mExtension))
				out.write(AMR_MAGIC.getBytes("ISO-8859-1"));
			if (".wav".equals(mExtension)) {
				// 4 bytes RIFF + 4 size + 8 "WAVEfmt " + 4 fmt size + 16 fmt body + 4 "data" + 4
				// data size = 44; the RIFF size of 36 + dataBytes counts everything after its own
				// 8 bytes.
				ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
				header.put("RIFF".getBytes("ISO-8859-1")).putInt(36 + dataBytes).put("WAVEfmt ".getBytes("ISO-8859-1"))
						.putInt(16).put(mWavFormat).put("data".getBytes("ISO-8859-1")).putInt(dataBytes);
				out.write(header.array());
			}
			for (int i = startFrame; i < endFrame; i++)
				out.write(mData, mFrameOffsets[i], mFrameLengths[i]);
		} finally {
			out.close();
		}
	}

	private void readFrames() throws IOException {
		int pos = 0;
		if (".wav".equals(mExtension)) {
			readWavFrames();
			return;
		} else if (".amr".equals(mExtension)) {
			if (!startsWith(AMR_MAGIC, 0))
				return;
			pos = AMR_MAGIC.length();
			// AMR-NB is 8000 Hz with 20 ms frames, which is 160 samples each.
			mSampleRate = 8000;
			mSamplesPerFrame = 160;
		} else if (".mp3".equals(mExtension) && startsWith("ID3", 0) && mData.length >= 10) {
			// An ID3v2 tag: a 10-byte header, a size in four 7-bit bytes, and a footer when flagged.
			pos = 10 + ((u(6) << 21) | (u(7) << 14) | (u(8) << 7) | u(9)) + ((u(5) & 0x10) != 0 ? 10 : 0);
		}
		// Frames are read up to the first that does not parse or does not fit in the file.
		for (int length; pos < mData.length && (length = frameLength(pos)) > 0 && pos + length <= mData.length; pos += length)
			addFrame(pos, length);
	}

	/**
	 * The length of the frame at pos, or 0 when none starts there. MP3 and AAC headers also set the
	 * sample rate and the samples per frame.
	 */
	private int frameLength(int pos) {
		// The mode sits in bits 3 to 6 of the frame's first byte: 0x3C gives mode 7 and a 32-byte
		// frame, and a size of 0 ends the walk in readFrames.
		if (".amr".equals(mExtension))
			return AMR_FRAME_SIZES[(u(pos) >> 3) & 0x0F];
		// The ADTS header is seven bytes long; the MPEG path reads only three of them.
		if (pos + 7 > mData.length || u(pos) != 0xFF)
			return 0;
		int b1 = u(pos + 1);
		int b2 = u(pos + 2);
		if (".aac".equals(mExtension)) {
			// ADTS: a 12-bit sync word and layer 0; the 13-bit frame length includes the header.
			if ((b1 & 0xF6) != 0xF0 || ((b2 >> 2) & 0x0F) >= AAC_SAMPLE_RATES.length)
				return 0;
			mSampleRate = AAC_SAMPLE_RATES[(b2 >> 2) & 0x0F];
			mSamplesPerFrame = 1024;
			// The top 2 bits come from the end of byte 3, 8 from byte 4 and 3 from the start of
			// byte 5: bytes 0x01, 0x20, 0x00 give 2048 + 256 + 0 = 2304.
			int length = ((u(pos + 3) & 0x03) << 11) | (u(pos + 4) << 3) | (u(pos + 5) >> 5);
			// A length shorter than the header is refused, which also keeps a zero length from
			// stalling the walk.
			return length < 7 ? 0 : length;
		}
		// MPEG audio: an 11-bit sync word; version 3 is MPEG-1, 2 MPEG-2, 0 MPEG-2.5; layer 1 is III.
		int version = (b1 >> 3) & 0x03;
		int bitrateIndex = b2 >> 4;
		int rateIndex = (b2 >> 2) & 0x03;
		if ((b1 & 0xE0) != 0xE0 || version == 1 || ((b1 >> 1) & 0x03) != 1 || bitrateIndex == 0
				|| bitrateIndex == 15 || rateIndex == 3)
			return 0;
		// Version 2 with index 1 gives 48000 >> 1 = 24000 Hz.
		mSampleRate = MP3_SAMPLE_RATES[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
		mSamplesPerFrame = version == 3 ? 1152 : 576;
		int bitrate = (version == 3 ? MP3_BITRATES_V1 : MP3_BITRATES_V2)[bitrateIndex] * 1000;
		// Bytes = samples / 8 × bit rate / sample rate, plus one padding byte when its bit is set,
		// with integer division. MPEG-1 at 128 kbit/s and 44100 Hz gives 144 × 128000 / 44100 =
		// 417, or 418 with padding.
		return mSamplesPerFrame / 8 * bitrate / mSampleRate + ((b2 >> 1) & 0x01);
	}

	/** RIFF chunks up to the data chunk, which is read only after a PCM fmt chunk. */
	private void readWavFrames() throws IOException {
		if (!startsWith("RIFF", 0) || !startsWith("WAVE", 8))
			return;
		ByteBuffer buffer = ByteBuffer.wrap(mData).order(ByteOrder.LITTLE_ENDIAN);
		int blockAlign = 0;
		// Each chunk is an 8-byte id and little-endian size, then its body; the walk stops when no
		// full chunk header remains.
		for (int pos = 12; pos + 8 <= mData.length;) {
			int size = buffer.getInt(pos + 4);
			int body = pos + 8;
			// Only format 1, PCM, is accepted, so a compressed fmt chunk leaves blockAlign at 0
			// and its data chunk is never split.
			if (startsWith("fmt ", pos) && size >= 16 && buffer.getShort(body) == 1) {
				mWavFormat = Arrays.copyOfRange(mData, body, body + 16);
				mSampleRate = buffer.getInt(body + 4);
				blockAlign = buffer.getShort(body + 12);
			} else if (startsWith("data", pos) && blockAlign > 0) {
				int end = Math.min(body + size, mData.length);
				// 16-bit stereo has blockAlign 4, so a frame is 4096 bytes, and 10000 data bytes
				// give frames of 4096, 4096 and 1808.
				int frameBytes = WAV_SAMPLES_PER_FRAME * blockAlign;
				for (int p = body; p < end; p += frameBytes)
					addFrame(p, Math.min(frameBytes, end - p));
				mSamplesPerFrame = WAV_SAMPLES_PER_FRAME;
				return;
			}
			// A negative size (a value of 2^31 or more read as a signed int) or one longer than
			// the file ends the walk.
			if (size < 0 || size > mData.length)
				return;
			// Chunks are padded to an even length.
			pos = body + size + (size & 1);
		}
	}

	private void addFrame(int offset, int length) {
		if (mNumFrames == mFrameOffsets.length) {
			mFrameOffsets = Arrays.copyOf(mFrameOffsets, mNumFrames * 2);
			mFrameLengths = Arrays.copyOf(mFrameLengths, mNumFrames * 2);
		}
		mFrameOffsets[mNumFrames] = offset;
		mFrameLengths[mNumFrames++] = length;
		if (mProgressListener != null)
			mProgressListener.reportProgress((offset + length) / (double) mData.length);
	}

	private boolean startsWith(String tag, int pos) throws IOException {
		// ISO-8859-1 maps each byte to the char of the same value, so the comparison is byte for
		// byte.
		return pos + tag.length() <= mData.length
				&& new String(mData, pos, tag.length(), "ISO-8859-1").equals(tag);
	}

	private int u(int pos) {
		// Masking turns the signed byte into 0 to 255: byte -1 becomes 255.
		return mData[pos] & 0xFF;
	}
}
