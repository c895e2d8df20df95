// Stand-in for StartApp's AdEventListener (StartApp SDK): no ad server here.
package com.startapp.android.publish;

public interface AdEventListener {
	void onFailedToReceiveAd(Ad ad);

	void onReceiveAd(Ad ad);
}
