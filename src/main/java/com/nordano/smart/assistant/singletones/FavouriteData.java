/*
 * Keeps the ordered favourites as a list of item IDs, which init loads from DataCacher under USSDS
 * and which is written back whole after each change. Add, remove, reorder and clear edit the
 * static ID list, save it, and then call weakly held listeners; addItemDrag is the exception,
 * since it saves without notifying. init must run first, because both lists are null until then.
 * searchItem maps a shown position back to an item by matching these IDs against ContactsHolder's
 * favourite lists.
 */
package com.nordano.smart.assistant.singletones;

import android.content.Context;

import com.nordano.smart.assistant.utils.CarrierUssdItem;
import com.nordano.smart.assistant.utils.ContactItem;
import com.nordano.smart.assistant.utils.DebugLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FavouriteData {

	/*This command is used for registering observers in situations when
	 * favourites list is changed*/
	public interface FavsChangedListener {
		void onFavsChanged();
	}

	WeakReference<Context> context;

	/**
	 * Static, so the static ID helpers reach it without an instance; its order is the order
	 * searchItem uses.
	 */
	private static List<String> favUssdIDsList;
	/**
	 * A weak reference does not keep a listener alive; a cleared entry is skipped when notifying
	 * but stays in the list until unregisterAll or the next init.
	 */
	private static List<WeakReference<FavsChangedListener>> favChangedListeners;

	private FavouriteData() {

	}

	public static FavouriteData getInstance() {
		return SingletonHolder.singleton;
	}

	private static final class SingletonHolder {
		static final FavouriteData singleton = new FavouriteData();
	}

	/*Loads the cached favourite IDs and resets the listeners*/
	public void init(Context context) {

		// DataCacher returns null when the file is missing or unreadable, so these cases start
		// with an empty list.
		favUssdIDsList = DataCacher.getInstance()
				.getCachedData(DataCacher.USSDS);
		if (favUssdIDsList == null) {
			favUssdIDsList = new ArrayList<String>();
		}


		this.context = new WeakReference<Context>(context);

		// A fresh list, so listeners registered before a repeated init are dropped.
		favChangedListeners = new ArrayList<WeakReference<FavsChangedListener>>();
	}

	/*This command is used for registering observers in situations when
	 * favourites list is changed*/
	public void registerFavsChangedListener(FavsChangedListener listener) {
		favChangedListeners
				.add(new WeakReference<FavsChangedListener>(listener));
	}

	/*This command is used for unregistering observers in situations when
	 * favourites list is changed*/
	public void unregisterFavsChangedListener(FavsChangedListener listener) {
		// Matches by identity and removes only the first match.
		for (int i = 0; i < favChangedListeners.size(); i++) {
			if (favChangedListeners.get(i).get() == listener) {
				favChangedListeners.remove(favChangedListeners.get(i));
				break;
			}
		}
	}

	public void unregisterAllFavChangedListeners() {
		favChangedListeners.clear();
	}

	public static void notifyFavsChanged() {
		for (int i = 0; i < favChangedListeners.size(); i++) {
			FavsChangedListener listener = favChangedListeners.get(i).get();
			if (listener != null) {
				listener.onFavsChanged();
			}
		}
	}

	public void addContactItem(ContactItem contactItem) {
		if (contactItem != null) { // verify not null
			addContactItemByID(contactItem.getID());
			notifyFavsChanged();
		}
	}

	/**
	 * Appends at the end without checking for an existing entry, so an ID can be stored twice.
	 */
	public static void addContactItemByID(String contactItemID) {
		DebugLog.d("FavouriteData", "addContactItemByID: " + contactItemID);
		favUssdIDsList.add(contactItemID);
		DataCacher.getInstance()
				.cacheData(DataCacher.USSDS, favUssdIDsList);
		notifyFavsChanged();
	}

	/**
	 * Moves the ID to pos. With [a, b, c] and c moved to 0, removing index 2 gives [a, b], then
	 * add(0, c) gives [c, a, b]. A negative pos leaves the list and file unchanged and only
	 * notifies.
	 */
	public void addItemAfterDragDrop(String contactItemID, int pos) {
		if (pos >= 0) {
			for (int i = 0; i < favUssdIDsList.size(); i++) {
				if (favUssdIDsList.get(i).equals(contactItemID)) {
					favUssdIDsList.remove(i);
					favUssdIDsList.add(pos, contactItemID);

				}
			}
			DebugLog.w("FAVLIST", " ============================== " + favUssdIDsList);

			DataCacher.getInstance().cacheData(DataCacher.USSDS, favUssdIDsList);
			notifyFavsChanged();
		} else {
			notifyFavsChanged();
		}
		
	}

	/**
	 * The favourite shown at pos: pos must be a valid index into the favourites that have an item
	 * in ContactsHolder, in the saved order. Saved IDs with no item are skipped, as in the list.
	 */
	public ContactItem searchItem(int pos) {
		ContactItem item = null;
		List<ContactItem> allFavourites = new ArrayList<ContactItem>();
		
		allFavourites.addAll(ContactsHolder.getInstance().getFavouriteContactList());
		allFavourites.addAll(ContactsHolder.getInstance().getFavouriteCarrierUSSDList());
		allFavourites.addAll(ContactsHolder.getInstance().getFavouriteCustomUSSDList());
		
		List<ContactItem> sortFavourites = new ArrayList<ContactItem>();
		List<String> favUssdIDs = FavouriteData.getInstance().getFavouriteUssdIDs();
		
		// The outer loop over saved IDs keeps the saved order; IDs with no item add nothing, so
		// positions count only matched favourites.
		for(int i = 0; i < favUssdIDs.size(); i++){
			for(ContactItem contactItem : allFavourites){
				if(favUssdIDs.get(i).equals(contactItem.getID())){
					sortFavourites.add(contactItem);
				}
			}
		}
		
		// Throws IndexOutOfBoundsException when pos is outside the matched list.
		String search = sortFavourites.get(pos).getID();
		for(ContactItem found : sortFavourites){
			if(search.equals(found.getID())){
				item = found;
				break;
			}
		}
		
		return item;
	}

	/**
	 * Same move as addItemAfterDragDrop, but with no pos check and no notification, so pos must be
	 * in range.
	 */
	public void addItemDrag(String contactItemID, int pos) {

		for (int i = 0; i < favUssdIDsList.size(); i++) {
			if (favUssdIDsList.get(i).equals(contactItemID)) {

				favUssdIDsList.remove(i);
				favUssdIDsList.add(pos, contactItemID);
			}
		}
		DebugLog.w("FAVLIST", " ============================== " + favUssdIDsList);
		DataCacher.getInstance().cacheData(DataCacher.USSDS, favUssdIDsList);
	}

	public void removeContactItem(ContactItem contactItem) {
		if (contactItem != null) {
			removeContactItemByID(contactItem.getID());
		}
	}

	/**
	 * Removes only the first occurrence; it still saves and notifies when the ID is absent.
	 */
	public static void removeContactItemByID(String contactItemID) {
		DebugLog.d("FavouriteData", "removeContactItemByID: " + contactItemID);

		int favSize = favUssdIDsList.size();
		for (int i = 0; i < favSize; i++) {
			if (favUssdIDsList.get(i).equals(contactItemID)) {
				favUssdIDsList.remove(i);
				break;

			}
		}
		DataCacher.getInstance()
				.cacheData(DataCacher.USSDS, favUssdIDsList);
		notifyFavsChanged();
	}

	public boolean equalsIdContactItem(CarrierUssdItem contactItem) {

		DebugLog.v("editContactItem", "favUssdIDsList = " + favUssdIDsList);

		if (contactItem != null) {
			for (int i = 0; i < favUssdIDsList.size(); i++) {
				if (favUssdIDsList.get(i).equals(contactItem.getID())) {

					return true;

				}
			}
		}
		return false;

	}

	/**
	 * Saving the empty list makes the next init load an empty list.
	 */
	public void clearContactItems() {
		favUssdIDsList.clear();
		DataCacher.getInstance()
				.cacheData(DataCacher.USSDS, favUssdIDsList);
		notifyFavsChanged();
	}

	public boolean contactItemExists(String contactID) {
		return favUssdIDsList.contains(contactID);
	}

	/**
	 * Returns the stored list itself, so changes made through it are not saved or notified.
	 */
	public List<String> getFavouriteUssdIDs() {

		DebugLog.v("AFTER EDIT", " = " + favUssdIDsList);
		return favUssdIDsList;
	}
}
