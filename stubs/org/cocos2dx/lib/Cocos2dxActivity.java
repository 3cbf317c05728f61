/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity, which is not rebuilt here: a plain
 * Activity. There is no GL thread, so runOnGLThread runs the runnable at once on the caller's
 * thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
	public void runOnGLThread(final Runnable runnable) {
		runnable.run();
	}
}
