package com.nordano.smart.assistant.singletones;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.nordano.smart.assistant.R;
import com.nordano.smart.assistant.utils.CarrierUssdItem;
import com.nordano.smart.assistant.utils.ContactItem;
import com.nordano.smart.assistant.utils.DebugLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that keeps the custom USSD entries in three forms: ussdListCarrier holds the parsed
 * items, ussdStringList holds the text lines written to DataCacherUssd, and ussdList is the copy
 * handed out by getUssds. Each change rebuilds ussdList, rewrites the cache and notifies
 * listeners.
 */
public class CustomUssdData {
	/*This command is used for registering observers in situations when
	 * some USSD results change the list*/
	public interface UssdChangedListener {
		void onUssdChanged();
	}

	private List<ContactItem> ussdList;
	WeakReference<Context> context;
	private String description;
	private Drawable settings;
	private List<CarrierUssdItem> ussdListCarrier;
	private List<String> ussdStringList;
	private List<WeakReference<UssdChangedListener>> ussdChangedListeners;
	

	private CustomUssdData() {

	}

	public static CustomUssdData getInstance() {
		return SingletonHolder.singleton;
	}

	/**
	 * Holder idiom: the instance is created on the first getInstance call, and class
	 * initialisation makes that creation thread-safe.
	 */
	private static final class SingletonHolder {
		static final CustomUssdData singleton = new CustomUssdData();
	}

	/*Loads the cached custom USSDs and resets the listeners*/
	public void init(Context context) {
		// Reads through DataCacherUssd, so that cacher's init must have run. A missing or
		// unreadable cache file yields null here and leaves both lists empty.
		this.context = new WeakReference<Context>(context);

		description = context.getResources().getString(R.string.text_custom_query);
		settings = context.getResources().getDrawable(R.drawable.settings);
		settings.setLevel(1);
		ussdStringList = DataCacherUssd.getInstance().getCachedData(DataCacherUssd.NEWUSSD);
		if (ussdStringList == null) {
			ussdListCarrier = new ArrayList<CarrierUssdItem>();
			ussdStringList = new ArrayList<String>();
		} else {
			ussdListCarrier = new ArrayList<CarrierUssdItem>();

			DebugLog.e("CustomUSSD", " = " + ussdStringList);
			for (int i = 0; i < ussdStringList.size(); i++) {

				ussdListCarrier.add(parseUssd(ussdStringList.get(i)));
			}
		}
		// The listener list is replaced on every init, so listeners registered before a repeated
		// init are dropped.
		ussdChangedListeners = new ArrayList<WeakReference<UssdChangedListener>>();
	}
	
	/*Parses a cached line of the form "id name [phones] picture"*/
	public CarrierUssdItem parseUssd(String line){
		int start = 0;
		int end = 0;
	
		char ch = 'a';
		
		while ( ch != ' '){
			ch = line.charAt(end);
			end++;
		}
		String id = line.substring(start, end - 1);
		
		start = end;
			
		ch = line.charAt(end);
		
		while ( ch != '['){
			ch = line.charAt(end);
			end++;
		}
		String name = line.substring(start, end - 2);
		
		start = end;
		
		ch = line.charAt(end);
		
		while ( ch != ' '){
			ch = line.charAt(end);
			end++;
		}
		String phone = line.substring(start, end - 2);
		
		return new CarrierUssdItem(id, name, true, phone, "", false);
	}

	/*This command is used for registering observers in situations when
	 * some USSD results change the list*/
	public void registerUssdChangedListener(UssdChangedListener listener) {
		ussdChangedListeners.add(new WeakReference<UssdChangedListener>(
				listener));
	}

	/*This command is used for unregistering observers in situations when
	 * some USSD results change the list*/
	public void unregisterUssdChangedListener(UssdChangedListener listener) {
		// Compares by identity and removes only the first match.
		for (int i = 0; i < ussdChangedListeners.size(); i++) {
			if (ussdChangedListeners.get(i).get() == listener) {
				ussdChangedListeners.remove(ussdChangedListeners.get(i));
				break;
			}
		}
	}

	public void unregisterAllUssdChangedListeners() {
		ussdChangedListeners.clear();
	}

	/**
	 * Listeners that have been garbage-collected are skipped but stay in the list.
	 */
	private void notifyUssdChanged() {
		for (int i = 0; i < ussdChangedListeners.size(); i++) {
			UssdChangedListener listener = ussdChangedListeners.get(i).get();
			if (listener != null) {
				listener.onUssdChanged();
			}
		}
	}

	/**
	 * ussdList is created only in getUssds, so getUssds must have been called before this method.
	 */
	public void addUssdItem(CarrierUssdItem contactItem) {
		if (contactItem != null) { // verify not null
			ussdListCarrier.add(contactItem);
			ussdList.clear();
			ussdList.addAll(ussdListCarrier);
			
			// Same field order and separators that parseUssd parses back at the next init.
			ussdStringList.add(contactItem.getID() + " " + contactItem.getName() + " " + 
					contactItem.getPhones() + " " + contactItem.getPicture());
			
			
			DataCacherUssd.getInstance().cacheData(DataCacherUssd.NEWUSSD,
					ussdStringList);

			DebugLog.e("After cacheData", " ---- ");

			notifyUssdChanged();
		}
	}

	public void removeContactItem(ContactItem contactItem) {

		if (contactItem != null) { // verify not null

			int ussdSize = ussdListCarrier.size();
			ussdStringList.clear();
			for (int i = 0; i < ussdSize; i++) {

				if (ussdListCarrier.get(i).getID().equals(contactItem.getID())) {
					ussdListCarrier.remove(i);
					ussdSize--;
				}

				if (ussdListCarrier.isEmpty()) {
					ussdStringList.clear();
					break;
				}
			}
			
			// The text lines are rebuilt from the remaining items so the cache matches
			// ussdListCarrier.
			for (int i = 0; i < ussdListCarrier.size(); i++) {
			
				ussdStringList.add(ussdListCarrier.get(i).getID() + " " + ussdListCarrier.get(i).getName() + " " + 
						ussdListCarrier.get(i).getPhones() + " " + ussdListCarrier.get(i).getPicture());
			}
			
			DataCacherUssd.getInstance().cacheData(DataCacherUssd.NEWUSSD,
					ussdStringList);

			ussdList.clear();
			ussdList.addAll(ussdListCarrier);

			notifyUssdChanged();
		}
	}

	public void editContactItem(CarrierUssdItem contactItem) {

		if (contactItem != null) { // verify not null
			
			ussdStringList.clear();
			for (int i = 0; i < ussdListCarrier.size(); i++) {

				// The edited item replaces the old one at the same index, so its position in the
				// list and in the cache is kept.
				if (ussdListCarrier.get(i).getID().equals(contactItem.getID())) {
					ussdListCarrier.remove(i);
					ussdListCarrier.add(i, contactItem);
					
					
				}
				ussdStringList.add(ussdListCarrier.get(i).getID() + " " + ussdListCarrier.get(i).getName() + " " + 
						ussdListCarrier.get(i).getPhones() + " " + ussdListCarrier.get(i).getPicture());
			}
			
			DataCacherUssd.getInstance().cacheData(DataCacherUssd.NEWUSSD,
					ussdStringList);

			ussdList.clear();
			ussdList.addAll(ussdListCarrier);

			notifyUssdChanged();
		}
	}

	public void clearContactItems() {
		ussdListCarrier.clear();
		ussdStringList.clear();
		ussdList.clear();
		DataCacherUssd.getInstance()
				.cacheData(DataCacherUssd.NEWUSSD, ussdStringList);

		notifyUssdChanged();
	}

	/**
	 * Created once from ussdListCarrier and later refilled in place, so a caller holding this list
	 * sees later changes.
	 */
	public List<ContactItem> getUssds() {
		if (ussdList == null) {
			ussdList = new ArrayList<ContactItem>();
			ussdList.addAll(ussdListCarrier);
		}
		
		return ussdList;
	}

}
