/*
 * Builds a smart-banner AdView, adds it to the activity's adlayout RelativeLayout and requests an
 * ad; the activity's content view must already contain that container.
 */
package yong.util;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.eliferun.soundrecorder.R;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class AdUtil {
	public static void showAD(Activity act) {
		AdView adView = new AdView(act, AdSize.SMART_BANNER, "YOUR_AD_UNIT_ID");
		RelativeLayout adContainer = (RelativeLayout) act.findViewById(R.id.adlayout);
		adContainer.addView(adView);
		adView.loadAd(new AdRequest());
	}
}
