/*
 * Checks the analytics hits that GaHelper sends by reading back the log lines the stub Tracker
 * writes under the tag GAv3.
 */
package com.zentetia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GaHelperTest {
	@Before
	public void launch() {
		// Building the activity runs onCreate, which constructs GaHelper, before the tracking id
		// is set.
		Robolectric.buildActivity(GameActivity.class).setup();
		GaHelper.initTracker("UA-1234-5");
	}

	// the hits the tracker wrote to the log
	static List<String> hits() {
		// Runs the work still queued on the main looper before the log is read, so hits sent from
		// posted tasks are counted.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> hits = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv3")) {
			hits.add(item.msg);
		}
		return hits;
	}

	@Test
	public void sendViewSendsAppViewHit() {
		GaHelper.sendView("Title");
		List<String> hits = hits();
		assertEquals(1, hits.size());
		assertTrue(hits.get(0), hits.get(0).contains("&cd=Title"));
		assertTrue(hits.get(0), hits.get(0).contains("&t=appview"));
		assertTrue(hits.get(0), hits.get(0).contains("&tid=UA-1234-5"));
	}

	@Test
	public void sendEventSendsEventHitWithValueOnlyWhenGiven() {
		GaHelper.sendEvent("game", "play", "level", 3L);
		GaHelper.sendEvent("game", "quit", "menu", null);
		List<String> hits = hits();
		assertEquals(2, hits.size());
		// The stub Tracker copies the hit into a TreeMap, so keys print in sorted order, which is
		// why one substring can match all six.
		assertTrue(hits.get(0), hits.get(0).contains("&ea=play, &ec=game, &el=level, &ev=3, &t=event, &tid=UA-1234-5"));
		assertTrue(hits.get(1), hits.get(1).contains("&ea=quit"));
		assertFalse(hits.get(1), hits.get(1).contains("&ev"));
	}
}
