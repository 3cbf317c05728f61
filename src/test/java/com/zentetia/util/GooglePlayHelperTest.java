/*
 * Exercises GooglePlayHelper's static native-facing calls against the Play services stubs. Each
 * connect there answers on the main looper after it returns, so tests call idle() before checking
 * sign-in. Each test sets whether services count as installed and whether a Google account exists,
 * through the shadow package and account managers. Every screen the helper opens is then read back
 * with its request code and extras.
 */
package com.zentetia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayHelperTest {
	static final String PLAYER = "player@example.com";
	GameActivity mActivity;

	static ShadowPackageManager packages() {
		return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
	}

	/**
	 * The last test deletes this package again to get SERVICE_MISSING.
	 */
	static void installServices() {
		PackageInfo services = new PackageInfo();
		services.packageName = "com.google.android.gms";
		packages().installPackage(services);
	}

	static void addAccount(String name) {
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(name, "com.google"));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Launches the game and lets the automatic sign-in answer
	void launch() {
		mActivity = Robolectric.buildActivity(GameActivity.class).setup().get();
		idle();
	}

	IntentForResult nextScreen() {
		return shadowOf(mActivity).getNextStartedActivityForResult();
	}

	@Test
	public void signInThroughAccountChooser() {
		installServices();
		launch();
		assertFalse(GooglePlayHelper.nativeIsSignedIn());

		// With no account, the start-up attempt failed with SIGN_IN_REQUIRED and a chooser
		// resolution, so this user sign-in opens the chooser instead of connecting.
		GooglePlayHelper.nativeSignIn();
		IntentForResult chooser = nextScreen();
		assertEquals("android.accounts.ChooseTypeAndAccountActivity", chooser.intent.getComponent().getClassName());
		shadowOf(mActivity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		idle();
		assertFalse(GooglePlayHelper.nativeIsSignedIn());

		// The stored failure still has its resolution, so the second sign-in opens the chooser
		// again at once.
		GooglePlayHelper.nativeSignIn();
		chooser = nextScreen();
		// The account must exist before idle() runs the reconnect that RESULT_OK starts, since the
		// stub connects to the first Google account it finds.
		addAccount("chosen@example.com");
		shadowOf(mActivity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
		idle();
		assertEquals("Welcome back! chosen@example.com", ShadowToast.getTextOfLatestToast());
		assertEquals("chosen@example.com", GooglePlayHelper.nativeGetUserName());
		assertTrue(GooglePlayHelper.nativeIsSignedIn());
	}

	@Test
	public void automaticSignInAtStartThenSignOut() {
		installServices();
		addAccount(PLAYER);
		launch();
		assertTrue(GooglePlayHelper.nativeIsSignedIn());
		GooglePlayHelper.nativeSignOut();
		assertFalse(GooglePlayHelper.nativeIsSignedIn());
	}

	@Test
	public void leaderboardShowsBestScoreAndDropsScoresWhenSignedOut() {
		installServices();
		addAccount(PLAYER);
		launch();
		// The scores 10 and then 5 are sent, and the screen's extra shows 10, so the lower score
		// does not replace the higher one.
		GooglePlayHelper.nativeSubmitScore("board", 10);
		GooglePlayHelper.nativeSubmitScore("board", 5);
		GooglePlayHelper.nativeShowLeaderboard("board");
		IntentForResult screen = nextScreen();
		assertEquals(0, screen.requestCode);
		assertEquals("board", screen.intent.getStringExtra("leaderboard_id"));
		assertEquals(10L, screen.intent.getSerializableExtra("score"));

		GooglePlayHelper.nativeSignOut();
		GooglePlayHelper.nativeSubmitScore("board", 99);
		// signed out, the leaderboard starts the sign-in instead
		GooglePlayHelper.nativeShowLeaderboard("board");
		assertNull(nextScreen());
		// The account is still on the device, so the sign-in started by the leaderboard call
		// connects once the looper runs; the score then still reads 10, so the 99 was dropped.
		idle();
		assertTrue(GooglePlayHelper.nativeIsSignedIn());
		GooglePlayHelper.nativeShowLeaderboard("board");
		assertEquals(10L, nextScreen().intent.getSerializableExtra("score"));
	}

	@Test
	public void achievementsScreenListsUnlocked() {
		installServices();
		addAccount(PLAYER);
		launch();
		GooglePlayHelper.nativeUnlockAchievement("first_win");
		GooglePlayHelper.nativeShowAchievements();
		assertEquals(Arrays.asList("first_win"), nextScreen().intent.getStringArrayListExtra("achievements"));
	}

	@Test
	public void interactivePostSignsInSharesOrShowsError() {
		// without services and signed out: the sign-in starts, and fails once for both clients
		launch();
		// The start-up sign-in already failed without services, so the log is cleared to count
		// only the failures this post causes.
		ShadowLog.clear();
		GooglePlayHelper.nativeSendInteractivePost("text");
		idle();
		// Both clients fail, but the adaptor's first failure clears mSigningIn and the second is
		// ignored, so the test expects one onSignInFailed line and no error dialog.
		assertEquals(1, ShadowLog.getLogsForTag("").stream().filter(item -> item.msg.equals("onSignInFailed")).count());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		installServices();
		addAccount(PLAYER);
		GooglePlayHelper.nativeSignIn();
		idle();
		GooglePlayHelper.nativeSendInteractivePost("text");
		IntentForResult share = nextScreen();
		assertEquals(1, share.requestCode);
		assertEquals(Intent.ACTION_SEND, share.intent.getAction());
		assertEquals("text", share.intent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("https://play.google.com/store/apps/details?id=com.zentetia.traffic", share.intent.getStringExtra("content_url"));
		assertEquals("INSTALL_APP", share.intent.getStringExtra("call_to_action_label"));

		// signed in, then without services: the error dialog
		packages().deletePackage("com.google.android.gms");
		GooglePlayHelper.nativeSendInteractivePost("text");
		assertEquals("Google Play services: SERVICE_MISSING",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void requestedClientsChooseWhatIsMade() {
		launch();
		GooglePlayHelper helper = new GooglePlayHelper(mActivity);
		// 1 is CLIENT_GAMES alone, so onCreate builds an adaptor with a games client and no Plus
		// client, and the test reads it from the static sgAdaptor.
		helper.setRequestedClients(1);
		helper.onCreate(null);
		assertNotNull(GooglePlayHelper.sgAdaptor.getGamesClient());
		assertNull(GooglePlayHelper.sgAdaptor.getPlusClient());
	}
}
