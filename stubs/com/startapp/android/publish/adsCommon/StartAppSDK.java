// Stand-in for the StartApp ad network (an outside service): no network, no keys.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {
	/**
	 * Empty here, where StartApp's init sets up the SDK.
	 */
	public static void init(Context context, String appId, boolean returnAds) {
	}
}
