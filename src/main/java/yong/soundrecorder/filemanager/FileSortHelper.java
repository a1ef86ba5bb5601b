/*
 * Hands out one shared comparator, so names that differ only in case compare equal and keep no set
 * order between them.
 */
package yong.soundrecorder.filemanager;

import java.util.Comparator;

/**
 * The file list's one order: by file name, ignoring case.
 */
public class FileSortHelper {
	private final Comparator<FileInfo> mNameComparator = new Comparator<FileInfo>() {
		@Override
		public int compare(FileInfo a, FileInfo b) {
			return a.fileName.compareToIgnoreCase(b.fileName);
		}
	};

	public Comparator<FileInfo> getComparator() {
		return mNameComparator;
	}
}
