package ru.belnotra.thousandplus.android.game.spider;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.Cards;
import ru.belnotra.cardsdk.game.MoveLog;
import ru.belnotra.cardsdk.game.Smart;
import ru.belnotra.cardsdk.game.Statistic;
import ru.belnotra.cardsdk.game.StatisticList;
import ru.belnotra.cardsdk.game.Status;
import ru.belnotra.thousandplus.android.controller.AndroidController;
import ru.belnotra.thousandplus.android.game.PackOfCards;
import ru.belnotra.thousandplus.android.game.PatienceGameManager;
import ru.belnotra.thousandplus.android.game.solitaire.Referee;

/**
 * Spider: 10 columns, 8 homes and the stock, two packs in one, two or four suits by the
 * difficulty level, which is fixed at the deal. A run from the king down to the ace of one suit
 * goes home. The score starts at 500, loses 1 for each move and each deal from the stock, and
 * wins 100 for each run sent home.
 */
public class SpiderGameManager extends PatienceGameManager {

	private static final long serialVersionUID = -2787713409212985519L;

	/** Pile names, as the screen looks the piles up. */
	public static final int COLUMN = 1;
	public static final int HOME = 2;
	public static final int DECK = 3;

	/** Levels 1, 2 and 3 play one, two and four suits; each level has its statistic. */
	private static final int LEVELS = 3;

	/** The first 54 cards are dealt to the columns, the rest stay in the stock. */
	private static final int DEALT_CARDS = 54;

	private static final int START_SCORE = 500;

	private static final int RUN_SCORE = 100;

	/** The difficulty level of the deal. */
	private int level;

	/** The score, and as its time the moves made. */
	private Status status = new Status();

	@Override
	protected int getGameId() {
		return AndroidController.GAME_ID_SPIDER;
	}

	@Override
	protected void initSmarts() {
		for (int i = 0; i < 10; i++) {
			initSmart(COLUMN, i, new SpiderSmart());
		}
		for (int i = 0; i < 8; i++) {
			initSmart(HOME, i, new HomeSmart());
		}
		initSmart(DECK, 0, new DeckSmart());
	}

	/** Makes the pack of the level the settings choose, and takes that level. */
	@Override
	protected Cards createPack() {
		level = getGameConfig().getDifficultyLevel();
		return new PackOfCards(52, 2, 1 << (level - 1), Referee.weightCards, getGameConfig().getDesignDeck(), 0);
	}

	@Override
	public SpiderGameListener getGameListener() {
		return (SpiderGameListener) super.getGameListener();
	}

	/** Deals a card from the stock onto every column. */
	public void deckDraw() {
		pushLockedFaze(new FDeckDraw());
	}

	/** @return the statistics, on the level of the deal */
	public StatisticList getStatisticList() {
		StatisticList statisticList = (StatisticList) getStatistics();
		statisticList.setCurrentStatsId(level - 1);
		return statisticList;
	}

	@Override
	protected Serializable createStatistics() {
		StatisticList statisticList = new StatisticList();
		for (int i = 0; i < LEVELS; i++) {
			statisticList.add(new Statistic(i));
		}
		return statisticList;
	}

	@Override
	protected Statistic getCurrentStatistic() {
		return getStatisticList().getStatisticAt(level - 1);
	}

	@Override
	protected void prepareDeal() {
		if (level != getGameConfig().getDifficultyLevel()) {
			setPackOfCards(createPack());
		}
		status.setScore(START_SCORE);
		status.setTime(0);
	}

	@Override
	protected Smart getDealSmart() {
		return getSmarts(DECK).get(0);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void deal(Smart dealSmart) {
		List<Card> cards = (List<Card>) dealSmart.getCards();
		List<Smart> columns = getSmarts(COLUMN);
		int animate = getGameConfig().getAnimationDealing();
		// Row by row, so the first 4 columns get 6 cards and the others 5; the last row lies face
		// up.
		for (int i = 0; i < DEALT_CARDS; i++) {
			Card card = cards.get(cards.size() - 1);
			card.setAttr(Card.FLAG_FACE, i >= DEALT_CARDS - columns.size());
			transfer(dealSmart, columns.get(i % columns.size()), Collections.singletonList(card), animate, false);
		}
	}

	@Override
	protected boolean isDropTarget(Smart smart) {
		return smart.getName() == COLUMN;
	}

	@Override
	protected void onPlayed(MoveLog entry, Smart src, Smart dst) {
		countMove();
		turnUpTop(entry, src);
		sendRunsHome(entry);
	}

	private void countMove() {
		status.setScore(status.getScore() - 1);
		status.setTime(status.getTime() + 1);
	}

	/**
	 * Sends each run from the king down to the ace home, as a step of entry, and turns up the card
	 * it leaves on top.
	 */
	private void sendRunsHome(MoveLog entry) {
		for (Smart column : getSmarts(COLUMN)) {
			List<Card> run = ((SpiderSmart) column).getCardsForMoveHome();
			if (run == null) {
				continue;
			}
			// In the column's order, the king first, so that undo lays them back so.
			Collections.reverse(run);
			// The homes are in a bar that may be closed.
			AnimateAction action = new AnimateAction(this);
			getGameListener().openCardsBar(true, action);
			action.pause();
			moveCards(entry, column, getEmptyHome(), run, false);
			status.setScore(status.getScore() + RUN_SCORE);
			turnUpTop(entry, column);
		}
	}

	private Smart getEmptyHome() {
		for (Smart home : getSmarts(HOME)) {
			if (home.getCardsSize() == 0) {
				return home;
			}
		}
		return null;
	}

	@Override
	protected Status getStatus() {
		return status;
	}

	@Override
	protected void restoreStatus(Status status) {
		this.status = new Status(status);
	}

	@Override
	protected boolean isGameWon() {
		return getEmptyHome() == null;
	}

	@Override
	protected void onGameWon(Statistic statistic) {
		int score = status.getScore();
		statistic.setCurrentScore(score);
		// The game over shows the moves as the time.
		statistic.setCurrentTime(status.getTime());
		statistic.setTotalScore(score);
		statistic.addRecord(score);
	}

	@Override
	protected void showGameOver(Statistic statistic) {
		getGameListener().gameOver(statistic);
	}

	@Override
	protected void refreshPanels() {
		SpiderGameListener listener = getGameListener();
		listener.setScore(status.getScore());
		listener.setCountMove(status.getTime());
	}

	private final class FDeckDraw extends Action {

		private static final long serialVersionUID = 4052766326216843573L;

		@Override
		protected void act(MoveLog entry) {
			Smart deck = getDealSmart();
			if (deck.getCardsSize() == 0) {
				return;
			}
			List<Smart> columns = getSmarts(COLUMN);
			for (Smart column : columns) {
				if (column.getCardsSize() == 0) {
					// No deal while a column is empty.
					getGameListener().showWrongMove(1);
					return;
				}
			}
			// Each card goes face down and is turned up on its column, so that undo and redo
			// turn it as well.
			for (Smart column : columns) {
				moveCards(entry, deck, column, Collections.singletonList(deck.getLastCard()), false);
				turnUpTop(entry, column);
			}
			countMove();
			sendRunsHome(entry);
		}
	}
}
