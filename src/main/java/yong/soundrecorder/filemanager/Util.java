/*
 * Static helpers for the file list: a storage state check, and turning a File into a FileInfo,
 * which includes reading its duration. getFileInfo opens each file with MediaMetadataRetriever, so
 * building a list costs one metadata read per file.
 */
package yong.soundrecorder.filemanager;

import android.media.MediaMetadataRetriever;
import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

public class Util {
	public static boolean isSDCardReady() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** A plain file, not a folder. */
	public static boolean isNormalFile(String path) {
		return new File(path).isFile();
	}

	/**
	 * Null for a hidden file unless showHidden, and for a file that a non-null filter refuses.
	 */
	public static FileInfo getFileInfo(File f, FilenameFilter filter, boolean showHidden) {
		if ((f.isHidden() && !showHidden) || (filter != null && !filter.accept(f.getParentFile(), f.getName())))
			return null;
		FileInfo info = new FileInfo();
		info.fileName = f.getName();
		info.filePath = f.getAbsolutePath();
		info.totaltime = getDuration(info.filePath);
		return info;
	}

	/** The media's duration in milliseconds, 0 when it cannot be read. */
	private static long getDuration(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// A missing or non-numeric duration gives 0; NumberFormatException is a
			// RuntimeException, so it lands in the catch.
			return duration == null ? 0 : Long.parseLong(duration);
		} catch (RuntimeException e) {
			return 0;
		} finally {
			try {
				// The retriever is released on every path, the failing ones included.
				retriever.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
