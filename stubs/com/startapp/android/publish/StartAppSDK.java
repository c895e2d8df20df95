// Stand-in for StartApp's StartAppSDK (StartApp SDK): no ad server here, nothing to set up.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {

	public static void init(Context context, String developerId, String appId, boolean returnAds) {
	}
}
