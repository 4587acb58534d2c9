/*
 * Shows one tip of a guided tour per activity instance by highlighting a view of the introduction
 * layout with a ShowcaseView. onCreate reads two static step counters,
 * BaseActivity.introductionFavStep first and ContactListFragment.introductionCallMeBackStep only
 * when that is not positive, and picks the target, title and text for that step. When the showcase
 * is hidden, onShowcaseViewHide advances the favourites counter and either starts a fresh
 * TipsActivity for the next step or ends the tour. Every path then finishes this instance, and the
 * static buttonText carries the decision from onCreate to the hide callback.
 */
package com.nordano.smart.assistant.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Button;

import com.WazaBe.HoloEverywhere.preference.PreferenceManager;
import com.WazaBe.HoloEverywhere.preference.SharedPreferences;
import com.nordano.smart.assistant.R;
import com.nordano.smart.assistant.fragments.ContactListFragment;
import com.nordano.smart.assistant.showcase.ShowcaseView;
import com.nordano.smart.assistant.utils.DebugLog;

import java.util.Locale;

public class TipsActivity extends Activity implements ShowcaseView.OnShowcaseEventListener {
	
	private String lang;
	private Locale locale;
	private SharedPreferences preferences;
	public static String buttonText = "OK";
	
	
	ShowcaseView showcaseView;
	Button button;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Falls back to the device's language when the pref_lng preference is unset.
		lang = preferences.getString("pref_lng", Locale.getDefault().getLanguage()); 
		// Runs before setContentView and the getString calls below, so the layout and tip texts
		// resolve in the chosen language.
		getLanguageApp();
        setContentView(R.layout.screen_introduction);
       
        
        DebugLog.v("IntroductionActivity", "FavouriteListFragment.introductionFavStep: "+BaseActivity.introductionFavStep);
        DebugLog.v("IntroductionActivity", "ContactListFragment.introductionCallMeBackStep: "+ContactListFragment.introductionCallMeBackStep);
        
        // Favourite steps win: the call-me-back tour is looked at only when introductionFavStep is
        // zero or negative.
        if(BaseActivity.introductionFavStep > 0){  
		switch (BaseActivity.introductionFavStep) {
				case 1:						 
				 SettingsActivity.showIntroductionInFavSettings = false; 
				 buttonText = getString(R.string.tips_next);   
				
			     showcaseView = ShowcaseView.insertShowcaseView(R.id.step1, this, getString(R.string.action_new),
		                getString(R.string.tips_new_request), null); 				  
				  break;
				case 2:
					buttonText = getString(R.string.tips_next);   
				
					 showcaseView = ShowcaseView.insertShowcaseView(R.id.step2, this, getString(R.string.tips_fav_title),
				                getString(R.string.tips_add_to_fav), null); 										 	
					 break;
				case 3:
					buttonText = getString(R.string.tips_next);   
					
				
					 showcaseView = ShowcaseView.insertShowcaseView(R.id.step3, this, getString(R.string.tips_info_title),
				                getString(R.string.tips_request_info), null); 										 	
					 break;
				case 4:
					// The last favourite step sets OK, so hiding it ends the tour instead of
					// starting a fifth instance.
					buttonText = "OK";
					
					
					 showcaseView = ShowcaseView.insertShowcaseView(R.id.step4, this, getString(R.string.word_menu),
				                getString(R.string.tips_menu_item), null); 										 	
					 break;
				// Steps above 4 leave showcaseView null, so the check at the end calls finish as
				// well.
				default:					
					finish();					
					break;
			}		}
              
        else if(ContactListFragment.introductionCallMeBackStep > 0){        
       	switch (ContactListFragment.introductionCallMeBackStep) {
			case 1:						 
			SettingsActivity.showIntroductionInCallMeBackSettings = false; 
			buttonText = "OK";
			
		    showcaseView = ShowcaseView.insertShowcaseView(R.id.step1, this, getString(R.string.menu_item_search_action_menu_text),
	                getString(R.string.tips_search_item), null); 		
			break;
			default:
				finish();
				break;
			}
        }else{
        	DebugLog.e("TipsActivity", "Bad!");
        	finish();
        }
       
        
        // The listener is what routes the hide event to onShowcaseViewHide.
        if (showcaseView != null) {
            showcaseView.setOnShowcaseEventListener(this);        	
        }else{
        	finish();
        }
	}
	@Override
	public void onShowcaseViewHide(ShowcaseView showcaseView) {
		
		// Runs on every hide, also after the call-me-back tip; e.g. hiding step 2 sets 3, and the
		// new instance shows the step3 tip.
		BaseActivity.introductionFavStep++;			
		// buttonText is static. Any text other than "OK" chains another step. "OK" ends the
		// tour with -1, which fails the > 0 check in onCreate.
		if(!buttonText.equals("OK")){
			Intent intent = new Intent();
			intent.setClass(this, TipsActivity.class);
			startActivity(intent);
		}
		else{
			// Trace: hiding step 4 first raises the counter to 5, then buttonText is OK, so the
			// counter is reset to -1.
			BaseActivity.introductionFavStep = -1;
		}

		finish();
	}
	
	@Override
	public void onShowcaseViewShow(ShowcaseView showcaseView) {		
	}		
	
	@Override
	public void onResume() {
		super.onResume();
		DebugLog.i("TipsActivity", "onResume()");		
	}
		
	public void getLanguageApp(){
		// Builds the locale from lang and pushes it into the base context's resource
		// configuration, so lang must be read before this runs.
		locale = new Locale(lang);     
        Locale.setDefault(Locale.getDefault());
        Configuration config = new Configuration();    
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());           
    }
	
}
