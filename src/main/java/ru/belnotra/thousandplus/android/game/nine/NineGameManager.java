package ru.belnotra.thousandplus.android.game.nine;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import ru.belnotra.cardsdk.client.controller.Controller;
import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.Cards;
import ru.belnotra.cardsdk.game.GameListener;
import ru.belnotra.cardsdk.game.GameManager;
import ru.belnotra.cardsdk.game.Move;
import ru.belnotra.cardsdk.game.MoveLog;
import ru.belnotra.cardsdk.game.RateService;
import ru.belnotra.cardsdk.game.Smart;
import ru.belnotra.cardsdk.util.MTRandom;
import ru.belnotra.thousandplus.android.controller.AndroidController;
import ru.belnotra.thousandplus.android.game.PackOfCards;
import ru.belnotra.thousandplus.client.configuration.NineConfig;
import ru.belnotra.thousandplus.client.customization.NineCustom;

/**
 * Drives a game of Nine. Smart ids: the players 1 to 3 (1 is the user, south; 2 west and 3 east
 * are computer players), the suit rows 4 to 7 and the deck 8. Every step runs as a faze on the
 * game thread; the user's moves and undo/redo come from the UI thread and queue a faze.
 */
public class NineGameManager extends GameManager {

	public static final String TAG = NineGameManager.class.getSimpleName();
	private static final long serialVersionUID = -4610738195830244087L;

	private static final int PLAYERS_SIZE = 3;
	private static final int USER_ID = 1;
	private static final int FIRST_HOME_ID = 4;
	private static final int DECK_ID = 8;
	/** Suits of the rows by column, in the order the screen draws their blanks. */
	private static final int[] HOME_SUITS = {1, 3, 2, 4};

	private TreeMap<Integer, Smart> smarts;
	private Referee referee;
	private MoveLog moveLog;
	private boolean gameInProgress;
	/** True while the game waits for the user to play a card. */
	private volatile boolean waitingUserMove;
	/** The notice of the round just won, kept until the next round starts; null otherwise. */
	private NineGameDialog.DialogRoundWon roundWon;

	private transient NineGameListener listener;
	private transient RateService rateService;
	/** The players in column order, as Referee passes the turn. */
	private transient ArrayList<NineSmart> players;

	/**
	 * Runs for a new and for a restored manager alike: it creates what is missing and sets again
	 * what is not saved.
	 */
	@Override
	public void init(Controller controller, boolean isSaveState) {
		super.init(controller, isSaveState);
		final NineConfig config = getGameConfig();
		if (getPackOfCards() == null) {
			setPackOfCards(new PackOfCards(36, Referee.weightCards, config.getDesignDeck(), 0));
		} else {
			getPackOfCards().init(config);
		}
		if (smarts == null) {
			smarts = new TreeMap<Integer, Smart>();
			for (int id = USER_ID; id <= PLAYERS_SIZE; id++) {
				smarts.put(id, new NineSmart());
			}
			for (int column = 0; column < HOME_SUITS.length; column++) {
				// the blank card carries the suit of its row
				final Card blankCard = new Card(0, HOME_SUITS[column], 0, "");
				blankCard.setComparator(new HomeSmart.BlankCardComparator());
				final HomeSmart home = new HomeSmart();
				home.setBlankCard(blankCard);
				smarts.put(FIRST_HOME_ID + column, home);
			}
			smarts.put(DECK_ID, new DeckSmart());
		}
		players = new ArrayList<NineSmart>(PLAYERS_SIZE);
		for (Integer id : smarts.keySet()) {
			final Smart smart = smarts.get(id);
			smart.init(id, this);
			getPackOfCards().copyCardInto(smart);
			if (id <= PLAYERS_SIZE) {
				smart.setName(SMART_NAME_PLAYER);
				smart.setColumn(id - USER_ID);
				smart.setManualControl(id == USER_ID);
				players.add((NineSmart) smart);
			} else if (id < DECK_ID) {
				smart.setName(SMART_NAME_HOME);
				smart.setColumn(id - FIRST_HOME_ID);
			}
		}
		final NineCustom nineCustom = (NineCustom) controller.getCustomization().getGameCustom(AndroidController.GAME_ID_NINE);
		referee = (referee == null ? new Referee() : referee).init(this, config, nineCustom);
		if (moveLog == null) {
			moveLog = new MoveLog();
		}
		rateService = (RateService) config.loadRating();
		if (rateService == null) {
			rateService = new RateService();
		}
		rateService.init(USER_ID, PLAYERS_SIZE);
	}

	@Override
	public NineConfig getGameConfig() {
		return (NineConfig) getController().getConfiguration().getGameConfig(AndroidController.GAME_ID_NINE);
	}

	@Override
	public TreeMap<Integer, Smart> getSmartsMap() {
		return smarts;
	}

	@Override
	public NineGameListener getGameListener() {
		return listener;
	}

	@Override
	public void setGameListener(GameListener listener) {
		this.listener = (NineGameListener) listener;
	}

	@Override
	public MoveLog getMoveLog() {
		return moveLog;
	}

	@Override
	public RateService getRateService() {
		return rateService;
	}

	@Override
	public int getManualControlSmartId() {
		return USER_ID;
	}

	@Override
	public int getPlayersSize() {
		return PLAYERS_SIZE;
	}

	public int getNumRound() {
		return referee.getStatus().getNumRound();
	}

	public int getNumMove() {
		return referee.getStatus().getNumMove();
	}

	public boolean isGameInProgress() {
		return gameInProgress;
	}

	/**
	 * A first start deals a new game; a game in progress is drawn again before its next faze.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (!gameInProgress && getStackFaze().isEmpty()) {
			pushFaze(new FNewGame());
		} else {
			insertToTopFaze(new FRefresh());
		}
		startGameThread();
		resumeLockScreen();
	}

	/**
	 * The game thread stops when the screen saves its state, e.g. on the way to the settings.
	 */
	@Override
	public void onResume() {
		super.onResume();
		startGameThread();
	}

	@Override
	protected void onFinallyGameThread() {
		getGameConfig().saveGame(this);
	}

	/**
	 * New game and restart alike deal a new game with the credit set.
	 */
	@Override
	public void startGame(int typeStart) {
		super.startGame(typeStart);
		getStackFaze().clear();
		pushFaze(new FNewGame());
		startGameThread();
		notifyGameThread();
	}

	/**
	 * Called by the button of the round-won notice.
	 */
	public void startNewRound() {
		pushFaze(new FNextRound());
		notifyGameThread();
	}

	@Override
	public void doRefreshPlayersBar() {
		listener.setPlayerBar(players, referee.getStatus().getScore());
	}

	/**
	 * Drop targets of a drag: each row's blank card and its cards.
	 */
	@Override
	public List<Card> getLastsCardOfSmart() {
		final List<Card> cards = new ArrayList<Card>();
		for (int column = 0; column < HOME_SUITS.length; column++) {
			final Smart home = smarts.get(FIRST_HOME_ID + column);
			cards.add(home.getBlankCard());
			cards.addAll(home.getCards());
		}
		return cards;
	}

	/**
	 * Only the user's card on the user's turn, and only onto the row of its suit. A tap gives a
	 * target with no owner; the row found is set as its owner.
	 */
	@Override
	public List<Card> getCardsAvailableForMove(Card checkCard, Card reversCard) {
		final List<Card> cards = new ArrayList<Card>(1);
		if (!waitingUserMove || !smarts.get(USER_ID).getCards().contains(checkCard)) {
			return cards;
		}
		final HomeSmart home = getHome(checkCard.getSuit());
		if (reversCard.getWhose() != 0 && reversCard.getWhose() != home.getId()) {
			return cards;
		}
		// a blank target checks the card against the row's ends
		cards.addAll(home.getCardsAvailableForImp(checkCard, reversCard.isAttr(Card.FLAG_BLANK) ? null : reversCard));
		if (!cards.isEmpty()) {
			reversCard.setWhose(home.getId());
		}
		return cards;
	}

	/**
	 * The user's move, from a tap, a double tap or a drag (then isReverse bans the animation).
	 */
	@Override
	public void move(int idSrc, int idTarget, List<Card> lCard, boolean isReverse) {
		final Card target = new Card();
		if (lCard.size() == 1 && !getCardsAvailableForMove(lCard.get(0), target).isEmpty() && target.getWhose() == idTarget) {
			endUserTurn(new FUserMove(idTarget, lCard.get(0).getId(), isReverse));
		}
	}

	/**
	 * On the user's turn, undo takes back the moves back to and including the user's last card;
	 * redo plays the log forward to the user's next card.
	 */
	@Override
	public void onUndoRedo(boolean isRedo) {
		if (waitingUserMove && (isRedo ? moveLog.isAvailableRedo() : isAvailableUndo())) {
			endUserTurn(new FUndoRedo(isRedo));
		}
	}

	private void endUserTurn(Faze faze) {
		waitingUserMove = false;
		runLockGameScreen();
		listener.showTypeYourMove(USER_ID, 0);
		listener.setEnableUndoRedo(false, false);
		pushFaze(faze);
		notifyGameThread();
	}

	private void startUserTurn() {
		waitingUserMove = true;
		listener.showTypeYourMove(USER_ID, 1);
		listener.setEnableUndoRedo(isAvailableUndo(), moveLog.isAvailableRedo());
		pushFazeUnlockGameScreen();
	}

	private NineSmart getPlayerMove() {
		return players.get(referee.getStatus().getPlayerMove());
	}

	private HomeSmart getHome(int suit) {
		int column = 0;
		while (HOME_SUITS[column] != suit) {
			column++;
		}
		return (HomeSmart) smarts.get(FIRST_HOME_ID + column);
	}

	/**
	 * A pass is logged as a move of the player onto himself with no card.
	 */
	private static boolean isPass(Move move) {
		return move.getSrcSmartId() == move.getTargetSmartId();
	}

	private static boolean isUserMove(Move move) {
		return move.getSrcSmartId() == USER_ID && !isPass(move);
	}

	/**
	 * True when a card of the user lies among the moves that undo can take back.
	 */
	private boolean isAvailableUndo() {
		final Move current = moveLog.getCurrentMove();
		boolean userMove = false;
		for (int i = 0; current != null && i < moveLog.size(); i++) {
			final Move move = moveLog.getMoveAt(i);
			userMove |= isUserMove(move);
			if (move == current) {
				return userMove;
			}
		}
		return false;
	}

	private void logMove(Move move, NineStatus before) {
		move.setCurrentStatus(before);
		move.setFutureStatus(new NineStatus(referee.getStatus()));
		moveLog.add(move);
	}

	/**
	 * Moves the card in the game and on the screen, and waits for the screen.
	 */
	private void relocate(Smart from, Smart to, Card card, boolean banAnimate) {
		from.removeCard(card);
		to.addCard(card);
		final List<Card> cards = new ArrayList<Card>(1);
		cards.add(card);
		final AnimateAction action = new AnimateAction(this);
		action.setAnimate(getGameConfig().getAnimationMove());
		action.setBanAnimate(banAnimate);
		// the card goes to its place in the sorted cards of the target
		listener.relocateCards(from.getId(), to.getId(), cards, new ArrayList<Card>(to.getCards()).indexOf(card), action);
		action.pause();
	}

	private void playCard(NineSmart player, HomeSmart home, Card card, boolean banAnimate) {
		final NineStatus before = new NineStatus(referee.getStatus());
		relocate(player, home, card, banAnimate);
		final boolean won = player.getCardsSize() == 0;
		if (!won) {
			referee.nextMove(players);
		}
		logMove(new Move(player.getId(), home.getId(), card), before);
		if (won) {
			roundWon(player);
		} else {
			pushFaze(new FTurn());
		}
	}

	/**
	 * A player with no card to play passes and pays the stake into the bank (Referee.addScore).
	 */
	private void pass(NineSmart player) {
		final NineStatus before = new NineStatus(referee.getStatus());
		final boolean paid = referee.addScore(player);
		listener.showPass(player, referee.getStatus().getScore(), paid);
		referee.nextMove(players);
		logMove(new Move(player.getId(), player.getId(), new ArrayList<Card>(0)), before);
		pushFaze(new FTurn());
	}

	/**
	 * The winner takes the bank. The game is over when a player has no money left.
	 */
	private void roundWon(NineSmart winner) {
		referee.awardScore(winner);
		referee.getStatus().setScore(0);
		roundWon = new NineGameDialog.DialogRoundWon();
		roundWon.smartId = winner.getId();
		for (NineSmart player : players) {
			roundWon.isGameOver |= player.getScore() <= 0;
		}
		listener.setPlayerBar(players, 0);
		listener.setEnableUndoRedo(false, false);
		listener.showGameDialog(roundWon);
	}

	/**
	 * Each player's rate: the game's profit (or loss) against the credit, added to the total.
	 */
	private void saveRates() {
		final int credit = getGameConfig().getCredit();
		for (NineSmart player : players) {
			final RateService.Rate rate = rateService.getRate(player.getId(), new RateService.Rate(player.getId()));
			rate.score = player.getScore() - credit;
			rate.totalScore += rate.score;
			rateService.putRate(rate);
		}
		getGameConfig().saveRating(rateService);
	}

	/**
	 * Plays a logged move again (redo) or takes it back (undo).
	 */
	private void replay(Move move, boolean undo) {
		final NineStatus current = (NineStatus) move.getCurrentStatus();
		final NineStatus future = (NineStatus) move.getFutureStatus();
		final NineSmart player = (NineSmart) smarts.get(move.getSrcSmartId());
		if (isPass(move)) {
			// the stake of a pass is what the bank gained
			final int stake = future.getScore() - current.getScore();
			player.setScore(player.getScore() + (undo ? stake : -stake));
		} else {
			final Smart home = smarts.get(move.getTargetSmartId());
			final Card card = move.getCards(getPackOfCards()).get(0);
			if (undo) {
				relocate(home, player, card, false);
			} else {
				relocate(player, home, card, false);
			}
		}
		referee.setStatus(new NineStatus(undo ? current : future));
	}

	/**
	 * A faze of the game thread. It is saved with the manager while queued. A fault is logged, so
	 * that the thread goes on and the game is still saved.
	 */
	private abstract class Faze implements Runnable, Serializable {
		private static final long serialVersionUID = 1L;

		@Override
		public final void run() {
			try {
				runFaze();
			} catch (Throwable e) {
				Log.e(TAG, getClass().getSimpleName() + " error", e);
			}
		}

		protected abstract void runFaze();
	}

	private final class FNewGame extends Faze {
		private static final long serialVersionUID = 1L;

		@Override
		protected void runFaze() {
			// fazes of the game before are dropped
			getStackFaze().clear();
			referee.release();
			final int credit = getGameConfig().getCredit();
			for (NineSmart player : players) {
				player.setScore(credit);
			}
			gameInProgress = true;
			roundWon = null;
			pushFaze(new FDeal());
		}
	}

	/**
	 * Deals the 36 cards one by one, takes the stakes into the bank and opens the round.
	 */
	private final class FDeal extends Faze {
		private static final long serialVersionUID = 1L;

		@Override
		protected void runFaze() {
			waitingUserMove = false;
			runLockGameScreen();
			listener.showTypeYourMove(USER_ID, 0);
			listener.showGameDialog(null);
			final Cards pOfC = getPackOfCards();
			pOfC.release();
			for (Smart smart : smarts.values()) {
				smart.removeAllCards();
			}
			final Smart deck = smarts.get(DECK_ID);
			pOfC.copyAllInto(deck);
			final List<Card> cards = (List<Card>) deck.getCards();
			Collections.shuffle(cards, new MTRandom());
			for (int i = 0; !cards.isEmpty(); i++) {
				final Card card = cards.get(0);
				deck.removeCard(card);
				players.get(i % PLAYERS_SIZE).addCard(card);
			}
			// after the deal, as it looks for the holder of the nine of diamonds
			referee.setDealing(players);
			moveLog.removeAllMoves();
			listener.setEnableUndoRedo(false, false);
			final AnimateAction action = new AnimateAction(NineGameManager.this);
			listener.fillCardCont(smarts.values(), action);
			action.pause();
			listener.setPlayerBar(players, referee.getStatus().getScore());
			pushFaze(new FTurn());
		}
	}

	/**
	 * The turn of the player to move: a computer player plays the card NineSmart chooses, the user
	 * is waited for, and a player with no card to play passes.
	 */
	private final class FTurn extends Faze {
		private static final long serialVersionUID = 1L;

		@Override
		protected void runFaze() {
			final NineSmart player = getPlayerMove();
			if (player.lead(NineGameManager.this) == NineSmart.PASS) {
				pass(player);
			} else if (player.isManualControl()) {
				startUserTurn();
			} else {
				runLockGameScreen();
				final Card card = getPackOfCards().getCard(player.getCardResponse());
				playCard(player, getHome(card.getSuit()), card, false);
			}
		}
	}

	private final class FUserMove extends Faze {
		private static final long serialVersionUID = 1L;
		private final int homeId;
		private final int cardId;
		private final boolean banAnimate;

		FUserMove(int homeId, int cardId, boolean banAnimate) {
			this.homeId = homeId;
			this.cardId = cardId;
			this.banAnimate = banAnimate;
		}

		@Override
		protected void runFaze() {
			playCard((NineSmart) smarts.get(USER_ID), (HomeSmart) smarts.get(homeId), getPackOfCards().getCard(cardId), banAnimate);
		}
	}

	private final class FUndoRedo extends Faze {
		private static final long serialVersionUID = 1L;
		private final boolean redo;

		FUndoRedo(boolean redo) {
			this.redo = redo;
		}

		@Override
		protected void runFaze() {
			if (redo) {
				do {
					replay(moveLog.getNextMove(), false);
				} while (moveLog.getNextMoveTest() != null && !isUserMove(moveLog.getNextMoveTest()));
			} else {
				Move move;
				do {
					move = moveLog.getPrevMove();
					replay(move, true);
				} while (!isUserMove(move));
			}
			doRefreshPlayersBar();
			startUserTurn();
		}
	}

	/**
	 * After the round-won notice: the next round, or the end of the game with the rates kept.
	 */
	private final class FNextRound extends Faze {
		private static final long serialVersionUID = 1L;

		@Override
		protected void runFaze() {
			final NineGameDialog.DialogRoundWon dialog = roundWon;
			if (dialog == null) {
				return;
			}
			roundWon = null;
			if (dialog.isGameOver) {
				saveRates();
				gameInProgress = false;
				listener.gameOver(dialog.smartId);
			} else {
				referee.nextRound();
				pushFaze(new FDeal());
			}
		}
	}

	/**
	 * Draws a game in progress again on a new screen.
	 */
	private final class FRefresh extends Faze {
		private static final long serialVersionUID = 1L;

		@Override
		protected void runFaze() {
			final AnimateAction action = new AnimateAction(NineGameManager.this);
			listener.fillCardCont(smarts.values(), action);
			action.pause();
			doRefreshPlayersBar();
			if (roundWon != null) {
				listener.showGameDialog(roundWon);
			} else if (waitingUserMove) {
				listener.showTypeYourMove(USER_ID, 1);
				listener.setEnableUndoRedo(isAvailableUndo(), moveLog.isAvailableRedo());
			}
		}
	}
}
