/*
 * Stand-in for Google Play services' PlusShare, which no registry serves: the share screen is an
 * ACTION_SEND intent that carries the text, the content URL and the call to action.
 */
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class PlusShare {
	public static class Builder {
		private final Intent mIntent = new Intent(Intent.ACTION_SEND);

		public Builder(Activity launchingActivity, PlusClient plusClient) {
		}

		public Builder setType(String mimeType) {
			mIntent.setType(mimeType);
			return this;
		}

		public Builder setText(CharSequence text) {
			mIntent.putExtra(Intent.EXTRA_TEXT, text);
			return this;
		}

		public Builder setContentUrl(Uri uri) {
			mIntent.putExtra("content_url", uri.toString());
			return this;
		}

		public Builder addCallToAction(String label, Uri uri, String deepLinkId) {
			mIntent.putExtra("call_to_action_label", label).putExtra("call_to_action_url", uri.toString());
			return this;
		}

		public Intent getIntent() {
			return mIntent;
		}
	}
}
