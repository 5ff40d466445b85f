package ru.belnotra.thousandplus.client.ui;

import ru.belnotra.cardsdk.client.ui.GameScreen;

/**
 * Provides API for interact game activity/fragment during playing Spider.
 */
public interface SpiderGameScreen extends GameScreen
{
  void setScoreOnUiThread(String score);
  void setCountMoveOnUiThread(String count);

  /**
   * Opens or hides cards bar.
   * @param open - open bar if true.
   * @param onCompleteAnimation - runs after the animation completes.
   */
  void openCardsBarOnUiThread(boolean open, Runnable onCompleteAnimation);
}
