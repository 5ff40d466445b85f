/*
 * Base class for per-game settings that Customization stores under a game id.
 */
package ru.belnotra.cardsdk.client.customization;

public abstract class GameCustom {

	public GameCustom(Customization customization) {
	}

}
