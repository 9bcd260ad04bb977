// Stand-in for the StartApp ad network (an outside service): one native ad; its impressions and
// clicks log one line each under "StartApp" instead of reaching the network.
package com.startapp.android.publish.ads.nativead;

import android.content.Context;
import android.util.Log;

public class NativeAdDetails {
	private final String title, imageUrl;

	NativeAdDetails(String title, String imageUrl) {
		this.title = title;
		this.imageUrl = imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void sendImpression(Context context) {
		Log.i("StartApp", "native ad impression: " + title);
	}

	public void sendClick(Context context) {
		Log.i("StartApp", "native ad click: " + title);
	}
}
