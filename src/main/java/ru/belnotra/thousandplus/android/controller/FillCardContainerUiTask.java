/*
 * Rebuilds a game screen's card containers from a collection of Smart objects and then runs an
 * optional completion action. On run it removes leftover moved or flying views by tag, releases
 * and empties the screen's shared container map, asks getCardContainer for a container per Smart,
 * fills each with that Smart's cards and sizes them through ScaleCardSize. If any step throws, the
 * game manager is reinitialised and a new game is started.
 */
package ru.belnotra.thousandplus.android.controller;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import ru.belnotra.cardsdk.android.widget.CardContainer;
import ru.belnotra.cardsdk.android.widget.ScaleCardSize;
import ru.belnotra.cardsdk.client.controller.GameScreenController;
import ru.belnotra.cardsdk.client.ui.GameScreen;
import ru.belnotra.cardsdk.client.ui.IntersectObject;
import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.GameManager;
import ru.belnotra.cardsdk.game.Smart;
import ru.belnotra.thousandplus.android.App;

public class FillCardContainerUiTask implements Runnable {

	private static final String TAG = "FillCardContainerUiTask";
	
	private ViewGroup cardsColumnRow;
	private ViewGroup mainView;
	
	private GameScreenController gameScreenController;
	private Collection<Smart> smarts;
	/**
	 * The screen's own map keyed by Smart id, cleared and refilled in place so other code holding
	 * the same map sees the new containers.
	 */
	private Map<Integer, CardContainer> cardContainers;
	private Runnable drawCompletedAction;
	/**
	 * Deck design read once from the game config when the task is built.
	 */
	private int designDeck = 0;
	private GameScreen gameScreen;
	
	public FillCardContainerUiTask(GameScreenController gameScreenController,
											Collection<Smart> smarts,
											Runnable drawCompletedAction,
											ViewGroup cardsColumnRow) {
		this.cardsColumnRow = cardsColumnRow;
		this.gameScreenController = gameScreenController;
		this.smarts = smarts;
		this.drawCompletedAction = drawCompletedAction;
		gameScreen = gameScreenController.getGameScreen();
		mainView = gameScreen.getMainView();
		designDeck = gameScreenController.getGameConfig().getDesignDeck();
		cardContainers = gameScreen.getCardContainers();
	}
	
	public GameScreenController getGameScreenController() {
		return gameScreenController;
	}

	public Collection<Smart> getSmarts() {
		return smarts;
	}

	public Runnable getDrawCompletedAction() {
		return drawCompletedAction;
	}
	
	public int getDesignDeck() {
		return designDeck;
	}

	@Override
	public void run() {
		Log.v(TAG, "FillCardContainer run");

		// Views tagged movedView and flyView are removed first so nothing left from an earlier
		// drag or animation stays above the rebuilt containers; only the first view found per tag
		// is removed.
		View movedView = mainView.findViewWithTag("movedView");
		if (movedView != null) {
			mainView.removeView(movedView);
			if (App.i().DEBUG)
				Log.d(TAG, "remove movedView");
		}

		View flyView = mainView.findViewWithTag("flyView");
		if (flyView != null) {
			mainView.removeView(flyView);
			if (App.i().DEBUG)
				Log.d(TAG, "remove flyView");
		}
		
		try {
			// Release and empty all existing card containers before refilling.
			for (CardContainer cardContainer : cardContainers.values()) {
				cardContainer.release();
				cardContainer.removeAll();
			}
			cardContainers.clear();
			
			ScaleCardSize calculateSize = new ScaleCardSize(cardsColumnRow);
			// The sizing object also listens for pre-draw so it can recompute once the row lays
			// out.
			ViewTreeObserver observer = cardsColumnRow.getViewTreeObserver();
			if (observer.isAlive())
				observer.addOnPreDrawListener(calculateSize);
			
			IntersectObject intersectObject = new IntersectObject(gameScreen);
			// A container is stored, sized and filled only when getCardContainer returns non-null,
			// and the cards are copied into a new list before being added.
			for (Smart smart : smarts) {
				CardContainer cardContainer = getCardContainer(smart, intersectObject);
				if (cardContainer != null) {
					cardContainers.put(smart.getId(), cardContainer);
					calculateSize.addCardContainer(cardContainer);
					ArrayList<Card> cards = new ArrayList<Card>(smart.getCards());
					cardContainer.addCards(cards, true);
				}
			}
			
			// Called directly once so the sizes apply right after filling, without waiting for the
			// next draw pass.
			calculateSize.onPreDraw();
	
			// The completion action runs only after every container has been filled and sized.
			if (drawCompletedAction != null) {
				drawCompletedAction.run();
				if (App.i().DEBUG)
					Log.d(TAG, "FillCardContainer end");
			}
		} catch (Throwable t) {
			// Any Throwable, errors included, falls back to a new game so the screen is not left
			// with half-built containers.
			Log.e(TAG, "FillCardContainer error", t);
			gameScreenController.initGameManager();
			gameScreenController.startGame(GameManager.START_TYPE_NEW);
		}
	}

	/**
	 * Returns a card container for the specified smart.
	 * 
	 * @param smart a smart
	 * @return a card container for the specified smart
	 * @see {@link Smart}.
	 * @see {@link CardContainer}.
	 */
	public CardContainer getCardContainer(Smart smart, IntersectObject intersectObject) {
		return null;
	}
}
