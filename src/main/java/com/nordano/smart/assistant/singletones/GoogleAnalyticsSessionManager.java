/*
 * Wraps one analytics tracker. init starts a session once and sends the carrier name as a
 * get_carrier event. After that, trackEvent, dispatchData and stopTrackerSession pass straight to
 * the tracker, so they need init first, since the tracker is null until then.
 */
package com.nordano.smart.assistant.singletones;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class GoogleAnalyticsSessionManager {
	private GoogleAnalyticsTracker tracker;
	private boolean init = false;
	
	 public static GoogleAnalyticsSessionManager getInstance() {
		 return SingletonHolder.singleton;
	 }
	
	private static final class SingletonHolder {
		static final GoogleAnalyticsSessionManager singleton = new GoogleAnalyticsSessionManager();
	}
	
	public void init(Context context){
		if (!init) {
			initTracker(context);
			init = true;
		}
	}
	
	private void initTracker(Context context) {
		this.tracker = GoogleAnalyticsTracker.getInstance();
		this.tracker.setDebug(false);
		this.tracker.startNewSession("UA-XXXXXXXX-X", context);
		//track carrier name: it's correctness depends on NetworkProperties.getCarrierName()
		String carrierName;
		try{
			carrierName = NetworkProperties.getInstance().getCarrierName(); 
			// Whitespace becomes underscores; a null name makes replaceAll throw, which the catch
			// turns into not_set.
			carrierName = carrierName.replaceAll("\\s", "_");
		}catch(Exception e){
			carrierName = "not_set";
		}
		tracker.trackEvent("get_carrier", carrierName, "", 0);
	}
	
	public void trackEvent(String category, String action, String label, int value){
		this.tracker.trackEvent(category, action, label, value);
	}
	
	public void dispatchData(){
		this.tracker.dispatch();
	}
	
	public void stopTrackerSession(){
		this.tracker.stopSession();
	}
}
