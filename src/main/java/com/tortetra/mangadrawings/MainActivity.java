/*
 * Main screen: creates the AdManager, the swiping tab pages and the share menu, and forwards
 * lifecycle events to the ad manager. The AdManager must exist before TabController, because the
 * section pages take their ad cells from it.
 */
package com.tortetra.mangadrawings;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ShareActionProvider;

public class MainActivity extends FragmentActivity {
    private AdManager adManager = null;
	private ShareMenuHandler shareHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// The 3 sets how many counted resumes pass between interstitials.
		adManager = new AdManager(this, savedInstanceState, 3);
        setContentView(R.layout.activity_main);

		adManager.prepare();

		getWindow().setFlags(WindowManager.LayoutParams.
			FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		TabController tabCtrl = new TabController(this, getActionBar(), 
			getSupportFragmentManager(), (ViewPager) findViewById(R.id.pager), adManager);

		// Passes the activity, ad manager and tab controller to JavascriptBridge.init.
		JavascriptBridge.init(this, adManager, tabCtrl);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);

		
		ShareActionProvider ap = (ShareActionProvider) (menu.findItem(R.id.menu_item_share).getActionProvider());

		// shareHandler exists only after the menu is built, and onOptionsItemSelected relies on
		// it.
		shareHandler = new ShareMenuHandler(this, ap);

        return true;
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		return shareHandler.handleItemSelected(item);
	}

    @Override
    protected void onDestroy() {
		// An ad is requested before the WebView is torn down.
		adManager.onAppDestroy();
		
		WebView vw = (WebView) findViewById(R.id.section_webview);
		// The view may be absent, so it is null-checked.
		if( vw != null ) { vw.destroy(); }
        super.onDestroy();
    }
	
	@Override
	public void onPause() {
        super.onPause();
		adManager.onPause();
    }
	
    @Override
    public void onResume() {
        super.onResume();
		if( adManager != null ) { adManager.onResume(); }
    }
}
