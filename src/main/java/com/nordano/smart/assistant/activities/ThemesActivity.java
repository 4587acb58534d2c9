/*
 * Shows the themes layout on top of BaseActivity's setup and nothing more.
 */
package com.nordano.smart.assistant.activities;

import android.os.Bundle;

import com.nordano.smart.assistant.R;

public class ThemesActivity extends BaseActivity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_themes);
	}

}
