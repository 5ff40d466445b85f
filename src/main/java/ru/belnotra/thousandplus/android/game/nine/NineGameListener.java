/*
 * Callbacks a listener receives from this game on top of GameListener: player bar updates, game
 * over, a move prompt, a pass notice and any GameDialog such as DialogRoundWon.
 */
package ru.belnotra.thousandplus.android.game.nine;

import java.util.Collection;

import ru.belnotra.cardsdk.game.GameDialog;
import ru.belnotra.cardsdk.game.GameListener;

public interface NineGameListener extends GameListener {

	public void setPlayerBar(final Collection<NineSmart> smartsList, final int mode);
	
	public void gameOver(int smartId);
	
	public void showTypeYourMove(int smartId, int numMove);
	
	public void showPass(NineSmart smart, int smartId, boolean isMove);
	
	public void showGameDialog(GameDialog gameDialog);
	
}
