package ru.belnotra.thousandplus.client.ui;

import android.support.v4.view.ViewPager;

import ru.belnotra.cardsdk.client.ui.GameScreen;

/**
 * Provides API for interact game fragment during playing Thousand.
 */
public interface ThousandGameScreen extends GameScreen
{
  ViewPager getPager();
}
