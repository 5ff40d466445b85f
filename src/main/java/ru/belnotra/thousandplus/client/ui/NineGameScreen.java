/*
 * Adds no members to GameScreen, so implementing it needs nothing more.
 */
package ru.belnotra.thousandplus.client.ui;

import ru.belnotra.cardsdk.client.ui.GameScreen;

public interface NineGameScreen extends GameScreen
{
}
