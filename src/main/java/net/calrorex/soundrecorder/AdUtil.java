/*
 * Adds a smart-banner AdView to the activity's adlayout container, which must be a LinearLayout,
 * and starts loading an ad. The container is made visible once an ad loads.
 */
package net.calrorex.soundrecorder;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.eliferun.soundrecorder.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdUtil {

    public static void showAD(final Activity act) {

        AdView adView = new AdView(act);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adView.setAdSize(AdSize.SMART_BANNER);

        final LinearLayout adContainer = (LinearLayout) act.findViewById(R.id.adlayout);
        adContainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        // The listener is set before loadAd, so the load event cannot be missed. Each showAD call
        // adds one more banner.
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                adContainer.setVisibility(View.VISIBLE);
            }
        });

        adView.loadAd(adRequest);
    }

}
