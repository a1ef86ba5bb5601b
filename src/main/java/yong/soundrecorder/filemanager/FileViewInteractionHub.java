/*
 * Holds the list's folder and the file whose menu was opened, and routes work to an
 * IFileInteractionListener, which owns the views and the data. Item clicks go through the
 * listener's getItem and onClickListViewItem. refreshFileList asks it to relist mCurrentPath in
 * name order. The rename, send and delete operations read mSelectedFile, so setSelectedFile must
 * come first. Rename and delete refresh the list after they change the folder.
 */
package yong.soundrecorder.filemanager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.eliferun.soundrecorder.R;

import java.io.File;

import net.calrorex.soundrecorder.MarkerDialog;

/**
 * Joins the file list to its listener: the folder it shows, item clicks, and the row menu's
 * rename, send and delete, which act on the row whose menu was opened last.
 */
public class FileViewInteractionHub {
	public enum Mode {
		View
	}

	private final IFileInteractionListener mFileViewListener;
	private final FileSortHelper mFileSortHelper = new FileSortHelper();
	private String mCurrentPath;
	private Mode mCurrentMode;
	private FileInfo mSelectedFile;
	// This hub offers no move, so it never enters the move state.
	private boolean mInMoveState;

	public FileViewInteractionHub(IFileInteractionListener listener) {
		mFileViewListener = listener;
		// The listener's views must already exist, because the list is looked up here.
		ListView list = (ListView) listener.getViewById(R.id.file_path_list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FileInfo fileInfo = mFileViewListener.getItem(position);
				// A position with no item is ignored.
				if (fileInfo != null)
					mFileViewListener.onClickListViewItem(fileInfo, position);
			}
		});
	}

	public void setCurrentPath(String path) {
		mCurrentPath = path;
	}

	public void setMode(Mode mode) {
		mCurrentMode = mode;
	}

	public void refreshFileList() {
		mFileViewListener.onRefreshFileList(mCurrentPath, mFileSortHelper);
	}

	public FileInfo getItem(int pos) {
		return mFileViewListener.getItem(pos);
	}

	public boolean isMoveState() {
		return mInMoveState;
	}

	public boolean isFileSelected(String path) {
		return mSelectedFile != null && mSelectedFile.filePath.equals(path);
	}

	/** The row whose menu is opened; the operations below act on it. */
	public void setSelectedFile(FileInfo fileInfo) {
		mSelectedFile = fileInfo;
	}

	/**
	 * An empty name, or one that another file in the folder has, keeps the dialog open.
	 */
	public void onOperationRename() {
		final File file = new File(mSelectedFile.filePath);
		final Context context = mFileViewListener.getContext();
		final EditText edit = new EditText(context);
		edit.setText(mSelectedFile.fileName);
		MarkerDialog dialog = new MarkerDialog(context);
		dialog.show();
		dialog.setMarkerTitle("Rename");
		dialog.setMarkerView(edit);
		dialog.setConfirmListener(null, new MarkerDialog.OnClickListener() {
			@Override
			public boolean onClick(View v) {
				// The trimmed text replaces the whole file name, extension included.
				String name = edit.getText().toString().trim();
				File target = new File(file.getParent(), name);
				if (name.length() == 0 || target.exists()) {
					Toast.makeText(context, name.length() == 0 ? "Name is empty" : "Name exists",
							Toast.LENGTH_SHORT).show();
					return false;
				}
				// The list is refreshed whatever renameTo returns.
				file.renameTo(target);
				refreshFileList();
				return true;
			}
		});
	}

	public void onOperationSend() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("audio/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mSelectedFile.filePath)));
		mFileViewListener.getContext().startActivity(Intent.createChooser(intent, "Send"));
	}

	public void onOperationDelete() {
		final File file = new File(mSelectedFile.filePath);
		MarkerDialog dialog = new MarkerDialog(mFileViewListener.getContext());
		dialog.show();
		dialog.setMarkerTitle("Delete");
		dialog.setMarkerMessage("Delete " + mSelectedFile.fileName + "?");
		dialog.setConfirmListener(null, new MarkerDialog.OnClickListener() {
			@Override
			public boolean onClick(View v) {
				// Only a successful delete notifies FileViewFragment and refreshes; returning true
				// closes the dialog either way.
				if (file.delete()) {
					((FileViewFragment) mFileViewListener.getContext()).Delete();
					refreshFileList();
				}
				return true;
			}
		});
	}
}
