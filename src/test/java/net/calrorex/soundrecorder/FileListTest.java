/*
 * Drives the recordings list end to end under Robolectric. Each test fills the recorder's sample
 * folder with small AMR files, opens the list through the main tab's button, then taps rows, opens
 * row menus and confirms dialogs. The shadowed metadata retriever and media player both report
 * each file as 3 s long. Background tasks run inline, and AppTest.idle runs after every
 * interaction so that queued main-thread work settles before each assertion. Rows are rebuilt from
 * the adapter on every check, so icon and text assertions read what the adapter would draw at that
 * moment.
 */
package net.calrorex.soundrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eliferun.soundrecorder.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import yong.soundrecorder.filemanager.FileViewFragment;

/** The recordings list, opened from the recorder tab's button. */
@RunWith(RobolectricTestRunner.class)
public class FileListTest {
	/**
	 * This is the recorder's real default folder, and every test shares it, so mount empties it
	 * first.
	 */
	private final File dir = new File(Recorder.SAMPLE_DEFAULT_DIR);
	private ActivityController<FileViewFragment> screen;
	private FileViewFragment list;

	@Before
	public void mount() {
		// Storage starts out mounted; the no-SD-card test switches it to removed partway through.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Running AsyncTask work on the calling thread makes the list load finish inside the call
		// that starts it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		dir.mkdirs();
		// Removing files left by earlier tests keeps the row counts and the row order predictable.
		for (File file : dir.listFiles())
			file.delete();
	}

	/** Ten AMR frames that the device, here the test, reports as 3 s long. */
	private File recording(String name) throws Exception {
		File file = new File(dir, name);
		Files.write(file.toPath(), TrimTest.amr(TrimTest.amrFrames(10)));
		// The path must be registered with both shadows. The metadata value feeds the duration
		// column. The MediaInfo (3000 ms long, no preparation delay) lets prepare succeed and
		// makes completion fire after 3 s of looper time.
		ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		return file;
	}

	private void open() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.file_list_button).performClick();
		// The list runs as its own activity, built from the intent the main tab started, so the
		// button's wiring is covered too.
		screen = Robolectric.buildActivity(FileViewFragment.class, shadowOf(main).getNextStartedActivity()).setup();
		list = screen.get();
		AppTest.idle();
	}

	private ListView listView() {
		return (ListView) list.findViewById(R.id.file_path_list);
	}

	private View row(int pos) {
		// A null convertView makes the adapter inflate a fresh row on every call.
		return listView().getAdapter().getView(pos, null, listView());
	}

	private String text(int pos, int id) {
		return ((TextView) row(pos).findViewById(id)).getText().toString();
	}

	private int icon(int pos) {
		// Returns the drawable resource the play icon was created from, which is compared with
		// item_play or item_pause.
		return shadowOf(((ImageView) row(pos).findViewById(R.id.file_play_icon)).getDrawable()).getCreatedFromResId();
	}

	private void tap(int pos) {
		listView().performItemClick(row(pos), pos, pos);
		AppTest.idle();
	}

	private MediaPlayer player() throws Exception {
		// Reads the screen's player by field name; null means no player is held.
		return (MediaPlayer) AppTest.field(list, "mPlayer");
	}

	private void menu(int pos, int item) {
		row(pos).findViewById(R.id.file_menu).performClick();
		// The row menu is a popup window, so the item is found in the application's latest popup.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		AppTest.idle();
	}

	private View dialogView(int id) {
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	private void confirm() {
		dialogView(R.id.dialog_button_yes).performClick();
		AppTest.idle();
	}

	@Test
	public void listsTheFolderSortedWithDurationsAndBackCloses() throws Exception {
		recording("b.amr");
		recording("a.amr");
		open();
		// b.amr is written first but listed second, so the order follows the name, not the
		// creation order.
		assertEquals(2, listView().getAdapter().getCount());
		assertEquals("a.amr", text(0, R.id.file_name));
		assertEquals("b.amr", text(1, R.id.file_name));
		// The 3000 ms reported for the file shows as 00:03.
		assertEquals("00:03", text(0, R.id.file_duration));
		assertEquals(View.GONE, list.findViewById(R.id.empty_view).getVisibility());
		list.findViewById(R.id.fileview_back).performClick();
		assertTrue(list.isFinishing());
	}

	@Test
	public void showsTheEmptyViewOrTheNoSdCardPage() {
		open();
		assertEquals(View.VISIBLE, list.findViewById(R.id.empty_view).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.sd_not_available_page).getVisibility());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// A second open builds a new main tab and a new list, so the removed-storage state is read
		// fresh.
		open();
		assertEquals(View.VISIBLE, list.findViewById(R.id.sd_not_available_page).getVisibility());
		assertEquals(View.GONE, listView().getVisibility());
	}

	@Test
	public void tapsPlayPauseAndResumeAndTheEndResetsTheRow() throws Exception {
		recording("a.amr");
		recording("b.amr");
		open();
		tap(0);
		assertTrue(player().isPlaying());
		assertEquals(R.drawable.item_pause, icon(0));
		tap(0);
		assertFalse(player().isPlaying());
		assertEquals(R.drawable.item_play, icon(0));
		// Leaving the app and coming back keeps the user's pause.
		screen.pause().resume();
		assertFalse(player().isPlaying());
		tap(0);
		assertTrue(player().isPlaying());
		// Tapping another row moves playback to that row and resets row 0's icon to play.
		tap(1);
		assertEquals(R.drawable.item_play, icon(0));
		assertEquals(R.drawable.item_pause, icon(1));
		// Four seconds passes the 3 s the shadow reports, so completion fires, the player is
		// dropped to null and row 1 goes back to play.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(player());
		assertEquals(R.drawable.item_play, icon(1));
	}

	@Test
	public void aFileThatCannotBePreparedLeavesNoPlayerBehind() throws Exception {
		// No media info is registered for this empty file, so the shadowed player cannot prepare
		// it.
		Files.write(new File(dir, "a.amr").toPath(), new byte[0]);
		open();
		tap(0);
		assertNull(player());
	}

	@Test
	public void renamesAndKeepsTheDialogOpenOnAnEmptyName() throws Exception {
		recording("a.amr");
		open();
		menu(0, R.id.item_meun_rename);
		// The name field is the first child of the dialog's content view.
		EditText edit = (EditText) ((ViewGroup) dialogView(R.id.dialog_content)).getChildAt(0);
		assertEquals("a.amr", edit.getText().toString());
		// A name that is only a space counts as empty: a toast appears and the dialog stays open.
		edit.setText(" ");
		confirm();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Name is empty", ShadowToast.getTextOfLatestToast());
		edit.setText("c.amr");
		confirm();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(new File(dir, "a.amr").exists());
		// c.amr is the only file left, so it stays at row 0.
		assertEquals("c.amr", text(0, R.id.file_name));
	}

	@Test
	public void sendsTheFile() throws Exception {
		File file = recording("a.amr");
		open();
		menu(0, R.id.item_meun_send);
		// Sending opens a chooser that wraps an ACTION_SEND intent carrying the file's URI.
		Intent chooser = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("audio/*", send.getType());
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void deletingARowAboveThePlayingOneKeepsItPlaying() throws Exception {
		recording("a.amr");
		recording("b.amr");
		recording("c.amr");
		open();
		// Starts c.amr, the last of three rows, then deletes a.amr above it.
		tap(2);
		menu(0, R.id.item_meun_delete);
		assertEquals("Delete a.amr?", ((TextView) dialogView(R.id.dialog_content_text)).getText().toString());
		confirm();
		assertFalse(new File(dir, "a.amr").exists());
		assertEquals("c.amr", text(1, R.id.file_name));
		// After the delete, c.amr moves up to row 1 and still shows the pause icon, so the playing
		// position moved with it.
		assertEquals(R.drawable.item_pause, icon(1));
		assertTrue(player().isPlaying());
		// Tapping the new row 1 pauses playback, which proves the screen now tracks row 1 as the
		// playing one.
		tap(1);
		assertFalse(player().isPlaying());
	}

	@Test
	public void trimsFromTheRowMenuBesideTheSource() throws Exception {
		recording("a.amr");
		open();
		menu(0, R.id.item_meun_trim);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("a.amr", ((TextView) dialogView(R.id.dialog_title)).getText().toString());
		// musicPlayer is the trim dialog's preview player, read by field name; it starts playing
		// as soon as the dialog opens.
		MusicPlayer preview = (MusicPlayer) AppTest.field(list, "musicPlayer");
		assertTrue(preview.isPlaying());
		// A preview that the user paused stays paused when the app comes back.
		dialogView(R.id.dialog_icon).performClick();
		screen.pause().resume();
		assertFalse(preview.isPlaying());
		dialogView(R.id.dialog_icon).performClick();
		assertTrue(preview.isPlaying());
		confirm();
		// Once the dialog is gone, coming back plays no preview.
		screen.pause().resume();
		assertFalse(preview.isPlaying());
		String toast = ShadowToast.getTextOfLatestToast().toString();
		// The trimmed file is written into the same folder; the success toast carries its full
		// path, ending in .amr.
		assertTrue(toast, toast.startsWith("Succeed-" + dir.getPath() + "/") && toast.endsWith(".amr"));
		assertTrue(new File(toast.substring("Succeed-".length())).exists());
		assertEquals(2, listView().getAdapter().getCount());

		// A file with no extension is added, and onUpdateUI reloads the list so that it appears as
		// row 2.
		recording("notes");
		list.onUpdateUI();
		AppTest.idle();
		menu(2, R.id.item_meun_trim);
		confirm();
		// Trimming that file fails, and only a Failed toast is shown.
		assertEquals("Failed", ShadowToast.getTextOfLatestToast());
	}
}
