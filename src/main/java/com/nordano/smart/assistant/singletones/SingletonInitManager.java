package com.nordano.smart.assistant.singletones;

import android.content.Context;

/**
 * Initialises the singletons in the order they depend on each other: the cachers first, then the
 * data read through them, the network, and what is built from all of these.
 */
public class SingletonInitManager {

	private SingletonInitManager() {
	}

	private static final class SingletonHolder {
		static final SingletonInitManager singleton = new SingletonInitManager();
	}

	public static SingletonInitManager getInstance() {
		return SingletonHolder.singleton;
	}

	public void init(Context context) {
		DataCacher.getInstance().init(context);
		DataCacherUssd.getInstance().init(context);
		FavouriteData.getInstance().init(context);
		CustomUssdData.getInstance().init(context);
		NetworkProperties.getInstance().init(context);
		ContactsHolder.getInstance().init(context);
		AppRater.getInstance().init(context);
		GoogleAnalyticsSessionManager.getInstance().init(context);
	}
}
