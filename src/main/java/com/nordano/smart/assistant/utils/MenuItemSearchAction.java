package com.nordano.smart.assistant.utils;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nordano.smart.assistant.R;
import com.nordano.smart.assistant.singletones.ContactsHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adds the hidden search field to the action bar (menu item 2). Typing in it filters the phone-book
 * contacts by name and asks the listener to show the result.
 */
public class MenuItemSearchAction {
	public static EditText searchField;
	public static String searchText;
	public static boolean needSearch = false;
	public static List<ContactItem> searchList = new ArrayList<ContactItem>();

	public MenuItemSearchAction(Activity activity, Menu menu, final SearchPerformListener listener) {
		searchField = new EditText(activity);
		searchField.setSingleLine();
		searchField.setHint(R.string.menu_item_search_action_menu_text);
		searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				searchText = s.toString();
				// the full list is read with the search switched off
				needSearch = false;
				String text = searchText.toLowerCase(Locale.getDefault());
				List<ContactItem> found = new ArrayList<ContactItem>();
				for (ContactItem item : ContactsHolder.getInstance().getContactItems()) {
					if (item.getName().toLowerCase(Locale.getDefault()).contains(text)) {
						found.add(item);
					}
				}
				searchList = found;
				needSearch = searchText.length() > 0;
				listener.performSearch();
			}
		});
		menu.add(R.string.menu_item_search_action_menu_text).setActionView(searchField).setVisible(false)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}
}
