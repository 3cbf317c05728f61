/*
 * Stand-in for Google Play services' Player, which no registry serves: the signed-in player.
 */
package com.google.android.gms.games;

public class Player {
	private final String mDisplayName;

	Player(String displayName) {
		mDisplayName = displayName;
	}

	public String getDisplayName() {
		return mDisplayName;
	}
}
