/*
 * Runs purchases through IapHelper with the billing stub, whose setup checks only whether the
 * store package is installed and whose buy screen the test answers itself. ShadowIapHelper
 * replaces the three callbacks into the C++ side, so each outcome is recorded as "kind:key" in
 * sgCalls, which reset clears before every test. The cases cover a paid purchase bought twice, a
 * cancelled and a failed answer, and a device without the store.
 */
package com.zentetia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * instrumentedPackages lets Robolectric apply the shadow to IapHelper, which is an app class
 * rather than an Android one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zentetia.util", shadows = IapHelperTest.ShadowIapHelper.class)
public class IapHelperTest {
	// The game's C++ side: records the native callbacks
	@Implements(IapHelper.class)
	public static class ShadowIapHelper {
		static final List<String> sgCalls = new ArrayList<String>();

		@Implementation
		protected void iapSuccess(String key) {
			sgCalls.add("success:" + key);
		}

		@Implementation
		protected void iapCancel(String key) {
			sgCalls.add("cancel:" + key);
		}

		@Implementation
		protected void iapFail(String key) {
			sgCalls.add("fail:" + key);
		}
	}

	GameActivity mActivity;

	@Before
	public void reset() {
		ShadowIapHelper.sgCalls.clear();
	}

	// Launches the game with or without the store and waits for IapHelper's setup thread
	void launch(boolean withStore) throws InterruptedException {
		if (withStore) {
			PackageInfo store = new PackageInfo();
			store.packageName = "com.android.vending";
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
		}
		mActivity = Robolectric.buildActivity(GameActivity.class).setup().get();
		// started, finished, then the outcome, logged after mSupported is set
		for (int i = 0; i < 500 && ShadowLog.getLogsForTag("iap").size() < 3; i++) {
			Thread.sleep(10);
		}
	}

	// Starts a purchase and answers the buy screen
	IntentForResult buy(String sku, int resultCode, Intent answer) {
		IapHelper.purchaseProduct(sku);
		IntentForResult screen = shadowOf(mActivity).getNextStartedActivityForResult();
		shadowOf(mActivity).receiveResult(screen.intent, resultCode, answer);
		return screen;
	}

	@Test
	public void purchaseSucceedsAndIsConsumed() throws Exception {
		launch(true);
		assertTrue(IapHelper.canPurchase());
		IapHelper.purchaseProduct("coins");
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		IntentForResult screen = shadowOf(mActivity).getNextStartedActivityForResult();
		assertEquals(10001, screen.requestCode);
		assertEquals("coins", screen.intent.getStringExtra("ITEM_ID"));

		// The stub reads only productId from this JSON, so the purchase's SKU is coins.
		Intent paid = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"coins\"}");
		shadowOf(mActivity).receiveResult(screen.intent, Activity.RESULT_OK, paid);
		assertFalse(wait.isShowing());
		assertEquals(Arrays.asList("success:coins"), ShadowIapHelper.sgCalls);

		// consumed, so it can be bought again
		buy("coins", Activity.RESULT_OK, paid);
		assertEquals(Arrays.asList("success:coins", "success:coins"), ShadowIapHelper.sgCalls);
	}

	@Test
	public void cancelAndFailureReachNativeSide() throws Exception {
		launch(true);
		buy("coins", Activity.RESULT_CANCELED, null);
		// 5 is neither RESULT_OK nor RESULT_CANCELED, so the stub reports an unknown response and
		// the fail callback runs; neither answer carries a purchase, and the expected key is
		// empty.
		buy("coins", 5, null);
		assertEquals(Arrays.asList("cancel:", "fail:"), ShadowIapHelper.sgCalls);
	}

	@Test
	public void withoutStoreOnlyAlerts() throws Exception {
		launch(false);
		assertFalse(IapHelper.canPurchase());
		IapHelper.purchaseProduct("coins");
		assertEquals("Error: Unsupported!!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(mActivity).getNextStartedActivityForResult());
		// Without the store no purchase flow was started, so request code 10001 is expected not to
		// be claimed.
		assertFalse(mActivity.mIapHelper.onActivityResult(10001, Activity.RESULT_OK, null));
		assertTrue(ShadowIapHelper.sgCalls.isEmpty());
	}
}
