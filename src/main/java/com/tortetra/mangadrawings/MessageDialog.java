/*
 * Shows a titled message dialog as soon as it is built; the caller keeps the object and closes it
 * with dismissDialog, as SectionsAdapter does with its loading dialog once a page finishes.
 */
package com.tortetra.mangadrawings;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MessageDialog {
	private Dialog dialog;
	
	MessageDialog(final Context mContext, String titleStr, String msg)
	{
		dialog = new Dialog(mContext);
		dialog.setTitle(titleStr);
		
		LinearLayout ll = new LinearLayout(mContext);
		ll.setOrientation(android.widget.LinearLayout.VERTICAL);
		
		TextView tv = new TextView(mContext);
		tv.setText(msg);
		tv.setWidth(240);
		tv.setPadding(4, 0, 4, 10);
		ll.addView(tv);
		
		dialog.setContentView(ll);
		dialog.show();
	}
	
	void dismissDialog()
	{
		dialog.cancel();
	}

}
