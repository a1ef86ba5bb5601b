/*
 * Lists the recordings in the recorder's default folder, plays a tapped row with a MediaPlayer,
 * and offers trim, rename, send and delete from a popup menu. The activity serves as
 * FileViewInteractionHub's IFileInteractionListener, filling and sorting mFileNameList, the list
 * FileListAdapter shows. Playback state lives in item, selectedItem, isPaused and isStopped, and
 * is copied into FileListAdapter's static setters so rows can draw it. Trimming previews the
 * chosen range with a MusicPlayer inside a MarkerDialog, then writes the cut file from TrimTask
 * off the UI thread.
 */
package yong.soundrecorder.filemanager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.eliferun.soundrecorder.R;
import com.prisario.adv.AdvManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import net.calrorex.soundrecorder.AudioManager;
import net.calrorex.soundrecorder.MainTabActivity;
import net.calrorex.soundrecorder.MarkerDialog;
import net.calrorex.soundrecorder.MusicPlayer;
import net.calrorex.soundrecorder.MusicTrimView;
import net.calrorex.soundrecorder.Recorder;

public class FileViewFragment extends Activity implements IFileInteractionListener,MainTabActivity.IBackPressedListener,MediaPlayer.OnCompletionListener,DialogInterface.OnDismissListener {
	private FileViewInteractionHub mFileViewInteractionHub;
	private ArrayAdapter<FileInfo> mAdapter;
	private ArrayList<FileInfo> mFileNameList = new ArrayList<FileInfo>();
	private ImageView mBack;
	private ListView mFileListView;
	public Activity mActivity;
	/**
	 * The row that the popup menu and trim dialog act on, set from outside through setMenuItem.
	 */
	private int mMenuItem;
	public static final int IDLE_STATE = 0;
	public static final int PLAYING_STATE = 1;
	/**
	 * The row last tapped. Delete shifts it when a row above it is removed.
	 */
	private int item;
	
	public static final int PLAYING_PAUSED_STATE = 2;
	private MusicPlayer musicPlayer=null;
	private MediaPlayer mPlayer=null;
	private String currentMediaPath=null;
	
	/**
	 * The row whose playback is current. -1 means none, so the first tap always starts a new
	 * track.
	 */
	private int selectedItem=-1;
	private boolean isPaused=false;
	private boolean isStopped=true;
	private boolean isShowing;
	private boolean isPreviewPlaying;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_explorer_list);
		mActivity = this;
		// The hub must exist before initResourceRefs, which passes it to the adapter.
		mFileViewInteractionHub = new FileViewInteractionHub(this);
		mFileViewInteractionHub.setCurrentPath(Recorder.SAMPLE_DEFAULT_DIR);
		mFileViewInteractionHub.setMode(FileViewInteractionHub.Mode.View);
		initResourceRefs();
		AdvManager.getInstance().showInterstitialAdv(this, false);
		mFileListView.setAdapter(mAdapter);
		
		updateUI();
	}

	private void initResourceRefs() {
		mFileListView = findViewById(R.id.file_path_list);
		mBack = findViewById(R.id.fileview_back);
		mAdapter = new FileListAdapter(mActivity, R.layout.file_browser_item, mFileNameList,mFileViewInteractionHub);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onUpdateUI() {

		// Posted to the UI thread so that this callback may come from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
				updateUI();
			}
		});
	}

	private void updateUI() {
		boolean sdCardReady = Util.isSDCardReady();
		View noSdView = findViewById(R.id.sd_not_available_page);
		noSdView.setVisibility(sdCardReady ? View.GONE : View.VISIBLE);
		mFileListView.setVisibility(sdCardReady ? View.VISIBLE : View.GONE);
		// The list refreshes only when storage is ready; otherwise the no-SD page takes its place.
		if (sdCardReady)
			mFileViewInteractionHub.refreshFileList();
	}

	private void showEmptyView(boolean show) {
		View emptyView = findViewById(R.id.empty_view);
		if (emptyView != null)
			emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClickListViewItem(FileInfo fileInfo, int pos) {
		currentMediaPath = fileInfo.filePath;
		item=pos;
		// There are three cases. A new row stops any current player and starts the new file. The
		// same row with a live player toggles pause. The same row after completion or a failed
		// start, when mPlayer is null, plays the file again from the start.
		if(item!=selectedItem){
			isPaused=false;
			FileListAdapter.setIsPaused(isPaused);
			isStopped=false;
			FileListAdapter.setIsStopped(isStopped);
			
			if(mPlayer!=null){
				stopPlayback();
				startPlayback();
				FileListAdapter.setIndex(pos);
				selectedItem=pos;
			}else{
				startPlayback();
				FileListAdapter.setIndex(pos);
				selectedItem=pos;
			}
		}else{
			
			if(mPlayer!=null){	
				if(isPaused){
					mPlayer.start();
					isPaused=false;
					FileListAdapter.setIsPaused(isPaused);
				}else{
					mPlayer.pause();
					isPaused=true;
					FileListAdapter.setIsPaused(isPaused);
				}
				
			}else{
				isStopped=false;
				FileListAdapter.setIsStopped(isStopped);
				startPlayback();
				isPaused=false;
				FileListAdapter.setIsPaused(isPaused);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public View getViewById(int id) {
		return findViewById(id);
	}

	@Override
	public Context getContext() {
		return mActivity;
	}
	@Override
	public void onDataChanged() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
			}
		});
	}
	@Override
	public void onPick(FileInfo f) {
	}
	@Override
	public boolean onOperation(int id) {
		return false;
	}
	@Override
	public FileInfo getItem(int pos) {
		// Out-of-range positions, including any position on an empty list, give null.
		if (pos < 0 || pos > mFileNameList.size() - 1)
			return null;
		return mFileNameList.get(pos);
	}
	@Override
	public void sortCurrentList(FileSortHelper sort) {
		Collections.sort(mFileNameList, sort.getComparator());
		onDataChanged();
	}
	@Override
	public Collection<FileInfo> getAllFiles() {
		// Returns the backing list itself, so the adapter sees any change made through it.
		return mFileNameList;
	}
	@Override
	public boolean onRefreshFileList(String path, FileSortHelper sort) {
		File file = new File(path);
		if (!file.exists() || !file.isDirectory())
			return false;
		// The field is filled in place because the adapter was built over this same list.
		ArrayList<FileInfo> fileList = mFileNameList;
		fileList.clear();
		File[] listFiles = file.listFiles();
		// listFiles gives null when the directory can't be read. The list is then left empty,
		// unsorted, and the empty view is not updated.
		if (listFiles == null)
			return true;
		for (File child : listFiles) {
			// While in move state, files picked for the move are hidden from the listing.
			if (mFileViewInteractionHub.isMoveState()&& mFileViewInteractionHub.isFileSelected(child.getPath()))
				continue;
			String absolutePath = child.getAbsolutePath();
			if (!Util.isNormalFile(absolutePath))
				continue;
			FileInfo lFileInfo = Util.getFileInfo(child, null,Settings.instance().getShowDotAndHiddenFiles());
			if (lFileInfo == null) {
				continue;
			}
			fileList.add(lFileInfo);
		}
		sortCurrentList(sort);
		showEmptyView(fileList.size() == 0);
		return true;
	}
	@Override
	public int getItemCount() {
		return mFileNameList.size();
	}
	@Override
	public boolean onBack() {
		Log.i("jjf", "onBack");
		finish();
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// With mPlayer released, the next tap on the same row falls into the restart branch of
		// onClickListViewItem.
		isStopped=true;
		FileListAdapter.setIsStopped(isStopped);
		stopPlayback();
		mAdapter.notifyDataSetChanged(); 
	}
	public void stopPlayback() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			// Setting the field to null makes repeated calls no-ops and tells the other methods
			// that nothing is playing.
			mPlayer = null;
		}
	}
	/**
	 * This overwrites mPlayer, so callers stop any earlier player first. prepare runs
	 * synchronously on the calling thread. If any step throws, the player is released and mPlayer
	 * stays null.
	 */
	public void startPlayback() {

		if (currentMediaPath != null) {
			try {
				mPlayer = new MediaPlayer();
				mPlayer.setDataSource(currentMediaPath);
				mPlayer.setOnCompletionListener(this);
				mPlayer.prepare();
				mPlayer.start();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				stopPlayback();
			} catch (SecurityException e) {
				e.printStackTrace();
				stopPlayback();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				stopPlayback();
			} catch (IOException e) {
				e.printStackTrace();
				stopPlayback();
			}
		}
	}
	public void setMenuItem(int i){
		mMenuItem=i;
	}
	public void showMenu(View v){
		View view = getLayoutInflater().inflate(R.layout.list_item_meun, null);
		TextView mTrim = view.findViewById(R.id.item_meun_trim);
		TextView mRename = view.findViewById(R.id.item_meun_rename);
		TextView mSend = view.findViewById(R.id.item_meun_send);
		TextView mDelete = view.findViewById(R.id.item_meun_delete);
		
		WindowManager wm =getWindowManager();
		int width =wm.getDefaultDisplay().getWidth();
		// The division runs before the multiplication: a 1080 px screen gives 1080/5*2 = 432 px.
		int menuWidth=width/5*2;
		final PopupWindow menuWindow = new PopupWindow(view, menuWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		menuWindow.setBackgroundDrawable(new BitmapDrawable());
		menuWindow.setOutsideTouchable(true);
		menuWindow.showAsDropDown(v);
		mTrim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isShowing blocks a second trim dialog until onDismiss clears it. Row playback is
				// paused so it does not overlap the preview.
				if(!isShowing) {
					isShowing=true;
					if(mPlayer != null) {
						mPlayer.pause();
						isPaused=true;
						FileListAdapter.setIsPaused(isPaused);
						mAdapter.notifyDataSetChanged();
					}
					showTrimDialog();
					menuWindow.dismiss();
				}
			}
		});
		mRename.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFileViewInteractionHub.onOperationRename(); 
				menuWindow.dismiss();
			}
		});
		mSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFileViewInteractionHub.onOperationSend();
				menuWindow.dismiss();
			}
		});
		mDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFileViewInteractionHub.onOperationDelete();
				menuWindow.dismiss();
			}
		});
	}
	/**
	 * mMenuItem must already hold the row picked through setMenuItem. A new MusicPlayer is created
	 * for every dialog.
	 */
	private void showTrimDialog() {
		musicPlayer = new MusicPlayer(this.getMainLooper());
		final FileInfo lFileInfo = mFileViewInteractionHub.getItem(mMenuItem);
		final MusicTrimView view = new MusicTrimView(FileViewFragment.this);
		final MarkerDialog dialog = new MarkerDialog(FileViewFragment.this);
		dialog.show();
		dialog.setMarkerView(view);
		dialog.setMarkerTitle(lFileInfo.fileName);
		dialog.setOnDismissListener(this);
		dialog.setMarkerTitleDes(TimeUtils.formatAsMS(lFileInfo.totaltime));
		dialog.setMarkerIcon(R.drawable.item_pause);
		dialog.setMarkerConfirmDrawable(R.drawable.dialog_button_confirm_selector);
		dialog.setIconClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon shows what the next tap will do: after pausing it shows play, after
				// starting it shows pause.
				if (musicPlayer.isPlaying()) {
					dialog.setMarkerIcon(R.drawable.item_play);
					musicPlayer.pause();
				} else {
					dialog.setMarkerIcon(R.drawable.item_pause);
					musicPlayer.start();
				}
			}
		});
		dialog.setConfirmListener(null, new MarkerDialog.OnClickListener() {
			@Override
			public boolean onClick(View v) {
				new TrimTask().execute(view);
				return true;
			}
		});
		view.setDuration(lFileInfo.totaltime);
		// Moving a trim bound moves the preview's range, in milliseconds narrowed to int.
		view.setOnTimeChangedListener(new MusicTrimView.OnTimeChangedListener() {
			@Override
			public void onMinTimeChanged(long time) {
				musicPlayer.setMinValue((int) time);
			}
			@Override
			public void onMaxTimeChanged(long time) {
				musicPlayer.setMaxValue((int) time);
			}
		});
		// The preview first spans the whole file and starts at once.
		musicPlayer.setMaxValue((int) lFileInfo.totaltime);
		musicPlayer.setSource(lFileInfo.filePath);
		musicPlayer.start();
		musicPlayer.setOnMusicProgressChangedListener(view);
	}
	class TrimTask extends AsyncTask<View, Integer, Boolean> {
		/**
		 * The file is captured when the task is constructed. The trimmed copy goes to the same
		 * folder, named by the current millisecond with the source's extension, as it holds frames
		 * of the same kind.
		 */
		private FileInfo lFileInfo = mFileViewInteractionHub.getItem(mMenuItem);
		private String outPath;
		@Override
		protected Boolean doInBackground(View... params) {
			// A file that can't be trimmed fails before its extension, which it may lack, is read.
			if (!AudioManager.isSupportable(lFileInfo.filePath))
				return false;
			outPath = new File(lFileInfo.filePath).getParent()+ "/"+ System.currentTimeMillis() + AudioManager.getExtensionFromFilename(lFileInfo.filePath);
			// The trim bounds come from the MusicTrimView passed to execute.
			return AudioManager.trimMusic(lFileInfo.filePath,outPath, ((MusicTrimView) params[0]).getMinTime(),((MusicTrimView) params[0]).getMaxTime());
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			Toast.makeText(getContext(),(result ? "Succeed" + "-" + outPath : "Failed"),Toast.LENGTH_LONG).show();
			// The list is refreshed after a failure too, so a new file shows only if the trim
			// wrote one.
			mFileViewInteractionHub.refreshFileList();
		}
	}
	
	
	/**
	 * Keeps the playback indices valid after row mMenuItem is removed. Deleting the playing row
	 * stops it, and deleting a row above it shifts it up: item 5 with mMenuItem 2 becomes 4. A row
	 * below leaves the indices alone.
	 */
	public void Delete(){
		if(mMenuItem==item){
			isStopped=true;
			FileListAdapter.setIsStopped(isStopped);
			stopPlayback();
			
		}else if(item>mMenuItem){
			item=item-1;
			selectedItem=item;
			FileListAdapter.setIndex(item);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
    protected void onResume() {
		super.onResume();
		if(musicPlayer != null && isPreviewPlaying) {
			musicPlayer.start();
        }
		// A row that the user paused stays paused.
		if(mPlayer != null && !isPaused) {
			mPlayer.start();
        }
	}
	
	
	@Override
    protected void onPause() {
		super.onPause();
		if(musicPlayer != null) {
			// Only a preview that was playing starts again on resume.
			isPreviewPlaying = musicPlayer.isPlaying();
			musicPlayer.pause();
		}
		if(mPlayer != null) {
			// Row playback pauses with the activity and resumes in onResume unless the user had
			// paused it.
			mPlayer.pause();
        }
	}
	
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
		Log.i("jjf", "onDestroy");
		stopPlayback();
		if(musicPlayer != null) {
			musicPlayer.stop();
			musicPlayer.release();
		}
		// The adapter's index is static, so it is reset to stop the next screen from marking a
		// row.
		FileListAdapter.setIndex(-1);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Stops the preview, detaches the dismissed view from progress updates and releases the
		// player, as the next dialog makes its own.
		isShowing = false;
		musicPlayer.stop();
		musicPlayer.setOnMusicProgressChangedListener(null);
		musicPlayer.release();
		musicPlayer = null;
	}
}
