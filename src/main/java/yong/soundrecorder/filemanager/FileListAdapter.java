/*
 * Binds FileInfo rows for FileViewFragment, which must be the adapter's context because the menu
 * button casts it. The static index and flags are shared by every instance and read on each bind,
 * so the list must be redrawn after they change. A menu click records the row's position in the
 * fragment and its file in the hub before showing the menu, so the menu's operations find their
 * target.
 */
package yong.soundrecorder.filemanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eliferun.soundrecorder.R;

import java.util.List;

/**
 * Rows of the file list: name, duration, the play / pause icon and a menu button. The playing row
 * is described by the statics that FileViewFragment sets.
 */
public class FileListAdapter extends ArrayAdapter<FileInfo> {
	private static int sIndex = -1;
	private static boolean sIsPaused;
	// True while no row plays.
	private static boolean sIsStopped = true;

	private final int mResource;
	private final FileViewInteractionHub mFileViewInteractionHub;

	public FileListAdapter(Context context, int resource, List<FileInfo> objects, FileViewInteractionHub hub) {
		super(context, resource, objects);
		mResource = resource;
		mFileViewInteractionHub = hub;
	}

	/** Sets the playing row, -1 for none. */
	public static void setIndex(int index) {
		sIndex = index;
	}

	public static void setIsPaused(boolean isPaused) {
		sIsPaused = isPaused;
	}

	public static void setIsStopped(boolean isStopped) {
		sIsStopped = isStopped;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Row views are recycled, so every field and the click listener are set again for the new
		// position.
		View view = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(mResource, parent, false);
		final FileInfo info = getItem(position);
		((TextView) view.findViewById(R.id.file_name)).setText(info.fileName);
		((TextView) view.findViewById(R.id.file_duration)).setText(TimeUtils.formatAsMS(info.totaltime));
		// The playing row offers pause, every other row play.
		boolean playing = position == sIndex && !sIsStopped && !sIsPaused;
		((ImageView) view.findViewById(R.id.file_play_icon))
				.setImageResource(playing ? R.drawable.item_pause : R.drawable.item_play);
		view.findViewById(R.id.file_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FileViewFragment activity = (FileViewFragment) getContext();
				activity.setMenuItem(position);
				mFileViewInteractionHub.setSelectedFile(info);
				activity.showMenu(v);
			}
		});
		return view;
	}
}
