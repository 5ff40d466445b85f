package ru.belnotra.thousandplus.android.game.durak;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ru.belnotra.cardsdk.client.configuration.GameConfig;
import ru.belnotra.cardsdk.client.controller.Controller;
import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.Cards;
import ru.belnotra.cardsdk.game.GameListener;
import ru.belnotra.cardsdk.game.MoveLog;
import ru.belnotra.cardsdk.game.MultiPlayerGameManager;
import ru.belnotra.cardsdk.game.RateManager;
import ru.belnotra.cardsdk.game.Smart;
import ru.belnotra.cardsdk.game.Statistic;
import ru.belnotra.cardsdk.util.MTRandom;
import ru.belnotra.thousandplus.android.App;
import ru.belnotra.thousandplus.android.controller.AndroidController;
import ru.belnotra.thousandplus.android.game.PackOfCards;
import ru.belnotra.thousandplus.client.configuration.DurakConfig;
import ru.belnotra.thousandplus.client.customization.DurakCustom;

/**
 * Drives a game of Durak: 2 to 4 players (the user is player 1), 36 cards, the trump card under
 * the deck. Each step is a faze on the game thread. The game waits for the user with faze 1 and
 * an empty queue; his card (move), his button (startNextFaze) and undo queue the next faze.
 * Bouts: the lead attacker plays a card, the defender beats the last attack card or takes, the
 * attackers add cards of ranks on the table in turn until all of them pass in a row or the limit
 * is reached. Beaten cards go to the discard pile and the defender leads next; taken cards go to
 * his hand and the player after him leads. Hands are refilled to six from the deck. The last
 * player with cards is the durak. In a network game the server plays it and waits for a remote
 * player as for the user; a client only shows what the server sends and sends its user's card
 * and button.
 */
public class DurakGameManager extends MultiPlayerGameManager {

	private static final long serialVersionUID = -1726468012583710318L;

	public static final int HAND_SIZE = 6;

	/** ids of the smarts that are not players, above the largest player count */
	private static final int ATTACK_HOME_ID = 5;

	private static final int DEFENSE_HOME_ID = 6;

	private static final int DECK_ID = 7;

	private static final int TRASH_ID = 8;

	public static final int SMART_NAME_DECK = 100;

	public static final int SMART_NAME_TRASH = 101;

	/** screen-menu button ids, as DurakGameScreenController knows them */
	private static final int BUTTON_PASS = 5;

	private static final int BUTTON_OK = 6;

	private static final int BUTTON_TAKE = 7;

	private static final int BUTTON_BLANK = 8;

	private transient DurakConfig config;

	private transient DurakGameListener listener;

	private transient DurakRateManager rateManager;

	/** true from the screen's onStart, when its views exist */
	private transient boolean screenStarted;

	private TreeMap<Integer, Smart> smarts;

	private Referee referee;

	private MoveLog moveLog;

	private int playersSize;

	private boolean gameInProgress;

	/** 1 while the game waits for a card or the button from the user or a remote player */
	private int faze;

	/** the player the game waits for in faze 1 */
	private int turnSmartId;

	/** true while the round-finish dialog waits for its OK */
	private boolean waitDialog;

	/** true when the defender of the last bout took the cards */
	private boolean lastTake;

	public DurakGameManager() {
		super();
	}

	/**
	 * Restores the saved game or builds a clean one (isSaveState false, nothing saved, or a saved
	 * game of another player count). The transient parts are made again every time.
	 */
	@Override
	public void init(Controller controller, boolean isSaveState) {
		super.init(controller, isSaveState);
		config = (DurakConfig) controller.getConfiguration().getGameConfig(AndroidController.GAME_ID_DURAK);
		if (!isSaveState || smarts == null || playersSize != config.getPlayersSize()) {
			smarts = null;
			setPackOfCards(null);
			referee = null;
			moveLog = null;
			gameInProgress = false;
			faze = 0;
			waitDialog = false;
			stackFaze.clear();
		}
		if (getPackOfCards() == null) {
			setPackOfCards(new PackOfCards(36, Referee.weightCards, config.getDesignDeck(), 0));
		}
		getPackOfCards().init(config);
		if (referee == null) {
			referee = new Referee(this, config);
		} else {
			referee.init(this, config);
		}
		if (moveLog == null) {
			moveLog = new MoveLog();
		}
		manualControlSmartId = 1;
		initSmarts();
		DurakCustom custom = (DurakCustom) controller.getCustomization().getGameCustom(AndroidController.GAME_ID_DURAK);
		rateManager = new DurakRateManager(App.i(), AndroidController.GAME_ID_DURAK);
		rateManager.init(FIRST_SMART_ID, custom.getMaxPlayers());
		rateManager.load();
	}

	/**
	 * Creates the smarts when there are none, and sets their transient parts: players 1..N (the
	 * user manual, in column 0; the others in the opponent columns 1..3), the attack and defence
	 * rows of the table, the deck and the discard pile. A client has the server's player count.
	 */
	private void initSmarts() {
		if (smarts == null) {
			playersSize = mpClient ? mpPlayerSize : config.getPlayersSize();
			smarts = new TreeMap<Integer, Smart>();
			for (int id = 1; id <= playersSize; id++) {
				smarts.put(id, new PlayerSmart());
			}
			smarts.put(ATTACK_HOME_ID, new AttackHomeSmart());
			smarts.put(DEFENSE_HOME_ID, new StruggleHomeSmart());
			smarts.put(DECK_ID, new DeckSmart());
			smarts.put(TRASH_ID, new DeckSmart());
		}
		for (Map.Entry<Integer, Smart> entry : smarts.entrySet()) {
			int id = entry.getKey();
			Smart smart = entry.getValue();
			switch (id) {
			case ATTACK_HOME_ID:
			case DEFENSE_HOME_ID:
				smart.setName(SMART_NAME_HOME);
				smart.setColumn(id == ATTACK_HOME_ID ? 0 : 1);
				break;
			case DECK_ID:
				smart.setName(SMART_NAME_DECK);
				break;
			case TRASH_ID:
				smart.setName(SMART_NAME_TRASH);
				break;
			default:
				smart.setName(SMART_NAME_PLAYER);
				smart.setColumn(getColumn(id));
				// before init: the comparator of the hand depends on it
				smart.setManualControl(id == manualControlSmartId);
			}
			smart.init(id, this);
		}
	}

	/**
	 * Players sit clockwise from the user: one opponent faces him, two sit at the sides, three
	 * fill the row.
	 */
	private int getColumn(int id) {
		int place = (id - manualControlSmartId + playersSize) % playersSize;
		if (place == 0) {
			return 0;
		}
		if (playersSize == 2) {
			return 2;
		}
		return playersSize == 3 && place == 2 ? 3 : place;
	}

	private ArrayList<Integer> getPlayerIds() {
		ArrayList<Integer> ids = new ArrayList<Integer>(playersSize);
		for (int id = 1; id <= playersSize; id++) {
			ids.add(id);
		}
		return ids;
	}

	private ArrayList<Smart> getPlayers() {
		ArrayList<Smart> players = new ArrayList<Smart>(playersSize);
		for (int id = 1; id <= playersSize; id++) {
			players.add(smarts.get(id));
		}
		return players;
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
		this.listener = (DurakGameListener) listener;
	}

	@Override
	public MoveLog getMoveLog() {
		return moveLog;
	}

	@Override
	public RateManager getRateManager() {
		return rateManager;
	}

	public Referee getReferee() {
		return referee;
	}

	public Smart getDeckSmart() {
		return smarts.get(DECK_ID);
	}

	public Smart getTrashSmart() {
		return smarts.get(TRASH_ID);
	}

	public int getAttackHomeSmartId() {
		return ATTACK_HOME_ID;
	}

	public int getDefenseHomeSmartId() {
		return DEFENSE_HOME_ID;
	}

	/**
	 * @return 1 while the game waits for a card from the user, otherwise 0
	 */
	public int getFaze() {
		return faze;
	}

	public boolean isGameInProgress() {
		return gameInProgress;
	}

	@Override
	public int getPlayersSize() {
		return playersSize;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		screenStarted = false;
	}

	@Override
	public void onStart() {
		super.onStart();
		screenStarted = true;
		if (gameInProgress || !stackFaze.isEmpty()) {
			insertToTopFaze(new FRestore());
		} else {
			pushFaze(new FNewGame());
		}
		startGameThread();
	}

	/**
	 * Saving the state of the screen cancels the game thread, and only onResume follows it. The
	 * first onResume of a screen comes before its views and onStart.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (screenStarted) {
			startGameThread();
			resumeLockScreen();
		}
	}

	@Override
	protected void onFinallyGameThread() {
		getGameConfig().saveGame(this);
	}

	/**
	 * Stops the game thread, drops what it had queued and queues a new deal.
	 */
	@Override
	public void startGame(int typeStart) {
		super.startGame(typeStart);
		stopGameThread();
		faze = 0;
		waitDialog = false;
		pushFaze(new FNewGame());
		startGameThread();
	}

	/**
	 * The tap (target whose 0) and the drop on either table row both go to the row of the
	 * player's part in the bout: the defence row for the defender, the attack row for the others.
	 */
	@Override
	public List<Card> getCardsAvailableForMove(Card src, Card target) {
		int homeId = getHomeId(src.getWhose());
		if (target.getWhose() == 0) {
			target.setWhose(homeId);
		} else if (smarts.get(target.getWhose()).getName() != SMART_NAME_HOME) {
			return null;
		}
		return smarts.get(homeId).getCardsAvailableForImp(src, target);
	}

	private int getHomeId(int playerId) {
		return playerId == referee.getStatus().playerIdStruggle ? DEFENSE_HOME_ID : ATTACK_HOME_ID;
	}

	/**
	 * Drop targets: the blank and the last card of both table rows.
	 */
	@Override
	public List<Card> getLastsCardOfSmart() {
		ArrayList<Card> cards = new ArrayList<Card>(4);
		for (int id = ATTACK_HOME_ID; id <= DEFENSE_HOME_ID; id++) {
			Smart home = smarts.get(id);
			cards.add(home.getBlankCard());
			if (home.getLastCard() != null) {
				cards.add(home.getLastCard());
			}
		}
		return cards;
	}

	/**
	 * The user's card, checked by getCardsAvailableForMove. Runs on the UI thread, so it only
	 * queues the move, on a client on the server.
	 */
	@Override
	public void move(int idSrc, int idTarget, List<Card> lCard, boolean banAnimation) {
		if (mpClient) {
			showClientMove(idSrc, getHomeId(idSrc), lCard);
			return;
		}
		if (faze != 1) {
			return;
		}
		faze = 0;
		runLockGameScreen();
		pushFaze(new FMove(idSrc, getHomeId(idSrc), lCard.get(0).getId(), banAnimation));
		notifyGameThread();
	}

	/**
	 * A client seats the user where the server says and draws the table the server sends.
	 */
	@Override
	public void prepareMPClient(int sessionId, int smartId, int playerSize) {
		super.prepareMPClient(sessionId, smartId, playerSize);
		smarts = null;
		initSmarts();
		listener.initViews(false);
		startGameThread();
	}

	/**
	 * The user's button: PASS is "take" for the defender and "no more cards" for an attacker.
	 */
	public void playerResponse(int smartId, int code) {
		((PlayerSmart) smarts.get(smartId)).setResponseCode(code);
	}

	/**
	 * Goes on after the user's button or the OK of the round-finish dialog.
	 */
	public void startNextFaze(int buttonKey) {
		if (waitDialog) {
			waitDialog = false;
			pushFaze(new FRefill());
		} else if (faze == 1) {
			faze = 0;
			runLockGameScreen();
			pushFaze(new FResponse());
		}
		notifyGameThread();
	}

	/**
	 * Undo steps back to the user's last card of the bout. Redo is not offered.
	 */
	@Override
	public void onUndoRedo(boolean isRedo) {
		if (isRedo || faze != 1 || !moveLog.isAvailableUndo()) {
			return;
		}
		faze = 0;
		runLockGameScreen();
		pushFaze(new FUndo());
		notifyGameThread();
	}

	public void doSortedCardsOnGameThread() {
		pushFaze(new FSortCards());
		notifyGameThread();
	}

	@Override
	public void doRefreshPlayersBar() {
		listener.setPlayerBar(getPlayerIds(), referee.getStatus());
	}

	/**
	 * Moves the cards in the model, then on the screen, and waits for the screen. A card that goes
	 * to a hand takes its place in the sorted hand.
	 */
	private void relocate(int srcId, int targetId, List<Card> cards, int animate, boolean banAnimate) {
		Smart target = smarts.get(targetId);
		smarts.get(srcId).removeCards(cards);
		target.addCards(cards);
		int insertTo = -1;
		if (target.getName() == SMART_NAME_PLAYER) {
			insertTo = 0;
			for (Card card : target.getCards()) {
				if (card == cards.get(0)) {
					break;
				}
				insertTo++;
			}
		}
		AnimateAction action = new AnimateAction(this);
		action.setAnimate(animate);
		action.setBanAnimate(banAnimate);
		listener.relocateCards(srcId, targetId, cards, insertTo, action);
		action.pause();
	}

	private void drawCard(int playerId, int animate) {
		Smart deck = smarts.get(DECK_ID);
		relocate(DECK_ID, playerId, Collections.singletonList(deck.getLastCard()), animate, false);
		listener.setDeckCount(deck.getCardsSize());
	}

	/**
	 * A card of a player goes to a table row; the move is logged for undo from the user's first
	 * card of the bout on.
	 */
	private void moveToTable(int srcId, int targetId, Card card, boolean banAnimate) {
		DurakStatus status = referee.getStatus();
		if (smarts.get(srcId).isManualControl() || moveLog.isAvailableUndo()) {
			DurakMove move = new DurakMove(srcId, targetId, card);
			move.setCurrentStatus(new DurakStatus(status));
			move.setCurrentResponseCode(((PlayerSmart) smarts.get(status.playerIdStruggle)).getResponseCode());
			moveLog.add(move);
		}
		if (targetId == ATTACK_HOME_ID) {
			status.playerIdAttack = srcId;
			status.passCount = 0;
		}
		relocate(srcId, targetId, Collections.singletonList(card), config.getAnimationMove(), banAnimate);
	}

	/**
	 * Shows whose turn it is. The user gets the prompt, his button and an unlocked screen; for a
	 * computer player the screen stays locked. The game waits for the user and a remote player.
	 * The think toast goes out at every turn: the controller shows it on another player's bar and
	 * hides the last one.
	 */
	private void showTurn(int smartId, boolean attack, int button) {
		boolean manual = smarts.get(smartId).isManualControl();
		faze = smarts.get(smartId).isSmartControl() ? 0 : 1;
		turnSmartId = smartId;
		listener.showTypeYourMove(smartId, 1, attack);
		listener.setScreenMenuButton(smartId, button, false);
		DurakGameTost.ToastThink toast = new DurakGameTost.ToastThink();
		toast.smartId = smartId;
		listener.showGameToast(toast);
		if (manual) {
			listener.setEnableUndoRedo(moveLog.isAvailableUndo(), moveLog.isAvailableRedo());
			runUnlockGameScreen();
		}
	}

	/**
	 * The attacker passes; the next attacker with cards gets the turn.
	 */
	private void pass(DurakStatus status) {
		status.passCount++;
		status.playerIdAttack = Util.getNextAttackSmartId(status.playerIdAttack, status.playerIdStruggle, playersSize,
				smarts, true);
	}

	private void take(PlayerSmart defender) {
		defender.setResponseCode(PlayerSmart.PASS);
		DurakGameTost.ToastTake toast = new DurakGameTost.ToastTake();
		toast.smartId = defender.getId();
		listener.showGameToast(toast);
	}

	/**
	 * The bout is over when the attack holds its most cards, or every attacker with cards has
	 * passed in a row.
	 */
	private boolean isBoutOver(DurakStatus status) {
		int attackCards = smarts.get(ATTACK_HOME_ID).getCardsSize();
		int attackers = Util.calculateCurrentPlayerSize(smarts);
		if (smarts.get(status.playerIdStruggle).getCardsSize() > 0) {
			attackers--;
		}
		return attackCards > 0 && (attackCards >= status.attackLimit || status.passCount >= attackers);
	}

	/**
	 * The first bout is led by the holder of the lowest trump.
	 */
	private int getFirstAttackerId() {
		int trump = referee.getStatus().suitTrump;
		int result = 1;
		Card min = null;
		for (int id = 1; id <= playersSize; id++) {
			Card card = Util.getTrumpCardMin(smarts.get(id).getCards(), trump);
			if (card != null && (min == null || card.getWeight() < min.getWeight())) {
				min = card;
				result = id;
			}
		}
		return result;
	}

	private void fillHand(int playerId) {
		Smart deck = smarts.get(DECK_ID);
		while (smarts.get(playerId).getCardsSize() < HAND_SIZE && deck.getCardsSize() > 0) {
			drawCard(playerId, config.getAnimationMove());
		}
	}

	/**
	 * Shuffles the pack into the deck and draws the empty table. A changed player count builds the
	 * smarts again. On a server the clients join the game first.
	 */
	private final class FNewGame implements Runnable, Serializable {

		private static final long serialVersionUID = 2211563043447232155L;

		@Override
		public void run() {
			// a client has the server's seats; here the user's seat is the first again
			if (mpClient || config.getPlayersSize() != playersSize) {
				mpClient = false;
				manualControlSmartId = 1;
				smarts = null;
				initSmarts();
				listener.initViews(true);
			}
			prepareRemoteClients();
			Cards pOfC = getPackOfCards();
			pOfC.release();
			referee.release();
			moveLog.removeAllMoves();
			for (Smart smart : smarts.values()) {
				smart.removeAllCards();
			}
			for (Smart player : getPlayers()) {
				((PlayerSmart) player).setResponseCode(PlayerSmart.NO_RESPONSE);
			}
			List<Card> cards = new ArrayList<Card>(Arrays.asList(pOfC.getCards()));
			Collections.shuffle(cards, new MTRandom());
			// the first card lies at the bottom, face up: its suit is the trump
			smarts.get(DECK_ID).addCards(cards);
			faze = 0;
			waitDialog = false;
			lastTake = false;
			gameInProgress = true;
			runLockGameScreen();

			DurakStatus status = referee.getStatus();
			listener.showGameToast(null);
			listener.showGameDialog(null);
			listener.setScreenMenuButton(manualControlSmartId, BUTTON_BLANK, false);
			listener.setEnableUndoRedo(false, false);
			listener.setPlayerBar(getPlayerIds(), status);
			listener.setDeclaringTrump(status);
			listener.showDirectionMove(getPlayerIds(), status);
			listener.setDeckCount(cards.size());
			AnimateAction action = new AnimateAction(DurakGameManager.this);
			listener.fillCardCont(new ArrayList<Smart>(smarts.values()), action);
			action.pause();
			pushFaze(new FDeal());
		}
	}

	/**
	 * Six cards to each player one at a time, the trump from the bottom card, the hands sorted
	 * with it.
	 */
	private final class FDeal implements Runnable, Serializable {

		private static final long serialVersionUID = -5035617360862366410L;

		@Override
		public void run() {
			for (int i = 0; i < HAND_SIZE; i++) {
				for (int id = 1; id <= playersSize; id++) {
					drawCard(id, config.getAnimationDealing());
				}
			}
			DurakStatus status = referee.getStatus();
			status.suitTrump = getDeckSmart().getFirstCard().getSuit();
			listener.setDeclaringTrump(status);
			for (Smart player : getPlayers()) {
				((PlayerSmart) player).renewCardsCollection();
			}
			listener.refreshCardContainer(getPlayers());
			pushFaze(new FBoutStart(getFirstAttackerId()));
		}
	}

	/**
	 * The attacker leads against the next player with cards.
	 */
	private final class FBoutStart implements Runnable, Serializable {

		private static final long serialVersionUID = 5626329870170981531L;

		private final int attackerId;

		FBoutStart(int attackerId) {
			this.attackerId = attackerId;
		}

		@Override
		public void run() {
			DurakStatus status = referee.getStatus();
			status.playerIdBeginDrawing = attackerId;
			status.playerIdStruggle = Util.getNextAttackSmartId(attackerId, 0, playersSize, smarts, true);
			status.playerIdAttack = attackerId;
			status.passCount = 0;
			status.attackLimit = Math.min(HAND_SIZE, smarts.get(status.playerIdStruggle).getCardsSize());
			referee.nextRound();
			for (Smart player : getPlayers()) {
				((PlayerSmart) player).setResponseCode(PlayerSmart.NO_RESPONSE);
			}
			moveLog.removeAllMoves();
			listener.setEnableUndoRedo(false, false);
			listener.showDirectionMove(getPlayerIds(), status);
			pushFaze(new FTurn());
		}
	}

	/**
	 * The next step of the bout: the defender answers an unbeaten card, else the attacker whose
	 * turn it is adds a card or passes, else the bout ends. A computer player plays here; the user
	 * is asked and the game waits.
	 */
	private final class FTurn implements Runnable, Serializable {

		private static final long serialVersionUID = -8390335457613616834L;

		@Override
		public void run() {
			DurakStatus status = referee.getStatus();
			Smart attackHome = smarts.get(ATTACK_HOME_ID);
			PlayerSmart defender = (PlayerSmart) smarts.get(status.playerIdStruggle);
			boolean take = defender.getResponseCode() == PlayerSmart.PASS;
			if (!take && attackHome.getCardsSize() > smarts.get(DEFENSE_HOME_ID).getCardsSize()) {
				showTurn(defender.getId(), false, BUTTON_TAKE);
				if (!defender.isSmartControl()) {
					return;
				}
				Card card = defender.leadStruggle();
				if (card != null) {
					moveToTable(defender.getId(), DEFENSE_HOME_ID, card, false);
				} else {
					take(defender);
				}
			} else if (isBoutOver(status)) {
				pushFaze(new FEndBout());
				return;
			} else {
				if (smarts.get(status.playerIdAttack).getCardsSize() == 0) {
					// out of cards: the turn goes on without a pass
					status.playerIdAttack = Util.getNextAttackSmartId(status.playerIdAttack, status.playerIdStruggle,
							playersSize, smarts, true);
				}
				PlayerSmart attacker = (PlayerSmart) smarts.get(status.playerIdAttack);
				showTurn(attacker.getId(), true,
						attackHome.getCardsSize() == 0 ? BUTTON_BLANK : take ? BUTTON_OK : BUTTON_PASS);
				if (!attacker.isSmartControl()) {
					return;
				}
				Card card = attacker.leadAttack();
				if (card != null) {
					moveToTable(attacker.getId(), ATTACK_HOME_ID, card, false);
				} else {
					pass(status);
				}
			}
			pushFaze(new FTurn());
		}
	}

	/**
	 * The user's card goes to the table.
	 */
	private final class FMove implements Runnable, Serializable {

		private static final long serialVersionUID = 1983306262185669127L;

		private final int srcId;

		private final int targetId;

		private final int cardId;

		private final boolean banAnimate;

		FMove(int srcId, int targetId, int cardId, boolean banAnimate) {
			this.srcId = srcId;
			this.targetId = targetId;
			this.cardId = cardId;
			this.banAnimate = banAnimate;
		}

		@Override
		public void run() {
			listener.setScreenMenuButton(srcId, BUTTON_BLANK, false);
			moveToTable(srcId, targetId, getPackOfCards().getCard(cardId), banAnimate);
			pushFaze(new FTurn());
		}
	}

	/**
	 * The button of the player the game waits for: the defender takes, an attacker passes.
	 */
	private final class FResponse implements Runnable, Serializable {

		private static final long serialVersionUID = -2706244987460734463L;

		@Override
		public void run() {
			DurakStatus status = referee.getStatus();
			PlayerSmart player = (PlayerSmart) smarts.get(turnSmartId);
			listener.setScreenMenuButton(player.getId(), BUTTON_BLANK, false);
			if (player.getId() == status.playerIdStruggle) {
				take(player);
			} else {
				player.setResponseCode(PlayerSmart.NO_RESPONSE);
				pass(status);
			}
			pushFaze(new FTurn());
		}
	}

	/**
	 * Takes back the cards played since the user's last card, that card included, and the state
	 * of the bout before it.
	 */
	private final class FUndo implements Runnable, Serializable {

		private static final long serialVersionUID = 6090418926474016294L;

		@Override
		public void run() {
			DurakMove move;
			do {
				move = (DurakMove) moveLog.getPrevMove();
				relocate(move.getTargetSmartId(), move.getSrcSmartId(), move.getCards(getPackOfCards()),
						config.getAnimationMove(), false);
			} while (!smarts.get(move.getSrcSmartId()).isManualControl());
			DurakStatus status = new DurakStatus((DurakStatus) move.getCurrentStatus());
			referee.setStatus(status);
			((PlayerSmart) smarts.get(status.playerIdStruggle)).setResponseCode(move.getCurrentResponseCode());
			pushFaze(new FTurn());
		}
	}

	/**
	 * The table goes to the discard pile, or to the defender's hand when he takes (marked as seen
	 * by all). The round-finish dialog waits for its OK when the settings ask for it.
	 */
	private final class FEndBout implements Runnable, Serializable {

		private static final long serialVersionUID = -7725426580547826219L;

		@Override
		public void run() {
			DurakStatus status = referee.getStatus();
			int defenderId = status.playerIdStruggle;
			lastTake = ((PlayerSmart) smarts.get(defenderId)).getResponseCode() == PlayerSmart.PASS;
			faze = 0;
			listener.showTypeYourMove(defenderId, 0, false);
			listener.setScreenMenuButton(manualControlSmartId, BUTTON_BLANK, false);
			for (int homeId = ATTACK_HOME_ID; homeId <= DEFENSE_HOME_ID; homeId++) {
				ArrayList<Card> cards = new ArrayList<Card>(smarts.get(homeId).getCards());
				if (!lastTake) {
					relocate(homeId, TRASH_ID, cards, config.getAnimationMove(), false);
				} else {
					for (Card card : cards) {
						card.setAttr(Card.FLAG_NOTICED, true);
						relocate(homeId, defenderId, Collections.singletonList(card), config.getAnimationMove(), false);
					}
				}
			}
			listener.showGameToast(null);
			moveLog.removeAllMoves();
			listener.setEnableUndoRedo(false, false);
			if (config.showDialogueRoundCompleted()) {
				waitDialog = true;
				listener.showGameDialog(createRoundFinishDialog());
			} else {
				pushFaze(new FRefill());
			}
		}
	}

	private DurakGameDialog.DialogRoundFinish createRoundFinishDialog() {
		DurakGameDialog.DialogRoundFinish dialog = new DurakGameDialog.DialogRoundFinish();
		dialog.smartId = referee.getStatus().playerIdStruggle;
		dialog.take = lastTake;
		return dialog;
	}

	/**
	 * Hands are filled up to six from the deck, the lead attacker first, then the other attackers
	 * in turn, the defender last. Then the game is over, or the next bout starts: led by the
	 * defender who beat off, or by the player after the one who took.
	 */
	private final class FRefill implements Runnable, Serializable {

		private static final long serialVersionUID = 8330193932580960375L;

		@Override
		public void run() {
			DurakStatus status = referee.getStatus();
			int defenderId = status.playerIdStruggle;
			int id = status.playerIdBeginDrawing;
			for (int i = 0; i < playersSize; i++) {
				if (id != defenderId) {
					fillHand(id);
				}
				id = Util.getNextPlayerId(id, playersSize);
			}
			fillHand(defenderId);
			if (Util.calculateCurrentPlayerSize(smarts) < 2) {
				pushFaze(new FGameOver());
			} else if (!lastTake && smarts.get(defenderId).getCardsSize() > 0) {
				pushFaze(new FBoutStart(defenderId));
			} else {
				pushFaze(new FBoutStart(Util.getNextAttackSmartId(defenderId, defenderId, playersSize, smarts, true)));
			}
		}
	}

	/**
	 * The player left with cards is the durak (0 when nobody is). Every player's games and the
	 * durak's count go to the rating before the game-over dialog.
	 */
	private final class FGameOver implements Runnable, Serializable {

		private static final long serialVersionUID = -4420416262327590849L;

		@Override
		public void run() {
			int loserId = 0;
			for (Smart player : getPlayers()) {
				if (player.getCardsSize() > 0) {
					loserId = player.getId();
				}
			}
			for (Smart player : getPlayers()) {
				Statistic statistic = ((DurakRateRow) rateManager.getRate(player.getId(), null)).getStatistic();
				statistic.setTotalGame(statistic.getTotalGame() + 1);
				if (player.getId() == loserId) {
					statistic.setWinning(statistic.getWinning() + 1);
				}
			}
			rateManager.save();
			gameInProgress = false;
			listener.gameOver(loserId);
		}
	}

	/**
	 * Sorts the hands anew after the sort setting changed.
	 */
	private final class FSortCards implements Runnable, Serializable {

		private static final long serialVersionUID = -1143245316150433117L;

		@Override
		public void run() {
			for (Smart player : getPlayers()) {
				((PlayerSmart) player).renewCardsCollection();
			}
			listener.refreshCardContainer(getPlayers());
		}
	}

	/**
	 * Draws the saved game on a new screen and asks the user again when the game waited for him.
	 */
	private final class FRestore implements Runnable, Serializable {

		private static final long serialVersionUID = 3975232417870768914L;

		@Override
		public void run() {
			DurakStatus status = referee.getStatus();
			listener.initViews(true);
			AnimateAction action = new AnimateAction(DurakGameManager.this);
			listener.fillCardCont(new ArrayList<Smart>(smarts.values()), action);
			action.pause();
			listener.setPlayerBar(getPlayerIds(), status);
			listener.setDeclaringTrump(status);
			listener.showDirectionMove(getPlayerIds(), status);
			listener.setDeckCount(getDeckSmart().getCardsSize());
			listener.setEnableUndoRedo(moveLog.isAvailableUndo(), moveLog.isAvailableRedo());
			if (waitDialog) {
				listener.showGameDialog(createRoundFinishDialog());
			}
			if (faze == 1) {
				pushFaze(new FTurn());
			} else {
				runLockGameScreen();
			}
		}
	}

}
