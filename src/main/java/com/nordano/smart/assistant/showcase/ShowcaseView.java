/*
 * Builds a full-window overlay. The constructor sets a translucent black background and adds a
 * bottom panel with a title, a text and a close button. insertShowcaseView adds the overlay over
 * the activity's decor view, so it covers the action bar too. onDraw rings the target view on each
 * draw using the screen positions of both views, and the button removes the overlay before
 * notifying the listener.
 */
package com.nordano.smart.assistant.showcase;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordano.smart.assistant.activities.TipsActivity;

/**
 * A tip laid over an activity: a dimmed screen with a ring around one of its views, a title, a
 * text and a button that hides the tip.
 */
public class ShowcaseView extends FrameLayout implements View.OnClickListener {

	public interface OnShowcaseEventListener {
		void onShowcaseViewHide(ShowcaseView showcaseView);

		void onShowcaseViewShow(ShowcaseView showcaseView);
	}

	/**
	 * Display options; the tips pass none.
	 */
	public static class ConfigOptions {
	}

	private final View target;
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int[] location = new int[2];
	private final int[] ownLocation = new int[2];
	private OnShowcaseEventListener listener;

	private ShowcaseView(Activity activity, View target, String title, String text) {
		super(activity);
		this.target = target;
		// FrameLayout skips onDraw by default; without this call the ring would never be drawn.
		setWillNotDraw(false);
		// An alpha of 200 out of 255 leaves the activity faintly visible underneath.
		setBackgroundColor(Color.argb(200, 0, 0, 0));
		// A clickable view consumes touches, so taps on the dim area do not reach the activity
		// below.
		setClickable(true);
		float density = getResources().getDisplayMetrics().density;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(4 * density);
		ringPaint.setColor(Color.WHITE);

		LinearLayout texts = new LinearLayout(activity);
		texts.setOrientation(LinearLayout.VERTICAL);
		int padding = (int) (16 * density);
		texts.setPadding(padding, padding, padding, padding);
		TextView titleView = new TextView(activity);
		titleView.setText(title);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(22);
		TextView textView = new TextView(activity);
		textView.setText(text);
		textView.setTextColor(Color.WHITE);
		Button button = new Button(activity);
		button.setText(TipsActivity.buttonText);
		button.setOnClickListener(this);
		texts.addView(titleView);
		texts.addView(textView);
		texts.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(texts, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM));
	}

	/**
	 * Lays a tip over the activity, pointing at the view with viewId.
	 */
	public static ShowcaseView insertShowcaseView(int viewId, Activity activity, String title, String text,
			ConfigOptions options) {
		// findViewById returns null when no view has viewId, and the tip then shows without a
		// ring.
		ShowcaseView showcaseView = new ShowcaseView(activity, activity.findViewById(viewId), title, text);
		((ViewGroup) activity.getWindow().getDecorView()).addView(showcaseView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return showcaseView;
	}

	public void setOnShowcaseEventListener(OnShowcaseEventListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (target != null) {
			target.getLocationOnScreen(location);
			getLocationOnScreen(ownLocation);
			// The radius is half the larger side plus one stroke width, so the ring clears the
			// view. For example, a 48 by 48 px target at density 2 gets a radius of 24 + 8 = 32.
			float radius = Math.max(target.getWidth(), target.getHeight()) / 2f + ringPaint.getStrokeWidth();
			// Screen positions are made relative to this view. For example, a 48 px target at
			// (100, 300) under an overlay at (0, 0) is centred at (124, 324).
			canvas.drawCircle(location[0] - ownLocation[0] + target.getWidth() / 2f,
					location[1] - ownLocation[1] + target.getHeight() / 2f, radius, ringPaint);
		}
	}

	/**
	 * The button: hides the tip and tells the listener.
	 */
	@Override
	public void onClick(View button) {
		setVisibility(View.GONE);
		((ViewGroup) getParent()).removeView(this);
		// The listener runs after the overlay has left its parent, so getParent returns null
		// inside the callback.
		if (listener != null) {
			listener.onShowcaseViewHide(this);
		}
	}
}
