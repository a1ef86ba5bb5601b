/*
 * Builds both tab fragments once in onCreate and adds them to the same container, with the
 * settings tab hidden. Tab clicks swap visibility in one transaction and record the shown index in
 * mCurrentTab. onBackPressed uses that index to offer the back key to the shown fragment before
 * the activity handles it. Other code reaches a tab through getFragment with index 0 or 1.
 */
package net.calrorex.soundrecorder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.eliferun.soundrecorder.R;

/**
 * The app's start: the recorder tab (fragment 0) and the settings tab (fragment 1) over one content
 * frame. Both fragments are made here, and a tab only shows or hides them.
 */
public class MainTabActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * A tab that takes the back key first. Returning true marks the press as handled.
	 */
	public interface IBackPressedListener {
		boolean onBack();
	}

	private Fragment[] mFragments;
	private int mCurrentTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tabs are made anew below, so no saved fragments are restored beside them.
		super.onCreate(null);
		setContentView(R.layout.main_tab);
		mFragments = new Fragment[] { new SoundRecorder(), new SettingFragment() };
		getSupportFragmentManager().beginTransaction()
				.add(R.id.tab_content, mFragments[0])
				.add(R.id.tab_content, mFragments[1])
				.hide(mFragments[1])
				.commit();
		findViewById(R.id.tab_record).setOnClickListener(this);
		findViewById(R.id.tab_setting).setOnClickListener(this);
		// Tab 0 starts shown, matching mCurrentTab's default of 0, so its button starts disabled.
		findViewById(R.id.tab_record).setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		// Any clicked view except the record tab selects tab 1.
		int tab = v.getId() == R.id.tab_record ? 0 : 1;
		getSupportFragmentManager().beginTransaction()
				.hide(mFragments[mCurrentTab])
				.show(mFragments[tab])
				.commit();
		mCurrentTab = tab;
		// The shown tab's button is disabled, which marks it.
		findViewById(R.id.tab_record).setEnabled(tab != 0);
		findViewById(R.id.tab_setting).setEnabled(tab != 1);
	}

	@Override
	public void onBackPressed() {
		Fragment shown = mFragments[mCurrentTab];
		if (!(shown instanceof IBackPressedListener) || !((IBackPressedListener) shown).onBack()) {
			super.onBackPressed();
		}
	}

	public Fragment getFragment(int index) {
		return mFragments[index];
	}

	public void onExit() {
		finish();
	}
}
