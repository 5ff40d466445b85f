/*
 * Focus listener for cards that ignores every focus change and holds no state.
 */
package ru.belnotra.cardsdk.android.widget;

import android.view.View;

/**
 * Слушатель фокуса
 */
public final class CardFocusListener implements View.OnFocusChangeListener 
{
	@Override
	public void onFocusChange(View view, boolean hasFocus)
	{
	}
}
