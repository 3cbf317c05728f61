/*
 * Stand-in for Google Play services' GamesClient, which no registry serves, and for the game
 * server, which is not rebuilt: it keeps the best score per leaderboard and the unlocked
 * achievements itself, and its screens are intents that carry them.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.AccountClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GamesClient extends AccountClient {
	static final String ACTION_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
	static final String ACTION_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

	private final Map<String, Long> mBestScores = new HashMap<String, Long>();
	private final ArrayList<String> mAchievements = new ArrayList<String>();

	GamesClient(Builder builder) {
		super(builder);
	}

	public static class Builder extends AccountClient.Builder {
		public Builder(Context context, ConnectionCallbacks connectedListener, OnConnectionFailedListener connectionFailedListener) {
			super(context, connectedListener, connectionFailedListener);
		}

		public GamesClient create() {
			return new GamesClient(this);
		}
	}

	public Player getCurrentPlayer() {
		return new Player(mAccount.name);
	}

	public void submitScore(String leaderboardId, long score) {
		Long best = mBestScores.get(leaderboardId);
		if (best == null || score > best) {
			mBestScores.put(leaderboardId, score);
		}
	}

	public void unlockAchievement(String id) {
		if (!mAchievements.contains(id)) {
			mAchievements.add(id);
		}
	}

	public Intent getLeaderboardIntent(String leaderboardId) {
		return new Intent(ACTION_LEADERBOARD).putExtra("leaderboard_id", leaderboardId)
				.putExtra("score", mBestScores.get(leaderboardId));
	}

	public Intent getAchievementsIntent() {
		return new Intent(ACTION_ACHIEVEMENTS).putStringArrayListExtra("achievements", new ArrayList<String>(mAchievements));
	}

	// ends the session
	public void signOut() {
		disconnect();
	}
}
