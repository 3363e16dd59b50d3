/*
 * Stand-in for the Android Market in-app billing (v1) AIDL interface
 * com.android.vending.billing.IMarketBillingService, normally generated from the .aidl file that
 * ships with the Market billing sample; no Maven registry serves it. It has the usual generated
 * shape (Stub, Proxy, asInterface). Nothing in this app implements the service and there is no
 * Market app here, so binding to it fails and billing stays unsupported.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * The Market billing service: one call taking a request bundle and returning a response bundle.
 */
public interface IMarketBillingService extends IInterface {

	/**
	 * Base for a local implementation, and the way to wrap a binder received from bindService.
	 */
	public static abstract class Stub extends Binder implements IMarketBillingService {

		private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";
		static final int TRANSACTION_sendBillingRequest = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Wraps a binder as the interface: the local object itself when it lives in this process,
		 * a proxy otherwise, and null for a null binder.
		 */
		public static IMarketBillingService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IMarketBillingService) {
				return (IMarketBillingService) iin;
			}
			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;
				case TRANSACTION_sendBillingRequest:
					data.enforceInterface(DESCRIPTOR);
					Bundle request = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
					Bundle result = sendBillingRequest(request);
					reply.writeNoException();
					if (result != null) {
						reply.writeInt(1);
						result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
					} else {
						reply.writeInt(0);
					}
					return true;
				default:
					return super.onTransact(code, data, reply, flags);
			}
		}

		/**
		 * Sends the call across the binder to a service in another process.
		 */
		private static class Proxy implements IMarketBillingService {

			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			public IBinder asBinder() {
				return remote;
			}

			public Bundle sendBillingRequest(Bundle bundle) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (bundle != null) {
						data.writeInt(1);
						bundle.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					remote.transact(TRANSACTION_sendBillingRequest, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}

	/**
	 * Sends one billing request (keys BILLING_REQUEST, API_VERSION, PACKAGE_NAME, ...) and returns
	 * the response bundle (RESPONSE_CODE, and for purchases PURCHASE_INTENT and REQUEST_ID).
	 */
	Bundle sendBillingRequest(Bundle bundle) throws RemoteException;
}
