// Stand-in for the AdColony ad network (an outside service): the interstitial listener.
// a(h) is told that a request was filled, d(h) that the interstitial is expiring.
package com.adcolony.sdk;

public abstract class j {
	public abstract void a(h ad);

	public abstract void d(h ad);
}
