/*
 * The constructor gives the provider the intent from JavascriptBridge.shareIntent once;
 * handleItemSelected then answers true only for the share item's id and false for any other item.
 */
package com.tortetra.mangadrawings;

import android.app.Activity;
import android.view.MenuItem;
import android.widget.ShareActionProvider;

/**
 * Gives the action bar's share item the same share intent as the page's share button. The
 * provider does the sharing, so selecting the item needs no more than claiming it.
 */
public class ShareMenuHandler {

	ShareMenuHandler(Activity activity, ShareActionProvider provider) {
		provider.setShareIntent(JavascriptBridge.shareIntent(activity));
	}

	public boolean handleItemSelected(MenuItem item) {
		return item.getItemId() == R.id.menu_item_share;
	}
}
