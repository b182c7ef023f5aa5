// Stand-in for the Google Mobile Ads SDK, which is not served here: an ad service that never fills.
package com.google.android.gms.ads;

/** Told of ad events; the stand-in never loads an ad, so onAdLoaded is never called. */
public abstract class AdListener {
	public void onAdLoaded() {
	}
}
