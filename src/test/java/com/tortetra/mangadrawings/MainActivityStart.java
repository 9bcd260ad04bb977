/*
 * Builds the activity through its full start, then prints each action bar tab and the current
 * page's HTML, asserting nothing.
 */
package com.tortetra.mangadrawings;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, not a test: runs MainActivity under Robolectric, its host here, and prints what
 * a user would see, the tabs and the HTML of the page on screen.
 * Run with: mvn -B test -Dtest=MainActivityStart
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStart {
	@Test
	public void start() {
		// setup() runs create, start and resume, so the tabs and pages exist before they are read.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		ActionBar bar = activity.getActionBar();
		for( int i = 0; i < bar.getTabCount(); i++ ) {
			ActionBar.Tab tab = bar.getTabAt(i);
			// A tab with an icon prints a fixed label, as the icon tab has no text.
			System.out.println("Tab " + i + ": " + (tab.getIcon() != null ? "(favicon icon)" : tab.getText()));
		}

		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		SectionsAdapter adapter = (SectionsAdapter) pager.getAdapter();
		WebView page = (WebView) adapter.getItem(pager.getCurrentItem()).getView()
			.findViewById(R.id.section_webview);
		System.out.println("Page " + pager.getCurrentItem() + " HTML:");
		// The shadow keeps the last data given to loadDataWithBaseURL; a break between adjacent
		// tags, as in "<tr><td>", puts one tag on each line.
		System.out.println(shadowOf(page).getLastLoadDataWithBaseURL().data.replace("><", ">\n<"));
	}
}
