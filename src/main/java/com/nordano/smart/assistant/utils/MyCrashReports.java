/*
 * Starts ACRA crash reporting, set up by the class annotation, before the base onCreate runs.
 */
package com.nordano.smart.assistant.utils;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY")
public class MyCrashReports extends Application {

	@Override
	public void onCreate() {
		ACRA.init(this);
		super.onCreate();
	}

}
