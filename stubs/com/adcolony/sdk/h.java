// Stand-in for the AdColony ad network (an outside service): an interstitial. a() shows it once,
// logging one line under "AdColony"; d() tells that it is used up.
package com.adcolony.sdk;

import android.util.Log;

public class h {
	private boolean shown = false;

	public boolean a() {
		if( shown )
			return false;
		Log.i("AdColony", "interstitial shown");
		shown = true;
		return true;
	}

	public boolean d() {
		return shown;
	}
}
