/*
 * Builds a horizontal row of items, each a title with an icon, every time show runs, and displays
 * it in a popup below the anchor view. Items keep their insertion order, and one added after show
 * appears only on the next show.
 */
package com.nordano.smart.assistant.quickaction;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordano.smart.assistant.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup of items shown by its anchor view; tapping an item runs the item's listener.
 */
public class QuickActionBar {
	private final View anchor;
	private final List<QuickActionIcons> items = new ArrayList<QuickActionIcons>();
	private final PopupWindow window;
	private int animationStyle;

	public QuickActionBar(View anchor) {
		this.anchor = anchor;
		window = new PopupWindow(anchor.getContext());
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Being focusable and outside-touchable, with the background set below, lets a tap outside
		// or Back close the popup.
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.setBackgroundDrawable(new ColorDrawable(anchor.getResources().getColor(R.color.black)));
	}

	public void addItem(QuickActionIcons item) {
		items.add(item);
	}

	public void setAnimationStyle(int animationStyle) {
		this.animationStyle = animationStyle;
	}

	public void show() {
		Context context = anchor.getContext();
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.HORIZONTAL);
		// Converts 8dp to pixels, for example 12 on a screen with density 1.5.
		int padding = (int) (8 * anchor.getResources().getDisplayMetrics().density);
		for (final QuickActionIcons item : items) {
			TextView view = new TextView(context);
			view.setText(item.getTitle());
			view.setTextColor(anchor.getResources().getColor(R.color.white));
			view.setPadding(padding, padding, padding, padding);
			view.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
			// A tap only runs the item's listener; the popup stays open unless the listener calls
			// dismiss.
			if (item.getOnClickListener() != null) {
				view.setOnClickListener(item.getOnClickListener());
			}
			content.addView(view);
		}
		window.setContentView(content);
		// Zero, the field's default, keeps the popup window's own animation.
		if (animationStyle != 0) {
			window.setAnimationStyle(android.R.style.Animation_Dialog);
		}
		window.showAsDropDown(anchor);
	}

	public void dismiss() {
		window.dismiss();
	}
}
