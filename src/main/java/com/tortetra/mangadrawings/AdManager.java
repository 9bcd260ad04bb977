/*
 * Schedules full-screen ads from two ad networks and serves native ads to the section pages. The
 * constructor starts both SDKs and preloads ads. onResume feeds updateClickCount, which counts
 * resumes down in the "adstatus" preferences and calls showNextAd when the count reaches zero.
 * adCounter picks which network to try in a four-slot cycle, and registerAdClick marks a native
 * click by adding 5 to it, which updateClickCount later removes. The native index methods expect
 * an index from pickRandomAdIndex.
 */
package com.tortetra.mangadrawings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.adcolony.sdk.h;
import com.adcolony.sdk.j;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.NativeAdPreferences;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.ArrayList;

public class AdManager {
	private MainActivity activity;
	private StartAppAd startAppAd;
	private StartAppNativeAd nativeAd;
	/**
	 * Stays null until the native load succeeds; pickRandomAdIndex treats null or empty as no ads.
	 */
	private ArrayList<NativeAdDetails> nativeAds = null;
	/**
	 * adCounter holds the slot, 0 to 3, of the next interstitial, plus 5 while a native click is
	 * pending.
	 */
	private int defaultClicks, adCounter;
	private h adColonyAd;
	private String zoneId;
	/**
	 * ready gates every show and count path and turns true only at the end of the constructor.
	 */
	private boolean firstResume = true, ready = false;
	
	private j adColonyListener;
	
	public AdManager(MainActivity actv, Bundle savedInstanceState, int def) {
		activity = actv;
		defaultClicks = def;
		
		{
			// Initialize startapp ad
			StartAppSDK.init(activity, "YOUR_STARTAPP_APP_ID", true);
			startAppAd = new StartAppAd(activity);
	
			NativeAdPreferences prefs = new NativeAdPreferences().setAdsNumber(3);

			AdEventListener adListener = new AdEventListener() {
				@Override
				public void onReceiveAd(Ad ad) {
					nativeAds = nativeAd.getNativeAds();
				}
				
				@Override
				public void onFailedToReceiveAd(Ad ad) {
				}
			};
			
			// Callback a keeps the object it receives in adColonyAd for tryShowAdColony; callback
			// d calls b.a again with the zone and this same listener.
			adColonyListener = new j() {
				@Override
				public void a(h ad) {
					adColonyAd = ad;
				}
				
				@Override
				public void d(h ad) {
					com.adcolony.sdk.b.a(zoneId, this);
				}
			};

			nativeAd = new StartAppNativeAd(activity);
			nativeAd.loadAd(prefs, adListener);
			
			// Initialize colony ad
			zoneId = "YOUR_ADCOLONY_ZONE_ID";
			com.adcolony.sdk.b.a(activity, "version:3.7,store:google", "YOUR_ADCOLONY_APP_ID", zoneId);
			adColonyAd = null;

			startAppAd.loadAd();

			// Random start slot from 0 to 3, so the network tried first varies between launches.
			adCounter = (int) (Math.random() * 4);
			ready = true;
		}
	}
	
	public void prepare() {
	}

	public int pickRandomAdIndex() {
		// Returns -1 when nothing is loaded, otherwise an index below the size, e.g. 0, 1 or 2 for
		// three ads.
		if( nativeAds == null || nativeAds.size() == 0 )
			return -1;
		else
			return (int) (Math.random() * nativeAds.size());
	}
	
	public String getAdImageUrl(int index) {
		return nativeAds.get(index).getImageUrl();
	}

	public String getAdTitle(int index) {
		return nativeAds.get(index).getTitle();
	}
	
	public void sendImpression(int index) {
		nativeAds.get(index).sendImpression(activity);
	}

	public void registerAdClick(int index) {
		// The 5 is taken back by the next updateClickCount, which pushes the next interstitial
		// back by one resume.
		adCounter+= 5;
		nativeAds.get(index).sendClick(activity);
	}

	private boolean tryShowAdColony() {
		boolean ret = false;
		if( ready ) {
			// With no held object this only calls b.a and reports false, so showNextAd falls back
			// to StartApp.
			if( adColonyAd == null ) {
				com.adcolony.sdk.b.a(zoneId, adColonyListener);
			} else {
				adColonyAd.a();
				if( adColonyAd.d() )
					com.adcolony.sdk.b.a(zoneId, adColonyListener);
				ret = true;
			}
		}
		
		return ret;
	}

	private boolean showNextAd() {
		boolean ret = false;
		if( ready ) {
			// Slot 0 tries AdColony and falls through to StartApp; if every attempt fails the
			// method returns false without moving to the next slot.
			switch( adCounter ) {
				case 0:
					// Try AdColony first, fall back to StartApp
					if( tryShowAdColony() )
						break;
				case 1:
				case 2:
				case 3:
					if( startAppAd.showAd() ) {
						// Preload the next ad, a video one after slot 2
						if( adCounter == 2 )
							startAppAd.loadAd(StartAppAd.AdMode.VIDEO);
						else
							startAppAd.loadAd();
					} else if( !tryShowAdColony() ) {
						return false;
					}
			}
			
			// Cycles 0, 1, 2, 3, 0.
			adCounter++;
			if( adCounter == 4 )
				adCounter = 0;
			ret = true;
		}
		
		return ret;
	}

	public void updateClickCount() {
		if( ready ) {
			SharedPreferences settings = activity.getSharedPreferences("adstatus", Context.MODE_PRIVATE);
			long clicks = settings.getLong("clicks_count", 0);
			
			// A native ad click adds 5 to the counter and delays the next ad by one click
			if( adCounter >= 5 ) {
				clicks++;
				adCounter-= 5;
			}
			
			// Example with defaultClicks 3: a stored 0 resets to 3 and is stored as 2, then 1,
			// then 0 on the third resume, which shows an ad; for slot 2 or 3 the reset is 4, so
			// four resumes.
			if( clicks <= 0 ) {
				// Restart the interval, one click longer for slots 2 and 3
				if( adCounter == 2 || adCounter == 3 )
					clicks = defaultClicks + 1;
				else
					clicks = defaultClicks;
			}
			clicks--;
			
			// A zero is stored as is, so the next call starts a new interval.
			if( clicks == 0 ) {
				showNextAd();
			}
			
			// Set remaining click count into storage
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong("clicks_count", clicks);
			editor.commit();
		}
	}
	
	public void onAppDestroy() {
		// Show an ad when exiting the app
		showNextAd();
	}
	
	public void onPause() {
	}
	
	public void onResume() {
		// The first resume follows onCreate and is not counted.
		if( firstResume )
			firstResume = false;
		else
			updateClickCount();
	}
}
