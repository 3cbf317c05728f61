/*
 * Launches GameActivity under Robolectric and checks what onCreate leaves behind: the helpers'
 * static references to the activity, the games client, and the loading screen laid over the
 * content view. Later tests drive the loading view's surface callbacks, update and draw directly,
 * then remove it with a fade and call MiscTools to open a link and hide the navigation bar. Each
 * test gets a fresh activity from launch.
 */
package com.zentetia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	GameActivity mActivity;

	@Before
	public void launch() {
		// setup() takes the activity through create, start and resume, so every helper exists
		// before a test body runs.
		mActivity = Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	@Test
	public void startCreatesHelpersAndCoversWithLoadingScreen() {
		assertSame(mActivity, MiscTools.sgActivity);
		assertSame(mActivity, GaHelper.mActivity);
		assertSame(mActivity, IapHelper.mActivity);
		assertSame(mActivity, GooglePlayHelper.sgActivity);
		assertNotNull(GooglePlayHelper.sgAdaptor.getGamesClient());
		RelativeLayout layout = LoadingViewHelper.layout;
		assertSame(mActivity.findViewById(android.R.id.content), layout.getParent());
		assertSame(LoadingViewHelper.view, layout.getChildAt(0));
		assertSame(LoadingViewHelper.mImage, layout.getChildAt(1));

		// Advancing the main clock by 1.5 seconds runs the delayed work that drops the image,
		// leaving only the view in the layout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertNull(LoadingViewHelper.mImage);
		assertEquals(1, layout.getChildCount());
	}

	@Test
	public void loadingScreenLaysOutAnimatesAndDraws() {
		LoadingViewHelper view = (LoadingViewHelper) LoadingViewHelper.view;
		view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, 720, 1280);
		assertEquals(1.125f, view.scale_factor, 1e-6);
		assertEquals(360, view.bear_x);
		assertEquals(480, view.bear_y);
		assertEquals(13, view.progressBarRect.height());
		assertEquals(1280, view.progressBarRect.bottom);
		assertEquals(view.MAX_COUNT, view.cloudes.size());

		// The bar's right edge and the first cloud's x are captured before update, so the test can
		// show that one update moves both.
		int bar = view.progressBarRect.right;
		int cloudX = view.cloudes.get(0).x;
		view.update();
		assertTrue(view.progressBarRect.right > bar);
		assertTrue(view.cloudes.get(0).x != cloudX);

		// A bitmap-backed canvas the size of the surface lets doDraw run without a real surface.
		view.doDraw(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)));
		assertEquals(View.VISIBLE, view.getVisibility());
	}

	@Test
	public void loadingScreenDrawsAgainWhenSurfaceIsRecreated() {
		LoadingViewHelper view = (LoadingViewHelper) LoadingViewHelper.view;
		SurfaceHolder holder = view.getHolder();
		view.surfaceCreated(holder);
		// The view goes through a full create, change and destroy cycle before the second
		// surfaceCreated, which must start the draw thread again.
		view.surfaceChanged(holder, PixelFormat.RGBA_8888, 720, 1280);
		view.surfaceDestroyed(holder);
		view.surfaceCreated(holder);
		assertEquals(View.VISIBLE, view.getVisibility());
		// started anew (on the JVM it ends at its first log line, which reads an ART stack depth)
		assertNotEquals(Thread.State.NEW, view.drawThread.getState());
		view.surfaceDestroyed(holder);
	}

	@Test
	public void removeLoadingViewFadesOutAndEmptiesLayout() {
		RelativeLayout layout = LoadingViewHelper.layout;
		LoadingViewHelper.removeLoadingView();
		// 600 milliseconds lets the fade finish; after it the layout is empty and the static
		// reference is cleared.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(0, layout.getChildCount());
		assertNull(LoadingViewHelper.layout);

		// a second call does nothing
		LoadingViewHelper.removeLoadingView();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	@Test
	public void openUrlStartsViewIntent() {
		MiscTools.openURL("https://example.com/game");
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.com/game", intent.getDataString());
	}

	@Test
	public void hideNavAddsLowProfileAndKeepsOtherFlags() {
		View decor = mActivity.getWindow().getDecorView();
		// FULLSCREEN is set first, so the assertion shows that hideNav adds LOW_PROFILE to the
		// flags rather than replacing them.
		decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		MiscTools.hideNav();
		assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE, decor.getSystemUiVisibility());
	}
}
