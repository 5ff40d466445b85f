package ru.belnotra.thousandplus.android.game;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import ru.belnotra.cardsdk.client.configuration.GameConfig;
import ru.belnotra.cardsdk.client.controller.Controller;
import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.Cards;
import ru.belnotra.cardsdk.game.GameListener;
import ru.belnotra.cardsdk.game.GameManager;
import ru.belnotra.cardsdk.game.Move;
import ru.belnotra.cardsdk.game.MoveLog;
import ru.belnotra.cardsdk.game.Smart;
import ru.belnotra.cardsdk.game.Statistic;
import ru.belnotra.cardsdk.game.Status;
import ru.belnotra.cardsdk.util.MTRandom;
import ru.belnotra.cardsdk.util.Utilites;
import ru.belnotra.thousandplus.android.game.solitaire.Referee;

/**
 * What the patience games share: the piles and the pack, the game thread and its fazes (deal,
 * refill, move, undo and redo), the move log, auto-finish, the statistics and the saved game. A
 * game says which piles it has, how it deals, and what it shows in its panels.
 *
 * Every change of the table runs as a faze on the game thread. The screen is locked while a user
 * action is queued or running. One user action is one MoveLog entry, whose sub-moves are replayed
 * backward by undo and forward by redo; a sub-move whose source is its target turns its cards.
 */
public abstract class PatienceGameManager extends GameManager {

	private static final long serialVersionUID = -4170326918530512077L;

	private static final String TAG = "PatienceGameManager";

	private static final int MAX_SEED = 1000000;

	private TreeMap<Integer, Smart> smarts;

	private MoveLog moveLog;

	/** The deal: the same seed gives the same shuffle, so a restart replays the deal. */
	private int seed;

	private boolean dealt;

	private boolean gameOver;

	/** Auto-finish is offered once, until an undo or a new deal. */
	private boolean autoMoveAsked;

	private transient GameConfig config;

	private transient GameListener listener;

	/** Loaded from the config, so the statistics dialog and the game share one object. */
	private transient Serializable statistics;

	private transient int nextSmartId;

	/** @return the game id under which the config keeps the game's settings */
	protected abstract int getGameId();

	/**
	 * Declares the piles, always in the same order, by {@link #initSmart}. It runs for a new game
	 * and after a saved game is loaded, because the pile names and columns are not saved.
	 */
	protected abstract void initSmarts();

	/** @return a pack of 52 cards; a game with another pack overrides it */
	protected Cards createPack() {
		return new PackOfCards(52, Referee.weightCards, getGameConfig().getDesignDeck(), 0);
	}

	/** @return the pile that holds the shuffled pack before the deal */
	protected abstract Smart getDealSmart();

	/** Deals the shuffled cards from dealSmart onto the table, by {@link #transfer}. */
	protected abstract void deal(Smart dealSmart);

	/** @return true when cards may be dropped on the pile */
	protected abstract boolean isDropTarget(Smart smart);

	protected abstract boolean isGameWon();

	/** @return the statistics object to save when the config holds none */
	protected abstract Serializable createStatistics();

	/** @return the statistic in which the current game counts */
	protected abstract Statistic getCurrentStatistic();

	/** Passes the statistic of a won game to the game's listener. */
	protected abstract void showGameOver(Statistic statistic);

	/** Shows the game's panels (score, time, remaining cards...) after each step. */
	protected abstract void refreshPanels();

	/**
	 * Sets up the game's own state for a deal, before the pack is shuffled and the piles filled.
	 */
	protected void prepareDeal() {
	}

	/**
	 * Called for every card move, played or replayed, after the model changed and before the
	 * table shows it: the place to set the face of the moved cards.
	 */
	protected void onCardsMoved(Smart src, Smart dst, List<Card> cards) {
	}

	/** Called after a move the player made (not an undo or redo): scoring, turning up... */
	protected void onPlayed(MoveLog entry, Smart src, Smart dst) {
	}

	/** @return the live status (score...) that undo and redo restore, or null */
	protected Status getStatus() {
		return null;
	}

	/** Restores the status saved with a move by undo or redo. */
	protected void restoreStatus(Status status) {
	}

	/**
	 * @return the cards auto-finish would send home, each with its target set, or null
	 */
	protected List<Card> createAutoMoveCards() {
		return null;
	}

	/** Fills the statistic with the won game's score and time, before it is counted. */
	protected void onGameWon(Statistic statistic) {
	}

	/** @return the piles a double tap may send a card to, in the order they are tried */
	protected List<Smart> getDoubleTapTargets() {
		return getSmarts(SMART_NAME_HOME);
	}

	@Override
	public void init(Controller controller, boolean isSaveState) {
		super.init(controller, isSaveState);
		config = controller.getConfiguration().getGameConfig(getGameId());
		// The controllers pass true for a new manager as well. False comes after a failed refill
		// and asks for a new game.
		if (!isSaveState || smarts == null) {
			smarts = new TreeMap<Integer, Smart>();
			moveLog = new MoveLog();
			setPackOfCards(createPack());
			dealt = false;
			gameOver = false;
		}
		// The card map of the pack is not saved.
		getPackOfCards().init(config);
		nextSmartId = FIRST_SMART_ID;
		initSmarts();
		if (statistics == null) {
			statistics = (Serializable) config.loadStatistic();
			if (statistics == null) {
				statistics = createStatistics();
			}
		}
	}

	/**
	 * Adds the next pile with the given name and column, or sets them again on the loaded pile of
	 * that id.
	 */
	protected void initSmart(int name, int column, Smart smart) {
		int id = nextSmartId++;
		Smart loaded = smarts.get(id);
		if (loaded != null) {
			smart = loaded;
		} else {
			smarts.put(id, smart);
		}
		smart.init(id, this);
		smart.setName(name);
		smart.setColumn(column);
	}

	/** @return the piles of the given name, in id order */
	protected List<Smart> getSmarts(int name) {
		List<Smart> list = new ArrayList<Smart>();
		for (Smart smart : smarts.values()) {
			if (smart.getName() == name) {
				list.add(smart);
			}
		}
		return list;
	}

	/** @return the number of cards on the piles of the given name */
	protected int countCards(int name) {
		int count = 0;
		for (Smart smart : getSmarts(name)) {
			count += smart.getCardsSize();
		}
		return count;
	}

	@Override
	public GameConfig getGameConfig() {
		return config;
	}

	@Override
	public TreeMap<Integer, Smart> getSmartsMap() {
		return smarts;
	}

	@Override
	public GameListener getGameListener() {
		return listener;
	}

	@Override
	public void setGameListener(GameListener listener) {
		this.listener = listener;
	}

	@Override
	public MoveLog getMoveLog() {
		return moveLog;
	}

	protected Serializable getStatistics() {
		return statistics;
	}

	protected int getSeed() {
		return seed;
	}

	/** @return true from the deal until the game is won */
	protected boolean isPlaying() {
		return dealt && !gameOver;
	}

	/** @return true once the player has acted in a dealt game, until the game is won */
	public boolean isGameInProgress() {
		return isPlaying() && moveLog.size() > 0;
	}

	@Override
	public List<Card> getLastsCardOfSmart() {
		List<Card> cards = new ArrayList<Card>();
		for (Smart smart : smarts.values()) {
			if (isDropTarget(smart)) {
				cards.add(smart.getLastCard());
			}
		}
		return cards;
	}

	/**
	 * The cards a move of src onto target's pile takes, judged by that pile against its top card.
	 * A target that belongs to no pile (a double tap) gets the first pile of
	 * {@link #getDoubleTapTargets} that takes the card.
	 */
	@Override
	public List<Card> getCardsAvailableForMove(Card src, Card target) {
		Smart srcSmart = smarts.get(src.getWhose());
		if (srcSmart == null || !src.isAttr(Card.FLAG_FACE)) {
			return null;
		}
		if (target.getWhose() != 0) {
			Smart targetSmart = smarts.get(target.getWhose());
			if (targetSmart == null || targetSmart == srcSmart) {
				return null;
			}
			return targetSmart.getCardsAvailableForImp(src, targetSmart.getLastCard());
		}
		for (Smart targetSmart : getDoubleTapTargets()) {
			if (targetSmart == srcSmart) {
				continue;
			}
			List<Card> cards = targetSmart.getCardsAvailableForImp(src, targetSmart.getLastCard());
			if (cards != null && !cards.isEmpty()) {
				target.setWhose(targetSmart.getId());
				return cards;
			}
		}
		return null;
	}

	@Override
	public void move(int idSrc, int idTarget, List<Card> cards, boolean banAnimate) {
		// The list is a scratch buffer of the piles, so the faze keeps a copy.
		pushLockedFaze(new FMove(idSrc, idTarget, new ArrayList<Card>(cards), banAnimate));
	}

	@Override
	public void onUndoRedo(boolean isRedo) {
		pushLockedFaze(new FUndoRedo(isRedo));
	}

	@Override
	public void startGame(int typeStart) {
		super.startGame(typeStart);
		pushLockedFaze(new FStartGame(typeStart));
	}

	@Override
	public void onStart() {
		super.onStart();
		if (!dealt && getStackFaze().isEmpty()) {
			startGame(START_TYPE_NEW);
		} else {
			// The new screen shows the table first; fazes saved with the game run after it.
			runLockGameScreen();
			insertToTopFaze(new FRefill());
			pushFazeUnlockGameScreen();
			startGameThread();
			notifyGameThread();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The thread is cancelled when the game is saved while another screen covers it.
		startGameThread();
		notifyGameThread();
	}

	@Override
	protected void onFinallyGameThread() {
		getGameConfig().saveGame(this);
	}

	/**
	 * Locks the screen, queues the faze and the unlock after it, and wakes the game thread. Call
	 * it on the UI thread.
	 */
	protected void pushLockedFaze(Runnable faze) {
		runLockGameScreen();
		pushFaze(faze);
		pushFazeUnlockGameScreen();
		startGameThread();
		notifyGameThread();
	}

	/** Shows the piles as they are and waits until the table is drawn. */
	protected void fill() {
		AnimateAction action = new AnimateAction(this);
		listener.fillCardCont(new ArrayList<Smart>(smarts.values()), action);
		action.pause();
	}

	/**
	 * Moves the cards from src to dst in the model, then on the table, and waits for the
	 * animation.
	 */
	protected void transfer(Smart src, Smart dst, List<Card> cards, int animate, boolean banAnimate) {
		List<Card> moved = new ArrayList<Card>(cards);
		src.removeCards(moved);
		dst.addCards(moved);
		onCardsMoved(src, dst, moved);
		AnimateAction action = new AnimateAction(this);
		action.setAnimate(animate);
		action.setBanAnimate(banAnimate);
		listener.relocateCards(src.getId(), dst.getId(), moved, -1, action);
		action.pause();
	}

	/** Turns the card over on the table, as its face attribute says, and waits. */
	protected void rotate(Card card) {
		AnimateAction action = new AnimateAction(this);
		action.setAnimate(config.getAnimationMove());
		listener.rotateCard(card, action);
		action.pause();
	}

	/**
	 * Moves the cards as a step of a user action and adds the step to entry.
	 *
	 * @return the logged step, e.g. to mark it reversed
	 */
	protected Move moveCards(MoveLog entry, Smart src, Smart dst, List<Card> cards, boolean banAnimate) {
		Move move = new Move(src.getId(), dst.getId(), cards);
		transfer(src, dst, cards, config.getAnimationMove(), banAnimate);
		entry.add(move);
		return move;
	}

	/** A move of the player: the cards go, then the game scores it. */
	protected void play(MoveLog entry, Smart src, Smart dst, List<Card> cards, boolean banAnimate) {
		moveCards(entry, src, dst, cards, banAnimate);
		onPlayed(entry, src, dst);
	}

	/**
	 * Turns up the top card of the pile when it lies face down, as a step of entry.
	 *
	 * @return true when a card was turned
	 */
	protected boolean turnUpTop(MoveLog entry, Smart smart) {
		if (smart.getCardsSize() == 0) {
			return false;
		}
		Card card = smart.getLastCard();
		if (card.isAttr(Card.FLAG_FACE)) {
			return false;
		}
		card.setAttr(Card.FLAG_FACE, true);
		rotate(card);
		entry.add(new Move(smart.getId(), smart.getId(), card));
		return true;
	}

	private Status copyStatus() {
		Status status = getStatus();
		return status == null ? null : new Status(status);
	}

	/** Starts the MoveLog entry of one user action. */
	protected MoveLog beginEntry() {
		MoveLog entry = new MoveLog();
		entry.setCurrentStatus(copyStatus());
		return entry;
	}

	/**
	 * Ends a user action: logs its entry when it moved anything, shows the state, then ends the
	 * game when it is won or offers auto-finish.
	 */
	protected void commit(MoveLog entry) {
		if (entry.size() > 0) {
			entry.setFutureStatus(copyStatus());
			moveLog.add(entry);
		}
		showState();
		if (entry.size() > 0 && !gameOver) {
			if (isGameWon()) {
				gameWon();
			} else if (!autoMoveAsked) {
				offerAutoMove();
			}
		}
	}

	private void showState() {
		listener.setEnableUndoRedo(moveLog.isAvailableUndo(), moveLog.isAvailableRedo());
		refreshPanels();
	}

	private void offerAutoMove() {
		List<Card> cards = createAutoMoveCards();
		if (cards == null || cards.isEmpty()) {
			return;
		}
		autoMoveAsked = true;
		AnimateAction action = new AnimateAction(this);
		listener.requestAutoMoveCards(action);
		action.pause();
		if (action.getResult() == 1) {
			MoveLog entry = beginEntry();
			for (Card card : cards) {
				play(entry, smarts.get(card.getWhose()), smarts.get(card.getTargetWhose()),
						Collections.singletonList(card), false);
			}
			commit(entry);
		}
	}

	private void gameWon() {
		gameOver = true;
		Statistic statistic = getCurrentStatistic();
		onGameWon(statistic);
		countGame(statistic, true);
		showGameOver(statistic);
	}

	/** Counts a won or an abandoned game in the statistic and saves the statistics. */
	protected void countGame(Statistic statistic, boolean won) {
		statistic.setTotalGame(statistic.getTotalGame() + 1);
		if (won) {
			statistic.setWinning(statistic.getWinning() + 1);
		}
		statistic.setLastResult(won);
		countResult(statistic, won);
		config.saveStatistic(statistics);
	}

	/** Keeps the longest runs of wins and of losses in profit and loss. */
	protected void countResult(Statistic statistic, boolean won) {
		int row = statistic.getRow();
		row = won ? Math.max(row, 0) + 1 : Math.min(row, 0) - 1;
		statistic.setRow(row);
		statistic.setProfit(Math.max(statistic.getProfit(), row));
		statistic.setLoss(Math.max(statistic.getLoss(), -row));
	}

	private void replay(Move move, boolean forward) {
		if (move instanceof MoveLog) {
			MoveLog log = (MoveLog) move;
			for (int i = 0; i < log.size(); i++) {
				replay(log.getMoveAt(forward ? i : log.size() - 1 - i), forward);
			}
		} else if (move.getSrcSmartId() == move.getTargetSmartId()) {
			for (Card card : move.getCards(getPackOfCards())) {
				card.setAttr(Card.FLAG_FACE, !card.isAttr(Card.FLAG_FACE));
				rotate(card);
			}
		} else {
			Smart src = smarts.get(move.getSrcSmartId());
			Smart dst = smarts.get(move.getTargetSmartId());
			if (forward) {
				transfer(src, dst, move.getCards(getPackOfCards()), config.getAnimationMove(), false);
			} else {
				transfer(dst, src, move.getRevesrCards(getPackOfCards()), config.getAnimationMove(), false);
			}
		}
	}

	/**
	 * A user action as a faze: one MoveLog entry, committed after {@link #act}.
	 */
	protected abstract class Action implements Runnable, Serializable {

		private static final long serialVersionUID = 3017470325711925478L;

		protected abstract void act(MoveLog entry);

		@Override
		public void run() {
			// A faze that throws would end the game thread before the game is saved.
			try {
				MoveLog entry = beginEntry();
				act(entry);
				commit(entry);
			} catch (Throwable e) {
				Log.e(TAG, getClass().getSimpleName() + " error", e);
			}
		}
	}

	private final class FMove extends Action {

		private static final long serialVersionUID = -1806935911620452601L;

		private final int idSrc;
		private final int idTarget;
		private final ArrayList<Card> cards;
		private final boolean banAnimate;

		FMove(int idSrc, int idTarget, ArrayList<Card> cards, boolean banAnimate) {
			this.idSrc = idSrc;
			this.idTarget = idTarget;
			this.cards = cards;
			this.banAnimate = banAnimate;
		}

		@Override
		protected void act(MoveLog entry) {
			play(entry, smarts.get(idSrc), smarts.get(idTarget), cards, banAnimate);
		}
	}

	private final class FUndoRedo implements Runnable, Serializable {

		private static final long serialVersionUID = 6622069571934318020L;

		private final boolean redo;

		FUndoRedo(boolean redo) {
			this.redo = redo;
		}

		@Override
		public void run() {
			try {
				Move move = redo ? moveLog.getNextMove() : moveLog.getPrevMove();
				if (move != null) {
					replay(move, redo);
					restoreStatus(redo ? move.getFutureStatus() : move.getCurrentStatus());
					autoMoveAsked = false;
				}
				showState();
			} catch (Throwable e) {
				Log.e(TAG, "FUndoRedo error", e);
			}
		}
	}

	private final class FRefill implements Runnable, Serializable {

		private static final long serialVersionUID = 2519622606117478903L;

		@Override
		public void run() {
			try {
				fill();
				showState();
			} catch (Throwable e) {
				Log.e(TAG, "FRefill error", e);
			}
		}
	}

	private final class FStartGame implements Runnable, Serializable {

		private static final long serialVersionUID = -7093434525357101432L;

		private final int type;

		FStartGame(int type) {
			this.type = type;
		}

		@Override
		@SuppressWarnings("unchecked")
		public void run() {
			try {
				// A game left in progress counts as lost.
				if (isGameInProgress()) {
					countGame(getCurrentStatistic(), false);
				}
				if (type != START_TYPE_RESTART || seed == 0) {
					seed = Utilites.rnd(new MTRandom(), 1, MAX_SEED);
				}
				gameOver = false;
				autoMoveAsked = false;
				prepareDeal();

				Cards pack = getPackOfCards();
				pack.release();
				for (Smart smart : smarts.values()) {
					smart.removeAllCards();
				}
				Smart dealSmart = getDealSmart();
				pack.copyAllInto(dealSmart);
				MTRandom random = new MTRandom();
				random.setSeed(seed);
				Collections.shuffle((List<Card>) dealSmart.getCards(), random);
				moveLog.removeAllMoves();
				dealt = true;

				fill();
				deal(dealSmart);
				showState();
			} catch (Throwable e) {
				Log.e(TAG, "FStartGame error", e);
			}
		}
	}
}
