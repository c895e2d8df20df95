// Stand-in for AdMob's AdSize (Google Mobile Ads SDK): no ad server here.
package com.google.android.gms.ads;

public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();
}
