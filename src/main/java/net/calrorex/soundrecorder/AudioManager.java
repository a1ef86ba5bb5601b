/*
 * Trims supported audio files by turning millisecond bounds into frame indices of a parsed
 * CheapSoundFile and writing that frame range to a fresh output file. createOutFile prepares the
 * target path under a shared lock, and secondsToFrames does the rounding. The extension helpers
 * check file names against the supported list.
 */
package net.calrorex.soundrecorder;

import java.io.File;
import java.io.IOException;

/**
 * 音频管理器
 */
public class AudioManager {

    public static final int FILE_KIND_MUSIC = 0;
    public static final int FILE_KIND_ALARM = 1;
    public static final int FILE_KIND_NOTIFICATION = 2;
    public static final int FILE_KIND_RINGTONE = 3;

    /**
     * 支持的扩展名
     */
    public static final String[] EXTENSION = {".mp3", ".aac", ".amr", ".wav"};
    /**
     * 操作文件的锁
     */
    public static final Object[] lock = new Object[]{};

    /**
     * 对音乐文件进行裁剪，start 和 end 以毫秒为单位
     */
    public static boolean trimMusic(String inPath, String outPath, double start, double
            end) {
        try {
            CheapSoundFile mSoundFile;
            File mFile;
            mFile = new File(inPath);
            mSoundFile = CheapSoundFile.create(mFile.getAbsolutePath(), null);
            // Example: a start of 1500 ms at 44100 Hz with 1152 samples per frame gives 1.5 *
            // 44100 / 1152 = 57.42, and with 0.5 added this truncates to frame 57.
            int startFrame = secondsToFrames(start / 1000.0, mSoundFile.getSampleRate(),
                    mSoundFile.getSamplesPerFrame());
            int endFrame =
                    secondsToFrames(end / 1000.0, mSoundFile.getSampleRate(), mSoundFile
                            .getSamplesPerFrame());
            // Only IOException is caught and turned into false; any other exception reaches the
            // caller.
            mSoundFile.WriteFile(createOutFile(outPath), startFrame, endFrame - startFrame);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static File createOutFile(String outPath) {
        // Holding the lock keeps directory creation and the deletion of an old file from
        // interleaving between threads. The returned File is not created here.
        synchronized (lock) {
            File outFile = new File(outPath);
            if (!outFile.getParentFile().exists())
                outFile.getParentFile().mkdirs();

            if (outFile.exists())
                outFile.delete();
            return outFile;
        }
    }


    public static int secondsToFrames(double seconds, double mSampleRate, double
            mSamplesPerFrame) {
        return (int) (seconds * mSampleRate / mSamplesPerFrame + 0.5);
    }

    /**
     * 返回文件扩展名（含点）
     *
     * @param path 文件路径
     */
    public static String getExtensionFromFilename(String path) {
        // The dot is kept, so "a.mp3" gives ".mp3". For a path with no dot, lastIndexOf returns -1
        // and substring throws.
        return path.substring(path.lastIndexOf('.'));
    }

    /**
     * 是否在支持范围内
     */
    public static boolean isSupportable(String mFileName) {
        boolean result = false;
        for (String mExten : EXTENSION) {
            // The match is case sensitive, so a name ending in ".MP3" counts as unsupported.
            if (mFileName.endsWith(mExten)) {
                result = true;
                break;
            }
        }
        return result;
    }
}
