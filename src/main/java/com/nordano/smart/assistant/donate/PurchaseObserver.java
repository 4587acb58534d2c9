/*
 * Base class for an activity's billing listener. ResponseHandler calls the package-private post
 * methods, which hand each answer to the handler so that the abstract callbacks run on the
 * handler's thread.
 */
package com.nordano.smart.assistant.donate;

import android.app.Activity;
import android.os.Handler;

/**
 * Receives the store's answers on the UI thread of its activity.
 */
public abstract class PurchaseObserver {
	private final Activity activity;
	/**
	 * The handler decides which thread runs every callback, so it must belong to the main looper
	 * if callbacks touch views.
	 */
	private final Handler handler;

	public PurchaseObserver(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity,
			long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode);

	void postBillingSupported(final boolean supported) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A finishing activity gets no billing-supported answer.
				if (!activity.isFinishing()) {
					onBillingSupported(supported);
				}
			}
		});
	}

	void postRequestPurchaseResponse(final BillingService.RequestPurchase request,
			final Consts.ResponseCode responseCode) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// This answer is delivered even when the activity is finishing.
				onRequestPurchaseResponse(request, responseCode);
			}
		});
	}
}
