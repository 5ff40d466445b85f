/*
 * Game screen contract that also hands out its menu GridView.
 */
package ru.belnotra.thousandplus.client.ui;

import android.widget.GridView;

import ru.belnotra.cardsdk.client.ui.GameScreen;

public interface DurakGameScreen extends GameScreen
{
  GridView getScreenMenu();
}
