/*
 * Plays one audio file through a MediaPlayer and reports the position about once a second on the
 * given Looper. Playback loops inside a range set by setMinValue and setMaxValue. start begins
 * playback and a chain of handler polls; pause, stop and release cancel that chain. onCompletion
 * restarts from the range start while the isPlaying flag is set. setSource must succeed before
 * playback calls, since it resets and prepares the player.
 */
package net.calrorex.soundrecorder;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MusicPlayer implements MediaPlayer.OnCompletionListener {

    private MediaPlayer mPlayer = new MediaPlayer();

    private Handler mHandler;

    private OnMusicProgressChangedListener listener;

    /**
     * The range bounds are in MediaPlayer position units, milliseconds. A maxValue of 0 means
     * there is no upper bound.
     */
    private int maxValue;
    private int minValue;
    private boolean isPlaying;

    public MusicPlayer(Looper mainLooper) {
        mPlayer.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
        mPlayer.setOnCompletionListener(this);
        mHandler = new Handler(mainLooper) {

            @Override
            public void handleMessage(Message msg) {
                int progress = mPlayer.getCurrentPosition();
                // Example: with a range of 2000 to 10000, a poll at 10400 seeks back to 2000 and
                // reports 2000. The overshoot can reach about one polling interval.
                if (maxValue > 0 && progress > maxValue) {
                    mPlayer.seekTo(minValue);
                    progress = minValue;
                }


                // The next poll is scheduled only while a listener is set, so without one the
                // chain ends after this message.
                if (listener != null) {
                    listener.onMusicProgressChanged(progress);
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        };
    }


    public boolean setSource(String path) {
        try {
            // Resetting first lets a new path be set after earlier use. prepare runs
            // synchronously, and any failure returns false.
            mPlayer.reset();
            mPlayer.setDataSource(path);
            mPlayer.prepare();
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    public void pause() {
        isPlaying = false;
        mPlayer.pause();
        mHandler.removeMessages(0);
    }

    public void stop() {
        isPlaying = false;
        // A stopped MediaPlayer must be prepared again before it can start, and setSource does
        // that.
        mPlayer.stop();
        mHandler.removeMessages(0);
    }

    public void start() {
        isPlaying = true;
        mPlayer.start();
        // One polling chain at a time, however often start is called.
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessage(0);
    }

    public void release() {
        mHandler.removeMessages(0);
        mPlayer.release();
    }


    public void setOnMusicProgressChangedListener(OnMusicProgressChangedListener listener) {
        this.listener = listener;
    }


    public interface OnMusicProgressChangedListener {

        void onMusicProgressChanged(int progress);

    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        mHandler.removeMessages(0);
        // Playback loops only when it was not paused or stopped through this class.
        if (isPlaying) {
            mPlayer.seekTo(minValue);
            start();
        }
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void seekTo(int progress) {
        mPlayer.seekTo(progress);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }


    /**
     * Setting the lower bound also seeks there and starts playback, so changing it while paused
     * resumes playing.
     */
    public void setMinValue(int minValue) {
        this.minValue = minValue;
        mPlayer.seekTo(minValue);
        start();
    }
}
