// Stand-in for the Google Mobile Ads SDK, which is not served here: an ad service that never fills.
package com.google.android.gms.ads;

import android.content.Context;

/** A full-screen ad that never loads: isLoaded stays false, and show has nothing to show. */
public class InterstitialAd {
	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
