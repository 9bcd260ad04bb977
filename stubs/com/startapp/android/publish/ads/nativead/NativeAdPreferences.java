// Stand-in for the StartApp ad network (an outside service): what a native ad load asks for.
package com.startapp.android.publish.ads.nativead;

public class NativeAdPreferences {
	int adsNumber = 1;

	public NativeAdPreferences setAdsNumber(int number) {
		adsNumber = number;
		return this;
	}
}
