/*
 * Builds the list of phone-book contacts that have at least one number by querying the platform's
 * phone-number table, where each row is one number. Rows are grouped by contact id, so a contact
 * with several numbers becomes one item holding all of them. The list is then sorted with Cyrillic
 * names first.
 */
package com.nordano.smart.assistant.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the phone book's contacts that have numbers, one item per contact.
 */
public class ContactLoader {

	/**
	 * The carrier's cleanNumber is applied before the duplicate check. Two rows whose numbers
	 * differ only in ways cleanNumber removes therefore add one phone, not two. A provider failure
	 * leaves the contacts already read in the result.
	 */
	public List<ContactItem> getContacts(Context context, Carrier carrier) {
		// A LinkedHashMap keeps the provider's row order among contacts until the sort.
		Map<String, ContactItem> contacts = new LinkedHashMap<String, ContactItem>();
		Cursor cursor = null;
		try {
			// The three projected columns are read by position below (0 id, 1 name, 2 number), so
			// their order here must match those reads.
			cursor = context.getContentResolver().query(Phone.CONTENT_URI,
					new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
			// A null cursor skips the loop and returns an empty list.
			while (cursor != null && cursor.moveToNext()) {
				String id = cursor.getString(0);
				String name = cursor.getString(1);
				String number = cursor.getString(2);
				if (number == null) {
					continue;
				}
				number = carrier.cleanNumber(number);
				ContactItem contact = contacts.get(id);
				if (contact == null) {
					// A contact without a display name takes its first cleaned number as its name,
					// so it still sorts and shows.
					contacts.put(id, new ContactItem(id, name == null ? number : name, true, number, "phone_book_contact", false));
				} else if (!contact.getPhones().contains(number)) {
					contact.getPhones().add(number);
				}
			}
		} catch (RuntimeException e) {
			// no contacts provider, or no permission to read it: an empty list
			DebugLog.e("ContactLoader", e.getMessage());
		} finally {
			// The cursor is closed on success and on failure alike.
			if (cursor != null) {
				cursor.close();
			}
		}
		List<ContactItem> result = new ArrayList<ContactItem>(contacts.values());
		// The sort runs on a copy of the map's values, so the final order is set by
		// RuEnContactComparator alone.
		Collections.sort(result, new RuEnContactComparator());
		return result;
	}
}
