/*
 * Stand-in for HoloEverywhere's Toast, which no registry serves: it hands on to the Android
 * framework's Toast.
 */
package com.WazaBe.HoloEverywhere.app;

import android.content.Context;

public class Toast extends android.widget.Toast {

	public Toast(Context context) {
		super(context);
	}

	public static android.widget.Toast makeText_2(Context context, CharSequence text, int duration) {
		return android.widget.Toast.makeText(context, text, duration);
	}
}
