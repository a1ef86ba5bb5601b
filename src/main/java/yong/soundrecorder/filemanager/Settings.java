/*
 * A single instance made at class load, whose hidden-file flag stays at its default, false.
 */
package yong.soundrecorder.filemanager;

/**
 * The file list's settings. Nothing in the app changes them.
 */
public class Settings {
	private static final Settings sInstance = new Settings();
	private boolean mShowDotAndHiddenFiles;

	public static Settings instance() {
		return sInstance;
	}

	public boolean getShowDotAndHiddenFiles() {
		return mShowDotAndHiddenFiles;
	}
}
