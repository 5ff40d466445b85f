/*
 * Common contract for the card piles drawn on screen: a container owns a RelativeLayout whose
 * child ImageViews show its cards in order. It also holds the step offsets, card size, padding and
 * an optional blank view for an empty pile. Move and animation code works only through this
 * interface, and AddCardUiTask creates containers of a target's class by reflection, so each class
 * used that way needs a no-argument constructor.
 */
package ru.belnotra.cardsdk.android.widget;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

import ru.belnotra.cardsdk.client.ui.IntersectObject;
import ru.belnotra.cardsdk.game.Card;

public interface CardContainer
{
	public void setBlankDrawable(String drawableName);
	public void setCardWidth(int cardWidth);
	public void setCardHeight(int cardHeight);
	public void setImgBgCardResId(int imgBgCardResId);
	/**
	 * The layouts shown scale step values by screen density before using them as pixel margins.
	 */
	public void setStep(int stepX, int stepAltX, int stepY, int stepAltY);
	public int getStepX();
	public int getStepY();
	public int getStepAltX();
	public int getStepAltY();
	public int getCardWidth();
	public int getCardHeight();
	public RelativeLayout getLayout();
	public void setLayout(RelativeLayout layout, boolean isOnPreDraw);
	public void relayout();
	public void addCard(Card card);
	public void removeCard(Card card);
	public void removeCards(List<Card> cards);
	public void removeAll();
	public void release();
	public void addCards(List<Card> cards, boolean clearTag);
	public void invalidate();
	public void setPadding(int left, int top, int right, int bottom);
	public int getPaddingLeft();
	public int getPaddingRight();
	public int getPaddingTop();
	public int getPaddingBottom();
	public void scaleCardSize(int newMaxCardWidth);
	public int getChildCount();
	public ImageView getChildAt(int ix);
	public void insertCards(List<Card> cards, int ix, boolean clearTag);
	public void setBlankView(ImageView blankView, String resName, String defResName);
	/**
	 * May return null; the callers shown fall back to the layout or skip the blank view.
	 */
	public ImageView getBlankView();
	public void setTakeCard(int takeCard);
	public void setIntersectObject(IntersectObject intersectObject);
	public void setBlankImageNameDef(String blankImageNameDef);
	public String getBlankImageNameDef();
}
