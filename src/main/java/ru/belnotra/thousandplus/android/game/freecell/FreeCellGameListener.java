/*
 * Adds callbacks for the deal number, the remaining cards and the game end with statistics to the
 * game listener.
 */
package ru.belnotra.thousandplus.android.game.freecell;

import ru.belnotra.cardsdk.game.GameListener;
import ru.belnotra.cardsdk.game.Statistic;

public interface FreeCellGameListener extends GameListener {
	
	void setDealNumber(int dealNumber);
	
	void setRemainsCards(int cards);
	
	void gameOver(Statistic statistic);
	

}
