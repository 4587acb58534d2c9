package com.nordano.smart.assistant.quickaction;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One item of a QuickActionBar: a title, an optional icon and what a tap on it does.
 */
public class QuickActionIcons {
	private String title;
	private Drawable icon;
	private View.OnClickListener listener;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	String getTitle() {
		return title;
	}

	Drawable getIcon() {
		return icon;
	}

	View.OnClickListener getOnClickListener() {
		return listener;
	}
}
