/*
 * Hosts the main tabbed screen. On creation it reads the theme and language preferences and
 * applies the saved language to the resources. It then builds a three-page ViewPager with a title
 * indicator coloured by theme, and may show a rate dialog. The options menu holds hidden add and
 * search actions plus an overflow submenu that opens other screens. Choosing search reveals the
 * shared field from MenuItemSearchAction; Back hides it again and refreshes the contact search
 * list through performSearch. Settings is opened for a result, and an OK result finishes this
 * activity.
 */
package com.nordano.smart.assistant.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;

import com.WazaBe.HoloEverywhere.app.AlertDialog;
import com.WazaBe.HoloEverywhere.preference.PreferenceManager;
import com.WazaBe.HoloEverywhere.preference.SharedPreferences;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.nordano.smart.assistant.R;
import com.nordano.smart.assistant.adapters.TabsFragmentAdapter;
import com.nordano.smart.assistant.fragments.BaseListFragment;
import com.nordano.smart.assistant.fragments.ContactListFragment;
import com.nordano.smart.assistant.fragments.FavouriteListFragment;
import com.nordano.smart.assistant.singletones.AppRater;
import com.nordano.smart.assistant.singletones.ContactsHolder;
import com.nordano.smart.assistant.singletones.NetworkProperties;
import com.nordano.smart.assistant.utils.DebugLog;
import com.nordano.smart.assistant.utils.MenuItemSearchAction;
import com.nordano.smart.assistant.utils.SearchPerformListener;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.Locale;

public class MainActivity extends BaseActivity implements SearchPerformListener, View.OnClickListener {
	private static final String TAG = "MainActivity";
	/**
	 * Passed to setOffscreenPageLimit; with only three tabs this keeps every page alive while
	 * swiping.
	 */
	private static final int NUMBER_OF_OFFSCREEN_PAGES = 3;

	/**
	 * True while the search field is showing. onKeyDown checks it together with
	 * BaseListFragment.fragmentNumber to decide whether Back closes search or leaves the activity.
	 */
	private boolean searchVisible = false;
	private ViewPager viewPager;
	private TitlePageIndicator pageIndicator;
	/**
	 * Static so other classes can reach the current adapter; initTabs replaces it each time this
	 * activity is created.
	 */
	public static TabsFragmentAdapter tabsFragmentAdapter;
	
	private Menu mMenu;
	private SubMenu subMenuLocations;

	/**
	 * Tab order is call back, favourite, operator, so index 1 is the favourites page.
	 */
	private static final int INDEX_OF_FAVOURITES_TAB = 1;
	/**
	 * Item ids given to menu.add; onOptionsItemSelected switches on these same values.
	 */
	private static final int ACTION_ITEM_NEW = 1;
	private static final int ACTION_ITEM_PERSONAL_CABINET = 2;
	private static final int ACTION_ITEM_SETTINGS = 3;
	private static final int ACTION_ITEM_SEARCH = 4;
	private static final int ACTION_ITEM_ABOUT = 5;
	
	CheckBox favIndicator;
	
	private Locale locale; 
	public static String lang;
	/**
	 * Theme index as a numeric string from pref_theme, defaulting to "4"; initTabs parses it to
	 * pick indicator colours.
	 */
	public static String theme;
	public static String keyDialog;
	private SharedPreferences preferences;
	/**
	 * Title of the third tab, set in initTabs to either the upper-cased carrier name or the
	 * generic "all" string.
	 */
	private String operatorTitle;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        theme = preferences.getString("pref_theme", "4");
        // Runs before setContentView so the layout and tab titles are resolved in the chosen
        // language.
        getLanguageApp(); 
        setContentView(R.layout.screen_tabs);
        initTabs();
        rateApplication();
    }
	
	/**
	 * Logs AppRater's fields, then shows the dialog only when its show flag is true.
	 */
	private void rateApplication() {
		boolean dialog = AppRater.getInstance().getShowDialog();
		AppRater.getInstance().fieldsToLog();
		if (dialog){
			showRateMeDialog();
		}
	}
	
	/**
	 * The dialog is not cancelable, so it closes only through its buttons. "Now" clears the
	 * AppRater flag and opens the store page built from this app's package name. "Later" only
	 * dismisses and leaves the flag unchanged.
	 */
	private void showRateMeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setMessage(getResources().getString(R.string.text_rate_dialog_content))
			.setTitle(getResources().getString(R.string.text_rate_app))
			.setCancelable(false)	
			.setPositiveButton(getResources().getString(R.string.word_now), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					//open link on Google Play
					AppRater.getInstance().setShowDialog(false);
					startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id="+getApplicationContext().getPackageName())));
					dialog.dismiss();
				}
			}).setNeutralButton(getResources().getString(R.string.word_later), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
		builder.create().show();
		}
	

	/**
	 * Builds the three tab titles, binds a new TabsFragmentAdapter to the pager and styles the
	 * indicator. The theme switch handles "0" to "4". Any other number keeps the indicator's
	 * default colours, and a non-numeric value makes parseInt throw NumberFormatException.
	 */
	@SuppressLint("DefaultLocale")
	private void initTabs(){
		if (operatorTitle != NetworkProperties.getInstance().getCarrierName()) 
		{
			operatorTitle = NetworkProperties.getInstance().getCarrierName().toUpperCase();
		}else
		{
			operatorTitle = this.getResources().getString(R.string.tab_title_all);
		}
		final String[] tabsNames = new String[] { getResources().getString(R.string.tab_title_call_back), getResources().getString(R.string.tab_title_favourite), operatorTitle };    
		tabsFragmentAdapter = new TabsFragmentAdapter(getSupportFragmentManager());
		tabsFragmentAdapter.setContent(tabsNames);
		viewPager = (ViewPager)findViewById(R.id.tab_pager);
		viewPager.setAdapter(tabsFragmentAdapter);
		viewPager.setOffscreenPageLimit(NUMBER_OF_OFFSCREEN_PAGES);
		pageIndicator = (TitlePageIndicator) findViewById(R.id.tab_indicator);
		pageIndicator.setViewPager(viewPager);
		// Opens on the favourites page rather than on page 0.
		pageIndicator.setCurrentItem(INDEX_OF_FAVOURITES_TAB);
		pageIndicator.setCurrentItem(INDEX_OF_FAVOURITES_TAB);
		pageIndicator.setTextSize(this.getResources().getDimension(R.dimen.tab_title_text_size));
		pageIndicator.setClipPadding(this.getResources().getDimension(R.dimen.tab_clip_padding));
		pageIndicator.setTitlePadding(this.getResources().getDimension(R.dimen.tab_title_padding));
		pageIndicator.setSelectedBold(false);
		switch (Integer.parseInt(theme)) {
		case 0:
			pageIndicator.setBackgroundResource(R.color.pager_indicator_background_grey_blue);
			pageIndicator.setFooterColor(this.getResources().getColor(R.color.pager_indicator_footer_grey_blue));
			break;
		case 1:
			pageIndicator.setBackgroundResource(R.color.pager_indicator_background_grey_brown);
			pageIndicator.setFooterColor(this.getResources().getColor(R.color.pager_indicator_footer_grey_brown));
			break;
		case 2:
			pageIndicator.setBackgroundResource(R.color.pager_indicator_background_grey_green);
			pageIndicator.setFooterColor(this.getResources().getColor(R.color.pager_indicator_footer_grey_green));
			break;
		case 3:
			pageIndicator.setBackgroundResource(R.color.pager_indicator_background_grey_red);
			pageIndicator.setFooterColor(this.getResources().getColor(R.color.pager_indicator_footer_grey_red));
			break;
		// Theme 4, the default, also sets the selected and normal title colours, which the other
		// themes leave unchanged.
		case 4:
			pageIndicator.setBackgroundResource(R.color.action_bar_background_dark_yellow);
			pageIndicator.setFooterColor(this.getResources().getColor(R.color.black));
			pageIndicator.setSelectedColor(this.getResources().getColor(R.color.black));
			pageIndicator.setTextColor(this.getResources().getColor(R.color.tab_text));
			break;

		default:
			break;
		}
	}
	
	/**
	 * Adds the add-new and search actions hidden, then lets MenuItemSearchAction work on the same
	 * menu with this activity as its SearchPerformListener. The overflow submenu takes its three
	 * labels from the locations array, so that array needs at least three entries. The menu is
	 * kept in mMenu because onKeyDown and the search handler address items by position.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu){
		menu.add(0, ACTION_ITEM_NEW, 0, getResources().getString(R.string.action_new)).setIcon(R.drawable.ic_action_new).setVisible(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, ACTION_ITEM_SEARCH, 0, getResources().getString(R.string.menu_item_search_action_menu_text)).setIcon(R.drawable.ic_action_search).setVisible(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		new MenuItemSearchAction(this, menu, this);
		FavouriteListFragment.favFragmentIsVisible = false;
		String[] locations = getResources().getStringArray(R.array.locations);
		subMenuLocations = menu.addSubMenu(getResources().getString(R.string.word_menu));
		subMenuLocations.setIcon(R.drawable.ic_menu_moreoverflow_normal_holo_dark);
		subMenuLocations.add(0, ACTION_ITEM_PERSONAL_CABINET, 0, locations[0]);
		subMenuLocations.add(0, ACTION_ITEM_SETTINGS, 0, locations[1]);
		subMenuLocations.add(0, ACTION_ITEM_ABOUT, 0, locations[2]);
		subMenuLocations.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        mMenu = menu;
        getLanguageApp();
        return true;
    }

	/**
	 * Back while search is open on fragment 1 closes search. It shows the item at position 1,
	 * hides the one at position 2, clears MenuItemSearchAction's text and flag, and reloads the
	 * full list through performSearch. Otherwise Back goes to onBackPressed. Other keys go to the
	 * superclass, whose result is returned.
	 */
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (searchVisible && BaseListFragment.fragmentNumber == 1){
				searchVisible = true;
				mMenu.getItem(1).setVisible(searchVisible);
				searchVisible = false;
				mMenu.getItem(2).setVisible(searchVisible);
				MenuItemSearchAction.searchText = null;
				MenuItemSearchAction.needSearch = false;
				performSearch();
			}else 
				onBackPressed();
			break;

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	/**
	 * getLanguageApp runs first, so any screen started here inherits the chosen locale. Settings
	 * is started with request code 1, which onActivityResult watches. Id 0 only logs, and every
	 * item returns true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		getLanguageApp();
		Intent intent = new Intent();
        switch (item.getItemId()) {
        case 0:
        	DebugLog.d(TAG, "menu");
        	break;
        case ACTION_ITEM_NEW:
        	intent.setClass(this, AddNewUssdActivity.class);
            startActivity(intent);
			break;
        case ACTION_ITEM_PERSONAL_CABINET:
        	intent.setClass(this, PersonalCabinetActivity.class);
            startActivity(intent);
        	break;
        case ACTION_ITEM_ABOUT:
        	intent.setClass(this, AboutActivity.class);
            startActivity(intent);
			break;
        case ACTION_ITEM_SETTINGS:
        	intent.setClass(this, SettingsActivity.class);
        	startActivityForResult(intent, 1);
			break;
        case ACTION_ITEM_SEARCH:
            // Opening search hides item 1 and shows item 2. It then clears and focuses the shared
            // edit field and shows the keyboard. MenuItemSearchAction.searchField must already be set.
            searchVisible = false;
            mMenu.getItem(1).setVisible(searchVisible);
            searchVisible = true;
            mMenu.getItem(2).setVisible(searchVisible);
            DebugLog.e(TAG, "MenuItemSearchAction.searchField: "+MenuItemSearchAction.searchField);
            MenuItemSearchAction.searchField.setText("");
            MenuItemSearchAction.searchField.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
            imm.showSoftInput(MenuItemSearchAction.searchField, 0);         
        	break;
        default:
        	break;
        }
        return true;
    }
	
	/**
	 * Request code 1 is Settings, whose tips option sets RESULT_OK after starting a new
	 * MainActivity, so this instance then finishes. Other codes and results are ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    switch(requestCode) {
		    case (1) : {
		      if (resultCode == RESULT_OK) {
		    	DebugLog.e(TAG, "RESULT_OK, finish()");
		        finish();
		      }
		      break;
		    }
	    }
	 }
	
	/**
	 * Reads pref_lng, falling back to the device's current default language. It sets that as the
	 * JVM default locale and pushes it into the base context's resource configuration. Strings
	 * loaded after this call use that language; views already inflated keep their text.
	 */
	public void getLanguageApp() {
	    locale = new Locale(preferences.getString("pref_lng", Locale.getDefault().getLanguage()));
	    Locale.setDefault(locale);
	    android.content.res.Configuration config = new android.content.res.Configuration();
	    config.locale = locale;
	    getBaseContext().getResources().updateConfiguration(config, 
	      getBaseContext().getResources().getDisplayMetrics());
	  }

	public void onStart(){
		super.onStart();
	}

	@Override
	public void performSearch() {
		DebugLog.i(TAG, "performSearch()");
		ContactListFragment.searchAdapter.updateData(ContactsHolder.getInstance().getContactItems());
	}

	/**
	 * Required by View.OnClickListener; does nothing.
	 */
	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onResume() {
		super.onResume();
		DebugLog.e(TAG, "!!!!!!!!!!!  onResume()");
	}
}
