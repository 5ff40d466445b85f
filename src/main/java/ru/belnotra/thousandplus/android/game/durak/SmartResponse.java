/*
 * Pairs a ready flag with a card; holds no logic of its own.
 */
package ru.belnotra.thousandplus.android.game.durak;

import ru.belnotra.cardsdk.game.Card;

public class SmartResponse {

	public boolean ready;
	
	public Card card;
}
