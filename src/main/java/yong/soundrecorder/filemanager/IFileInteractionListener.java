/*
 * Implemented by the screen that holds the list; the hub calls back into it for views, items, the
 * context that shows dialogs, and relisting.
 */
package yong.soundrecorder.filemanager;

import android.content.Context;
import android.view.View;

import java.util.Collection;

/**
 * What FileViewInteractionHub asks of the screen that shows the file list.
 */
public interface IFileInteractionListener {
	View getViewById(int id);

	Context getContext();

	void onDataChanged();

	void onPick(FileInfo f);

	boolean onOperation(int id);

	/**
	 * Lists path into the screen's list in the given order; false when path is no folder.
	 */
	boolean onRefreshFileList(String path, FileSortHelper sort);

	void onUpdateUI();

	void onClickListViewItem(FileInfo fileInfo, int pos);

	/**
	 * The hub uses it for clicks and lookups by position; a null result makes a click do nothing.
	 */
	FileInfo getItem(int pos);

	void sortCurrentList(FileSortHelper sort);

	Collection<FileInfo> getAllFiles();

	int getItemCount();
}
