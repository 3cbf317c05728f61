/*
 * Stand-in for Google Play services' PlusClient, which no registry serves: the Google+
 * connection, signed in as AccountClient says.
 */
package com.google.android.gms.plus;

import android.content.Context;

import com.google.android.gms.common.AccountClient;

public class PlusClient extends AccountClient {
	PlusClient(Builder builder) {
		super(builder);
	}

	public static class Builder extends AccountClient.Builder {
		public Builder(Context context, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
			super(context, connectionCallbacks, connectionFailedListener);
		}

		public PlusClient build() {
			return new PlusClient(this);
		}
	}
}
