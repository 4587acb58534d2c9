/*
 * Home-screen widget that shows a phone balance by dialing a USSD code and parsing the text reply.
 * onUpdate stores its context, manager and widget ids in static fields, binds to the extended
 * network service, then redraws each widget through updateAppWidget, which also registers the
 * balance receiver and points the button at UpdateService. A tap runs UpdateService, which resets
 * the reply counter, messages the bound service, picks a USSD code from the numeric network
 * operator and places the call. A "MY_ACTION" broadcast with a DATAPASSED extra is then turned
 * into the balance text by makeBalance and drawn by a later onUpdate. The receiver depends on
 * Widget, appWidgetManager and appWidgetIds, which are set by the onUpdate that registered it.
 */
package com.nordano.smart.assistant.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import com.android.internal.telephony.IExtendedNetworkService;
import com.nordano.smart.assistant.R;
import com.nordano.smart.assistant.utils.DebugLog;
import com.commandus.ussd.USSDDumbExtendedNetworkService;

public class WidgetActivity extends AppWidgetProvider {
	/**
	 * Instance that last ran onUpdate; the receiver redraws through it.
	 */
	public static WidgetActivity Widget = null;
	
	/**
	 * Bind action; setPackage in onUpdate limits the match to this app's package.
	 */
	private static final String SVC = "com.android.ussd.IExtendedNetworkService";
	
	private static final String TAG = "WidgetActivity";
	
	private static final String PREFS_WIDGET = "widget";
	
	/**
	 * Text drawn as the balance; null makes updateAppWidget show the placeholder string instead.
	 */
	private static String currentBalance = null;	  
	public static int numericNameOfOperator;	
	
	private static String ussdDatapassed = null;	
	/**
	 * Replies since the last tap; reset in UpdateService.onStart so that only the first reply per
	 * tap is handled.
	 */
	private static int countUssdDatapassed = 0;	
	
	private static ServiceConnection sc = null;
	private static BroadcastReceiver registeredReceiver = null;
	/**
	 * Set asynchronously in onServiceConnected, so it can still be null when UpdateService runs.
	 */
	private static IExtendedNetworkService svc = null;	
	Context mContext;
	
	private static TelephonyManager telephonyManager;	

	private static SharedPreferences widgetSettings;

	/**
	 * Saved so that later calls with null arguments, and makeBalance, can reuse them.
	 */
	public static Context context;
	public static AppWidgetManager appWidgetManager;
	public static int appWidgetId;
	public static int[] appWidgetIds;

	private static String balanceNumber = null;
	private static String networkOperator = null;	
	
	public boolean firstWidgetStart;
	 
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		DebugLog.i(TAG, "onEnabled");
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Null arguments fall back to the values stored by the previous call.
		if (context == null) {
			context = WidgetActivity.context;
		}

		if (appWidgetManager == null) {
			appWidgetManager = WidgetActivity.appWidgetManager;
		}

		if (appWidgetIds == null) {
			appWidgetIds = WidgetActivity.appWidgetIds;
		}		
		
		Widget = this;
		WidgetActivity.context = context;
		WidgetActivity.appWidgetManager = appWidgetManager;
		WidgetActivity.appWidgetIds = appWidgetIds;

		DebugLog.i(TAG, "onUpdate");

		// Each update binds anew, so the previous update's binding is let go first.
		if (sc != null) {
			context.getApplicationContext().unbindService(sc);
		}
		sc = new ServiceConnection(){
			public void onServiceConnected(ComponentName className, IBinder binder){
				svc = IExtendedNetworkService.Stub.asInterface(binder);
				DebugLog.v(TAG, "onServiceConnected");
			}
			public void onServiceDisconnected(ComponentName name){
				svc = null;
			}
		};

		// BIND_AUTO_CREATE starts the service if needed; the result only decides whether the log
		// line is written.
		if (context.getApplicationContext().bindService(new Intent(SVC).setPackage(context.getPackageName()), sc, Context.BIND_AUTO_CREATE)) {
			DebugLog.v(TAG, "bindService");
		}

		final int N = appWidgetIds.length;

		for (int i = 0; i < N; i++) {
			// The static field is overwritten per id and keeps the last one after the loop.
			appWidgetId = appWidgetIds[i];
			updateAppWidget(context, appWidgetManager, appWidgetId);
		}
	}

	void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		DebugLog.i(TAG, "updateAppWidget");

		// One receiver at a time: the one that an earlier update registered is replaced.
		if (registeredReceiver != null) {
			context.getApplicationContext().unregisterReceiver(registeredReceiver);
		}
		// Kept so the next update can unregister it; BalanceReceiver is an instance field, so each
		// provider instance has its own receiver.
		registeredReceiver = BalanceReceiver;
		context.getApplicationContext().registerReceiver(BalanceReceiver, new IntentFilter("MY_ACTION"));

		Intent intent = new Intent(context, UpdateService.class);
		// Every widget id gets the same intent, so any widget's button starts the same
		// UpdateService.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
	
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
		views.setOnClickPendingIntent(R.id.widget1_update_balance, pendingIntent);
		
		widgetSettings = context.getSharedPreferences(PREFS_WIDGET, Context.MODE_PRIVATE);
	  	// Defaults to true, so only the first update ever shows the restart notice; the flag is
	  	// then stored as false.
	  	firstWidgetStart = widgetSettings.getBoolean("StartWidget", true);
	  	DebugLog.v(TAG, "firstWidgetStart: " + firstWidgetStart);

		if (firstWidgetStart) {
			views.setTextViewText(R.id.widget1_balance_text_first, context.getString(R.string.need_restart_phone));
			SharedPreferences.Editor editor = widgetSettings.edit();
			editor.putBoolean("StartWidget", false);
			editor.commit();
		} else {
			// A single space blanks the notice line once the first start has passed.
			views.setTextViewText(R.id.widget1_balance_text_first, " ");		  		
			if (currentBalance == null) {
				views.setTextViewText(R.id.widget1_balance_text, context.getString(R.string.balance_widget));
			} else {
				views.setTextViewText(R.id.widget1_balance_text, currentBalance);
			}
		  }
	  	appWidgetManager.updateAppWidget(appWidgetId, views);
    }

	private BroadcastReceiver BalanceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			DebugLog.i(TAG, "onReceive");
			mContext = context;
			ussdDatapassed = intent.getStringExtra("DATAPASSED");
			DebugLog.d(TAG, "UssdDatapassed: " + ussdDatapassed);
			// Broadcasts without the extra are ignored and do not count as replies.
			if (ussdDatapassed != null) {
				countUssdDatapassed = countUssdDatapassed + 1;
		    	DebugLog.d(TAG, "countUssdDatapassed: " + countUssdDatapassed);
				// Later replies still increment the counter but are skipped until the next tap
				// resets it.
				if (countUssdDatapassed == 1) {
					// Clearing the balance and redrawing shows the placeholder first; the parsed
					// value is drawn by the delayed update 700 ms later.
					currentBalance = null;
					Widget.onUpdate(context, appWidgetManager, appWidgetIds);
					currentBalance = makeBalance(ussdDatapassed);
					// Handler binds to the looper of the thread running onReceive.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {	
						public void run() {		
							// Uses the context saved at the start of onReceive, because the
							// runnable runs after onReceive has returned.
							Widget.onUpdate(mContext, appWidgetManager, appWidgetIds);
						 }		
					}, 700);
			  	 } 
			}
		}
	};
	
	// Extracts the first number from the USSD reply and formats it as the balance text
	public String makeBalance(String balance) {
		boolean negativeBalance = false;
		 // The length check keeps both substring reads in range, since the second one reads index
		 // 24; a match at any of the four fixed positions marks the balance negative.
		 if (balance.length() > 24){
			 if (balance.substring(22, 23).equals("м") || balance.substring(24, 25).equals("m") || balance.substring(0, 1).equals("З") || balance.substring(0, 1).equals("Z")){
				 negativeBalance = true;
			 }
		 }

		int length = balance.length();
		StringBuffer correctedNumber = new StringBuffer(length); 
		// Copies the first run of digits and stops at the first non-digit after it; "abc 123.45"
		// gives "123", and text with no digits gives an empty string.
		for (int i = 0; i < length; i++) {
			char c = balance.charAt(i);		    
			if (Character.isDigit(c)) {
				correctedNumber.append(c);
				if ((i + 1) < length){
					if (!Character.isDigit(balance.charAt(i + 1))){
						break;
					}
				}
			}
		}
	
	  	String finalBalance;
	  
	  	// Both branches add a space before the currency suffix only for texts of six characters or
	  	// fewer: "-12345" gets one, "1234567" does not.
	  	if (negativeBalance) {
		   					   
		   	finalBalance = "-" + correctedNumber.toString() ;
		   	if (finalBalance.length() > 6) {
		   		// Uses the static context stored by onUpdate.
		   		finalBalance = finalBalance + context.getString(R.string.balance_widget_r);
			} else {
				finalBalance = finalBalance + " " + context.getString(R.string.balance_widget_r);
			}
		   	
		} else {

		   	finalBalance = correctedNumber.toString();
		   	if (finalBalance.length() > 6) {
		   		finalBalance = finalBalance + context.getString(R.string.balance_widget_r);
			} else {
				finalBalance = finalBalance + " " + context.getString(R.string.balance_widget_r);
			}
		}
	  	return finalBalance;   
   }
	
	public static class UpdateService extends Service {
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		@Override
		public void onStart(Intent intent, int start) {
			// Reset before dialing so the coming reply counts as the first.
			countUssdDatapassed = 0;
			DebugLog.d(TAG, "svc: " + svc);	        
			if (svc != null) {						
							try {
								// Sent only when the binding has completed; a RemoteException is
								// logged and dialing goes on.
								svc.getUserMessage(":ON;)");
							} catch (RemoteException e) {
								DebugLog.e(TAG, e.getMessage());
							}
						}

			telephonyManager = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
			DebugLog.v(TAG, "getSimState(): " + telephonyManager.getSimState());
			if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
				networkOperator = telephonyManager.getNetworkOperator();				
			} else {
				// "00000" parses to 0, which maps to no code below, so nothing is dialed without a
				// ready SIM.
				networkOperator = "00000";				
			}
			DebugLog.v(TAG, "UpdateService, networkOperator: " + networkOperator);			

			if (networkOperator != null) {
				// An empty operator string also falls back to 0.
				if (networkOperator.length() > 0) {		
					numericNameOfOperator = Integer.parseInt(networkOperator);								
				} else {	
					numericNameOfOperator = 0;
				}
			} else {	
				numericNameOfOperator = 0;
			}
			// Maps the numeric operator to a USSD string; any operator not listed leaves
			// balanceNumber null and skips dialing.
			switch (numericNameOfOperator) {
			case 0:
				balanceNumber = null;	        	 
				break;
			case 25001:
				balanceNumber = "*100#";	    			
				break;		
			case 25002:
				balanceNumber = "*100#";	    			
				break;
			case 25003:
				balanceNumber = "*102#";	    			
				break;
			case 25005:
				balanceNumber = "*101*1#";	    			
				break;	
			case 25007:
				balanceNumber = "*100#";	    			
				break;
			case 25012:
				balanceNumber = "*100*11#";	    			
				break;
			case 25016:
				balanceNumber = "*102#";	    			
				break;	
			case 25020:
				balanceNumber = "*105#";	    			
				break;	
			case 25035:
				balanceNumber = "*102#";	    			
				break;	 
			case 25099:
				balanceNumber = "*102#";	    			
				break;
			case 25501:
				balanceNumber = "*101#";	    			
				break;	
			case 25502:
				balanceNumber = "*111#";	    			
				break;	 
			case 25503:
				balanceNumber = "*111#";	    			
				break;
			case 25506:
				balanceNumber = "*111#";
				break;
			case 25701:
				balanceNumber = "*100#";	    			
				break;	 
			case 25702:
				balanceNumber = "*100#";	    			
				break;
			case 25704:
				balanceNumber = "*100#";	    			
				break;
			case 40101:
				balanceNumber = "*102#";	    			
				break;
			case 40102:
				balanceNumber = "*100#";	    			
				break;
			case 40177:
				balanceNumber = "*111#";	    			
				break;	                 			        			

			default:

				balanceNumber = null;
			}
			
			DebugLog.v(TAG, "balanceNumber: " + balanceNumber);
			if (balanceNumber != null) {
				// Uri.encode escapes '*' and '#' so the code survives inside the tel: URI.
				Intent callIntent = new Intent (Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(balanceNumber)));
				// Required to start an activity from a service context.
				callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(callIntent);

				Intent servIntent = new Intent(this, USSDDumbExtendedNetworkService.class);	
				servIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		    			    	
				// Started after the call is placed, so it runs while the USSD request is in
				// progress.
				getApplicationContext().startService(servIntent);
			}		
		}
	}    
}
