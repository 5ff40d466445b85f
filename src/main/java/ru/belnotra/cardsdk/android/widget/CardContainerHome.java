/*
 * Represents a pile whose cards keep their positions, since relayout does nothing, and keeps only
 * one target clickable: the blank view when the pile is empty, otherwise the top card.
 */
package ru.belnotra.cardsdk.android.widget;

import android.view.View;
import android.widget.RelativeLayout;

public class CardContainerHome extends CardContainerImp
{
	public CardContainerHome()
	{
		super();
	}
	public CardContainerHome(RelativeLayout layout)
	{
		super(layout);
	}
	@Override
	public void relayout()
	{
	}
	@Override
	protected void refrechFocusable()
	{
		int size = getChildCount();
		View view;
		View blankView = getBlankView();
		// With no cards, taps reach the blank view; with cards, the blank view is disabled and
		// every card except the last is made non-focusable.
		if (size == 0)
		{
			if (blankView != null)
			{
				blankView.setFocusable(true);
				blankView.setClickable(true);
			}
		}
		else
		{
			if (blankView != null)
			{
				blankView.setFocusable(false);
				blankView.setClickable(false);
			}			
			for (int ix = 0; ix < getChildCount(); ix++)
			{
				view = getChildAt(ix);
				view.setFocusable(false);
				view.setClickable(false);
			}
			view = getChildAt(size - 1);
			view.setFocusable(true);
			view.setClickable(true);
		}
	}
}
