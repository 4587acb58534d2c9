/*
 * Talks to the store's billing service over a raw binder. Each public call wraps a request object,
 * and run either sends it at once, queues it until the bind completes, or reports the store
 * missing. onServiceConnected drains the queue in order. Each request turns the reply's response
 * code into a call on ResponseHandler. setContext must come before any request, because binding
 * and the request bundle both use the context.
 */
package com.nordano.smart.assistant.donate;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.nordano.smart.assistant.utils.DebugLog;

import java.util.LinkedList;

/**
 * The app's side of the store's in-app billing: binds to the store's billing service, sends it
 * requests and hands its answers to ResponseHandler. Without a store nothing binds, and billing
 * is reported unsupported.
 */
public class BillingService implements ServiceConnection {
	private static final String TAG = "BillingService";
	private static final String STORE_DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";
	private static final int API_VERSION = 1;

	private Context context;
	/**
	 * The binder is non-null only from connection until disconnection or unbind, and run sends
	 * directly only while it is set.
	 */
	private IBinder store;
	private boolean bound = false;
	/**
	 * Holds requests made while the bind is in progress; each is sent once, first in first out,
	 * when the connection arrives.
	 */
	private final LinkedList<BillingRequest> pendingRequests = new LinkedList<BillingRequest>();

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * False when the store can't be reached; the answer itself comes to the observer.
	 */
	public boolean checkBillingSupported() {
		return run(new CheckBillingSupported());
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		return run(new RequestPurchase(productId, developerPayload));
	}

	public void unbind() {
		if (bound) {
			context.unbindService(this);
			bound = false;
		}
		// Clearing the binder makes the next request bind again instead of using a released one.
		store = null;
	}

	private boolean run(BillingRequest request) {
		if (store != null) {
			return request.send();
		}
		// After a disconnect, bound stays true, so new requests skip rebinding and wait in the
		// queue for the platform to reconnect.
		if (!bound) {
			try {
				bound = context.bindService(new Intent(Consts.MARKET_BILLING_SERVICE_ACTION)
						.setPackage(Consts.MARKET_PACKAGE), this, Context.BIND_AUTO_CREATE);
			} catch (SecurityException e) {
				DebugLog.e(TAG, e.getMessage());
			}
		}
		// bindService returned false or was refused with a SecurityException, so the request's own
		// fallback reports the store as missing.
		if (!bound) {
			request.onStoreMissing();
			return false;
		}
		// A true return only means the request is queued; its answer comes later through
		// ResponseHandler.
		pendingRequests.add(request);
		return true;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		store = service;
		while (!pendingRequests.isEmpty()) {
			pendingRequests.removeFirst().send();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		store = null;
	}

	abstract class BillingRequest {
		private final String method;

		BillingRequest(String method) {
			this.method = method;
		}

		Bundle makeRequestBundle() {
			Bundle request = new Bundle();
			request.putString(Consts.BILLING_REQUEST_METHOD, method);
			request.putInt(Consts.BILLING_REQUEST_API_VERSION, API_VERSION);
			request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, context.getPackageName());
			return request;
		}

		/**
		 * Sends the request through the store's binder; an unreachable store counts as missing.
		 */
		boolean send() {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				if (store == null) {
					throw new RemoteException("no billing service");
				}
				data.writeInterfaceToken(STORE_DESCRIPTOR);
				// The 1 marks a non-null Bundle argument, the way generated binder code writes
				// parcelables.
				data.writeInt(1);
				makeRequestBundle().writeToParcel(data, 0);
				store.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
				reply.readException();
				// A zero flag means the reply carried no Bundle; the empty one then yields the
				// RESULT_ERROR default below.
				Bundle response = reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : new Bundle();
				// A missing code falls back to RESULT_ERROR's ordinal, 6, and an unknown number
				// also maps to RESULT_ERROR.
				onResponse(Consts.ResponseCode.valueOf(
						response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE, Consts.ResponseCode.RESULT_ERROR.ordinal())));
				return true;
			} catch (RemoteException e) {
				DebugLog.e(TAG, "billing request failed: " + e.getMessage());
				onStoreMissing();
				return false;
			} finally {
				// Both parcels go back to the pool on every path, including the failure path.
				data.recycle();
				reply.recycle();
			}
		}

		abstract void onResponse(Consts.ResponseCode responseCode);

		abstract void onStoreMissing();
	}

	class CheckBillingSupported extends BillingRequest {
		CheckBillingSupported() {
			super("CHECK_BILLING_SUPPORTED");
		}

		@Override
		void onResponse(Consts.ResponseCode responseCode) {
			ResponseHandler.checkBillingSupportedResponse(responseCode == Consts.ResponseCode.RESULT_OK);
		}

		@Override
		void onStoreMissing() {
			ResponseHandler.checkBillingSupportedResponse(false);
		}
	}

	public class RequestPurchase extends BillingRequest {
		public final String mProductId;
		public final String mDeveloperPayload;

		RequestPurchase(String productId, String developerPayload) {
			super("REQUEST_PURCHASE");
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}

		@Override
		Bundle makeRequestBundle() {
			Bundle request = super.makeRequestBundle();
			request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
			if (mDeveloperPayload != null) {
				request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
			}
			return request;
		}

		@Override
		void onResponse(Consts.ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}

		@Override
		void onStoreMissing() {
			ResponseHandler.responseCodeReceived(this, Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE);
		}
	}

	/**
	 * The request that restores earlier purchases; this app never sends it.
	 */
	public class RestoreTransactions {
	}
}
