/*
 * Carrier USSD tab: it lists the carrier codes from ContactsHolder with the base tap handling,
 * turns off long clicks through its tab name, and publishes its adapter statically on resume.
 */
package com.nordano.smart.assistant.fragments;

import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.nordano.smart.assistant.adapters.ContactsAdapter;
import com.nordano.smart.assistant.singletones.ContactsHolder;
import com.nordano.smart.assistant.utils.DebugLog;

public class CarrierUssdListFragment extends BaseListFragment{
	/**
	 * Static handle that other code can use to refresh this tab; it points at the adapter of
	 * whichever instance resumed last.
	 */
	public static ContactsAdapter carrierAdapter; 

	@Override
	ContactsAdapter getContactAdapter(ListView listView){		
		return new ContactsAdapter(getActivity(),ContactsHolder.getInstance().getCarrierUSSDs(),listView);
	}
		
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Marks this tab as the one whose menu was built last.
		fragmentNumber=3;
		DebugLog.e("!!!!!!!!!!!CarrierUssdListFragment: ","fragmentNumber: "+fragmentNumber);
		
	}
	@Override
	public void onFavsChanged() {
		contactsAdapter.notifyDataSetChanged();
	}

	@Override
	String getParentTabName() {
		return "tab_carrier";
	}
	
	@Override
	public void onResume() {	
	super.onResume();
	carrierAdapter = contactsAdapter;
	}
	
}
