// Stand-in for AdMob's AdListener (Google Mobile Ads SDK): no ad server here.
package com.google.android.gms.ads;

public abstract class AdListener {
	public static final int ERROR_CODE_NO_FILL = 3;

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLoaded() {
	}
}
