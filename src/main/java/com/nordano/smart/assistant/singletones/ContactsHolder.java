/*
 * Process-wide holder of what the UI lists: phone-book contacts, carrier USSD queries loaded for
 * the current MCC and MNC, and custom USSDs from CustomUssdData. init must run before the getters
 * and reloads every list. The favourite getters compare FavouriteData's current ID list with the
 * last one seen and rebuild the three favourite lists only when it changed. The same list
 * instances are cleared and refilled, so callers holding a returned list see later changes.
 */
package com.nordano.smart.assistant.singletones;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.WazaBe.HoloEverywhere.preference.PreferenceManager;
import com.WazaBe.HoloEverywhere.preference.SharedPreferences;
import com.nordano.smart.assistant.R;
import com.nordano.smart.assistant.networking.RequestExecutor;
import com.nordano.smart.assistant.networking.models.Query;
import com.nordano.smart.assistant.utils.Carrier;
import com.nordano.smart.assistant.utils.CarrierUssdItem;
import com.nordano.smart.assistant.utils.ContactItem;
import com.nordano.smart.assistant.utils.ContactLoader;
import com.nordano.smart.assistant.utils.DebugLog;
import com.nordano.smart.assistant.utils.MenuItemSearchAction;
import com.nordano.smart.assistant.utils.RuEnContactComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactsHolder {
	private Drawable question;
	private Context context;
	private SharedPreferences preferences;
	private String theme;

	private List<ContactItem> contactList;

	/**
	 * Snapshot of the favourite IDs behind the current favourite lists; List.equals compares order
	 * too, so a reordered ID list also forces a rebuild.
	 */
	private List<String> lastFavsIDs = new ArrayList<String>();
	private List<ContactItem> lastFavsContacts = new ArrayList<ContactItem>();
	private List<ContactItem> lastFavsCarrierQueries = new ArrayList<ContactItem>();
	private List<ContactItem> lastFavsCustomQueries = new ArrayList<ContactItem>();

	private List<ContactItem> carrierQueries = new ArrayList<ContactItem>();
	private List<ContactItem> customQueries = new ArrayList<ContactItem>();

	public void setCarrierQueries(List<ContactItem> carrierQueries) {
		// Replaces the list reference, so a later init clears and refills the list passed in here.
		this.carrierQueries = carrierQueries;
	}

	private ContactsHolder() { }

	/** thread-safe ContactsHolder Singleton Implementation */
	private static final class SingletonHolder {
		static final ContactsHolder singleton = new ContactsHolder();
	}

	public static ContactsHolder getInstance() {
		return SingletonHolder.singleton;
	}

	public void init(Context context) {
		this.context = context;
		// Contacts are always loaded for Carrier.VELCOM, whatever the network.
		this.contactList =  new ContactLoader().getContacts(context, Carrier.VELCOM);

		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		theme = preferences.getString("pref_theme", "4");
		// Theme "4", also the default when unset, picks the yellow question icon.
		if (theme.equals("4")) {
			this.question = context.getResources().getDrawable(R.drawable.question_yellow);
		} else {
			this.question = context.getResources().getDrawable(R.drawable.question);
		}
		question.setLevel(2);

		this.customQueries = CustomUssdData.getInstance().getUssds();
		DebugLog.e("customUSSDs", "= "+customQueries);

		// load carrier queries for the current operator
		RequestExecutor.getInstance().getQueriesForOperator(context, RequestExecutor.RequestType.GET_QUERY, NetworkProperties.getInstance().getMcc(), NetworkProperties.getInstance().getMnc());

		// Uses whatever list the executor holds once getQueriesForOperator returns.
		ArrayList<Query> queryList = RequestExecutor.getInstance().getQueryList();
		// Cleared before refilling so that a repeated init doesn't add duplicates.
		this.carrierQueries.clear();
		updateCarrierQueries(queryList);
		// The favourites are rebuilt from the reloaded lists on their next read.
		lastFavsIDs.clear();
	}

	private void updateCarrierQueries(ArrayList<Query> queryList) {
		for (Query item : queryList) {
			// The ID is the title's hashCode as a string, so equal titles share an ID and
			// favourites match on it; paid is true only when getPaid is "1".
			CarrierUssdItem carrierUssdItem = new CarrierUssdItem(Integer.toString(item.getTitle().hashCode()), item.getTitle(), true, item.getBody(), item.getDescription(), item.getPaid().equals("1"));
			carrierQueries.add(carrierUssdItem);
		}
	}

	public List<ContactItem> getContactItems() {
		DebugLog.d("ContactsHolder", "MenuItemSearchAction.needSearch: " + MenuItemSearchAction.needSearch);
		// While a search is active the search results replace the full contact list.
		return MenuItemSearchAction.needSearch ? MenuItemSearchAction.searchList : contactList;
	}

	public List<ContactItem> getCarrierUSSDs() {
		// Sorts the shared list in place on every call, so any holder of it sees the new order.
		Collections.sort(carrierQueries, new RuEnContactComparator());
		return carrierQueries;
	}

	public List<ContactItem> getCustomUSSDs() {
		return customQueries;
	}

	public List<ContactItem> getFavouriteContactList() {
		updateFavsIfNeeded();
		return lastFavsContacts;
	}

	public List<ContactItem> getFavouriteCarrierUSSDList() {
		updateFavsIfNeeded();
		return lastFavsCarrierQueries;
	}

	public List<ContactItem> getFavouriteCustomUSSDList() {
		updateFavsIfNeeded();
		return lastFavsCustomQueries;
	}

	private void updateFavsIfNeeded() {
		DebugLog.w("ContactHolder", "================================");
		/* get up-to-date list of favourite USSD IDs */
		List<String> upToDateFavouriteUssdIDs = FavouriteData.getInstance().getFavouriteUssdIDs();

		// Right after init the snapshot is empty, so a non-empty favourite list forces a rebuild
		// while an empty one leaves the favourite lists unchanged.
		if (!lastFavsIDs.equals(upToDateFavouriteUssdIDs))
			updateFavourites(upToDateFavouriteUssdIDs);
	}

	private void updateFavourites(List<String> upToDateFavouriteUssdIDs) {
		lastFavsCarrierQueries.clear();
		for (ContactItem item : carrierQueries) {
			// A single ID list serves all three sources, so an ID matching items in several
			// sources marks each of them.
			if (upToDateFavouriteUssdIDs.contains(item.getID())) {
				lastFavsCarrierQueries.add(item);
			}
		}

		lastFavsContacts.clear();
		for (ContactItem item : contactList) {
			if (upToDateFavouriteUssdIDs.contains(item.getID()))
			{
				// The favourite copy keeps only the contact's first phone and a fixed
				// "phone_book_contact" description.
				ContactItem cloneItem = new ContactItem(item.getID(), item.getName(), true, item.getPhones().get(0), "phone_book_contact", false);
				lastFavsContacts.add(cloneItem);
			}
		}

		lastFavsCustomQueries.clear();
		for (ContactItem item : customQueries) {
			if (upToDateFavouriteUssdIDs.contains(item.getID())) {
				// Custom favourites are rebuilt as CarrierUssdItem copies with the custom-query
				// string as their description.
				CarrierUssdItem cloneItem = new CarrierUssdItem(item.getID(), item.getName(), true, item.getPhones().get(0), context.getResources().getString(R.string.text_custom_query), false);
				lastFavsCustomQueries.add(cloneItem);
			}
		}

		lastFavsIDs.clear();
		// The IDs are copied instead of keeping FavouriteData's list, so the next comparison sees
		// later changes to it.
		lastFavsIDs.addAll(upToDateFavouriteUssdIDs);
	}

}
