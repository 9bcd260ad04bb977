/*
 * Decides on each call whether to ask the user to rate the app, and builds that dialog.
 * checkAndShowRateDialog counts launches in the "apprater" preferences and records the first
 * launch time. Once both thresholds pass, it calls showRateDialog with its open editor, whose
 * buttons later write the "dontshowagain" flag. Package and app name go into static fields that
 * showRateDialog reads, so the check must run first.
 */
package com.tortetra.mangadrawings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppRater {
	private static String packageName;
	private static String appName;
	
	/**
	 * Returns true only when the dialog was shown; SectionsAdapter then skips its loading dialog.
	 */
	public static boolean checkAndShowRateDialog(final Context mContext, String aName)
	{
		boolean ret = false;
		packageName = mContext.getApplicationContext().getPackageName();
		appName = aName;
		
		final SharedPreferences apprPrefrences = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
				
		// Once the flag is set, nothing is counted or shown again.
		if( !apprPrefrences.getBoolean("dontshowagain", false) ) {
			SharedPreferences.Editor editor = apprPrefrences.edit();
			
			// Increment launch counter
			long launch_count = apprPrefrences.getLong("launch_count", 0) + 1;
			editor.putLong("launch_count", launch_count);
	
			// Get date of first launch
			Long date_firstLaunch = apprPrefrences.getLong("date_firstlaunch", 0);
			if( date_firstLaunch == 0 ) {
				date_firstLaunch = System.currentTimeMillis();
				editor.putLong("date_firstlaunch", date_firstLaunch);
			}
		
			// Wait at least 3 days before opening
			if( launch_count >= 3 && System.currentTimeMillis() >= date_firstLaunch +
					(3 * 24 * 60 * 60 * 1000) ) {
				showRateDialog(mContext, editor);
				ret = true;
			}
					
			// Commits the counters; the editor handed to the dialog is reused and committed again
			// on a button press.
			editor.commit();
		}
		
		return ret;
	}

	public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
		final Dialog dialog = new Dialog(mContext);
		
		// The resource strings carry the placeholder xxx, replaced by the quoted app name.
		String titleString = mContext.getString(R.string.rate_app_string).replace("xxx", "\"" + appName + "\"");
		dialog.setTitle(titleString);
		
		LinearLayout ll = new LinearLayout(mContext);
		ll.setOrientation(android.widget.LinearLayout.VERTICAL);
		
		TextView tv = new TextView(mContext);
		tv.setText(mContext.getString(R.string.rate_req_string).replace("xxx", "\"" + appName + "\""));
		tv.setWidth(240);
		tv.setPadding(4, 0, 4, 10);
		ll.addView(tv);
		
		Button b1 = new Button(mContext);
		b1.setText(titleString);
		b1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the store page for this package through a market URI.
				mContext.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + packageName)));
				dialog.dismiss();
				
				// With a null editor the choice is not saved.
				if( editor != null ) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
			}
		});
		ll.addView(b1);

		Button b2 = new Button(mContext);
		b2.setText(mContext.getString(R.string.rate_remind_string));
		b2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Remind saves nothing, so the dialog returns on the next qualifying launch.
				dialog.dismiss();
			}
		});
		ll.addView(b2);		

		Button b3 = new Button(mContext);
		b3.setText(mContext.getString(R.string.rate_no_string));
		b3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( editor != null ) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		ll.addView(b3);

		dialog.setContentView(ll);
		dialog.show();
	}

}
