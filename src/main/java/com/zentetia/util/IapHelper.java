/*
 * Runs Google Play in-app purchases through IabHelper and reports each outcome to native code
 * through iapCancel, iapFail or iapSuccess on the cocos2d-x GL thread. The constructor stores the
 * activity, the helper and itself in static fields, builds a spinner dialog that cannot be
 * cancelled, and starts setup. mSupported becomes true only when setup succeeds, and canPurchase,
 * purchaseProduct and onActivityResult all depend on it. A purchase shows the spinner and launches
 * the flow with RC_REQUEST. The host activity must forward results to onActivityResult so that
 * mPurchaseFinishedListener runs, hides the spinner and consumes successful purchases.
 */
package com.zentetia.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;

import org.cocos2dx.lib.Cocos2dxActivity;

public class IapHelper {
	
	private static final String TAG = "iap";
	private static boolean mSupported = false;
	static Cocos2dxActivity mActivity = null;
	static IabHelper mHelper = null;
	private static String mAppKey = null;
	static IapHelper mSelf = null;
	private static ProgressDialog mWait = null;
	static String _key = null;
	
	public IapHelper( Cocos2dxActivity inActivity, String base64EncodedPublicKey ){
		mActivity = inActivity;
		mAppKey = base64EncodedPublicKey;
		mHelper = new IabHelper(mActivity, mAppKey);
		mHelper.enableDebugLogging(true);
		// The flag is static, so a new instance starts unsupported until its own setup callback
		// reports success.
		mSupported = false;
		mSelf = this;
		
		mWait = new ProgressDialog(mActivity);
		mWait.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mWait.setIndeterminate(true);
		mWait.setCancelable(false);
		mWait.setCanceledOnTouchOutside(false);
		
		init();
	}
	
	private void init(){
		// Setup is started from a new thread, and its callback sets mSupported. Until that
		// callback fires, canPurchase returns false and purchaseProduct shows the alert.
		new Thread(new Runnable() {
			public void run() {				
				try {
					Log.d( TAG, "Starting setup.");
					mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
						public void onIabSetupFinished(IabResult result) {
							Log.d( TAG,  "Setup finished.");						
							if (!result.isSuccess()) {
								// Oh noes, there was a problem.
								Log.d( TAG,  "Oh noes, there was a problem.");
								Log.d( TAG, result.getMessage());
								mSupported = false;
							}
							else{
								mSupported = true;
								Log.d(TAG, "Setup successful.");
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	final void setWaitScreen(boolean set) {
		if (set) {
			mWait.show();
		} else {
			mWait.hide();
		}
	}
	
	/**
	 * Implemented in native code, and each receives the purchased SKU, or "" when no Purchase came
	 * back.
	 */
	final native void iapCancel(String inKey);
	final native void iapFail(String inKey);
	final native void iapSuccess(String inKey);
	
	public static boolean canPurchase(){
		Log.i(TAG, "canPurchase");
		return mSupported;
	}
	
	private static final int RC_REQUEST = 10001;
	
	// Product를 구매한다
	public static void purchaseProduct(final String inProductID) {
		Log.d( TAG, "purchaseProduct:" + inProductID );		
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					if( mSupported ){
						mSelf.setWaitScreen(true);
						Log.d( TAG, "Launching purchase flow for " + inProductID );
						mHelper.launchPurchaseFlow(mActivity, inProductID, RC_REQUEST, mPurchaseFinishedListener);
					}
					else{
						// Already on the UI thread here, so the alert dialog can be built and
						// shown directly.
						complain("Unsupported!!!");						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	// Purchase finished listener
	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			mSelf.setWaitScreen(false);
			Log.d( TAG,  "Purchase finished: " + result + ", purchase: " + purchase);
			
			// Stays "" when purchase is null, which can happen on cancel or failure, so native
			// callbacks get an empty SKU then.
			String item = "";
			if( purchase != null ){
				item = purchase.getSku();
			}
			final String sku = item;
			// The -1005 response is checked before isSuccess and goes down the cancel path, so it
			// never reaches iapFail.
			if (result.getResponse() == -1005) {
				Log.i( TAG, "purchase canceled");
				// 유저가 취소 했을때
				mActivity.runOnGLThread(new Runnable() {
					public void run() {
						mSelf.iapCancel(sku);
					}
				});
			}
			else if (result.isSuccess()) {
				Log.d(TAG, "Purchase successful.");
				// 구입에 성공했을때
				mActivity.runOnGLThread(new Runnable() {
					public void run() {
						mSelf.iapSuccess(sku);
					}
				});
				// Consumed right after success is reported, so the same product can be bought
				// again. With a null listener, the outcome of the consume is not observed.
				mHelper.consumeAsync(purchase, null);  
			} else {
				Log.i( TAG, "purchase failed");
				mActivity.runOnGLThread(new Runnable() {
					public void run() {
						mSelf.iapFail(sku);
					}
				});
			}
		}
	};
	
	static void complain(String message) {
		alert("Error: " + message);
	}
	static void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder( mActivity );
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}
	
	
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean result = false;
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// When setup has not succeeded, this returns false without touching the helper, leaving
		// the result for the caller to handle.
		if( mSupported ){
			result = mHelper.handleActivityResult(requestCode, resultCode, data);
		}
		return result;
	}	
}
