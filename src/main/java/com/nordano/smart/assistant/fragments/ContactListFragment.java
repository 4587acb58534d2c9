/*
 * Call-back tab: it lists phone-book contacts through a sectioned adapter and exposes that adapter
 * and the options menu statically for search. It opens the tips screen once after its menu is
 * built, and its tab name turns off long clicks.
 */
package com.nordano.smart.assistant.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.nordano.smart.assistant.activities.BaseActivity;
import com.nordano.smart.assistant.activities.SettingsActivity;
import com.nordano.smart.assistant.activities.TipsActivity;
import com.nordano.smart.assistant.adapters.ContactsAdapter;
import com.nordano.smart.assistant.adapters.SectionedContactAdapter;
import com.nordano.smart.assistant.singletones.ContactsHolder;
import com.nordano.smart.assistant.utils.DebugLog;

public class ContactListFragment extends BaseListFragment{
	/**
	 * Counts how many times the tips screen has been opened from this tab.
	 */
	public static int introductionCallMeBackStep=0; 
	private boolean showIntroductionInCallMeBack=false;
	public static ContactsAdapter searchAdapter;
	/**
	 * Static reference to the last menu passed to this fragment.
	 */
	public static Menu mSearchMenu;
	private final Handler handler=new Handler();

	@Override
	ContactsAdapter getContactAdapter(ListView listView){
		return new SectionedContactAdapter(getActivity(),ContactsHolder.getInstance().getContactItems(), listView);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		fragmentNumber=1;
		DebugLog.e("!!!!!!!!!!!ContactListFragment: ","fragmentNumber: "+fragmentNumber);
		
		
		mSearchMenu = menu;
		DebugLog.i("ContactListFragment", "onCreateOptionsMenu()");
		
		
		// searchAdapter is reassigned here, in onStart and in onResume so it points at this tab's
		// adapter when the tab becomes visible; it is then reloaded with the full contact list.
		searchAdapter = contactsAdapter;
		DebugLog.d("ContactListFragment", "searchAdapter: " + searchAdapter);
		
		searchAdapter.updateData(ContactsHolder.getInstance().getContactItems());
		// Indexes 1 and 2 refer to a menu built elsewhere; this tab shows the second item and
		// hides the third.
		menu.getItem(1).setVisible(true);
		menu.getItem(2).setVisible(false);
		
		// Defaults to true, so the tips show on first use.
		showIntroductionInCallMeBack=settings.getBoolean("IntroductionCallMeBack", true);
		DebugLog.i("ContactListFragment", "showIntroductionInCallMeBack: " + showIntroductionInCallMeBack);
		
		// Checked 500 ms later; if another tab has built its menu in the meantime, fragmentNumber
		// is no longer 1 and the tips are skipped. A check still pending when the fragment is
		// destroyed is dropped in onDestroy.
		handler.postDelayed(new Runnable(){
			@Override
			public void run(){
				// Tips open only while this tab is still the last to have built its menu and
				// either the stored flag or the settings flag asks for them.
				if ((showIntroductionInCallMeBack && fragmentNumber==1) || (fragmentNumber==1 && SettingsActivity.showIntroductionInCallMeBackSettings)){
					DebugLog.e("ContactListFragment", "TTTTTTTUUTTT fragmentNumber == 1");
					introductionCallMeBackStep++;
					BaseActivity.introductionFavStep=0;
					
					
					
					Intent intent = new Intent();
					 intent.setClass(ContactListFragment.this.getActivity(), TipsActivity.class);
					 startActivity(intent);
					 
					 // Clearing the stored flag stops later automatic showings; the settings flag
					 // can still bring them back.
					 SharedPreferences.Editor editor = settings.edit();//show introduction one time
			   	 	 editor.putBoolean("IntroductionCallMeBack", false);
			   	 	 editor.commit();
				}
			}
		}, 500);
		
	}
	
	@Override
	public void onFavsChanged() {
		contactsAdapter.notifyDataSetChanged();
	}

	@Override
	String getParentTabName() {
		return "tab_call_back";
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		DebugLog.i("ContactListFragment", "onResume()");
		searchAdapter = contactsAdapter;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		DebugLog.i("ContactListFragment", "onStart()");
		searchAdapter = contactsAdapter;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Passing null removes every pending callback on this handler, the tips check included, so
		// getActivity is not used after destruction.
		handler.removeCallbacksAndMessages(null);
		DebugLog.i("ContactListFragment", "onDestroy()");
	}
	
	
	
}
