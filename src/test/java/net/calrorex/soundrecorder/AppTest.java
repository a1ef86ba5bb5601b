/*
 * Drives the real MainTabActivity under Robolectric, clicking views by id and idling the main
 * looper after each click so that posted work and fragment transactions run. Private fields are
 * reached by reflection to get the MediaRecorder behind the recorder tab. Its shadow exposes the
 * chosen format, encoder, bit rate and output path. Each test starts from default settings and
 * changes them within itself.
 */
package net.calrorex.soundrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.eliferun.soundrecorder.R;
import com.prisario.appwall.AppWallPreferences;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaRecorder;

/** The recorder and settings tabs, as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	private MainTabActivity activity;

	static Object field(Object object, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, so the name must be declared
		// there and not in a superclass.
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	static void idle() {
		// Runs everything queued on the main looper now, without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Before
	public void start() {
		activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		idle();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	@Test
	public void opensOnTheRecorderTabAndSwitchesTabs() {
		assertTrue(activity.getFragment(0).isVisible());
		assertTrue(activity.getFragment(1).isHidden());
		click(R.id.tab_setting);
		assertTrue(activity.getFragment(1).isVisible());
		assertTrue(activity.getFragment(0).isHidden());
	}

	private ShadowMediaRecorder startRecording() throws Exception {
		click(R.id.record_button);
		// Reads SoundRecorder.mRecorder and then that Recorder's MediaRecorder, which is only set
		// while a recording runs.
		return shadowOf((MediaRecorder) field(field(activity.getFragment(0), "mRecorder"), "mRecorder"));
	}

	@Test
	public void recordsInTheTypeAndQualityChosenInSettings() throws Exception {
		Button record = (Button) activity.findViewById(R.id.record_button);
		ShadowMediaRecorder amr = startRecording();
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, amr.getState());
		assertEquals(MediaRecorder.OutputFormat.AMR_NB, amr.getOutputFormat());
		assertEquals(MediaRecorder.AudioEncoder.AMR_NB, amr.getAudioEncoder());
		// The defaults are AMR and high quality, so 12200 bit/s and a 14-digit time name ending in
		// .amr.
		assertEquals(12200, amr.getAudioEncodingBitRate());
		File out = new File(amr.getOutputPath());
		assertEquals(Recorder.SAMPLE_DEFAULT_DIR, out.getParent());
		assertTrue(out.getName(), out.getName().matches("\\d{14}\\.amr"));
		// Advancing the clock 2500 ms lets the 100 ms ticks run, and the last tick sets the timer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals("00:00:02", ((TextView) activity.findViewById(R.id.timer_text)).getText().toString());
		click(R.id.record_button);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, amr.getState());
		assertEquals("Record", record.getText().toString());

		click(R.id.tab_setting);
		// Each click moves a setting away from its default (3GPP type, low quality, sound effects
		// off), and all three take effect at the next start.
		click(R.id.radio_3gpp);
		click(R.id.hight_quality_check);
		click(R.id.sound_effect_check);
		click(R.id.tab_record);
		ShadowMediaRecorder gpp = startRecording();
		assertEquals(MediaRecorder.OutputFormat.THREE_GPP, gpp.getOutputFormat());
		assertEquals(4750, gpp.getAudioEncodingBitRate());
		assertTrue(gpp.getOutputPath().endsWith(".3gpp"));
		assertFalse(record.isSoundEffectsEnabled());
	}

	@Test
	public void settingsAreSavedShownAndBackExits() {
		click(R.id.tab_setting);
		click(R.id.radio_3gpp);
		assertEquals("audio/3gpp", SettingFragment.getRecordType(activity));
		// The settings tab writes the recorder tab's field directly, with no restart.
		assertEquals("audio/3gpp", ((SoundRecorder) activity.getFragment(0)).mRequestedType);
		ImageView quality = (ImageView) activity.findViewById(R.id.hight_quality_check);
		// The quality check starts on and shows the on drawable; the click turns both the value
		// and the drawable off.
		assertEquals(R.drawable.btn_check_on_holo_light, shadowOf(quality.getBackground()).getCreatedFromResId());
		click(R.id.hight_quality_check);
		assertFalse(SettingFragment.isHighQuality(activity));
		assertEquals(R.drawable.btn_check_off_holo_light, shadowOf(quality.getBackground()).getCreatedFromResId());
		// The press is expected to reach the activity and finish it.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void clearingGiftCountsKeepsTheAppWallValues() {
		AppWallPreferences preferences = AppWallPreferences.getInstance();
		preferences.init(activity);
		preferences.setAppWallDataPreferenceValue("wall");
		preferences.setGiftShowCountValue("a.b", 3);
		// Clearing must reset the gift counts to 0 without touching the app wall value.
		preferences.clearGiftShowCountValue();
		assertEquals(0, preferences.getGiftShowCountValue("a.b"));
		assertEquals("wall", preferences.getAppWallDataPreferenceValue());
	}

	@Test
	public void fftFindsTheBinOfATone() {
		SurfaceRender render = new SurfaceRender(new SurfaceView(activity), activity);
		Complex[] samples = new Complex[64];
		for (int i = 0; i < samples.length; i++)
			samples[i] = new Complex(1000 * Math.cos(2 * Math.PI * 5 * i / 64));
		// The array is transformed in place, and the loop below reads the results from it.
		render.fft(samples, 64);
		for (int i = 0; i < samples.length; i++)
			assertEquals("bin " + i, i == 5 || i == 59 ? 32000 : 0, samples[i].getIntValue(), 1);
	}
}
