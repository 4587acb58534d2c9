/*
 * Sets up a screen whose action bar is titled with the first entry of the locations array and
 * shows an Up arrow that closes the screen.
 */
package com.nordano.smart.assistant.activities;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.nordano.smart.assistant.R;

/**
 * The personal cabinet screen, titled with the first of the locations.
 */
public class PersonalCabinetActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle(getResources().getStringArray(R.array.locations)[0]);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// Every menu item is reported as handled, including items other than Up.
		return true;
	}
}
