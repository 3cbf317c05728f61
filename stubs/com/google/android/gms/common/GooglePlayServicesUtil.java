/*
 * Stand-in for Google Play services' GooglePlayServicesUtil, which no registry serves: services
 * are there when their package is installed.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

public class GooglePlayServicesUtil {
	public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

	/**
	 * Only checks that the package is installed, unlike the library, which also reports outdated
	 * or disabled services.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		try {
			context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
			return ConnectionResult.SUCCESS;
		} catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		String name = errorCode == ConnectionResult.SERVICE_MISSING ? "SERVICE_MISSING"
				: errorCode == ConnectionResult.SIGN_IN_REQUIRED ? "SIGN_IN_REQUIRED" : "error " + errorCode;
		return new AlertDialog.Builder(activity).setMessage("Google Play services: " + name)
				.setNeutralButton("OK", null).create();
	}
}
