/*
 * Exposes methods that JavaScript in a WebView can call through @JavascriptInterface: playing
 * YouTube videos, adding and removing favorites, reporting ad clicks, sharing the app and opening
 * store pages. All of them depend on the static context, AdManager and TabController that init
 * stores, so init must run before any call from the page. Favorites live in one SharedPreferences
 * string of entries joined by ";;", and each entry is matched by its text before the first ";".
 * Work that starts activities or reaches the ad manager is handed to the UI thread through the
 * inner Runnable classes, which is why the stored context is cast to FragmentActivity.
 */
package com.tortetra.mangadrawings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class JavascriptBridge {
	/**
	 * Static, so every bridge instance and inner Runnable reads the same objects last passed to
	 * init.
	 */
	private static Context context = null; 
	private static AdManager adController = null;
	private static TabController favoritesCallback = null;

	
	JavascriptBridge() {
		
	}

	/**
	 * ctx must be a FragmentActivity, because play, adShow and inhouse_adShow cast it to one.
	 */
	public static void init(Context ctx, AdManager adm, TabController tabCtrl)
	{
		context = ctx;
		adController = adm;
		favoritesCallback = tabCtrl;

	}
    @JavascriptInterface
    public void play(String videoId) {

    	((android.support.v4.app.FragmentActivity)context).runOnUiThread(new YoutubeOpener(videoId));
    	

        String loadingToast = context.getString(R.string.loading_string);
        Toast toast = Toast.makeText(context, loadingToast, Toast.LENGTH_LONG);
        toast.show();
        
    }

    @JavascriptInterface
    public void favAdd(String video_url){
        SharedPreferences pref = context.getSharedPreferences("favorites", Context.MODE_PRIVATE);
        String cur_fav = pref.getString("favorite1_str","");

        // The separator is added only when something is already stored, so the string never starts
        // with ";;", e.g. "" then "a;x" then "a;x;;b;y".
        if(!"".equals(cur_fav)) cur_fav = cur_fav+";;";
        cur_fav = cur_fav + video_url;

        SharedPreferences.Editor edit = pref.edit();
        edit.putString("favorite1_str",cur_fav);
        edit.commit();
        

		Toast toast = Toast.makeText(context, "New video added to favorites", Toast.LENGTH_SHORT);
		toast.show();	
		// true tells the tab controller that an entry was added; it runs after commit, so the new
		// string is already saved.
		favoritesCallback.refreshSections(true);
    }

    @JavascriptInterface
    public void adShow(String adIndex) {
    	// A non-numeric adIndex makes parseInt throw NumberFormatException, and then no Runnable
    	// is posted.
    	int idn = Integer.parseInt(adIndex);
	 	
		((android.support.v4.app.FragmentActivity)context).runOnUiThread(new AdShowRunnable(idn));
	
    }

    @JavascriptInterface
    public void inhouse_adShow(String marketUrl) {
    	 
    	((android.support.v4.app.FragmentActivity)context).runOnUiThread(new MarketOpener(marketUrl));
    }
    
    @JavascriptInterface
    public void share() {
        context.startActivity(shareIntent(context));
    }

    // Also handed to the action bar's share item by ShareMenuHandler.
    static Intent shareIntent(Context context) {
        // Builds a plain-text ACTION_SEND whose body is the store link built from this app's
        // package name.
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String mypackage = context.getPackageName();    
        String subject = "Check out \""+context.getString(R.string.app_name)+"\"";
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        String shareBody = "https://play.google.com/store/apps/details?id="+mypackage;
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        return shareIntent;
    }
    @JavascriptInterface
    public void more() {
    	Intent in = new Intent(Intent.ACTION_VIEW);
		in.setData(Uri.parse("market://search?q=pub:"+"ExamplePublisher"));
		context.startActivity( in );
    }
    @JavascriptInterface
    public void favRemove(String video_url){
        
		SharedPreferences pref = context.getSharedPreferences("favorites", Context.MODE_PRIVATE);
        
        String cur_fav = pref.getString("favorite1_str","");
        
        String[] favs = cur_fav.split(";;");
        
        // Only the key before the first ";" is compared, so every stored entry with that key is
        // dropped, duplicates included.
        String cmp_str = video_url.split(";")[0];
        
        
        // firstPassed stops a leading separator, e.g. removing key "b" from "a;x;;b;y;;c;z" gives
        // "a;x;;c;z".
        boolean firstPassed = true;
        String new_fav = "";
        for (int i=0;i<favs.length;i++){
        	if(cmp_str.compareTo(favs[i].split(";")[0])!=0){
        		if(firstPassed){ 
        			new_fav=new_fav+favs[i];
        			firstPassed=false;
        		}else{
        			new_fav = new_fav +";;"+favs[i];
        		}
        	}
        	
        }
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("favorite1_str", new_fav);
        edit.commit();
        
		Toast toast = Toast.makeText(context, "Video removed from favorites", Toast.LENGTH_SHORT);
		toast.show();	
		// false tells the tab controller that an entry was removed.
		favoritesCallback.refreshSections(false);
    }

    /**
     * Tries the vnd.youtube scheme first; if startActivity throws, the same id is opened as a
     * youtube.com watch URL instead.
     */
    class YoutubeOpener implements Runnable {
        public String vid_id = ""; 
        YoutubeOpener(String vid_id) {
    		this.vid_id = vid_id;
        }
        public void run(){
        	try{
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" +
                        this.vid_id));
                intent.putExtra("VIDEO_ID", this.vid_id);
                intent.putExtra("force_fullscreen",true);
                context.startActivity(intent);
            }catch (Exception ex) {
                // youtube is not installed.will be opened in the browser
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.youtube.com/watch?v=" + this.vid_id)));
            }	
        }
    }
 
    class MarketOpener implements Runnable {
        public String market_url = ""; 

        MarketOpener(String market_url) {
    		this.market_url = market_url;
        }
        public void run(){
        	context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id="+this.market_url)));
        }
    }

    /**
     * Carries the parsed ad index so that registerAdClick runs on the UI thread.
     */
    class AdShowRunnable implements Runnable {
        public int idn = 0; 

        AdShowRunnable(int idn) {
    		this.idn = idn;
        }
        public void run(){
        	adController.registerAdClick(idn);
        }
    }

}
