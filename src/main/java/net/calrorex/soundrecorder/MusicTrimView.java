/*
 * Trim control that shows a RangeSeekBar with start, current and end time labels for a track. It
 * acts as the MusicPlayer progress listener, moving the bar's progress and the current label on
 * each report. It forwards handle moves to an OnTimeChangedListener. minTime and maxTime cache the
 * last known bounds so the bar callback can tell which handle moved.
 */
package net.calrorex.soundrecorder;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eliferun.soundrecorder.R;

import yong.soundrecorder.filemanager.TimeUtils;

/**
 * 音乐裁剪控件
 */
public class MusicTrimView extends LinearLayout implements MusicPlayer.OnMusicProgressChangedListener {

    private TextView mStart;
    private TextView mProgress;
    private TextView mEnd;
    private RangeSeekBar mBar;

    /**
     * These are updated by the setters and by the bar callback. getMinTime and getMaxTime read the
     * bar instead.
     */
    private long minTime;
    private long maxTime;

    private OnTimeChangedListener listener;

    public MusicTrimView(Context context) {
        super(context);
        inflate(context, R.layout.dialog_trim_music, this);
        mStart = findViewById(R.id.music_trim_start);
        mProgress = findViewById(R.id.music_progress);
        mEnd = findViewById(R.id.music_trim_end);
        mBar = findViewById(R.id.music_seekbar);
        mBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, long minValue, long maxValue) {
                // Only one change is reported per callback, and the lower handle wins if both
                // differ. The listener sees the new value before the cache and label are updated.
                if (minValue != minTime) {
                    if (listener != null) {
                        listener.onMinTimeChanged(minValue);
                    }
                    minTime = minValue;
                    mStart.setText(TimeUtils.formatAsMS(minValue));
                } else if (maxValue != maxTime) {
                    if (listener != null) {
                        listener.onMaxTimeChanged(maxValue);
                    }
                    maxTime = maxValue;
                    mEnd.setText(TimeUtils.formatAsMS(maxValue));
                }
            }
        });
    }

    public void setProgress(int progress) {
        mBar.setProgress(progress);
        mProgress.setText(TimeUtils.formatAsMS(progress));
    }


    /**
     * The bar, the label and the cache are updated together, so later callbacks compare against
     * this value.
     */
    public void setMinTime(long minTime) {
        mBar.setSelectedMinValue(minTime);
        mStart.setText(TimeUtils.formatAsMS(minTime));
        this.minTime = minTime;
    }

    public void setMaxTime(long maxTime) {
        mBar.setSelectedMaxValue(maxTime);
        mEnd.setText(TimeUtils.formatAsMS(maxTime));
        this.maxTime = maxTime;
    }


    /**
     * The whole track becomes the end bound, so a later move of the upper handle is compared
     * against the duration.
     */
    public void setDuration(long duration) {
        mBar.setMax(duration);
        mEnd.setText(TimeUtils.formatAsMS(duration));
        maxTime = duration;
    }


    public long getMinTime() {
        return mBar.getSelectedMinValue();
    }


    public long getMaxTime() {
        return mBar.getSelectedMaxValue();
    }


    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        this.listener = listener;
    }


    /**
     * Called from the player's handler Looper. The value is used both as the bar progress and as
     * the label text.
     */
    @Override
    public void onMusicProgressChanged(int progress) {
        setProgress(progress);
    }


    public interface OnTimeChangedListener {

        void onMinTimeChanged(long time);

        void onMaxTimeChanged(long time);

    }
}
