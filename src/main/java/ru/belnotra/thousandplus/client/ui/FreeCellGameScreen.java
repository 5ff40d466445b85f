/*
 * Game screen contract that also shows the deal number and remaining cards.
 */
package ru.belnotra.thousandplus.client.ui;

import ru.belnotra.cardsdk.client.ui.GameScreen;

public interface FreeCellGameScreen extends GameScreen
{
  void setDealNumber(String number);
  void setRemainsCards(String remains);
}
