// Stand-in for AdMob's banner AdView (Google Mobile Ads SDK): there is no ad server here,
// so the banner stays an empty view and no ad ever arrives.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	// No ad arrives, so the empty banner takes no room
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	/**
	 * No request sent, unlike the SDK.
	 */
	public void loadAd(AdRequest request) {
	}
}
