package com.nordano.smart.assistant.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Fades a list row out before it is removed.
 */
public class AnimationHelper extends AlphaAnimation {

	public AnimationHelper(View view) {
		super(1.0f, 0.0f);
		setDuration(view.getResources().getInteger(android.R.integer.config_shortAnimTime));
	}
}
