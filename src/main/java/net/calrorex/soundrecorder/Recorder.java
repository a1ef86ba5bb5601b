/*
 * Wraps one MediaRecorder at a time: startRecording configures and starts it, stopRecording stops
 * and releases it, and isRecording reports whether it is non-null. A failed start is undone
 * through stopRecording, so the object is left ready for another try.
 */
package net.calrorex.soundrecorder;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;

import yong.soundrecorder.filemanager.TimeUtils;

/**
 * Records from the microphone with the AMR-NB encoder into SAMPLE_DEFAULT_DIR, one MediaRecorder
 * per recording.
 */
public class Recorder {
	public static final String SAMPLE_DEFAULT_DIR = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/SoundRecorder";

	private MediaRecorder mRecorder;

	/**
	 * "audio/amr" writes an .amr file, any other type a .3gpp one, named by the current time.
	 * Returns false when the recorder cannot start.
	 */
	public boolean startRecording(String requestedType, boolean highQuality) {
		File dir = new File(SAMPLE_DEFAULT_DIR);
		if (!dir.exists())
			dir.mkdirs();
		boolean amr = "audio/amr".equals(requestedType);
		File sampleFile = new File(dir, TimeUtils.getCurrentStringTime() + (amr ? ".amr" : ".3gpp"));
		// MediaRecorder needs the source, then the format, then the encoder, the output and
		// prepare before start; another order throws IllegalStateException.
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(amr ? MediaRecorder.OutputFormat.AMR_NB : MediaRecorder.OutputFormat.THREE_GPP);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// The AMR-NB encoder's highest and lowest bit rates.
			mRecorder.setAudioEncodingBitRate(highQuality ? 12200 : 4750);
			mRecorder.setOutputFile(sampleFile.getAbsolutePath());
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			// prepare() throws IOException, start() a RuntimeException when the microphone is busy.
			e.printStackTrace();
			stopRecording();
			return false;
		}
		return true;
	}

	public void stopRecording() {
		if (mRecorder == null)
			return;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// Stopping a recording that never started or holds no data throws; the file is dropped.
			e.printStackTrace();
		}
		mRecorder.release();
		mRecorder = null;
	}

	public boolean isRecording() {
		return mRecorder != null;
	}

	public int getMaxAmplitude() {
		// MediaRecorder reports the peak since its previous call, so each poll covers the time
		// since the last one.
		return mRecorder == null ? 0 : mRecorder.getMaxAmplitude();
	}
}
