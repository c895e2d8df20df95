/*
 * Shows ads from one of several ad SDKs, picked by the static selector strings in Aviso: "a" goes
 * through the AnunciosNew AdMob singleton, "m" to MobileCore, "s" to StartApp and "t" to Tappx.
 * llamadaPubliBanner and llamadaPubliIntest are the entry points for banners and primary
 * interstitials. llamadaPubliIntestSec is the secondary interstitial path, which AnunciosNew calls
 * when its AdMob interstitial is not ready. Each show method first stores the activity it will use
 * in mActivity and then hands it to the SDK.
 */
package com.ralvovo.messages.simulator;

import android.app.Activity;
import android.widget.LinearLayout;

import com.ironsource.mobilcore.MobileCore;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;
import com.tappx.TAPPXAdInterstitial;

public class Anuncios extends Activity{
	private static final String LOG_TAG = "Anuncios";
	/**
	 * Holds the activity passed to the most recent ad call; every method overwrites it before use,
	 * so no value carries over between calls.
	 */
	private Activity mActivity;
    
    /**
     * The no-argument variants use this Anuncios instance itself as the activity the ad is shown
     * over.
     */
    public void Mobilcor(){
    	mActivity = this;
    	Mobilcor(mActivity);
    }
    
	public void StartApp(){
		mActivity = this;
		StartApp(mActivity);
	}
    
    public void Tapx(){
		mActivity = this;
		Tapx(mActivity);    	
    }

    public void banStartApp(LinearLayout adsContainer){
    	mActivity = this;
    	
    	// The StartApp SDK is initialised before the Banner is built, on every call.
    	StartAppSDK.init(mActivity, Aviso.DEVELP_ID, Aviso.APP_ID,false);
    	
		Banner startAppBanner = new Banner(mActivity);
		adsContainer.addView(startAppBanner);
     }
	
    public void llamadaPubliBanner(LinearLayout ban){	
    	// Any banner code other than "a" or "s" adds nothing to the container.
    	if(Aviso.TIPOBANNER.equals("a")){ 		
    		AnunciosNew.getInstance(Anuncios.this).banner(ban);
        }
    	else if(Aviso.TIPOBANNER.equals("s")){
    		banStartApp(ban);
        }		
	}
    
    public void llamadaPubliIntest(){
        // Any code other than "a", "m", "s" or "t" shows no interstitial.
        if(Aviso.TIPOANUNCIO.equals("a")){ 		
        	AnunciosNew.getInstance(Anuncios.this).showInterstitial();
    	}
        else if(Aviso.TIPOANUNCIO.equals("m")){
    		Mobilcor();
    	}
    	else if(Aviso.TIPOANUNCIO.equals("s")){
    		StartApp();
    	}
        else if(Aviso.TIPOANUNCIO.equals("t")){
    		Tapx();
    	}
	}
    
    /**
     * Takes the activity explicitly, because AnunciosNew calls it on a fresh Anuncios that is not
     * itself a running activity; "a" is not handled here, so this fallback never routes back into
     * AdMob.
     */
    public void llamadaPubliIntestSec(Activity cont){
    	if(Aviso.TIPOANUNCIOSEC.equals("m")){ 
    		Mobilcor(cont);
    	}
    	else if(Aviso.TIPOANUNCIOSEC.equals("s")){
    		StartApp(cont);
    	}
        if(Aviso.TIPOANUNCIOSEC.equals("t")){ 
    		Tapx(cont);
    	}
	}
	
    public void Mobilcor(Activity con){
    	mActivity = con;
	 	// The SDK is initialised and the interstitial requested straight away, on the same
	 	// activity.
	 	MobileCore.init(mActivity, Aviso.DEV_HASH, MobileCore.LOG_TYPE.DEBUG, MobileCore.AD_UNITS.INTERSTITIAL);
	 	MobileCore.showInterstitial(mActivity, MobileCore.AD_UNIT_SHOW_TRIGGER.NOT_SET, null);
	}
	 	
	 	
	public void StartApp(Activity con){
		// The ad is shown only from onReceiveAd, once it has loaded; a failed load is ignored and
		// nothing is shown.
		final StartAppAd startAppAdSec = new StartAppAd(con);
		mActivity = con;
		StartAppSDK.init(mActivity, Aviso.DEVELP_ID, Aviso.APP_ID,false);
        startAppAdSec.loadAd(new AdEventListener() {
        @Override
        public void onFailedToReceiveAd(Ad arg0) {
        }
        @Override
        public void onReceiveAd(Ad arg0) {
        	startAppAdSec.showAd();
        }
        });

    }
    
	 	
    public void Tapx(Activity con){
    	mActivity = con;
       	TAPPXAdInterstitial.ConfigureAndShow(mActivity, Aviso.TAPPX_KEY);
    }
    
}
