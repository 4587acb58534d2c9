package com.nordano.smart.assistant.utils;

/**
 * Operators that offer a call-me-back request, with the network codes they answer on and the form
 * of the request (%s stands for the number).
 */
public enum Carrier {
	VELCOM("*131*%s#", "25701", "257012"),
	MTS_BY("*140*%s#", "25702"),
	LIFE_BY("*140*%s#", "25704"),
	MTS_RU("*110*%s#", "25001"),
	MEGAFON("*144*%s#", "25002"),
	BEELINE("*144*%s#", "25099"),
	TELE2("*118*%s#", "25020");

	/**
	 * Shorter numbers are service numbers, which can't be asked to call back.
	 */
	private static final int MIN_NUMBER_LENGTH = 5;

	private final String requestForm;
	private final String[] networkOperators;

	Carrier(String requestForm, String... networkOperators) {
		this.requestForm = requestForm;
		this.networkOperators = networkOperators;
	}

	/**
	 * The carrier of an MCC+MNC code (or a chosen six-digit variant), or null when none has the
	 * service.
	 */
	public static Carrier forNetworkOperator(String networkOperator) {
		for (Carrier carrier : values()) {
			for (String code : carrier.networkOperators) {
				if (code.equals(networkOperator)) {
					return carrier;
				}
			}
		}
		return null;
	}

	/**
	 * A phone-book number without the spaces, dashes and brackets people write in it.
	 */
	public String cleanNumber(String number) {
		return number.replaceAll("[\\s\\-()]", "");
	}

	/**
	 * The request for the number's digits, or null when the number has too few of them.
	 */
	public String getCallMeBackRequest(String number) {
		String digits = number.replaceAll("\\D", "");
		if (digits.length() < MIN_NUMBER_LENGTH) {
			return null;
		}
		return String.format(requestForm, digits);
	}
}
