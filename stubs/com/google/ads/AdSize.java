/*
 * Stand-in for the banner sizes of the legacy AdMob SDK (com.google.ads), which no registry serves.
 */
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize(320);
	public static final AdSize IAB_BANNER = new AdSize(468);
	public static final AdSize IAB_LEADERBOARD = new AdSize(728);

	private final int width;

	private AdSize(int width) {
		this.width = width;
	}

	/** Width in dp. */
	public int getWidth() {
		return width;
	}
}
