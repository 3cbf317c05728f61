/*
 * Part of the stand-in for Google Play services, whose sign-in service is not rebuilt here: the
 * connection that GamesClient and PlusClient share. connect() answers on the main thread after it
 * returns: with services missing, a failure with that code and no resolution; with no Google
 * account on the device, SIGN_IN_REQUIRED whose resolution is the account chooser; else connected
 * to the first Google account.
 */
package com.google.android.gms.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class AccountClient implements GooglePlayServicesClient {
	static final String ACCOUNT_TYPE = "com.google";

	protected final Context mContext;
	private final ConnectionCallbacks mCallbacks;
	private final OnConnectionFailedListener mFailedListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mConnecting = false;
	protected Account mAccount = null;

	// what both clients' builders take
	protected static class Builder {
		final Context mContext;
		final ConnectionCallbacks mCallbacks;
		final OnConnectionFailedListener mFailedListener;

		protected Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			mContext = context;
			mCallbacks = callbacks;
			mFailedListener = failedListener;
		}
	}

	protected AccountClient(Builder builder) {
		mContext = builder.mContext;
		mCallbacks = builder.mCallbacks;
		mFailedListener = builder.mFailedListener;
	}

	public void connect() {
		if (mConnecting || isConnected()) {
			return;
		}
		mConnecting = true;
		mHandler.post(new Runnable() {
			public void run() {
				// disconnected before the answer
				if (!mConnecting) {
					return;
				}
				mConnecting = false;
				int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
				Account[] accounts = AccountManager.get(mContext).getAccountsByType(ACCOUNT_TYPE);
				if (code != ConnectionResult.SUCCESS) {
					mFailedListener.onConnectionFailed(new ConnectionResult(code, null));
				} else if (accounts.length == 0) {
					mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
							AccountManager.newChooseAccountIntent(null, null, new String[] { ACCOUNT_TYPE }, null, null, null, null)));
				} else {
					mAccount = accounts[0];
					mCallbacks.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		mConnecting = false;
		mAccount = null;
	}

	public boolean isConnected() {
		return mAccount != null;
	}
}
