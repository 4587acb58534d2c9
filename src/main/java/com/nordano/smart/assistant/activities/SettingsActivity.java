/*
 * Shows the preference screen for language, theme, operator and tips, styled by the saved theme
 * and shown in the saved language. onCreate fills the operator list from NetworkProperties'
 * operator code and records in dialogNumber which pair it offers. onPreferenceChange later uses
 * that to call the matching BaseActivity setter. Picking a language restarts the app's launch
 * activity with the new locale, and the tips option resets the introductions and returns RESULT_OK
 * to MainActivity. An in-app billing service is created in onCreate and registered, unregistered
 * and unbound across onStart, onStop and onDestroy.
 */
package com.nordano.smart.assistant.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.WazaBe.HoloEverywhere.preference.PreferenceManager;
import com.WazaBe.HoloEverywhere.preference.SharedPreferences;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.nordano.smart.assistant.R;
import com.nordano.smart.assistant.fragments.ContactListFragment;
import com.nordano.smart.assistant.listpreference.CustomListPreference;
import com.nordano.smart.assistant.singletones.InAppBillingManager;
import com.nordano.smart.assistant.singletones.NetworkProperties;
import com.nordano.smart.assistant.utils.DebugLog;

import java.util.Locale;

public class SettingsActivity extends SherlockPreferenceActivity implements View.OnClickListener, Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener{

	private static final String TAG = "SettingsActivity";
	/**
	 * Static flags that this class sets for other screens; nothing here reads them back.
	 */
	public static boolean notifyChangeLanguage = false;
	public static boolean showIntroductionInFavSettings = false;
	public static boolean showIntroductionInCallMeBackSettings = false;
	private CustomListPreference themeListPref;
	private ListPreference languageListPref;
	private ListPreference operatorListPref;
	private Preference tipsPref;
	private ScrollView settingBackground;
	/**
	 * 0 when no operator pair is offered, and 1 to 3 for the three pairs set in onCreate; it
	 * selects the branch in onPreferenceChange.
	 */
	public int dialogNumber = 0;
	private Locale locale; 
	private SharedPreferences preferences;
	String theme, lang, operator;
	TextView title, list;
	TextView headerDonate;
	@Override
	 public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        preferences = PreferenceManager.getDefaultSharedPreferences(this);
	        // lang is read here and replaced when the user picks another language;
	        // changeLanguage and onConfigurationChanged apply the current value.
	        lang = preferences.getString("pref_lng", Locale.getDefault().getLanguage());
	        DebugLog.e(TAG,"lang: "+lang);
	        theme = preferences.getString("pref_theme", "4");
	        operator = preferences.getString("pref_operator", "operator1");
	        // Applied before addPreferencesFromResource so preference titles load in the chosen
	        // language.
	        changeLanguage();
	        addPreferencesFromResource(R.xml.settings);
	        setContentView(R.layout.screen_settings);
	        this.getSupportActionBar().setTitle(R.string.location_settings);
	        DebugLog.e(TAG, "onCreate");
	        
	        // Theme 1 also recolours the background, applies a brown text style and swaps the
	        // first category's layout. The other values only change the action bar, and values
	        // outside 0 to 4 change nothing.
	        switch (Integer.parseInt(theme)) {
			case 0:
				this.getSupportActionBar().setBackgroundDrawable(this.getResources().getDrawable(R.drawable.action_bar_background_dark_blue));
				break;
			case 1:
				this.getSupportActionBar().setBackgroundDrawable(this.getResources().getDrawable(R.drawable.action_bar_background_dark_brown));
				settingBackground = (ScrollView) findViewById(R.id.settingBg);
				settingBackground.setBackgroundColor(this.getResources().getColor(R.color.app_background_light_brown));
				setTheme(R.style.ThemeBrownText);
				((PreferenceCategory)findPreference("myPreferencesTitle")).setLayoutResource(R.layout.screen_category);
				break;
			case 2:
				this.getSupportActionBar().setBackgroundDrawable(this.getResources().getDrawable(R.drawable.action_bar_background_dark_green));
				break;
			case 3:
				this.getSupportActionBar().setBackgroundDrawable(this.getResources().getDrawable(R.drawable.action_bar_background_dark_red));
				break;
			case 4:
				this.getSupportActionBar().setBackgroundDrawable(this.getResources().getDrawable(R.drawable.action_bar_background_dark_yellow));
				break;

			default:
				break;
			}
	        languageListPref = (ListPreference)findPreference("pref_lng");
	        languageListPref.setSummary(languageListPref.getEntry());
	        // Only the language and operator lists get this listener, so onPreferenceChange sees
	        // no other preference; the theme list has none here.
	        languageListPref.setOnPreferenceChangeListener(this);
	        
	        themeListPref = (CustomListPreference)findPreference("pref_theme");
	        themeListPref.setSummary(themeListPref.getEntry());
	        operatorListPref = (ListPreference)findPreference("pref_operator");
	        operatorListPref.setOnPreferenceChangeListener(this);
	        
	        tipsPref = findPreference("pref_tips");
	        tipsPref.setOnPreferenceClickListener(this);

	        // Each branch offers one pair of operators for two operator codes. The first code
	        // selects entry 0 and the second selects entry 1, and dialogNumber records the pair so
	        // later changes call the right setter.
	        if (NetworkProperties.getInstance().getNetworkOperator().equals("25007") || NetworkProperties.getInstance().getNetworkOperator().equals("250070")){
	        	CharSequence[] entries  = { this.getString(R.string.smarts), this.getString(R.string.smarts_yaroslavl)};
	        	operatorListPref.setEntries(entries);
	        	if (NetworkProperties.getInstance().getNetworkOperator().equals("25007")){
					operatorListPref.setTitle(R.string.smarts);
					operatorListPref.setValueIndex(0);
	        	}else{
	        		operatorListPref.setTitle(R.string.smarts_yaroslavl);
	        		operatorListPref.setValueIndex(1);
	        	}
	        	dialogNumber = 1;
	        }else if (NetworkProperties.getInstance().getNetworkOperator().equals("25012") || NetworkProperties.getInstance().getNetworkOperator().equals("250120")){
	        	CharSequence[] entries  = { this.getString(R.string.baikal_west_com), this.getString(R.string.akos)};
	        	operatorListPref.setEntries(entries);
	        	if (NetworkProperties.getInstance().getNetworkOperator().equals("25012")){
					operatorListPref.setTitle(R.string.baikal_west_com);
					operatorListPref.setValueIndex(0);
	        	}else{
	        		operatorListPref.setTitle(R.string.akos);
	        		operatorListPref.setValueIndex(1);
	        	}
	        	dialogNumber = 2;
	        }else if (NetworkProperties.getInstance().getNetworkOperator().equals("25701") || NetworkProperties.getInstance().getNetworkOperator().equals("257012")){
	        	CharSequence[] entries  = {"Velcom", "Privet"};
	        	operatorListPref.setEntries(entries);
	        	if (NetworkProperties.getInstance().getNetworkOperator().equals("25701")){
					operatorListPref.setTitle("Velcom");
					operatorListPref.setValueIndex(0);
	        	}else{
	        		operatorListPref.setTitle("Privet");
	        		operatorListPref.setValueIndex(1);
	        	}
	        	dialogNumber = 3;
	        }else{
	        	// No pair matches, so the second category is removed and the settings list is set
	        	// to 265 dp converted to pixels by screen density; at density 2.0 that is 530 px.
	        	// dialogNumber stays 0.
	        	PreferenceScreen settingsScreen =(PreferenceScreen)findPreference("myPreferenceScreen");
	        	PreferenceCategory settings =(PreferenceCategory)findPreference("myPreferencesTitle2");
	        	settingsScreen.removePreference(settings);
	        	RelativeLayout listSettings = (RelativeLayout) findViewById(R.id.list_settings);
	        	ViewGroup.LayoutParams params = listSettings.getLayoutParams();
	        	int height=(int)TypedValue.applyDimension(
	        		    TypedValue.COMPLEX_UNIT_DIP,
	        		    265,
	        		    this.getResources().getDisplayMetrics()
	        		);
	        	params.height = height;        	
	        }
	        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	        // initialise is called before getInstance is used, and the billing service is then
	        // created with this activity as context.
	        InAppBillingManager.initialise();
	        InAppBillingManager.getInstance().createInAppBillingService(this);
	    }
	/**
	 * Re-applies lang after any configuration change so the system locale does not take over from
	 * the chosen one.
	 */
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    locale = new Locale(lang);
	    Locale.setDefault(locale);
	    android.content.res.Configuration config = new android.content.res.Configuration();
	    config.locale = locale;
	    getBaseContext().getResources().updateConfiguration(config, null);
	  }
	
	/**
	 * Billing services follow the visible lifetime: they are registered here and unregistered in
	 * onStop, and onDestroy unbinds them before calling super.
	 */
	public void onStart(){
		super.onStart();
		InAppBillingManager.getInstance().registerServices();
	}
	
	public void onStop(){
		super.onStop();
		InAppBillingManager.getInstance().unregisterServices();
	}
	
	@Override
	protected void onDestroy() {
		InAppBillingManager.getInstance().unbindServices();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		DebugLog.e(TAG, "onResume");
		// Re-applied on every resume so that lang stays in effect when returning from another
		// screen.
		changeLanguage();
	}

	
	private void changeLanguage() {
		locale = new Locale(lang);
	    Locale.setDefault(locale);
	    Configuration config = new Configuration();
	    config.locale = locale;
	    getBaseContext().getResources().updateConfiguration(config, 
	      getBaseContext().getResources().getDisplayMetrics());		
	}
	@Override
	public void onClick(View v) {
		
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        case android.R.id.home:
			finish();
                break;

        default:
                break;
        }

        return true;
}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		DebugLog.e(TAG,"!!!!!!!!!!!!!!preference: "+preference);
		DebugLog.e(TAG,"!!!!!!!!!!!!!!newValue: "+newValue);
		CharSequence checkNewValue = (CharSequence)newValue;
		if (checkNewValue.equals("operator1") || checkNewValue.equals("operator2")){
			switch (dialogNumber) {
			case 1:
				if (checkNewValue.equals("operator1")){
					BaseActivity.setSmarts(this);
					operatorListPref.setTitle(R.string.smarts);
				}else{ 
					BaseActivity.setSmartsYargsm(this);
					operatorListPref.setTitle(R.string.smarts_yaroslavl);
				}
				break;
			case 2:
				if (checkNewValue.equals("operator1")){
					BaseActivity.setBaikalWestCom(this);
			    	operatorListPref.setTitle(R.string.baikal_west_com);
				}else{
					BaseActivity.setAkos(this);
					operatorListPref.setTitle(R.string.akos);
				}
				break;
			case 3:
				if (checkNewValue.equals("operator1")){
					BaseActivity.setVelcom(this);
			    	operatorListPref.setTitle("Velcom");
				}else{
					BaseActivity.setPrivet(this);
					operatorListPref.setTitle("Privet");
				}
				break;
			default:
				break;
			}
			
		}else{
			Intent intent = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage(
							getBaseContext().getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			lang = (String) newValue;
			changeLanguage();
			preference.setSummary((CharSequence) newValue);
			notifyChangeLanguage = true;
			startActivity(intent);
		}
		
		return true;
	}
	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preference.getKey().equals("pref_tips")){
			showIntroductionInFavSettings = true;
			showIntroductionInCallMeBackSettings = true;
			BaseActivity.introductionFavStep = 0;
			ContactListFragment.introductionCallMeBackStep = 0;
			Intent resultIntent = new Intent();
			setResult(RESULT_OK, resultIntent);
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			finish();
			return true;
		}else{
			return false;
		}
	}
}
