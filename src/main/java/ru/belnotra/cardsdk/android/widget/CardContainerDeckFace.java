/*
 * Lays out a face-up deck: most cards stack with the ten-per-step shift, while the last takeCard
 * cards fan out by the alternate step. Added cards get attribute 34 set, and the blank view takes
 * no input. After every removal only the top card stays focusable and clickable.
 */
package ru.belnotra.cardsdk.android.widget;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

import ru.belnotra.cardsdk.game.Card;

public class CardContainerDeckFace extends CardContainerImp
{
	public static final String TAG = "CardContainerDeckFace";
	
	/**
	 * Number of top cards fanned out; 1 by default.
	 */
	private int takeCard = 1;
	public CardContainerDeckFace()
	{
		super();
	}
	public CardContainerDeckFace(RelativeLayout layout, int takeCard)
	{
		super(layout);
		this.takeCard = takeCard;
	}
	@Override
	public void setBlankView(ImageView blankView, String resName, String defResName)
	{
		super.setBlankView(blankView, resName, defResName);
		blankView.setFocusable(false);
		blankView.setClickable(false);
	}
	@Override
	public void setTakeCard(int takeCard)
	{
		this.takeCard = takeCard;
	}
	@Override
	public void addCardImp(Card card)
	{
		card.setAttr(34, true);
		super.addCardImp(card);
	}
    @Override
	public void relayout()
    {
    	Log.d(TAG, "relayout");
		int size = getChildCount();
		if (size == 0) return;
		int left = 0;
		int stepLeft = Math.round(getStepX() * density);
		int stepAltLeft = Math.round(getStepAltX() * density);
		ViewGroup.MarginLayoutParams layoutParams;
		int capacity;
		int curMaxLeft;
		ImageView cardView;
		for (int ix = 0; ix < size; ix++)
		{
			cardView = getChildAt(ix);
			layoutParams = (ViewGroup.MarginLayoutParams)cardView.getLayoutParams();
			layoutParams.leftMargin = left;
			// the last takeCard cards are fanned out, the rest shift by one step per ten cards
			if (ix > size - takeCard - 1) left+= stepAltLeft;
			else
			{
				capacity = ix + 1;
				curMaxLeft = capacity / 10 * stepLeft;
				if (left < curMaxLeft) left = curMaxLeft;
			}
		}
	}
	@Override
	protected void refrechFocusable()
	{
		int size = getChildCount();
		if (size == 0) return;
		View view;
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
	@Override
	public void removeCards(List<Card> cards)
	{
		// Removes cards back to front, then refreshes focus once at the end.
		for (int ix = cards.size() - 1; ix > -1; ix--) removeCardImp(cards.get(ix));
		refrechFocusable();
	}
	@Override
	public void removeCard(Card card)
	{
		removeCardImp(card);
		refrechFocusable();
	}
}
