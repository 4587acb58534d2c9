package com.nordano.smart.assistant.networking.models;

/**
 * One USSD code of an operator, as the asset files hold it; paid is "1" or "0".
 */
public class Query {
	private String title;
	private String body;
	private String description;
	private String paid;

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}

	public String getDescription() {
		return description;
	}

	public String getPaid() {
		return paid;
	}
}
