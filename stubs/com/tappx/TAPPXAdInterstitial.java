// Stand-in for Tappx's interstitial (Tappx SDK): there is no ad server here, so no ad is ever shown.
package com.tappx;

import android.app.Activity;

public class TAPPXAdInterstitial {

	public static void ConfigureAndShow(Activity activity, String key) {
	}
}
