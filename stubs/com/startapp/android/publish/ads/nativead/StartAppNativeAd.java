// Stand-in for the StartApp ad network (an outside service): a load delivers as many native ads
// as the preferences ask for, made up here, at once. No network, no keys.
package com.startapp.android.publish.ads.nativead;

import android.content.Context;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.ArrayList;

public class StartAppNativeAd extends Ad {
	private final ArrayList<NativeAdDetails> nativeAds = new ArrayList<NativeAdDetails>();

	public StartAppNativeAd(Context context) {
	}

	public void loadAd(NativeAdPreferences prefs, AdEventListener listener) {
		nativeAds.clear();
		for( int i = 0; i < prefs.adsNumber; i++ )
			nativeAds.add(new NativeAdDetails("Stand-in ad " + i, "https://ads.invalid/native-" + i + ".png"));
		// Never reports onFailedToReceiveAd, which a real load can.
		listener.onReceiveAd(this);
	}

	public ArrayList<NativeAdDetails> getNativeAds() {
		return nativeAds;
	}
}
