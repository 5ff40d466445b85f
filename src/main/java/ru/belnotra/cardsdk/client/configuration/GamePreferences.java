/*
 * Keeps a preferences name and mode fixed at construction; subclasses supply the SharedPreferences
 * object through getSharedPreferences.
 */
package ru.belnotra.cardsdk.client.configuration;

import android.content.SharedPreferences;

public abstract class GamePreferences {
	private final String preferencesName;
	private final int preferencesMode;

	public GamePreferences(String preferencesName, int preferencesMode) {
		this.preferencesName = preferencesName;
		this.preferencesMode = preferencesMode;
	}

	public String getPreferencesName() {
		return preferencesName;
	}

	public int getPreferencesMode() {
		return preferencesMode;
	}

	public abstract SharedPreferences getSharedPreferences();
}
