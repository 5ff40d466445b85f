package ru.belnotra.thousandplus.android.game.solitaire;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.belnotra.cardsdk.client.controller.Controller;
import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.MoveLog;
import ru.belnotra.cardsdk.game.Smart;
import ru.belnotra.cardsdk.game.Statistic;
import ru.belnotra.cardsdk.game.StatisticList;
import ru.belnotra.cardsdk.game.Status;
import ru.belnotra.thousandplus.android.controller.AndroidController;
import ru.belnotra.thousandplus.android.game.PatienceGameManager;
import ru.belnotra.thousandplus.client.configuration.SolitaireConfig;

/**
 * Klondike: 7 columns, 4 foundations, the stock and the waste. Score and time are kept by the
 * referee of the scoring the settings choose; draw, scoring and timing are fixed at the deal.
 */
public class SolitaireGameManager extends PatienceGameManager {

	private static final long serialVersionUID = 2290846620466125613L;

	/** Pile names, as the screen looks the piles up. */
	public static final int COLUMN = 1;
	public static final int HOME = 2;
	public static final int DECK = 3;
	public static final int DECK_FACE = 4;
	public static final int NEW_DECK = 5;

	/** Statistic ids (and positions in the list), as the statistics dialog reads them. */
	private static final int STATS_TIMED = 0;
	private static final int STATS_STANDART = 1;
	private static final int STATS_VEGAS = 2;
	private static final int STATS_NO_SCORE = 3;

	private Referee referee;

	private int scoring;

	private boolean timed;

	private int takeCard;

	@Override
	protected int getGameId() {
		return AndroidController.GAME_ID_SOLITAIRE;
	}

	@Override
	public void init(Controller controller, boolean isSaveState) {
		super.init(controller, isSaveState);
		SolitaireConfig config = getGameConfig();
		if (referee == null) {
			scoring = config.getScoring();
			timed = config.isCountTime();
			takeCard = config.getTakeCard();
			referee = createReferee();
		}
		referee.init(this, config);
	}

	private Referee createReferee() {
		switch (scoring) {
		case SolitaireConfig.SCORING_STANDART:
			return new RefereeStandart();
		case SolitaireConfig.SCORING_VEGAS:
			return new RefereeVegas();
		default:
			return new Referee();
		}
	}

	@Override
	protected void initSmarts() {
		for (int i = 0; i < 7; i++) {
			initSmart(COLUMN, i, new SolitaireSmart());
		}
		for (int i = 0; i < 4; i++) {
			initSmart(HOME, i, new HomeSmart());
		}
		initSmart(DECK, 0, new DeckSmart());
		initSmart(DECK_FACE, 0, new DeckFaceSmart());
		initSmart(NEW_DECK, 0, new SolitaireSmart());
	}

	@Override
	public SolitaireConfig getGameConfig() {
		return (SolitaireConfig) super.getGameConfig();
	}

	@Override
	public SolitaireGameListener getGameListener() {
		return (SolitaireGameListener) super.getGameListener();
	}

	/** @return the number of cards a tap on the stock turns */
	public int getTakeCard() {
		return takeCard;
	}

	private DeckSmart getDeck() {
		return (DeckSmart) getSmarts(DECK).get(0);
	}

	private DeckFaceSmart getDeckFace() {
		return (DeckFaceSmart) getSmarts(DECK_FACE).get(0);
	}

	/** Turns cards from the stock onto the waste, or the waste back when the stock is empty. */
	public void deckNext() {
		// The stock is tapped even while the screen is locked, so the tap waits in the queue.
		pushLockedFaze(new FDeckNext());
	}

	/** @return the statistics, on the current scoring kind */
	public StatisticList getStatisticList() {
		StatisticList statisticList = (StatisticList) getStatistics();
		statisticList.setCurrentStatsId(getStatsId());
		return statisticList;
	}

	private int getStatsId() {
		switch (scoring) {
		case SolitaireConfig.SCORING_NO:
			return STATS_NO_SCORE;
		case SolitaireConfig.SCORING_VEGAS:
			return STATS_VEGAS;
		default:
			return timed ? STATS_TIMED : STATS_STANDART;
		}
	}

	@Override
	protected Serializable createStatistics() {
		StatisticList statisticList = new StatisticList();
		for (int i = STATS_TIMED; i <= STATS_NO_SCORE; i++) {
			statisticList.add(new Statistic(i));
		}
		return statisticList;
	}

	@Override
	protected Statistic getCurrentStatistic() {
		return getStatisticList().getStatisticAt(getStatsId());
	}

	@Override
	protected void prepareDeal() {
		SolitaireConfig config = getGameConfig();
		referee.cancelTimer();
		takeCard = config.getTakeCard();
		timed = config.isCountTime();
		// The same Vegas referee carries the balance from game to game.
		if (scoring != config.getScoring()) {
			scoring = config.getScoring();
			referee = createReferee().init(this, config);
		}
		referee.release();
		// The deal is the first pass through the stock.
		referee.viewDeck();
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
		// Row by row, each row one column shorter; the first card of a row lies face up.
		for (int row = 0; row < columns.size(); row++) {
			for (int i = row; i < columns.size(); i++) {
				Card card = cards.get(cards.size() - 1);
				card.setAttr(Card.FLAG_FACE, i == row);
				transfer(dealSmart, columns.get(i), Collections.singletonList(card), animate, false);
			}
		}
		transfer(dealSmart, getDeck(), cards, animate, false);
		referee.startTimer();
	}

	@Override
	protected boolean isDropTarget(Smart smart) {
		return smart.getName() == COLUMN || smart.getName() == HOME;
	}

	@Override
	protected void onCardsMoved(Smart src, Smart dst, List<Card> cards) {
		// The stock lies face down, the waste face up.
		if (dst.getName() == DECK || dst.getName() == DECK_FACE) {
			for (Card card : cards) {
				card.setAttr(Card.FLAG_FACE, dst.getName() == DECK_FACE);
			}
		}
	}

	@Override
	protected void onPlayed(MoveLog entry, Smart src, Smart dst) {
		referee.move(src, dst);
		if (turnUpTop(entry, src)) {
			referee.move(src, src);
		}
	}

	@Override
	protected Status getStatus() {
		return referee.getStatus();
	}

	@Override
	protected void restoreStatus(Status status) {
		referee.copyFrom(status);
	}

	@Override
	protected List<Card> createAutoMoveCards() {
		return getDeckFace().createAutoMoveCards();
	}

	@Override
	protected boolean isGameWon() {
		return countCards(HOME) == getPackOfCards().size();
	}

	@Override
	protected void onGameWon(Statistic statistic) {
		referee.cancelTimer();
		Status status = referee.getStatus();
		int score = status.getScore();
		int bonus = 0;
		// A timed standard game earns a bonus for speed, none for games of 30 s or less.
		if (getStatsId() == STATS_TIMED && status.getTime() > 30) {
			bonus = 700000 / status.getTime();
		}
		statistic.setCurrentScore(score);
		statistic.setCurrentTime(status.getTime());
		statistic.setBonus(bonus);
		statistic.setTotalScore(score + bonus);
		if (scoring == SolitaireConfig.SCORING_STANDART) {
			statistic.addRecord(score + bonus);
		}
	}

	@Override
	protected void countResult(Statistic statistic, boolean won) {
		if (scoring == SolitaireConfig.SCORING_VEGAS) {
			// Vegas keeps the best and the worst balance.
			int balance = referee.getStatus().getScore();
			statistic.setProfit(Math.max(statistic.getProfit(), balance));
			statistic.setLoss(Math.min(statistic.getLoss(), balance));
		} else {
			super.countResult(statistic, won);
		}
	}

	@Override
	protected void showGameOver(Statistic statistic) {
		getGameListener().gameOver(statistic);
	}

	@Override
	protected void refreshPanels() {
		SolitaireGameListener listener = getGameListener();
		Status status = referee.getStatus();
		listener.initTimeScore(timed, scoring != SolitaireConfig.SCORING_NO, scoring);
		listener.setScore(status.getScore());
		listener.setTime(status.getTime());
		// The cross on the empty stock: the waste can not be turned back.
		listener.setEnableDealCross(getDeck(), !referee.isAvailableViewDeck());
	}

	@Override
	public void onPause() {
		super.onPause();
		referee.setPauseTimer(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		pushFaze(new FResumeTimer());
		notifyGameThread();
	}

	@Override
	protected void onFinallyGameThread() {
		// The timer thread would keep running after the game thread.
		referee.cancelTimer();
		super.onFinallyGameThread();
	}

	private final class FDeckNext extends Action {

		private static final long serialVersionUID = -3503545232564117187L;

		@Override
		protected void act(MoveLog entry) {
			DeckSmart deck = getDeck();
			DeckFaceSmart deckFace = getDeckFace();
			if (deck.getCardsSize() > 0) {
				// The turned cards come top first, so the last of them lies on top of the waste.
				moveCards(entry, deck, deckFace, deck.getResponseToClick(null), false).setReversCards(true);
			} else if (deckFace.getCardsSize() > 0 && referee.isAvailableViewDeck()) {
				List<Card> cards = new ArrayList<Card>(deckFace.getCards());
				Collections.reverse(cards);
				moveCards(entry, deckFace, deck, cards, false).setReversCards(true);
				referee.move(deckFace, deck);
				referee.viewDeck();
			}
		}
	}

	private final class FResumeTimer implements Runnable, Serializable {

		private static final long serialVersionUID = 5190542004969040651L;

		@Override
		public void run() {
			if (isPlaying()) {
				referee.startTimer();
			}
		}
	}
}
