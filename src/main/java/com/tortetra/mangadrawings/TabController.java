package com.tortetra.mangadrawings;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

/**
 * Keeps the action-bar tabs and the pager in step: swiping selects the tab, and selecting a tab
 * moves the pager.
 */
public class TabController implements ActionBar.TabListener {
	private ViewPager viewPager;
	private ActionBar actionBar;
	private Context context;
	private SectionsAdapter sectionsAdapter;
	private int selectedTab;
		
	TabController(Context ctx, ActionBar actb, FragmentManager fm, ViewPager vp, AdManager adManager) {

		actionBar = actb;
		viewPager = vp;
		// Must be a FragmentActivity, because refreshSections casts it.
		context = ctx;

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Create the adapter that will return a fragment for each of the
		// primary sections of the activity.
		sectionsAdapter = new SectionsAdapter(fm, context, adManager);

		// Set up the ViewPager with the sections adapter.
		viewPager.setAdapter(sectionsAdapter);
		
		// When swiping between different sections, select the corresponding tab
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
		}
		});

		// For each of the sections in the app, add a tab to the action bar.
		for( int i = 0; i < sectionsAdapter.getCount(); i++ ) {
			// Create a tab with text corresponding to the page title defined by
			// the adapter. Also specify this object, which implements
			// the TabListener interface, as the callback (listener) for when
			// this tab is selected.
			actionBar.addTab(actionBar.newTab().setTabListener(this));

			// The favorites tab shows only an icon, since its page title is empty.
			if( i == sectionsAdapter.getFavoritesIndex() )
				actionBar.getTabAt(i).setIcon(R.drawable.favicon);
			else
				actionBar.getTabAt(i).setText(sectionsAdapter.getPageTitle(i));
		}
	}
	
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Store which tab is currently selected and switches the viewpager to the indicated item
		selectedTab = tab.getPosition();
		viewPager.setCurrentItem(selectedTab);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	// Repopulate sections. When adding or removing from favorites, we'll only
	// have to refresh favorites tab. Otherwise, refresh all tabs
	public void refreshSections(boolean favoritesOnly) {
		// Only pages whose fragment already exists are cleared. Others build from current data
		// when first requested.
		if( favoritesOnly )
			sectionsAdapter.invalidateSections(true);
		else
			sectionsAdapter.invalidateSections(false);
			
		// The adapter call is posted to the UI thread. runOnUiThread runs it at once when the
		// caller is already on that thread.
		class RefreshTask implements Runnable {
		    @Override
		    public void run() {
		    	sectionsAdapter.notifyDataSetChanged();
		    }
		}

		((FragmentActivity)context).runOnUiThread(new RefreshTask());
	}
}
