// Stand-in for Tapjoy's TapjoyConnect (Tapjoy SDK): there is no Tapjoy server here, nothing to connect to.
package com.tapjoy;

import android.content.Context;

public class TapjoyConnect {

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
	}
}
