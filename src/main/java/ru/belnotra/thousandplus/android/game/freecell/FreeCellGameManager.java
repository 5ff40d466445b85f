package ru.belnotra.thousandplus.android.game.freecell;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.Smart;
import ru.belnotra.cardsdk.game.Statistic;
import ru.belnotra.thousandplus.android.controller.AndroidController;
import ru.belnotra.thousandplus.android.game.PatienceGameManager;

/**
 * FreeCell: the numbered deal of all 52 cards face up onto 8 columns, 4 free cells and 4
 * foundations. The seed is the deal number.
 */
public class FreeCellGameManager extends PatienceGameManager {

	private static final long serialVersionUID = -2406139916350466527L;

	/** Pile names, as the screen looks the piles up. */
	public static final int COLUMN = 1;
	public static final int STORE = 2;
	public static final int HOME = 3;
	public static final int NEW_DECK = 4;

	@Override
	protected int getGameId() {
		return AndroidController.GAME_ID_FREECELL;
	}

	@Override
	protected void initSmarts() {
		for (int i = 0; i < 8; i++) {
			initSmart(COLUMN, i, new FreeCellSmart());
		}
		for (int i = 0; i < 4; i++) {
			initSmart(STORE, i, new StoreSmart());
		}
		for (int i = 0; i < 4; i++) {
			initSmart(HOME, i, new HomeSmart());
		}
		initSmart(NEW_DECK, 0, new FreeCellSmart());
	}

	@Override
	public FreeCellGameListener getGameListener() {
		return (FreeCellGameListener) super.getGameListener();
	}

	/** @return the statistic, as the statistics dialog shows and resets it */
	public Statistic getStatistic() {
		return (Statistic) getStatistics();
	}

	@Override
	protected Serializable createStatistics() {
		return new Statistic(0);
	}

	@Override
	protected Statistic getCurrentStatistic() {
		return getStatistic();
	}

	@Override
	protected Smart getDealSmart() {
		return getSmarts(NEW_DECK).get(0);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void deal(Smart dealSmart) {
		List<Card> cards = (List<Card>) dealSmart.getCards();
		List<Smart> columns = getSmarts(COLUMN);
		int animate = getGameConfig().getAnimationDealing();
		// Round the columns, one card each, until the pack is dealt: the first four get 7.
		for (int i = 0; !cards.isEmpty(); i++) {
			Card card = cards.get(cards.size() - 1);
			card.setAttr(Card.FLAG_FACE, true);
			transfer(dealSmart, columns.get(i % columns.size()), Collections.singletonList(card), animate, false);
		}
	}

	@Override
	protected boolean isDropTarget(Smart smart) {
		return smart.getName() != NEW_DECK;
	}

	@Override
	protected List<Smart> getDoubleTapTargets() {
		// A foundation first, then a column, then a free cell.
		List<Smart> targets = getSmarts(HOME);
		targets.addAll(getSmarts(COLUMN));
		targets.addAll(getSmarts(STORE));
		return targets;
	}

	@Override
	protected List<Card> createAutoMoveCards() {
		return FreeCellSmart.createAutoMoveCards(this);
	}

	@Override
	protected boolean isGameWon() {
		return countCards(HOME) == getPackOfCards().size();
	}

	@Override
	protected void showGameOver(Statistic statistic) {
		getGameListener().gameOver(statistic);
	}

	@Override
	protected void refreshPanels() {
		FreeCellGameListener listener = getGameListener();
		listener.setDealNumber(getSeed());
		listener.setRemainsCards(getPackOfCards().size() - countCards(HOME));
	}
}
