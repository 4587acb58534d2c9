/*
 * Keeps a single observer in a static field. Every method is synchronized on the class, so
 * registering and delivering do not interleave, and answers that arrive with no observer are
 * dropped.
 */
package com.nordano.smart.assistant.donate;

/**
 * Passes the store's answers to the registered observer, if there is one.
 */
public class ResponseHandler {
	private static PurchaseObserver purchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		purchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		// Comparing instances keeps a late unregister from an old observer from clearing a newer
		// one.
		if (purchaseObserver == observer) {
			purchaseObserver = null;
		}
	}

	static synchronized void checkBillingSupportedResponse(boolean supported) {
		if (purchaseObserver != null) {
			purchaseObserver.postBillingSupported(supported);
		}
	}

	static synchronized void responseCodeReceived(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode) {
		if (purchaseObserver != null) {
			purchaseObserver.postRequestPurchaseResponse(request, responseCode);
		}
	}
}
