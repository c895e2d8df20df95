/*
 * Keeps one shared object that owns a Google Mobile Ads interstitial and builds banner views. The
 * first getInstance call creates it and starts loading the interstitial; later calls only swap in
 * the caller's context. A listener reloads the interstitial after each close and records load
 * failures. showInterstitial shows the ad when it is ready, or, after a failure, hands off to
 * Anuncios' secondary network using the stored context as an Activity.
 */
package com.ralvovo.messages.simulator;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AnunciosNew {
	   private InterstitialAd interstitialAd;
	   /**
	    * Static, so one instance and its interstitial live for the whole process, across
	    * activities.
	    */
	   private static AnunciosNew instance;
	   private Context m_Context;
	   private boolean isLoaded;
	   private boolean isLoadedTap;

	   /**
	    * Only the first call runs the constructor and starts the interstitial load; each later
	    * call just replaces m_Context with the newest caller's context.
	    */
	   public static AnunciosNew getInstance(Context context) {
	      if( instance == null )
	           instance = new AnunciosNew(context);
	      else
	           instance.m_Context = context;
	      
	      return instance;
	   }

	   private AnunciosNew(Context context) {
	      this.m_Context = context;
	      generateInterstitial();
	   }
	   
	   
	   public void banner(LinearLayout ad){
		   // A new AdView is built on every call with the current m_Context, so calling this twice
		   // on one container adds two banners.
		   AdView adView = new AdView(m_Context);
		   adView.setAdSize(AdSize.SMART_BANNER);
		   adView.setAdUnitId(Aviso.BANNER_ID);
		   ad.addView(adView);
		   AdRequest adRequest = new AdRequest.Builder().build();
		   adView.loadAd(adRequest);
	   }
	
	   private void generateInterstitial() {
	      this.isLoaded = false;
	      // Built with the application context rather than the context passed in, so later context
	      // swaps in getInstance do not affect it.
	      this.interstitialAd = new InterstitialAd( this.m_Context.getApplicationContext() );
	      this.interstitialAd.setAdUnitId( Aviso.AD_UNIT_ID_1);
	      AdRequest adRequest = new AdRequest.Builder().build();
	      this.interstitialAd.loadAd(adRequest);
	      this.interstitialAd.setAdListener( new AdListener() {
	         @Override
	         public void onAdClosed() {
	           // Requests a new ad after each close, so the next showInterstitial call can have
	           // one ready.
	           AdRequest adRequest = new AdRequest.Builder().build();
	           interstitialAd.loadAd(adRequest);
	         }
	         
	         @Override
	         public void onAdFailedToLoad(int errorCode) {
	            // Set on any load failure and never cleared, so after one failure every call in
	            // which the ad is not ready falls back to the secondary network.
	            isLoadedTap = true;
	         }

	         @Override
	         public void onAdLoaded() {
	            isLoaded = true;
	         }
	      });
	      
	     
	   }
	   
	   public boolean isLoaded() {
	      return this.isLoaded;
	   }

	   public boolean isLoadedTap() {
		   return this.isLoadedTap;
	   }
	   
	   public void showInterstitial() {
	      // Checks the SDK's own ready state, not the isLoaded field.
	      if( this.interstitialAd.isLoaded())
	      {
	         this.interstitialAd.show();
	      }
	      else if(this.isLoadedTap())
	      {
	    	  Anuncios anuncio = new Anuncios();
	    	  // Needs m_Context to be an Activity; a plain Context here would throw
	    	  // ClassCastException.
	    	  anuncio.llamadaPubliIntestSec((Activity)m_Context);
	      }
	   }
	}
