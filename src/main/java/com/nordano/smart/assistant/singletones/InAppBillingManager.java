/*
 * Runs in-app donations through BillingService. initialise creates the single manager,
 * createInAppBillingService ties it to an activity and registers a purchase observer with
 * ResponseHandler, and donate requests one of three catalog SKUs. The observer updates
 * billingAvailable when support is reported and shows a thanks dialog when a catalog SKU is
 * purchased. The register, unregister, unbind and availability methods use objects set in
 * createInAppBillingService, so that call must come first.
 */
package com.nordano.smart.assistant.singletones;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.WazaBe.HoloEverywhere.app.AlertDialog;
import com.nordano.smart.assistant.R;
import com.nordano.smart.assistant.donate.BillingService;
import com.nordano.smart.assistant.donate.Consts;
import com.nordano.smart.assistant.donate.PurchaseObserver;
import com.nordano.smart.assistant.donate.ResponseHandler;

public class InAppBillingManager {

	private Handler mHandler;
	private RollItPurchaseObserver mRollItPurchaseObserver;
	private BillingService mBillingService;

	private static final String TAG = "Roll It";
	private static boolean isInitialised = false;
	private static final Object isInitialisedLock = new Object();

	private boolean billingAvailable = false;

	/**
	 * Null until initialise runs, so getInstance returns null before then.
	 */
	private static InAppBillingManager inAppBillingManager;
	private Activity activity;

	public static InAppBillingManager getInstance() {
		return inAppBillingManager;
	}

	public static void initialise() {
		// The lock lets concurrent first calls create only one manager.
		synchronized (isInitialisedLock) {
			if (!isInitialised) {
				inAppBillingManager = new InAppBillingManager();
				isInitialised = true;
			}
		}
	}

	public void createInAppBillingService(Activity rollItActivity) {
		this.mHandler = new Handler();
		// new Handler() binds to the calling thread's Looper, so this must be called on a thread
		// that has one, such as the main thread.
		this.mRollItPurchaseObserver = new RollItPurchaseObserver(rollItActivity, mHandler);
		this.mBillingService = new BillingService();
		mBillingService.setContext(rollItActivity);
		this.activity = rollItActivity;
		// Registered here already; registerServices adds the same observer again, for example
		// after unregisterServices.
		ResponseHandler.register(mRollItPurchaseObserver);
		// Only a first value; the observer's onBillingSupported overwrites billingAvailable
		// whenever it is called.
		if (!mBillingService.checkBillingSupported()) {
			billingAvailable = false;
			Log.i(TAG, "NO IAB");

		} else {
			billingAvailable = true;
		}
	}

	public void registerServices() {
		ResponseHandler.register(mRollItPurchaseObserver);
	}

	public void unregisterServices() {
		ResponseHandler.unregister(mRollItPurchaseObserver);
	}

	public void unbindServices() {
		mBillingService.unbind();
	}

	public boolean isBillingAvailable() {
		// True only with a network that is connected or connecting and with billing reported as
		// supported.
		return isOnline() && this.billingAvailable;
	}

	private boolean isOnline() {
		boolean isOnline = false;
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null) {
				isOnline = ni.isConnectedOrConnecting();
			}
		}
		return isOnline;
	}

	public interface CreateDialogListener {

		public void onStartDialog();
	}

	public void donate(int selected) {
		// selected indexes CATALOG, so it must be 0 to 2; any other value throws
		// ArrayIndexOutOfBoundsException.
		CatalogEntry e = CATALOG[selected];
		// A refused request is only logged; the user sees no message here.
		if (!mBillingService.requestPurchase(e.sku, null)) {

			Log.i(TAG, "Cannot make purchase: " + e.sku);
		}
	}

	private enum Managed {
		MANAGED, UNMANAGED
	}

	private static class CatalogEntry {
		public String sku;
		public Managed managed;

		public CatalogEntry(String sku, Managed managed) {
			this.sku = sku;
			this.managed = managed;
		}

	}

	private static final CatalogEntry[] CATALOG = new CatalogEntry[] {
			new CatalogEntry("com.nordano.smart.assistant.donate.one", Managed.UNMANAGED),
			new CatalogEntry("com.nordano.smart.assistant.donate.three", Managed.UNMANAGED),
			new CatalogEntry("com.nordano.smart.assistant.donate.ten", Managed.UNMANAGED), };

	private class RollItPurchaseObserver extends PurchaseObserver {

		public RollItPurchaseObserver(Activity rollItActivity, Handler handler) {
			super(rollItActivity, handler);
		}

		@Override
		public void onBillingSupported(boolean supported) {

			if (supported) {
				billingAvailable = true;
			} else {
				billingAvailable = false;
			}
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity,
				long purchaseTime, String developerPayload) {
			// Only the PURCHASED state shows the dialog, and only for the three catalog SKUs, each
			// with the same thanks text.
			if (purchaseState == Consts.PurchaseState.PURCHASED) {

				Log.i("itemId", itemId);
				AlertDialog.Builder dialogThanks = new AlertDialog.Builder(new ContextThemeWrapper(
						InAppBillingManager.this.activity.getApplicationContext(), R.style.AlertDialogCustom));
				dialogThanks.setMessage(InAppBillingManager.this.activity.getApplicationContext()
						.getString(R.string.donate_message));
				dialogThanks.setNegativeButton(R.string.item_cancel, null);
				if (itemId.equals(CATALOG[0].sku)) {
					dialogThanks.show();
				} else if (itemId.equals(CATALOG[1].sku)) {
					dialogThanks.show();
				} else if (itemId.equals(CATALOG[2].sku)) {
					dialogThanks.show();
				}
			}
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
				Consts.ResponseCode responseCode) {
			// Every response code is only logged.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				Log.i(request.mProductId, "sending purchase request");

			} else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
				Log.i(request.mProductId, "dismissed purchase dialog");
			} else {
				Log.i(request.mProductId, "request purchase returned " + responseCode);
			}

		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
				Consts.ResponseCode responseCode) {
		}

	}

}
