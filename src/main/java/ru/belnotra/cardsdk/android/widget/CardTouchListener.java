/*
 * Drags face-up cards across the game screen and detects double taps on them. A press builds a
 * floating copy of the touched card, or of the cards getSubCards returns for it, adds the copy to
 * the main view and hides the originals. Moves shift the copy's margins. A release asks the
 * controller for a move onto an overlapping last card, then either performs it or shows the source
 * again. Only one source view is handled at a time through srcView, and after a release the
 * floating view is removed later by run(), which onTouch posts to the main view.
 */
package ru.belnotra.cardsdk.android.widget;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import ru.belnotra.cardsdk.client.controller.GameScreenController;
import ru.belnotra.cardsdk.client.ui.GameScreen;
import ru.belnotra.cardsdk.game.Card;

public final class CardTouchListener implements View.OnTouchListener, LockedOnAction, Runnable {
	private final static String TAG = "CardTouchListener";

	public static final String TAG_MOVEDVIEW = "movedView";

	private float mLastTouchX;
	private float mLastTouchY;
	private View movedView;
	private ViewGroup.MarginLayoutParams movedViewLP;
	private ViewGroup mainView;
	private Map<Integer, CardContainer> cardContainers;
	private ImageView srcView;
	private boolean actionDown = false;
	/**
	 * Original card views hidden while their copies fly; move() shortens it so that views of moved
	 * cards stay hidden.
	 */
	private Vector<ImageView> invisibleView = new Vector<ImageView>(); 
	private GameScreenController gameScreenController;
	/**
	 * Set after a short first tap; the next release is then checked for a double tap.
	 */
	private boolean firstTouch = false;
	private boolean doubleClick = false;
	private long firstTouchTimestamp = 0;
	/**
	 * Holds the release time of the first tap; the double-tap window is counted from it.
	 */
	private long secondTouchTimestamp = 0;
	private Context context;
	private Rect blankRect = new Rect();
	/**
	 * Only new presses are refused while this is set; a drag already under way goes on.
	 */
	private boolean lockTouch = false;
	/**
	 * Floating views waiting for run() to detach them from mainView.
	 */
	private Vector<View> removingView = new Vector<View>();
	
	private GameScreen gameScreen;
	
	public CardTouchListener(GameScreen gameScreen, GameScreenController gameScreenController) {
		this.gameScreen = gameScreen;

		mainView = gameScreen.getMainView();

		this.gameScreenController = gameScreenController;

		context = (Context) gameScreen;
		cardContainers = gameScreen.getCardContainers();
	}

	@Override
	public void setLockTouch(boolean lock) {
		lockTouch = lock;
	}

	@Override
	public synchronized boolean onTouch(View v, MotionEvent me) {
		// A touch from another view while one is being handled ends the current drag, and that
		// touch is refused.
		if (srcView != null && !srcView.equals(v)) {
			onCancel();
			return false;
		}

		srcView = (ImageView)v;

		int action = me.getAction();

		// Тип события выделяется маской ACTION_MASK
		if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			if (lockTouch) {
				srcView = null;
				return false;
			}
			firstTouchTimestamp = System.currentTimeMillis();
			doubleClick = false;

			// Card views carry their Card as tag, and each Card carries its view as tag; the rest
			// of the class relies on both links.
			Card srcCard = (Card)v.getTag();
			actionDown = false;
			// Only cards with FLAG_FACE can be dragged, the same flag RotateCardUiTask uses to show
			// the face.
			if (!srcCard.isAttr(Card.FLAG_FACE)) {
				srcView = null;
				return false;
			}

			movedView = getMovedView(srcView);
			if (movedView == null) {
				srcView = null;
				return false;
			}
			movedView.setTag(TAG_MOVEDVIEW);

			actionDown = true;
			
			gameScreenController.setSelectCard(v, false);
			
			Point viewAbsPos = new Point();
			srcView.getGlobalVisibleRect(blankRect, viewAbsPos);

			mainView.addView(movedView);

			Point mainViewAbsPos = new Point();
			mainView.getGlobalVisibleRect(blankRect, mainViewAbsPos);

			mLastTouchX = me.getX();
			mLastTouchY = me.getY();

			// addView gave movedView mainView's default layout params, which must be
			// MarginLayoutParams for this cast to succeed.
			movedViewLP = (ViewGroup.MarginLayoutParams)movedView.getLayoutParams();
			// Places the copy over the source: x is the source's screen x, and y is made relative
			// to mainView's top.
			movedViewLP.leftMargin = viewAbsPos.x;
			movedViewLP.topMargin = viewAbsPos.y - mainViewAbsPos.y;

			srcView.setVisibility(View.INVISIBLE);

			// ставим вещь на самое дно, впритык!
			movedViewLP.bottomMargin = mainView.getHeight() * -1;
			movedViewLP.rightMargin = mainView.getWidth() * -1;
		} else if (actionDown && me.getAction() == MotionEvent.ACTION_UP) {
			// A press shorter than 600 ms arms the double tap with its release time, and the next
			// release within 1200 ms of that fires it. Example: down at 0 and up at 200 arms at
			// 200; down at 500 and up at 700 gives 700 - 200 = 500 < 1200, so onDoubleClick runs.
			if (!firstTouch) {
				if (System.currentTimeMillis() - firstTouchTimestamp < 600) {
					secondTouchTimestamp = System.currentTimeMillis();
					firstTouch = true;
				}
			} else {
				firstTouch = false;
				
				if (System.currentTimeMillis() - secondTouchTimestamp < 1200) {
					CardDoubleClickListener cardDoubleClickListener = gameScreen.getCardDoubleClickListener();
					if (cardDoubleClickListener != null) {
						cardDoubleClickListener.onDoubleClick(v);
					}
					
					doubleClick = true;
				}
			}
			
			// move() is skipped on a double tap; otherwise the source stays hidden only when a
			// move was made.
			if (doubleClick || !move()) {
				srcView.setVisibility(View.VISIBLE);
			}			
			
			for (int i = invisibleView.size() - 1; i > -1; i--) {
				invisibleView.elementAt(i).setVisibility(View.VISIBLE);
			}
			
			// The floating view is detached later by run() on mainView's queue rather than here.
			removingView.add(movedView);			
			mainView.post(this);			
			mainView.invalidate();

			srcView = null;
		} else if (actionDown && action == MotionEvent.ACTION_MOVE) {
			if (movedView == null || movedViewLP == null) {
				return true;
			}

			// Coordinates are relative to the touched view, which stays in place while hidden, so
			// their deltas equal the finger's movement on screen.
			final float x = me.getX();
			final float y = me.getY();

			// Calculate the distance moved
			final float dx = x - mLastTouchX;
			final float dy = y - mLastTouchY;

			mLastTouchX = x;
			mLastTouchY = y;

			// Move the object
			movedViewLP.leftMargin += dx;
			movedViewLP.topMargin += dy;

			movedView.requestLayout();
		} else {
			// Cancels, other actions and events after a refused press end here: the copy is
			// removed at once and the originals are shown.
			if (movedView != null && srcView != null) {
				srcView.setVisibility(View.VISIBLE);
				mainView.removeViewInLayout(movedView);
				
				for (int i = invisibleView.size() - 1; i > -1; i--) {
					invisibleView.elementAt(i).setVisibility(View.VISIBLE);
				}
				
				mainView.invalidate();
			}
			srcView = null;
		}

		return true;
	}

	/**
	 * Runs on mainView's queue after a release: it shows the originals still listed in
	 * invisibleView and detaches every queued floating view, oldest first.
	 */
	public void run() {
		for (int i = invisibleView.size() - 1; i > -1; i--) {
			invisibleView.elementAt(i).setVisibility(View.VISIBLE);
		}
		
		View fantomView;
		while (removingView.size() > 0) {
			fantomView = removingView.firstElement();
			mainView.removeViewInLayout(fantomView);		
			removingView.remove(0);
			mainView.invalidate();
		}
	}

	/**
	 * Drops the current drag without a move and removes the floating view at once; onTouch also
	 * calls it when another view's touch interrupts.
	 */
	public synchronized void onCancel() {
		Log.d(TAG, "onCancel");
		if (mainView != null && movedView != null) {
			mainView.removeViewInLayout(movedView);
			if (invisibleView != null && srcView != null) {
				srcView.setVisibility(View.VISIBLE);
				for (int i = invisibleView.size() - 1; i > -1; i--) {
					invisibleView.elementAt(i).setVisibility(View.VISIBLE);
				}
			}
			mainView.invalidate();
		}
		srcView = null;
	}

	/**
	 * Drop candidates are the controller's last cards whose views overlap the floating view. A
	 * card with FLAG_BLANK is skipped unless it compares equal to the source.
	 */
	private List<ImageView> getTargetView() {
		List<ImageView> listImageViews = new Vector<ImageView>(4);

		// Needs srcView set and movedView attached, since the overlap test reads movedView's
		// on-screen rectangle.
		List<Card> cards = gameScreenController.getLastsCardOfSmart();
		
		Card srcCard = (Card)srcView.getTag();
		if (srcCard != null) {
			for (int i = 0; i < cards.size(); i++) {
				Card card = cards.get(i);
				if (card.isAttr(Card.FLAG_BLANK) && card.compare(srcCard) != 0) {
					continue;
				}

				ImageView imageView = (ImageView)card.getTag();
				if (!srcView.equals(imageView) && isCross(imageView, movedView)) {
					listImageViews.add(imageView);
				}
			}
		}

		return listImageViews;
	}

	/**
	 * Compares on-screen visible rectangles; Rect.intersects needs a shared area, so views that
	 * only touch at an edge do not count.
	 */
	private boolean isCross(ImageView imageView, View movedView) {
		Rect targetRect = new Rect();
		imageView.getGlobalVisibleRect(targetRect);

		Rect movedRect = new Rect();
		movedView.getGlobalVisibleRect(movedRect);

		return Rect.intersects(targetRect, movedRect);
	}

	/**
	 * Tries each overlapping target in list order and performs the first move the controller
	 * offers. A target owned by the same nonzero player ends the search with false instead of
	 * trying further targets.
	 */
	private boolean move() {
		List<ImageView> listImageViews = getTargetView();
		if (listImageViews.isEmpty()) {
			return false;
		}

		Card srcCard = (Card)srcView.getTag();
		for (ImageView imageView : listImageViews) {

			Card targetCard = (Card)imageView.getTag();

			int srcSmartId = srcCard.getWhose();
			int targetSmartId = targetCard.getWhose();

			// карты, принадлежащие одному игроку, двигать
			// внутри себя не имеет смысла
			if (srcSmartId != 0 && srcSmartId == targetSmartId) {
				return false;
			}

			List<Card> moveingCards = gameScreenController.getCardsAvailableForMove(srcCard, targetCard);
			if (moveingCards == null || moveingCards.size() == 0) {
				continue;
			}

			Card transferCard = moveingCards.get(0);
			// Cutting invisibleView at the first moved card keeps that card's view and later ones
			// hidden, because the release shows only the earlier ones. Example: with hidden A, B,
			// C and B moved first, the size becomes 1 and only A is shown again.
			for (int i = 0; i < invisibleView.size(); i++) {
				ImageView invisView = invisibleView.elementAt(i);
				Card invisCard = (Card)invisView.getTag();
				if (transferCard.equals(invisCard)) {
					invisibleView.setSize(i);
					break;
				}
			}
			
			gameScreenController.move(srcSmartId, targetSmartId, moveingCards, true);
			return true;
		}

		return false;
	}

	/**
	 * Builds the floating copy, and returns null to refuse the drag when the card has no tag, no
	 * owner (getWhose is 0) or no sub-card list, or when the container copy cannot be made.
	 */
	private View getMovedView(ImageView imageView) {
		// Cleared first so that views from an earlier drag are not shown or hidden again; a
		// single-card drag leaves it empty.
		invisibleView.removeAllElements();

		Card srcCard = (Card)imageView.getTag();
		if (srcCard == null) {
			return null;
		}
		int smartID = srcCard.getWhose();
		if (smartID == 0) {
			return null;
		}

		List<Card> subCards = gameScreenController.getSubCards(srcCard);
		if (subCards == null) {
			return null;
		}

		View movedView; 

		// A single card is copied as a plain ImageView with the source's padding, image,
		// background and width limit.
		if (subCards.size() == 1) {
			ImageView movedImageView = new ImageView(context);
			movedView = movedImageView;

			movedImageView.setPadding(imageView.getPaddingLeft(), imageView.getPaddingTop(), imageView.getPaddingRight(), imageView.getPaddingBottom());
			movedImageView.setAdjustViewBounds(true);
			movedImageView.setMaxWidth(imageView.getWidth());
			movedImageView.setImageDrawable(imageView.getDrawable());
			movedImageView.setBackgroundDrawable(imageView.getBackground());
		} else {
			// Several cards get a container of the source container's own class, made through its
			// no-argument constructor and given the same card width, steps and padding, so the
			// copies lie out like the originals.
			CardContainer srcCardContainer = cardContainers.get(smartID);

			RelativeLayout flyLayout = new RelativeLayout(context);

			CardContainer flyCardContainer;
			try {
				flyCardContainer = srcCardContainer.getClass().newInstance();
				flyCardContainer.setLayout(flyLayout, true);
				flyCardContainer.setCardWidth(srcCardContainer.getCardWidth());
				flyCardContainer.setStep(srcCardContainer.getStepX(), srcCardContainer.getStepAltX(), 
						srcCardContainer.getStepY(), srcCardContainer.getStepAltY());

				flyCardContainer.setPadding(imageView.getPaddingLeft(), imageView.getPaddingTop(), imageView.getPaddingRight(), imageView.getPaddingBottom());

			} catch (Exception e) {
				Log.e(TAG, "Create flyCardContainer error");
				return null;
			}

			Card subCard;

			Vector<Card> flyCards = new Vector<Card>(subCards.size());

			for (int i = 0; i < subCards.size(); i++) {
				subCard = subCards.get(i);
				imageView = (ImageView)subCard.getTag();
				imageView.setVisibility(View.INVISIBLE);
				invisibleView.add(imageView);

				// Copies of the cards go into the flying container, while the originals stay in
				// place and are hidden.
				flyCards.add(new Card(subCard));
			}

			flyCardContainer.addCards(flyCards, true);
			
			movedView = flyLayout;
		}

		return movedView;
	}
}
