/*
 * Moves a group of cards between two containers, found by smart id in the game screen's container
 * map, and can animate the move. When the action's animate value is above zero, run() reads the
 * screen positions of the first moving card and of the target slot before moving anything. It then
 * moves the cards and builds a temporary layout holding copies of them, which slides from source
 * to target while the original images are hidden. Every early exit runs the completion action at
 * once; the animated path instead passes it to the fly listener.
 */
package ru.belnotra.cardsdk.android.widget;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.belnotra.cardsdk.client.ui.GameScreen;
import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.GameManager;

public final class AddCardUiTask implements Runnable
{
	public final static String TAG_FLYVIEW = "flyView";
	
	private static final String TAG = "AddCardUiTask";
	
	private int srcSmartId;
	private int targetSmartId;
	private CardContainer srcContainer;
	private CardContainer targetContainer;
	private List<Card> cards;
	private int index;
	private Map<Integer, CardContainer> cardContainers;
	/**
	 * Completion action; getAnimate() gives the animation duration in milliseconds, and zero turns
	 * the animation off.
	 */
	private GameManager.AnimateAction drawCompletedAction;
	private ViewGroup mainView;
	private Context context;
	
	public AddCardUiTask(GameScreen gameScreen, int sourceSmartId, int targetSmartId, List<Card> cards, GameManager.AnimateAction drawCompletedAction)
	{
		this(gameScreen, sourceSmartId, targetSmartId, cards, -1, drawCompletedAction);
	}
	/**
	 * An index from 0 to the target's card count minus one inserts at that position; -1 or any
	 * other value appends.
	 */
	public AddCardUiTask(GameScreen gameScreen, int sourceSmartId, int targetSmartId, List<Card> cards, int index, GameManager.AnimateAction drawCompletedAction)
	{
		this.srcSmartId = sourceSmartId;
		this.targetSmartId = targetSmartId;
		this.cards = cards;
		this.index = index;
		this.drawCompletedAction = drawCompletedAction;
		this.mainView = gameScreen.getMainView();
		// The game screen must also be a Context, or this cast throws.
		this.context = (Context) gameScreen;
		cardContainers = gameScreen.getCardContainers();
	}
	@Override public void run()
	{
		if (cards == null || cards.size() == 0)
		{
			drawCompletedAction.run();
			return;
		}
		srcContainer = cardContainers.get(srcSmartId);
		targetContainer = cardContainers.get(targetSmartId);
		if (srcContainer == null || targetContainer == null)
		{
			drawCompletedAction.run();
			return;
		}
		Point pointTopSrcView = null;
		Point pointTopTargetView = null;
		Rect globalVisibleRect = new Rect();
		boolean skeepAnimate = false;
		// Positions are taken before removeCards and addCards, since the move changes the views of
		// both containers.
		if (drawCompletedAction.getAnimate() > 0)
		{
			ImageView srcView = (ImageView)cards.get(0).getTag();
			pointTopSrcView = new Point();
			if (!srcView.getGlobalVisibleRect(globalVisibleRect, pointTopSrcView)) skeepAnimate = true;
		}
		int sizeTarget = targetContainer.getChildCount();
		boolean insertView = (index > -1 && index < sizeTarget);
		if (drawCompletedAction.getAnimate() > 0)
		{
			// sizeTarget is counted before the cards are added, so with 3 target cards index -1
			// aims at child 2 and index 1 at child 1; an empty target aims at its blank view, or
			// at its layout when there is no blank view.
			int ixTargetView =  (insertView) ? index : sizeTarget - 1;
			View targetView;
			if (ixTargetView < 0)
			{
				targetView = targetContainer.getBlankView();
				if (targetView == null) targetView = targetContainer.getLayout();
			}
			else targetView = targetContainer.getChildAt(ixTargetView);
			pointTopTargetView = new Point();
			if (!targetView.getGlobalVisibleRect(globalVisibleRect, pointTopTargetView)) skeepAnimate = true;
		}
		
		
		srcContainer.removeCards(cards);
		if (insertView) targetContainer.insertCards(cards, index, false);
		else targetContainer.addCards(cards, false);
		
		if (skeepAnimate || drawCompletedAction.getAnimate() == 0)
		{
			drawCompletedAction.run();
			return;
		}
		
		Point pointTopMainView = new Point();
		mainView.getGlobalVisibleRect(globalVisibleRect, pointTopMainView);
		
		RelativeLayout flyLayout = new RelativeLayout(context);
		flyLayout.setTag(TAG_FLYVIEW);
		
		CardContainer flyCardContainer;
		try
		{
			// The target's class needs a no-argument constructor; on failure the cards have
			// already moved, so only the animation is dropped.
			flyCardContainer = targetContainer.getClass().newInstance();
			flyCardContainer.setLayout(flyLayout, false);
			int paddingLeft = targetContainer.getPaddingLeft();
			// Zero paddings are raised to 1 for the flying container; other values are copied as
			// they are.
			if (paddingLeft == 0) paddingLeft = 1;
			int paddingTop = targetContainer.getPaddingTop();
			if (paddingTop == 0) paddingTop = 1;
			int paddingRight = targetContainer.getPaddingRight();
			if (paddingRight == 0) paddingRight = 1;
			int paddingBottom = targetContainer.getPaddingBottom();
			if (paddingBottom == 0) paddingBottom = 1;
			flyCardContainer.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			flyCardContainer.setCardWidth(targetContainer.getCardWidth());
		}
		catch(Exception e)
		{
			Log.e(TAG, "Create flyCardContainer error", e);
			drawCompletedAction.run();
			return;
		}
		
		List<Card> flyCards = new ArrayList<Card>(cards.size());
		for (int ix = 0; ix < cards.size(); ix++)
		{
			ImageView imageSrc = (ImageView)cards.get(ix).getTag();
			imageSrc.setVisibility(View.INVISIBLE);
			// Copies are added with clearTag set, and afterwards each copy's tag is read back as
			// its own image view.
			Card flyCard = new Card(cards.get(ix));
			flyCards.add(flyCard);
		}
		flyCardContainer.addCards(flyCards, true);
		
		for (Card flyCard: flyCards)
		{
			ImageView flyImage = (ImageView)flyCard.getTag();
			flyImage.setVisibility(View.VISIBLE);
			flyImage.setFocusable(false);
			flyImage.setClickable(false);
			flyImage.setLongClickable(false);
		}

		mainView.addView(flyLayout);
		
		// If the target already held cards, the end point lies one stepX past the reference card;
		// an empty target ends exactly on it.
		int deltaX = (sizeTarget == 0) ? 0 : targetContainer.getStepX();
		// Y values are made relative to the main view's top, while X values are used as global
		// positions.
		TranslateAnimation translateAnimation = 
				new TranslateAnimation(
						pointTopSrcView.x, 
						pointTopTargetView.x + deltaX, 
						pointTopSrcView.y - pointTopMainView.y,
						pointTopTargetView.y - pointTopMainView.y);
		translateAnimation.setDuration(drawCompletedAction.getAnimate());
		translateAnimation.setStartOffset(0);
		translateAnimation.setRepeatMode(Animation.RESTART);
		translateAnimation.setRepeatCount(0);
		Interpolator interpolator = 
				AnimationUtils.loadInterpolator(context, android.R.anim.accelerate_decelerate_interpolator);
		translateAnimation.setInterpolator(interpolator);
		CardFlyAnimationListener animationListener = 
				new CardFlyAnimationListener(mainView, flyLayout, cards, drawCompletedAction);
		translateAnimation.setAnimationListener(animationListener);
		flyLayout.startAnimation(translateAnimation);
	}
}
