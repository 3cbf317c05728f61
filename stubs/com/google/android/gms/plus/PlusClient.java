/*
 * Stand-in for Google Play services' PlusClient, which no registry serves: the Google+
 * connection, signed in as AccountClient says.
 */
package com.google.android.gms.plus;

import android.content.Context;

import com.google.android.gms.common.AccountClient;

public class PlusClient extends AccountClient {
	PlusClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		super(context, callbacks, failedListener);
	}

	public static class Builder {
		private final Context mContext;
		private final ConnectionCallbacks mCallbacks;
		private final OnConnectionFailedListener mFailedListener;

		public Builder(Context context, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
			mContext = context;
			mCallbacks = connectionCallbacks;
			mFailedListener = connectionFailedListener;
		}

		public PlusClient build() {
			return new PlusClient(mContext, mCallbacks, mFailedListener);
		}
	}
}
