/*
 * Stand-in for the USSD capture service of com.commandus.ussd, which no registry serves: the
 * phone's USSD hook. Each USSD reply handed to getUserMessage is broadcast as "MY_ACTION" with the
 * text in "DATAPASSED"; the ":ON;)" message only wakes the service.
 */
package com.commandus.ussd;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.internal.telephony.IExtendedNetworkService;

public class USSDDumbExtendedNetworkService extends Service {
	private static final String WAKE_UP = ":ON;)";

	private final IExtendedNetworkService.Stub binder = new IExtendedNetworkService.Stub() {
		@Override
		public CharSequence getUserMessage(CharSequence text) {
			if (text != null && !WAKE_UP.equals(text.toString())) {
				sendBroadcast(new Intent("MY_ACTION").putExtra("DATAPASSED", text.toString()));
			}
			return text;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
