/*
 * Orders contacts by looking only at the first character of each name: a name starting with a
 * Cyrillic letter comes before any other, and names in the same group compare case-insensitively.
 */
package com.nordano.smart.assistant.utils;

import java.util.Comparator;

/**
 * Cyrillic names before Latin ones, then by name ignoring case.
 */
public class RuEnContactComparator implements Comparator<ContactItem> {

	@Override
	public int compare(ContactItem first, ContactItem second) {
		boolean firstCyrillic = isCyrillic(first.getName());
		boolean secondCyrillic = isCyrillic(second.getName());
		// For example, "борис" against "Alice" returns -1, and "bob" against "Alice" falls through
		// to compareToIgnoreCase.
		if (firstCyrillic != secondCyrillic) {
			return firstCyrillic ? -1 : 1;
		}
		return first.getName().compareToIgnoreCase(second.getName());
	}

	private static boolean isCyrillic(String name) {
		// An empty name counts as non-Cyrillic, so it joins the Latin group.
		return name.length() > 0
				&& Character.UnicodeBlock.of(name.charAt(0)) == Character.UnicodeBlock.CYRILLIC;
	}
}
