package com.nordano.smart.assistant.utils;

import android.net.Uri;

/**
 * An operator's or the user's USSD code; its phone is the code itself.
 */
public class CarrierUssdItem extends ContactItem {

	public CarrierUssdItem(String id, String name, boolean picture, String code, String description, boolean paid) {
		super(id, name, picture, code, description, paid);
	}

	@Override
	public String getUSSDRequestURI(int index) {
		return "tel:" + Uri.encode(getPhones().get(index));
	}
}
