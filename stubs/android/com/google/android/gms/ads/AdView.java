// Stand-in for the Google Mobile Ads SDK, which is not served here: an ad service that never fills.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A banner that layouts inflate; loadAd never fills it, so its listener hears nothing. */
public class AdView extends FrameLayout {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
	}

	public void loadAd(AdRequest request) {
	}
}
