/*
 * Extends GameListener with five callbacks that carry a move count, a Statistic at game over, a
 * bar open flag with a Runnable, a score and a wrong-move count.
 */
package ru.belnotra.thousandplus.android.game.spider;

import ru.belnotra.cardsdk.game.GameListener;
import ru.belnotra.cardsdk.game.Statistic;

public interface SpiderGameListener extends GameListener {
    public void setCountMove(int count);
    public void gameOver(Statistic statistic);
    public void openCardsBar(boolean isOpen, Runnable runnable);
    public void setScore(int score);
    public void showWrongMove(int wrongMoves);
}
