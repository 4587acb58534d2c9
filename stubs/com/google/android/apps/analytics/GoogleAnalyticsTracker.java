/*
 * Stand-in for the Google Analytics tracker, which no registry serves: it queues the events of a
 * session and, on dispatch, writes them to the log instead of sending them.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
	private static final String TAG = "GoogleAnalyticsTracker";
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private final List<String> events = new ArrayList<String>();
	private String accountId;
	private boolean debug;

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public synchronized void startNewSession(String accountId, Context context) {
		this.accountId = accountId;
		events.clear();
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		events.add(category + "/" + action + "/" + label + "/" + value);
		if (debug) {
			Log.d(TAG, "queued " + events.get(events.size() - 1));
		}
	}

	/**
	 * Writes the queued events to the log and empties the queue.
	 */
	public synchronized boolean dispatch() {
		if (accountId == null) {
			return false;
		}
		for (String event : events) {
			Log.i(TAG, accountId + " event " + event);
		}
		events.clear();
		return true;
	}

	public synchronized void stopSession() {
		accountId = null;
	}
}
