package ru.belnotra.cardsdk.android.widget;

import android.widget.RelativeLayout;

/**
 * Контейнер колоды без пересчёта раскладки
 */
public class CardContainerNewDeckBack extends CardContainerDeckBack
{
	public CardContainerNewDeckBack()
	{
	}
	
	
	public CardContainerNewDeckBack(RelativeLayout layout)
	{
		super(layout);
	}

	/**
	 * Left empty, so card margins are never recalculated, not even on a height change.
	 */
	@Override
	public void relayout()
	{
		//Раскладка не пересчитывается
	}
	
}
