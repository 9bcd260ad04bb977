// Stand-in for the StartApp ad network (an outside service): an interstitial is ready once loaded,
// and showing it logs one line under "StartApp" instead of opening a screen. No network, no keys.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

public class StartAppAd {
	public enum AdMode { VIDEO }

	private boolean ready = false, video = false;

	public StartAppAd(Context context) {
	}

	public void loadAd() {
		// Ready at once, where StartApp's load completes in the background.
		ready = true;
		video = false;
	}

	public void loadAd(AdMode mode) {
		ready = true;
		video = mode == AdMode.VIDEO;
	}

	public boolean showAd() {
		if( !ready )
			return false;
		Log.i("StartApp", video ? "video interstitial shown" : "interstitial shown");
		ready = false;
		return true;
	}
}
