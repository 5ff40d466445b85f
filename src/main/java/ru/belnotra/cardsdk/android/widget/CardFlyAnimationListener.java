/*
 * Ends a card-flight animation. It makes the views of cards flagged FLAG_VIS visible again and
 * posts itself to the main view so that run() later removes the flying view. It then calls the
 * optional completion action.
 */
package ru.belnotra.cardsdk.android.widget;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import java.util.List;

import ru.belnotra.cardsdk.game.Card;

/**
 * Слушатель окончания анимации полёта карт
 */
public final class CardFlyAnimationListener implements Animation.AnimationListener,  Runnable
{
	private static final String TAG = "CardFlyAnimationListener";
	
	private List<Card> cards;
	private Runnable drawCompletedAction;
	private ViewGroup mainView;
	private View flyView;
	
	public CardFlyAnimationListener(ViewGroup mainView, View flyView, List<Card> cards, Runnable drawCompletedAction)
	{
		super();
		this.cards = cards;
		this.drawCompletedAction = drawCompletedAction;
		this.mainView = mainView;
		this.flyView = flyView;
	}


	@Override
	public void onAnimationEnd(Animation animation)
	{
		try
		{
			// Each card's tag is cast to ImageView; a bad tag throws, and the catch only logs it.
			for (Card card : cards)
			{
				// Cards with FLAG_VIS are shown again when the flight ends. Their tag must be
				// an ImageView.
				if (card.isAttr(Card.FLAG_VIS))
					((ImageView)card.getTag()).setVisibility(View.VISIBLE);
			}
			
			//летящая вью убирается в run()
			mainView.post(this);
		}
		catch (Throwable th)
		{
			Log.e(TAG, "onAnimationEnd error", th);
		}
		
		// Runs even when showing the cards threw, because the catch above only logs.
		if (drawCompletedAction != null)
			drawCompletedAction.run();
	}

	
	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}

	
	@Override
	public void onAnimationStart(Animation animation)
	{
	}


	@Override
	public void run()
	{
		// Runs later on the main view's message queue. It removes flyView and redraws.
		if (mainView == null)
			Log.i(TAG, "onAnimationEnd cancel.");
		else
		{
			mainView.removeView(flyView);
			mainView.invalidate();
		}
	}
}
