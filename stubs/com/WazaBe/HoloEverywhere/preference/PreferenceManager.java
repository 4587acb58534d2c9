/*
 * Stand-in for HoloEverywhere's PreferenceManager, which no registry serves: it hands on the
 * default preferences of android.preference.PreferenceManager (the same file).
 */
package com.WazaBe.HoloEverywhere.preference;

import android.content.Context;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class PreferenceManager {

	public static SharedPreferences getDefaultSharedPreferences(Context context) {
		final android.content.SharedPreferences preferences =
				android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		return (SharedPreferences) Proxy.newProxyInstance(SharedPreferences.class.getClassLoader(),
				new Class<?>[] { SharedPreferences.class }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						try {
							return method.invoke(preferences, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					}
				});
	}
}
