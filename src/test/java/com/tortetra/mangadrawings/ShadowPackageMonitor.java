/*
 * Empties PackageMonitor's register and unregister under Robolectric, so
 * ShareActionProvider.setShareIntent can set up its chooser model in tests.
 */
package com.tortetra.mangadrawings;

import android.content.Context;
import android.os.Handler;
import android.os.UserHandle;

import com.android.internal.content.PackageMonitor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's gap, not the app's: Robolectric 4.18.1 on SDK 35 throws inside
 * ShareActionProvider.setShareIntent when the chooser model registers its package monitor.
 */
@Implements(PackageMonitor.class)
public class ShadowPackageMonitor {
	/**
	 * No package events are watched, and unregister has nothing to undo.
	 */
	@Implementation
	protected void register(Context context, UserHandle user, Handler handler) {
	}

	@Implementation
	protected void unregister() {
	}
}
