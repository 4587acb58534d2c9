/*
 * Reuses the parent adapter's rows and shows a row's header only where the uppercased first letter
 * of its name differs from the row above. Rows sharing an initial therefore form one section only
 * when they sit next to each other.
 */
package com.nordano.smart.assistant.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nordano.smart.assistant.R;
import com.nordano.smart.assistant.utils.ContactItem;

import java.util.List;
import java.util.Locale;

/**
 * Contacts with a letter header on the first contact of each initial letter.
 */
public class SectionedContactAdapter extends ContactsAdapter {

	public SectionedContactAdapter(Activity context, List<ContactItem> contacts, ListView listView) {
		super(context, contacts, listView);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = super.getView(position, convertView, parent);
		TextView header = (TextView) rowView.findViewById(R.id.header);
		String letter = initial(position);
		// Example: anna, Boris, bella gives the headers A, B and none. The GONE branch is needed
		// because recycled rows keep the visibility they had before.
		if (position == 0 || !letter.equals(initial(position - 1))) {
			header.setText(letter);
			header.setVisibility(View.VISIBLE);
		} else {
			header.setVisibility(View.GONE);
		}
		return rowView;
	}

	private String initial(int position) {
		String name = ((ContactItem) getItem(position)).getName();
		// An empty name gives an empty initial, so adjacent empty names share one blank header.
		return name.length() == 0 ? "" : name.substring(0, 1).toUpperCase(Locale.getDefault());
	}
}
