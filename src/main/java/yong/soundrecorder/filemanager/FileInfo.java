/*
 * A plain holder filled by Util.getFileInfo, where filePath is the absolute path.
 */
package yong.soundrecorder.filemanager;

/**
 * One row of the file list.
 */
public class FileInfo {
	public String fileName;
	public String filePath;
	/** The duration in milliseconds, 0 when unknown. */
	public long totaltime;
}
