/*
 * Drives MainActivity through Robolectric's ActivityController and checks what it shows and does.
 * Pages are read from the HTML last given to each WebView, and page actions are made by calling
 * the WebView's bridge object directly. Preferences the activity reads are seeded before start(),
 * and lifecycle steps are replayed on the kept controller. Interstitials are counted from the log
 * lines the stub ad networks write.
 */
package com.tortetra.mangadrawings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ActivityChooserModel;
import android.widget.PopupMenu;
import android.widget.ShareActionProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * One test for each thing MainActivity does under Robolectric, then the rules they rest on. The
 * page's JavaScript does not run here, so the tests call the page's bridge object as the page would.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Background attributes of the two cell colours as they appear in page HTML; the checkerboard
	 * test finds them with indexOf.
	 */
	private static final String WHITE = "bgcolor=\"#FFFFFF\"", BLUE = "bgcolor=\"#DDE6F2\"";

	/**
	 * Kept so tests can go on to pause and resume, recreate or destroy the activity.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	/**
	 * setup() runs create, start and resume; seeded preferences must be written before this call.
	 */
	private void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	private ViewPager pager() {
		return (ViewPager) activity.findViewById(R.id.pager);
	}

	private WebView webView(int page) {
		// Idling the main looper after selecting the page lets the pager's pending work run, so
		// getView() is not read before the fragment has a view.
		pager().setCurrentItem(page);
		shadowOf(Looper.getMainLooper()).idle();
		return (WebView) ((SectionsAdapter) pager().getAdapter()).getItem(page).getView()
			.findViewById(R.id.section_webview);
	}

	private String html(int page) {
		return shadowOf(webView(page)).getLastLoadDataWithBaseURL().data;
	}

	private JavascriptBridge bridge() {
		// The bridge is the object that the current page's scripts reach under the name
		// movieButtonClicked.
		return (JavascriptBridge) shadowOf(webView(pager().getCurrentItem()))
			.getJavascriptInterface("movieButtonClicked");
	}

	private static void putString(String prefs, String key, String value) {
		// commit() writes synchronously, so the value is stored before the activity next reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	private static void putLong(String prefs, String key, long value) {
		RuntimeEnvironment.getApplication().getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
	}

	private static String favorites() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("favorites", Context.MODE_PRIVATE)
			.getString("favorite1_str", null);
	}

	private static int count(String text, String part) {
		// The -1 limit keeps trailing empty strings, so a match at the very end counts:
		// count("a<tr>b<tr>", "<tr>") splits into a, b and "" and gives 2.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	private static int interstitials() {
		// The AdColony stub logs only its shows; StartApp lines are matched by suffix, so video
		// interstitials count and native ad impressions and clicks do not.
		int n = ShadowLog.getLogsForTag("AdColony").size();
		for( ShadowLog.LogItem item : ShadowLog.getLogsForTag("StartApp") )
			if( item.msg.endsWith("interstitial shown") )
				n++;
		return n;
	}

	private void returnToApp() {
		// Stands for leaving the app and coming back, the event that the interstitial schedule
		// counts.
		controller.pause().resume();
	}

	@Test
	public void startsFullScreenWithSectionTabsFavoritesAndLoadingDialog() {
		start();
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		ActionBar bar = activity.getActionBar();
		assertEquals(5, bar.getTabCount());
		String[] titles = activity.getResources().getStringArray(R.array.sections_array);
		for( int i = 0; i < 4; i++ )
			assertEquals(titles[i], bar.getTabAt(i).getText());
		assertNotNull(bar.getTabAt(4).getIcon());
		assertNull(bar.getTabAt(4).getText());
		assertEquals(5, pager().getAdapter().getCount());

		Dialog loading = ShadowDialog.getLatestDialog();
		assertEquals("Loading", shadowOf(loading).getTitle());
		assertTrue(loading.isShowing());
		WebView page = webView(0);
		// The WebView here loads nothing, so the test calls the client's onPageFinished itself, as
		// the end of the first load would.
		shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/");
		assertFalse(loading.isShowing());
	}

	@Test
	public void sectionPageHoldsOnlyItsEntriesInCheckerboardRowsWithTheirActions() {
		// Entries are stored as code;title; seeding this one before start makes page 1 offer Empty
		// for it and Add for the rest.
		putString("favorites", "favorite1_str", "eyesSmile02;Smiling eyes");
		start();
		String page = html(1);
		assertTrue(page.contains("Add('eyesOpen001', 'Big open eyes')"));
		assertTrue(page.contains("class=\"Empty\" onclick=\"Empty('eyesSmile02', 'Smiling eyes')"));
		assertTrue(page.contains("play('eyesAngry03')"));
		assertFalse(page.contains("faceFront01") || page.contains("hairShort01"));
		// 3 video cells and the ad cell: colours 1,2 then 2,1
		int w1 = page.indexOf(WHITE), b1 = page.indexOf(BLUE), b2 = page.indexOf(BLUE, b1 + 1),
			w2 = page.indexOf(WHITE, w1 + 1);
		assertTrue(w1 < b1 && b1 < b2 && b2 < w2);
		assertEquals(2, count(page, "<tr>"));
	}

	@Test
	public void tabsAndPagerStayInStep() {
		start();
		ActionBar bar = activity.getActionBar();
		bar.selectTab(bar.getTabAt(2));
		assertEquals(2, pager().getCurrentItem());
		pager().setCurrentItem(3);
		assertEquals(3, bar.getSelectedNavigationIndex());
	}

	@Test
	public void sectionPageHasOneNativeAdCellWithItsIndexAndSendsTheImpression() {
		start();
		String page = html(0);
		// One ad cell, whose image and title both call adClick
		assertEquals(2, count(page, "onclick=\"adClick("));
		int at = page.indexOf("onclick=\"adClick(") + "onclick=\"adClick(".length();
		String index = page.substring(at, page.indexOf(')', at));
		assertTrue(page.contains(">Stand-in ad " + index + "</a>"));
		assertTrue(ShadowLog.getLogsForTag("StartApp").stream()
			.anyMatch(item -> item.msg.equals("native ad impression: Stand-in ad " + index)));
	}

	@Test
	public void promoSectionShowsTheFullWidthPromoRowAndNoAdCell() {
		start();
		String page = html(3);
		assertTrue(page.contains("width=\"100%\" style=\"vertical-align:middle\"><font size=\"5\">More lessons"));
		assertTrue(page.contains("src=\"google-play-badge.png\" onclick=\"inhouse_adClick('com.example.drawinglessons');\""));
		assertFalse(page.contains("onclick=\"adClick(") || page.contains("share();\">") || page.contains("more();\">"));

		bridge().inhouse_adShow("com.example.drawinglessons");
		assertEquals(Uri.parse("market://details?id=com.example.drawinglessons"),
			shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void playOpensTheYoutubeAppOrElseTheBrowserAndToasts() {
		start();
		bridge().play("faceFront01");
		// Nothing is checked for resolving yet, so the vnd.youtube intent starts as given, with a
		// loading toast.
		assertEquals(Uri.parse("vnd.youtube:faceFront01"), shadowOf(activity).getNextStartedActivity().getData());
		assertEquals(activity.getString(R.string.loading_string), ShadowToast.getTextOfLatestToast());

		Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=faceFront01"));
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "browser";
		info.activityInfo.name = "Browser";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(browser, info);
		// With activity checks on, starting an intent that nothing resolves throws; only the
		// browser URL is registered, so the youtube start fails and play must fall back to it.
		shadowOf(activity.getApplication()).checkActivities(true);
		bridge().play("faceFront01");
		assertEquals(browser.getData(), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void favAddStoresTheEntryAndTheFavoritesPageOffersRemove() {
		start();
		bridge().favAdd("hairLong002;Long flowing hair");
		assertEquals("hairLong002;Long flowing hair", favorites());
		assertEquals("New video added to favorites", ShadowToast.getTextOfLatestToast());
		String page = html(4);
		assertTrue(page.contains("Remove('hairLong002', 'Long flowing hair')"));

		// After a rotation the restored pages still build and refresh
		controller.recreate();
		// recreate() makes a new activity, so the field is refreshed before the bridge and the
		// pages are looked up.
		activity = controller.get();
		bridge().favAdd("faceFront01;Face from the front");
		assertTrue(html(4).contains("Remove('faceFront01', 'Face from the front')"));
		assertTrue(html(0).contains("onclick=\"adClick("));
	}

	@Test
	public void favRemoveDropsTheCodeAndTheCatalogCellOffersAddAgain() {
		putString("favorites", "favorite1_str", "faceFront01;Face from the front");
		start();
		assertTrue(html(0).contains("Empty('faceFront01'"));
		bridge().favRemove("faceFront01;Face from the front");
		assertEquals("", favorites());
		assertEquals("Video removed from favorites", ShadowToast.getTextOfLatestToast());
		assertTrue(html(0).contains("Add('faceFront01'"));
		assertFalse(html(4).contains("faceFront01"));
	}

	@Test
	public void favoritesAreJoinedBySeparatorsAndRemovedByCode() {
		start();
		JavascriptBridge bridge = bridge();
		bridge.favAdd("a;x");
		bridge.favAdd("b;y");
		bridge.favAdd("a;z");
		assertEquals("a;x;;b;y;;a;z", favorites());
		bridge.favRemove("c;unknown");
		assertEquals("a;x;;b;y;;a;z", favorites());
		// Entries join with ";;". Removal matches the code alone: the unknown c changes nothing,
		// while "a;other" drops both a entries whatever their titles, leaving "b;y".
		bridge.favRemove("a;other");
		assertEquals("b;y", favorites());
	}

	@Test
	public void adShowSendsTheClickAndRejectsANonNumericIndex() {
		start();
		bridge().adShow("1");
		assertTrue(ShadowLog.getLogsForTag("StartApp").stream()
			.anyMatch(item -> item.msg.equals("native ad click: Stand-in ad 1")));
		assertThrows(NumberFormatException.class, () -> bridge().adShow("one"));
	}

	@Test
	public void pageAndActionBarShareTheStoreLink() {
		start();
		bridge().share();
		assertShare(shadowOf(activity).getNextStartedActivity());

		// PopupMenu only supplies a real Menu for the activity to inflate into.
		Menu menu = new PopupMenu(activity, pager()).getMenu();
		assertTrue(activity.onCreateOptionsMenu(menu));
		// ShareActionProvider hands its intent to the chooser model under the default history
		// file, so that model returns what the menu shares.
		assertShare(ActivityChooserModel.get(activity, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME).getIntent());
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.menu_item_share)));
		assertFalse(activity.onOptionsItemSelected(menu.add("Other")));
	}

	private static void assertShare(Intent intent) {
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals("text/plain", intent.getType());
		assertEquals("Check out \"Manga Drawings\"", intent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("https://play.google.com/store/apps/details?id=com.tortetra.mangadrawings",
			intent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void moreOpensThePublishersStorePage() {
		start();
		bridge().more();
		assertEquals(Uri.parse("market://search?q=pub:ExamplePublisher"),
			shadowOf(activity).getNextStartedActivity().getData());
	}

	// The first resume is not counted, then 3 returns for slots 0 and 1, 4 for 2 and 3
	@Test
	public void interstitialsShowOnCountedReturnsInRotation() {
		start();
		List<Integer> shows = new ArrayList<Integer>();
		for( int i = 1; i <= 14; i++ ) {
			int before = interstitials();
			returnToApp();
			if( interstitials() > before )
				shows.add(i);
		}
		assertEquals(4, shows.size());
		List<Integer> gaps = new ArrayList<Integer>();
		for( int i = 0; i < 4; i++ )
			gaps.add(shows.get(i) - (i == 0 ? 0 : shows.get(i - 1)));
		gaps.sort(null);
		assertEquals(List.of(3, 3, 4, 4), gaps);
	}

	@Test
	public void slotZeroTriesAdColonyFirstAndFallsBackToStartApp() {
		start();
		for( int i = 0; i < 4; i++ ) {
			// Writing 1 to clicks_count makes the coming return show an interstitial, as the four
			// shows below bear out, so each pass moves to the next slot.
			putLong("adstatus", "clicks_count", 1);
			returnToApp();
		}
		// AdColony had nothing loaded at slot 0: StartApp showed all four, and AdColony was asked
		assertEquals(0, ShadowLog.getLogsForTag("AdColony").size());
		assertEquals(4, interstitials());
		for( int i = 0; i < 4; i++ ) {
			putLong("adstatus", "clicks_count", 1);
			returnToApp();
		}
		// In the second round AdColony, asked once before, shows exactly one interstitial while
		// the total again rises by four.
		assertEquals(1, ShadowLog.getLogsForTag("AdColony").size());
		assertEquals(8, interstitials());
	}

	@Test
	public void nativeAdClickPutsTheNextInterstitialOneReturnFurtherOff() {
		start();
		// Due at the next return, but the native ad click below pushes it one return later.
		putLong("adstatus", "clicks_count", 1);
		bridge().adShow("0");
		returnToApp();
		assertEquals(0, interstitials());
		returnToApp();
		assertEquals(1, interstitials());
	}

	@Test
	public void exitShowsAnInterstitialAndDestroysThePage() {
		start();
		WebView page = (WebView) activity.findViewById(R.id.section_webview);
		// Exit through pause, stop and destroy must show one interstitial and destroy the WebView
		// found before.
		controller.pause().stop().destroy();
		assertEquals(1, interstitials());
		assertTrue(shadowOf(page).wasDestroyCalled());
	}

	// The rating prompt: from the 3rd launch, 3 days after the first
	private static final long DAY = 24 * 60 * 60 * 1000L;

	private Dialog launchWithRatingState(long launches, long daysSinceFirst) {
		// launches is the count stored before this start, and the first launch is dated
		// daysSinceFirst days back: 2 and 4 make this start the third launch, four days in, which
		// must prompt.
		putLong("apprater", "launch_count", launches);
		putLong("apprater", "date_firstlaunch", System.currentTimeMillis() - daysSinceFirst * DAY);
		// Each start must add exactly one shown dialog; it is returned only if it bears the rating
		// title, so null means no prompt.
		int shown = ShadowDialog.getShownDialogs().size();
		start();
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		assertEquals(shown + 1, dialogs.size());
		Dialog dialog = dialogs.get(dialogs.size() - 1);
		return "Rate \"Manga Drawings\"".equals(shadowOf(dialog).getTitle()) ? dialog : null;
	}

	private static void click(Dialog rating, int button) {
		((ViewGroup) ((ViewGroup) rating.findViewById(android.R.id.content)).getChildAt(0))
			.getChildAt(button).performClick();
	}

	private static boolean neverAgain() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE)
			.getBoolean("dontshowagain", false);
	}

	@Test
	public void ratingPromptRateOpensTheStorePageAndNeverAsksAgain() {
		Dialog rating = launchWithRatingState(2, 4);
		assertNotNull(rating);
		click(rating, 1);
		assertEquals(Uri.parse("market://details?id=com.tortetra.mangadrawings"),
			shadowOf(activity).getNextStartedActivity().getData());
		assertFalse(rating.isShowing());
		assertTrue(neverAgain());
	}

	@Test
	public void ratingPromptWaitsForTheThirdLaunchAndThreeDays() {
		assertNull(launchWithRatingState(1, 10));
		assertNull(launchWithRatingState(5, 2));
	}

	@Test
	public void ratingPromptRemindAsksOnTheNextLaunchAndNoThanksNeverAgain() {
		Dialog rating = launchWithRatingState(3, 4);
		// Remind closes the prompt without setting dontshowagain, so the next qualifying launch
		// asks again; declining then sets it.
		click(rating, 2);
		assertFalse(rating.isShowing());
		assertFalse(neverAgain());
		rating = launchWithRatingState(4, 4);
		assertNotNull(rating);
		click(rating, 3);
		assertTrue(neverAgain());
		assertNull(launchWithRatingState(5, 4));
	}

	@Test
	public void emptiedFavoritesReadBackFromStorageGiveAnEmptyFavoritesPage() {
		// A stored value read back after a restart is not the interned "" literal
		putString("favorites", "favorite1_str", new String(""));
		start();
		String page = html(4);
		// No Remove cell means the stored empty value reads as no favorites, not as one empty
		// entry.
		assertFalse(page.contains("Remove('"));
	}
}
