/*
 * The record button toggles a Recorder. While it runs, mTick repeats every TICK_MS on the
 * main-thread Handler: it shifts one new amplitude into mHistory, draws the history through
 * mRender and shows the elapsed time. The quality and sound-effect settings are read at each
 * start, and the type comes from mRequestedType. mRender exists only between surfaceChanged and
 * surfaceDestroyed, so every use checks it for null. Stopping removes the tick before releasing
 * the recorder.
 */
package net.calrorex.soundrecorder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.eliferun.soundrecorder.R;

import java.util.Arrays;

import yong.soundrecorder.filemanager.FileViewFragment;
import yong.soundrecorder.filemanager.TimeUtils;

/**
 * The recorder tab. mRequestedType is the MIME type of the next recording; the settings tab sets
 * it directly when the type changes.
 */
public class SoundRecorder extends Fragment implements View.OnClickListener, SurfaceHolder.Callback {
	private static final int HISTORY_SIZE = 128;
	private static final int TICK_MS = 100;

	public String mRequestedType;
	private Recorder mRecorder = new Recorder();
	private SurfaceView mSurface;
	// Made once the surface exists and dropped with it, so drawing happens only while it exists.
	private SurfaceRender mRender;
	private TextView mTimerText;
	private Button mRecordButton;
	// The last HISTORY_SIZE amplitudes, the newest last.
	private final short[] mHistory = new short[HISTORY_SIZE];
	private long mStartTime;
	private final Handler mHandler = new Handler();
	/**
	 * Each tick drops the oldest amplitude, so 128 entries at 100 ms cover about 12.8 s.
	 */
	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			System.arraycopy(mHistory, 1, mHistory, 0, HISTORY_SIZE - 1);
			mHistory[HISTORY_SIZE - 1] = (short) mRecorder.getMaxAmplitude();
			if (mRender != null)
				mRender.render(mHistory);
			mTimerText.setText(TimeUtils.format(SystemClock.elapsedRealtime() - mStartTime));
			// The tick reposts itself, so it runs until stopRecording removes it.
			mHandler.postDelayed(this, TICK_MS);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The saved type is only the starting value; the settings tab may overwrite the field
		// later.
		mRequestedType = SettingFragment.getRecordType(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.sound_recorder, container, false);
		mSurface = root.findViewById(R.id.wave_surface);
		mSurface.getHolder().addCallback(this);
		mTimerText = root.findViewById(R.id.timer_text);
		mRecordButton = root.findViewById(R.id.record_button);
		mRecordButton.setOnClickListener(this);
		root.findViewById(R.id.file_list_button).setOnClickListener(this);
		return root;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.file_list_button) {
			startActivity(new Intent(getActivity(), FileViewFragment.class));
		} else if (mRecorder.isRecording()) {
			stopRecording();
		} else {
			startRecording();
		}
	}

	private void startRecording() {
		mRecordButton.setSoundEffectsEnabled(SettingFragment.isEnabledSoundEffect(getActivity()));
		// A failed start leaves the button, timer and history as they were and posts no tick.
		if (!mRecorder.startRecording(mRequestedType, SettingFragment.isHighQuality(getActivity()))) {
			Toast.makeText(getActivity(), "Failed", Toast.LENGTH_SHORT).show();
			return;
		}
		mStartTime = SystemClock.elapsedRealtime();
		// The history is cleared so that a new recording's wave does not begin with the last one's
		// tail.
		Arrays.fill(mHistory, (short) 0);
		if (mRender != null)
			mRender.setStop(false);
		mRecordButton.setText("Stop");
		mHandler.post(mTick);
	}

	private void stopRecording() {
		mHandler.removeCallbacks(mTick);
		mRecorder.stopRecording();
		if (mRender != null)
			mRender.setStop(true);
		mRecordButton.setText("Record");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A recording still running when the fragment is destroyed is stopped, which ends the tick
		// and releases the microphone.
		if (mRecorder.isRecording())
			stopRecording();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// SurfaceRender reads the width in its constructor, so it is made once the size is known.
		mRender = new SurfaceRender(mSurface, getActivity());
		// The renderer's stopped state follows the recorder, because the surface can be recreated
		// in the middle of a recording.
		mRender.setStop(!mRecorder.isRecording());
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mRender = null;
	}
}
