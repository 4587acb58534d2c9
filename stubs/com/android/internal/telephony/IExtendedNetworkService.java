/*
 * Stand-in for the phone's USSD hook interface (a ROM's AIDL, not part of the Android SDK):
 * the phone hands each USSD reply to getUserMessage of the service bound to it.
 */
package com.android.internal.telephony;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

public interface IExtendedNetworkService extends IInterface {

	/**
	 * Only getUserMessage is declared in this stub; the phone's interface also declares
	 * setMmiString, getMmiRunningText and clearMmiString, so calls for those methods are not
	 * handled here.
	 */
	CharSequence getUserMessage(CharSequence text) throws RemoteException;

	abstract class Stub extends Binder implements IExtendedNetworkService {
		private static final String DESCRIPTOR = "com.android.internal.telephony.IExtendedNetworkService";
		static final int TRANSACTION_getUserMessage = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IExtendedNetworkService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IExtendedNetworkService) {
				return (IExtendedNetworkService) local;
			}
			return new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code != TRANSACTION_getUserMessage) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			CharSequence result = getUserMessage(TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(data));
			reply.writeNoException();
			TextUtils.writeToParcel(result, reply, 0);
			return true;
		}

		private static class Proxy implements IExtendedNetworkService {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public CharSequence getUserMessage(CharSequence text) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					TextUtils.writeToParcel(text, data, 0);
					remote.transact(TRANSACTION_getUserMessage, data, reply, 0);
					reply.readException();
					return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(reply);
				} finally {
					data.recycle();
					reply.recycle();
				}
			}
		}
	}
}
