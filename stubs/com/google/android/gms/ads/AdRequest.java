// Stand-in for AdMob's AdRequest (Google Mobile Ads SDK): no ad server here.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
