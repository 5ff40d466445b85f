package ru.belnotra.thousandplus.client.ui;

import ru.belnotra.cardsdk.client.ui.GameScreen;
import ru.belnotra.cardsdk.game.Smart;

/**
 * Provides API for interact game activity/fragment during playing Solitaire.
 */
public interface SolitaireGameScreen extends GameScreen
{
  /**
   * Initializes showing of time and/or score.
   * @param isShowTime - show time.
   * @param isShowScore - show score.
   * @param timeLabel - label for time.
   */
  void initTimeScore(boolean isShowTime, boolean isShowScore, CharSequence timeLabel);

  /**
   * Sets image level for the specified smart.
   * @param smart - smart object.
   * @param level - level.
   */
  void setImageLevel(Smart smart, int level);

  /**
   * Sets score.
   * @param scoreValue - score value.
   */
  void setScore(String scoreValue);

  /**
   * Sets time
   * @param timeValue - time value.
   */
  void setTime(String timeValue);
}
