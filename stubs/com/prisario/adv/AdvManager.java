/*
 * Keeps one shared instance; showInterstitialAdv ignores both arguments.
 */
package com.prisario.adv;

import android.app.Activity;

/**
 * Stand-in for the interstitial ad service, which is not rebuilt here: it shows no ad.
 */
public class AdvManager {
	private static final AdvManager sInstance = new AdvManager();

	public static AdvManager getInstance() {
		return sInstance;
	}

	public void showInterstitialAdv(Activity activity, boolean force) {
	}
}
