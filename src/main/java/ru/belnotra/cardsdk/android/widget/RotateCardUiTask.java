/*
 * Flips card views in two quarter turns: a rotation from 0 to 90 degrees, after which
 * resetCardView switches the image to face or back, then a rotation from -90 to 0. When the second
 * rotation ends, the completion action runs. A skip flag or a zero duration bypasses the
 * animation, and in a collection only the last animated card carries the completion action.
 */
package ru.belnotra.cardsdk.android.widget;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import java.util.Collection;

import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.GameManager;

public final class RotateCardUiTask implements Runnable {
	/**
	 * Only one of card or cards is set, depending on the constructor; run() checks card first.
	 */
	private Card card;
	private GameManager.AnimateAction drawCompletedAction;
	private Collection<Card> cards;

	public RotateCardUiTask(Card card, GameManager.AnimateAction drawCompletedAction) {
		this.card = card;
		this.drawCompletedAction = drawCompletedAction;
	}
	
	public RotateCardUiTask(Collection<Card> cards, GameManager.AnimateAction drawCompletedAction) {
		this.cards = cards;
		this.drawCompletedAction = drawCompletedAction;
	}
	
	@Override
	public void run() {
		// Skipping runs the completion action at once without touching any view.
		if (drawCompletedAction.isSkeep()) {
			drawCompletedAction.run();
			return;
		}

		ImageView cardView;
		
		if (card != null) {
			cardView = (ImageView) card.getTag();
			if (cardView == null) {
				drawCompletedAction.run();
				return;
			}
			
			// A zero duration only switches the image and then completes.
			if (drawCompletedAction.getAnimate() == 0) {
				resetCardView(cardView);
				drawCompletedAction.run();
				return;
			}
			
			ApplyRotation applyRotation = new ApplyRotation();
			applyRotation.cardView = cardView;
			applyRotation.duration = drawCompletedAction.getAnimate();
			applyRotation.start = 0;
			applyRotation.end = 90;
			applyRotation.animateAction = drawCompletedAction;
			applyRotation.run();
		} else {
			if (cards == null) {
				drawCompletedAction.run();
				return;
			}

			// i counts only cards that animate, and the action is attached when that count reaches
			// cards.size(). Example: with three cards, one of them without a view, i ends at 2, so
			// no rotation carries the action and it runs right after the two rotations start.
			int i = 0;
			boolean actionIsRun = false;
			for (Card cardRotate : cards) {
				cardView = (ImageView) cardRotate.getTag();
				if (cardView == null) {
					continue;
				}
				
				// With a zero duration every view is reset, and the action runs once after the
				// loop.
				if (drawCompletedAction.getAnimate() == 0) {
					resetCardView(cardView);
					continue;
				}

				ApplyRotation applyRotation = new ApplyRotation();
				applyRotation.cardView = cardView;
				applyRotation.duration = drawCompletedAction.getAnimate();
				applyRotation.start = 0;
				applyRotation.end = 90;
				if (++i == cards.size()) {
					applyRotation.animateAction = drawCompletedAction;
					actionIsRun = true;
				}
				applyRotation.run();
			}

			if (!actionIsRun) {
				drawCompletedAction.run();
			}
		}
	}

	private void resetCardView(ImageView cardView) {
		Card card = (Card) cardView.getTag();

		if (card != null) {
			// FLAG_FACE selects the face image and makes the view focusable and clickable; the
			// back is neither.
			boolean attrFace = card.isAttr(Card.FLAG_FACE);
			cardView.setImageResource(attrFace ? card.getImgFaceResId()
					: card.getImgBackResId());
			cardView.setFocusable(attrFace);
			cardView.setFocusableInTouchMode(false);
			cardView.setClickable(attrFace);
		}
	}

	/**
	 * This class listens for the end of the first half of the animation. It
	 * then posts a new action that effectively swaps the views when the
	 * container is rotated 90 degrees and thus invisible.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		ApplyRotation applyRotation;

		public DisplayNextView(ApplyRotation applyRotation) {
			this.applyRotation = applyRotation;
		}
		
		public void onAnimationStart(Animation animation) {
		}

		/**
		 * The swap is posted to the view's queue instead of being run inside the listener
		 * callback.
		 */
		public void onAnimationEnd(Animation animation) {
			applyRotation.cardView.post(new SwapViews(applyRotation));
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	private final class SwapViews implements Runnable {
		ApplyRotation applyRotation;

		public SwapViews(ApplyRotation applyRotation) {
			this.applyRotation = applyRotation;
		}

		/**
		 * Switches the image, then starts the decelerating rotation from -90 to 0 around the
		 * view's centre, whose end runs the completion action if one was attached.
		 */
		public void run() {
			resetCardView(applyRotation.cardView);

			final float centerX = applyRotation.cardView.getWidth() / 2.0f;
			final float centerY = applyRotation.cardView.getHeight() / 2.0f;
			Rotate3dAnimation rotation = new Rotate3dAnimation(
					-90, 0, centerX, centerY, 1.0f, false);
			rotation.setDuration(applyRotation.duration);
			rotation.setInterpolator(new DecelerateInterpolator());
			rotation.setAnimationListener(new SwapViewsAnimationListener(applyRotation));
			applyRotation.cardView.startAnimation(rotation);
		}
	}

	private final class SwapViewsAnimationListener implements Animation.AnimationListener {
		ApplyRotation applyRotation;

		public SwapViewsAnimationListener(ApplyRotation applyRotation) {
			this.applyRotation = applyRotation;
		}
		
		public void onAnimationStart(Animation animation) {
		}

		/**
		 * Only the rotation given the completion action reports back; the others end without a
		 * call.
		 */
		public void onAnimationEnd(Animation animation) {
			if (applyRotation.animateAction != null) {
				applyRotation.animateAction.run();
			}
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Holds one card's rotation settings; the listeners pass it along so each stage reaches the
	 * same view, duration and action.
	 */
	private final class ApplyRotation implements Runnable {
		ImageView cardView;
		int duration;
		float start;
		float end;
		GameManager.AnimateAction animateAction = null;

		public void run() {
			final float centerX = cardView.getWidth() / 2.0f;
			final float centerY = cardView.getHeight() / 2.0f;
			Rotate3dAnimation rotation = new Rotate3dAnimation(start, end,
					centerX, centerY, 1.0f, true);
			rotation.setDuration(duration);
			rotation.setInterpolator(new AccelerateInterpolator());
			rotation.setAnimationListener(new DisplayNextView(this));
			cardView.startAnimation(rotation);
		}
	}
}
