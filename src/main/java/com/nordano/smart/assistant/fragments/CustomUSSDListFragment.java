/*
 * Tab of user-defined USSD codes. Its adapter works on a private copy of CustomUssdData's list,
 * and when that data reports a change after a delete, the copy is refilled and the adapter
 * reloaded.
 */
package com.nordano.smart.assistant.fragments;

import android.widget.ListView;

import com.nordano.smart.assistant.adapters.ContactsAdapter;
import com.nordano.smart.assistant.singletones.CustomUssdData;
import com.nordano.smart.assistant.utils.ContactItem;
import com.nordano.smart.assistant.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class CustomUSSDListFragment extends BaseListFragment implements
		CustomUssdData.UssdChangedListener {

	List<ContactItem> customUSSDs;

	/*
	 * Sets adapter
	 */
	@Override
	ContactsAdapter getContactAdapter(ListView listView) {
		// The adapter gets its own list, filled with the current codes, rather than the shared
		// one.
		customUSSDs = new ArrayList<ContactItem>();
		DebugLog.v("GetConyactAdapter", "Start");
		customUSSDs.addAll(CustomUssdData.getInstance().getUssds());
		return new ContactsAdapter(getActivity(), customUSSDs, listView);
	}
	
	
	
	@Override
	public void onStart() {
		super.onStart();
		DebugLog.v("CustomUSSDListFragment", "onStart");
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers for code changes on each resume and reloads the adapter from the store.
		CustomUssdData.getInstance().registerUssdChangedListener(this);
		contactsAdapter.updateData(CustomUssdData.getInstance().getUssds());
		DebugLog.v("CustomUSSDListFragment", "onResume");

	}

	@Override
	public void onFavsChanged() {
		contactsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onUssdChanged() {
		// Acts only when the adapter reports a finished delete; calling onResume then re-registers
		// the listener and reloads the adapter.
		if(contactsAdapter.afterDelete())
	{
		customUSSDs.clear();
		customUSSDs.addAll(CustomUssdData.getInstance().getUssds());
		onResume();
	}

	}
	
	@Override
	String getParentTabName() {
		return "tab_custom";
	}

}
