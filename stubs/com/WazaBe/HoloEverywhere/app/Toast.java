/*
 * Stand-in for HoloEverywhere's Toast, which no registry serves: its makeText is the Android
 * framework's.
 */
package com.WazaBe.HoloEverywhere.app;

import android.content.Context;

public class Toast extends android.widget.Toast {

	public Toast(Context context) {
		super(context);
	}
}
