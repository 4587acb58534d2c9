/*
 * Holds one process-wide record of the operator code and name. init reads them from the telephony
 * service, prefers an operator the user chose in preferences, and records the SIM operator to
 * detect a change between starts. getMcc and getMnc split the stored code after its third
 * character.
 */
package com.nordano.smart.assistant.singletones;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

/**
 * The SIM's network, or the operator variant the user chose for it.
 */
public class NetworkProperties {
	/**
	 * Set when the SIM's operator differs from the one seen at the previous start.
	 */
	public static boolean simChange = false;
	public static boolean firstUp = false;

	private static final String PREFS_LAST_SIM = "LastSim";

	private String networkOperator = "";
	private String carrierName;

	private NetworkProperties() {
	}

	private static final class SingletonHolder {
		static final NetworkProperties singleton = new NetworkProperties();
	}

	public static NetworkProperties getInstance() {
		return SingletonHolder.singleton;
	}

	public void init(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String network = telephonyManager.getNetworkOperator();
		if (network == null) {
			network = "";
		}
		String name = telephonyManager.getNetworkOperatorName();
		// An empty name is stored as null, so callers of getCarrierName must handle null.
		carrierName = (name == null || name.length() == 0) ? null : name;

		boolean operatorDefined = context.getSharedPreferences("SelectOperator", Context.MODE_PRIVATE)
				.getBoolean("DefineOperator", false);
		String chosen = context.getSharedPreferences("SelectOperator2", Context.MODE_PRIVATE)
				.getString("Operator", "00000");
		// If the choice flag is set but no operator was saved, the default code 00000 is used.
		networkOperator = operatorDefined ? chosen : network;

		String simOperator = telephonyManager.getSimOperator();
		if (simOperator == null) {
			simOperator = "";
		}
		SharedPreferences lastSim = context.getSharedPreferences(PREFS_LAST_SIM, Context.MODE_PRIVATE);
		// The first start only stores the SIM operator; simChange is set only when a stored value
		// exists and differs from the current one.
		if (lastSim.contains("SimOperator") && !simOperator.equals(lastSim.getString("SimOperator", ""))) {
			simChange = true;
		}
		// commit writes synchronously, so the value is stored before init returns.
		lastSim.edit().putString("SimOperator", simOperator).commit();
	}

	public String getNetworkOperator() {
		return networkOperator;
	}

	public String getMcc() {
		// 25701 gives 257; codes shorter than three characters come back whole.
		return networkOperator.length() < 3 ? networkOperator : networkOperator.substring(0, 3);
	}

	public String getMnc() {
		// 25701 gives 01 and 257012 gives 012; codes shorter than three characters give an empty
		// MNC.
		return networkOperator.length() < 3 ? "" : networkOperator.substring(3);
	}

	public String getCarrierName() {
		return carrierName;
	}
}
