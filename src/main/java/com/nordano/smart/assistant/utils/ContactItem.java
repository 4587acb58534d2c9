package com.nordano.smart.assistant.utils;

import android.net.Uri;

import com.nordano.smart.assistant.singletones.NetworkProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the lists: a phone-book contact with its numbers, or (in CarrierUssdItem) a USSD code.
 */
public class ContactItem {
	private final String id;
	private final String name;
	private final boolean picture;
	private final List<String> phones = new ArrayList<String>();
	private final String description;
	private final boolean paid;

	public ContactItem(String id, String name, boolean picture, String phone, String description, boolean paid) {
		this.id = id;
		this.name = name;
		this.picture = picture;
		this.phones.add(phone);
		this.description = description;
		this.paid = paid;
	}

	public String getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<String> getPhones() {
		return phones;
	}

	public boolean getPicture() {
		return picture;
	}

	public String getDescription() {
		return description;
	}

	public boolean getPaid() {
		return paid;
	}

	/**
	 * The current operator's call-me-back request for the number at index, or "no_provider",
	 * "unknown_provider" or "bad_number" when it can't be made.
	 */
	public String getUSSDRequestURI(int index) {
		String networkOperator = NetworkProperties.getInstance().getNetworkOperator();
		if (networkOperator == null || networkOperator.length() == 0) {
			return "no_provider";
		}
		Carrier carrier = Carrier.forNetworkOperator(networkOperator);
		if (carrier == null) {
			return "unknown_provider";
		}
		String request = carrier.getCallMeBackRequest(phones.get(index));
		if (request == null) {
			return "bad_number";
		}
		return "tel:" + Uri.encode(request);
	}
}
