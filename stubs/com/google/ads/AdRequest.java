/*
 * Stand-in for the ad request of the legacy AdMob SDK (com.google.ads), which no registry serves.
 * It sends nothing.
 */
package com.google.ads;

public class AdRequest {
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	public void addTestDevice(String device) {
	}
}
