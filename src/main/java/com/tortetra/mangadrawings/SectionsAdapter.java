package com.tortetra.mangadrawings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * One page per entry of sections_array, then a Favorites page, and an extra last page when
 * hasExtraSection is set. Each page renders generated HTML in a WebView.
 */
public class SectionsAdapter extends android.support.v4.app.FragmentPagerAdapter {
	private int pageCount, favoritesIndex;
	private boolean hasExtraSection = false;
	private String[] sectionTitles;
	private AdManager adManager;
	private Context context;
	private MessageDialog loadingDialog = null;

	private SectionFragment[] sectionFragments;

	public static class SectionFragment extends Fragment {
		// Number of items in the sections fragments are virtually identical to
		// each other, aside from the numerical content. So, we're going to
		// create templates instead for each cell, to be filled with data upon
		// the creation of the page
		
		// Cell templates
		private static String[] cellTemplates;
		/**
		 * Indexed by cell position 0..3, then by variant: 0 and 1 are fixed fallbacks, and 2 is
		 * filled from a native ad.
		 */
		private static String[][] adTemplates;
		/**
		 * Static, so the raw template is split once and shared by every page. pageHeader == null
		 * means not yet loaded.
		 */
		private static String rowStart, rowEnd, pageHeader = null, pageFooter = null;
		private static Context appContext;
		private static MessageDialog loadingDialog = null;

		public StringBuilder html = null;
		private static AdManager adManager;
		
		// The framework re-creates saved fragments through the empty constructor
		public SectionFragment() {
		}
		
		public SectionFragment(AdManager adm) {
			adManager = adm;
		}
		
		public static void setLoadingDialog(MessageDialog md) {
			loadingDialog = md;
		}
		
		public static void setAppContext(Context ctx) {
			appContext = ctx;
		}
		
		private void loadTemplates()
		{
			// Load the template from the resource and fill it in with data
			InputStream is = getResources().openRawResource(R.raw.main_frame2);
			StringBuilder total = new StringBuilder();
			String line;
			try( BufferedReader r = new BufferedReader(new InputStreamReader(is)) ) {
				while ((line = r.readLine()) != null) {
					total.append(line);
				}
			} catch( Exception e ) {
			}
		
			// The resource must split into at least 8 pieces: 0 header, 1 row start, 2 cell, 3 to
			// 5 ad cells, 6 row end, 7 footer. Lines are joined without newlines.
			String[] mainParts = total.toString().split("xxx_part");
			
			// The page frame will be filled in only once
			pageHeader = mainParts[0].replace("xxx_bordercolor",
				appContext.getString(R.string.bordercolor_string));
			rowStart = mainParts[1];
			rowEnd = mainParts[6];
			pageFooter = mainParts[7];
			
			// We'll have 4 cell templates alternating in color, so that the
			// colors form a checkerboard over rows of two cells.
			cellTemplates = new String[4];
			cellTemplates[0] = mainParts[2].replace("xxx_bgcolor",
				appContext.getString(R.string.bgcolor1_string));
			cellTemplates[1] = mainParts[2].replace("xxx_bgcolor",
				appContext.getString(R.string.bgcolor2_string));
			// Positions 0..3 get colors 1,2,2,1. With two cells per row, rows alternate 1-2 and
			// 2-1.
			cellTemplates[2] = cellTemplates[1];
			cellTemplates[3] = cellTemplates[0];
			
			adTemplates = new String[4][3];
			for( int i = 0; i < 3; i++ ) {
				adTemplates[0][i] = mainParts[3 + i].replace("xxx_bgcolor",
					appContext.getString(R.string.bgcolor1_string));
				adTemplates[1][i] = mainParts[3 + i].replace("xxx_bgcolor",
					appContext.getString(R.string.bgcolor2_string));
				adTemplates[2][i] = adTemplates[1][i];
				adTemplates[3][i] = adTemplates[0][i];
			}
		}
	
		public boolean needsRebuild() {
			return html == null;
		}
	
		// Called during creation of the pager. Builds the page out of the cell
		// templates and the section's entries
		@SuppressLint("SetJavaScriptEnabled")
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

			View rootView = inflater.inflate(R.layout.fragment_main, container, false);

			final WebView mywebview = (WebView) rootView.findViewById(R.id.section_webview);
			mywebview.getSettings().setJavaScriptEnabled(true);
			// Expose the bridge to the page's JavaScript
	        mywebview.addJavascriptInterface(new JavascriptBridge(), "movieButtonClicked");

			// The page is built only once, until html is reset
			if( html == null ) {
				if( pageHeader == null ) {
					loadTemplates();
				}
				
				// Fill the main page's frame
				html = new StringBuilder(pageHeader);
				
				String favorites1Str = appContext.getSharedPreferences("favorites",
					Context.MODE_PRIVATE).getString("favorite1_str", "");
				
				int firstField = 1;
				String[] entries;

				// section_type is set in getItem(int): 1 for favorites, 2 for the extra page, 0
				// otherwise.
				if( getArguments().getInt("section_type") == 1 )	// Section type 1 is the "Favorites" page
				{
					// Favorites are "code;text" entries joined by ";;", so fields start at index
					// 0. Catalog entries lead with the section number, so they start at index 1.
					entries = favorites1Str.split(";;");
					firstField = 0;
				}
				else
				{
					entries = getResources().getStringArray(R.array.videos_array);
				}

				if( !"".equals(entries[0]) ) {
					String[] params;
					boolean startRow = true;
					int totalCells = 0;
					boolean hasPromo = false;

					// Store the section id for ease of access
					String secStr = Integer.toString(getArguments().getInt("section_number"));
					
					if( firstField != 0 ) {
						// Count the section's cells and look for its in-house promo entry
						for( int i = 0; i < entries.length; i++ ) {
							// Catalog entries are "section;code;text". Promo entries are
							// "M;section;title;click argument;image;line1;line2".
							params = entries[i].split(";");
							if( params[0].compareTo("M") == 0 &&
								params[1].compareTo(secStr) == 0 ) {
								hasPromo = true;
								break;
							}
							if( params[0].compareTo(secStr) == 0 )
								totalCells++;
						}
					}
					else
						totalCells = entries.length;

					// Random position of the ad cell, none when the section has a promo entry
					int adIdx = !hasPromo ? (int) (Math.random() * totalCells) : -1;
					int cellCount = 0;
					int cellPos = 0;

					for( int i = 0; i < entries.length; i++ ) {
						// The ad takes a checkerboard position like any cell but does not advance
						// cellCount.
						if( cellCount == adIdx ) {
							int nativeIdx = adManager.pickRandomAdIndex();
							String adCell;
							if( nativeIdx != -1 ) {
								String adImageUrl = adManager.getAdImageUrl(nativeIdx);
								String adTitle = adManager.getAdTitle(nativeIdx);
								// Ad image URL and title are HTML-encoded before insertion, and
								// null becomes empty.
								adCell = adTemplates[cellPos][2].replace("xxx_image", TextUtils.htmlEncode(adImageUrl != null ? adImageUrl : "")).
									replace("xxx_adClick", "adClick").replace("xxx_index", Integer.toString(nativeIdx)).
									replace("xxx_text", TextUtils.htmlEncode(adTitle != null ? adTitle : ""));
								// An impression is sent each time the page HTML is rebuilt with
								// this ad.
								adManager.sendImpression(nativeIdx);
							}
							else {
								// No native ad loaded, use one of the fallback templates
								switch( (int) (Math.random() * 2) ) {
									case 1:
										adCell = adTemplates[cellPos][1];
										break;
									default:
										adCell = adTemplates[cellPos][0];
										break;
								}
							}

							if( startRow ) {
								html.append(rowStart);
								html.append(adCell);
								startRow = false;
							}
							else {
								html.append(adCell);
								html.append(rowEnd);
								startRow = true;
							}

							cellPos++;
							if( cellPos == 4 )
								cellPos = 0;

							// Insert the ad only once, then handle the current entry again
							adIdx = -1;
							i--;
						}
						else {
							params = entries[i].split(";");
							
							// In-house promo entry, shown as a full-width row
							if( params[0].compareTo("M") == 0 && params[1].compareTo(secStr) == 0 ) {
								// Closes the current table so the promo row spans the full width.
								// At the top of the page two line breaks stand in for that.
								if( cellCount != 0 ) {
									html.append("</table>");
									html.append("<table width=\"100%\">");
								}
								else
									html.append("<br><br>");

								html.append(rowStart);
								html.append("<td bgcolor=\"" + appContext.getString(R.string.bgcolor1_string) + "\" width=\"100%\" style=\"vertical-align:middle\">");
								html.append("<font size=\"5\">" + params[2] + "</font><br><br>");
								html.append("<input type=\"image\" src=\"" + params[4] + "\" onclick=\"inhouse_adClick('" + params[3] +"');\" width=\"35%\"/>");
								html.append("<input type=\"image\" src=\"google-play-badge.png\" onclick=\"inhouse_adClick('" + params[3] +"');\" width=\"35%\"/><br>");
								html.append("<font size=\"4\">" + params[5] + "</font><br><font size=\"5\">" + params[6] + "</font>");
								html.append("</td>" + rowEnd);
								html.append("</table>");
								html.append("<table width=\"100%\">");
								// Counts toward cellCount but not cellPos, so the checkerboard
								// colors carry on unchanged.
								cellCount++;
							}
							
							if( firstField == 0 || params[0].compareTo(secStr) == 0 ) {
								// Determine action to perform on click
								String content;
								// The action name fills xxx_func. Favorites offer Remove. Catalog
								// cells offer Add, or Empty when the code occurs anywhere in the
								// stored favorites string, since contains is a plain substring
								// test.
								if( firstField == 0 )
									content = "Remove";
								else if( !favorites1Str.contains(params[1]) )
									content = "Add";
								else
									content = "Empty";
								
								String curRow = cellTemplates[cellPos].replace("xxx_code", params[firstField]).
									replace("xxx_text", params[firstField + 1]).replace("xxx_func", content);
								if( startRow ) {
									html.append(rowStart);
									html.append(curRow);
									startRow = false;
								}
								else {
									html.append(curRow);
									html.append(rowEnd);
									startRow = true;
								}

								cellPos++;
								if( cellPos == 4 )
									cellPos = 0;
								cellCount++;
							}
						}
					}
				}

				html.append(pageFooter);
			}
			// This base URL lets the page load relative assets such as google-play-badge.png.
			mywebview.loadDataWithBaseURL("file:///android_asset/", html.toString(),
				null, "UTF-8", null);
			
			// Register a WebViewClient so that we can determine whether the page
			// is completely loaded or not
			mywebview.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					// Close the loading dialog once the page has loaded
					if( loadingDialog != null ) {
						loadingDialog.dismissDialog();
					}
				}
			});

			return rootView;
		}
	}

	public SectionsAdapter(FragmentManager fm, Context ctx, AdManager adm)
	{
		super(fm);
		context = ctx;
		adManager = adm;

		// Must be set before any fragment builds its page, because template loading, the
		// favorites read and the ad cell use them.
		SectionFragment.setAppContext(context);
		SectionFragment.adManager = adm;

		// Check the rate status. Only show loading indicator when rate popup
		//	is hidden
		if( !AppRater.checkAndShowRateDialog(context, context.getString(R.string.app_name)) ) {
			loadingDialog = new MessageDialog(context, "Loading", "Please wait while loading...");
			SectionFragment.setLoadingDialog(loadingDialog);
		}

		// Read tab headers
		sectionTitles = context.getResources().getStringArray(R.array.sections_array);

		// Compute number of sections available
		pageCount = sectionTitles.length + 1;
		// Favorites is the page after the titled sections. With 4 titles, favorites is page 4, and
		// the extra page, if any, is page 5.
		favoritesIndex = pageCount - 1;

		// One more page for the extra section
		if( hasExtraSection )
			pageCount++;
		sectionFragments = new SectionFragment[pageCount];
		
		for( int i = 0; i < pageCount; i++ ) {
			sectionFragments[i] = null;
		}
	}

	public int getFavoritesIndex()
	{
		return favoritesIndex;
	}

	public int getExtraIndex()
	{
		return hasExtraSection ? (pageCount - 1) : -1;
	}
	
	/**
	 * Clearing html makes needsRebuild true, so getItemPosition returns POSITION_NONE and the page
	 * is rebuilt from the current data.
	 */
	public void invalidateSections(boolean justFavorites) {
		if( justFavorites ) {
			if( sectionFragments[favoritesIndex] != null )
				sectionFragments[favoritesIndex].html = null;
		} else {
			for( int i = 0; i < pageCount; i++ ) {
				if( sectionFragments[i] != null )
					sectionFragments[i].html = null;
			}
		}
	}
	
	@Override
	public Fragment getItem(int i) {
		// Fragments are created once and kept per section

		if( sectionFragments[i] == null ) {
			sectionFragments[i] = new SectionFragment(adManager);
			Bundle args = new Bundle();
			args.putInt("section_number", i);
			// The section type is fixed from the position when the fragment is first created.
			if( i == favoritesIndex )
				args.putInt("section_type", 1);
			else if( i == getExtraIndex() )
				args.putInt("section_type", 2);
			else
				args.putInt("section_type", 0);
			sectionFragments[i].setArguments(args);
		}

		return sectionFragments[i];
	}

	// Also keeps the fragments that the framework restored, so invalidateSections reaches them
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		sectionFragments[position] = (SectionFragment) super.instantiateItem(container, position);
		return sectionFragments[position];
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Favorites and the extra section have no title
		if( position == favoritesIndex || position == getExtraIndex() )
			return "";
		return sectionTitles[position];
	}
	
	@Override
    public int getItemPosition(Object object) {
		return ((SectionFragment)object).needsRebuild() ? POSITION_NONE : super.getItemPosition(object);
    }
}
