/*
 * Lays out a face-down deck as a tight stack that shifts right by one step per ten cards. It
 * clears attribute 34 on added cards, copies the blank view's padding into the container and
 * leaves card focus unchanged.
 */
package ru.belnotra.cardsdk.android.widget;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ru.belnotra.cardsdk.game.Card;

public class CardContainerDeckBack extends CardContainerImp
{
	public static final String TAG = "CardContainerDeckBack";
	
	public CardContainerDeckBack(RelativeLayout layout)
	{
		super(layout);
	}
	public CardContainerDeckBack()
	{
		super();
	}
	@Override
	public void setBlankView(ImageView blankView, String resName, String defResName)
	{
		this.blankView = blankView;
		setBlankImageNameDef(defResName);
		setBlankDrawable(resName);
		// The base method is not called, so the container's padding follows the blank view's
		// padding.
		setPadding(blankView.getPaddingLeft(), blankView.getPaddingTop(), blankView.getPaddingRight(), blankView.getPaddingBottom());
	}
	@Override
	protected void addCardImp(Card card)
	{
		card.setAttr(34, false);
		super.addCardImp(card);
	}
	@Override
	public void relayout()
	{
		int size = getChildCount();
		int left = 0;
		int stepLeft = Math.round(getStepX() * density);
		ImageView cardView;
		ViewGroup.MarginLayoutParams layoutParams;
		int capacity;
		int curMaxLeft;
		for (int ix = 0; ix < size; ix++)
		{
			cardView = getChildAt(ix);
			layoutParams = (ViewGroup.MarginLayoutParams)cardView.getLayoutParams();
			layoutParams.leftMargin = left;
			// the stack shifts by one step for every ten cards
			capacity = ix + 1;
			// With stepX 2 and density 2, stepLeft is 4: cards 0 to 9 sit at 0, cards 10 to 19 at
			// 4 and card 20 at 8, because a new offset applies from the next card.
			curMaxLeft = capacity / 10 * stepLeft;
			if (left < curMaxLeft) left = curMaxLeft;
		}
	}
	@Override
	protected void refrechFocusable()
	{
	}
}
