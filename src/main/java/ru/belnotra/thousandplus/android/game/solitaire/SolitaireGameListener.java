/*
 * Callbacks from the solitaire game to its view; the referee sends the elapsed time and the score
 * through setTime and setScore.
 */
package ru.belnotra.thousandplus.android.game.solitaire;

import ru.belnotra.cardsdk.game.GameListener;
import ru.belnotra.cardsdk.game.Smart;
import ru.belnotra.cardsdk.game.Statistic;

public interface SolitaireGameListener extends GameListener {
    
    public void setTime(int time);
    
    public void setEnableDealCross(Smart smart, boolean enable);
    
    public void gameOver(Statistic statistic);

    public void setScore(int score);

    public void initTimeScore(boolean time, boolean score, int solitaire);

}
