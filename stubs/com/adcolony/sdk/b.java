// Stand-in for the AdColony ad network (an outside service) under the short names the app calls:
// a(activity, options, appId, zoneId) configures, a(zoneId, listener) requests an interstitial
// and fills it at once. No network, no keys.
package com.adcolony.sdk;

import android.app.Activity;

public class b {
	public static boolean a(Activity activity, String options, String appId, String zoneId) {
		return true;
	}

	public static boolean a(String zoneId, j listener) {
		// Fills the request synchronously, before the call returns; a real AdColony request is
		// answered later.
		listener.a(new h());
		return true;
	}
}
