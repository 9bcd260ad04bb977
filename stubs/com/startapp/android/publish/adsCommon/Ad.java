// Stand-in for the StartApp ad network (an outside service): an ad as its listeners receive it.
package com.startapp.android.publish.adsCommon;

public abstract class Ad {
}
