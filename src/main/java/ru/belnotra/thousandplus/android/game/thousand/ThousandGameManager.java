package ru.belnotra.thousandplus.android.game.thousand;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ru.belnotra.cardsdk.client.configuration.GameConfig;
import ru.belnotra.cardsdk.client.controller.Controller;
import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.Cards;
import ru.belnotra.cardsdk.game.GameDialog;
import ru.belnotra.cardsdk.game.GameListener;
import ru.belnotra.cardsdk.game.MoveLog;
import ru.belnotra.cardsdk.game.MultiPlayerGameManager;
import ru.belnotra.cardsdk.game.RateService;
import ru.belnotra.cardsdk.game.Smart;
import ru.belnotra.cardsdk.util.MTRandom;
import ru.belnotra.thousandplus.android.R;
import ru.belnotra.thousandplus.android.controller.AndroidController;
import ru.belnotra.thousandplus.android.controller.ThousandGameScreenController;
import ru.belnotra.thousandplus.android.game.PackOfCards;
import ru.belnotra.thousandplus.client.configuration.ThousandConfig;
import ru.belnotra.thousandplus.client.customization.ThousandCustom;

/**
 * Drives a game of Thousand for three players: player 1 is the user (south), players 2 and 3 are
 * computer players. Each step is a faze on the game thread. A faze that needs the user shows the
 * prompt and leaves the queue empty; startNextFaze (dialog buttons) or move (a card) queues the
 * next one. The game is saved when the game thread ends and restored by the screen controller.
 * In a network game the server plays it, remote players in seats 2 and 3 are asked as the user
 * is; a client only shows what the server sends and sends its user's card and answers.
 */
public class ThousandGameManager extends MultiPlayerGameManager {

	private static final long serialVersionUID = -3419462917302718563L;

	/**
	 * Smart ids: players 1..3, their homes (the card each plays in a trick) 4..6, their tricks
	 * 7..9 and the deck 10. Column c is player c + 1 and that player's home and tricks.
	 */
	private static final int HOME_ID_OFFSET = 3;
	private static final int TRICK_ID_OFFSET = 6;
	private static final int DECK_ID = 10;
	private static final int SMART_NAME_DECK = 3;
	public static final int SMART_NAME_TRICK = 4;

	private static final int HAND_SIZE = 7;
	private static final int TRICKS = 8;
	private static final int STEP = 5;
	private static final int FIRST_BID = 100;
	private static final int BARREL_SCORE = 880;
	private static final int WIN_SCORE = 1000;
	private static final int FINE = 120;
	private static final int BARREL_ROUNDS = 3;

	/** Keys of the game dialog buttons (startNextFaze). */
	private static final int KEY_OK = -1;
	private static final int KEY_CANCEL = -2;
	private static final int KEY_ASSIGN = -3;

	private TreeMap<Integer, Smart> smarts;
	private Referee referee;
	private Scoresheet scoresheet;
	private MoveLog moveLog;

	/** 1 giving two cards away, 2 bidding, 3 tricks (HomeSmart and showTypeYourMove). */
	private int faze;
	private boolean gameInProgress;
	private boolean claimAsked;

	/** The user is asked for a card (move). */
	private boolean waitMove;
	/** The user is asked to answer pendingDialog; answerFaze runs with the button key. */
	private Runnable answerFaze;
	private GameDialog pendingDialog;
	private int buttonKey;

	private transient ThousandGameListener listener;
	private transient ThousandConfig config;
	private transient Agreement agreement;
	private transient AgreementManager agreementManager;
	private transient RateService rateService;

	/**
	 * Builds what a new manager lacks and every transient part of a restored one.
	 */
	@Override
	public void init(Controller controller, boolean isSaveState) {
		super.init(controller, isSaveState);
		config = (ThousandConfig) controller.getConfiguration().getGameConfig(AndroidController.GAME_ID_THOUSAND);
		ThousandCustom custom = (ThousandCustom) controller.getCustomization().getGameCustom(AndroidController.GAME_ID_THOUSAND);
		agreement = ((ThousandGameScreenController) controller.getGameScreenController(AndroidController.GAME_ID_THOUSAND)).getAgreement();
		if (getPackOfCards() == null) {
			setPackOfCards(new PackOfCards(24, Referee.weightCards, config.getDesignDeck(), 0));
		}
		getPackOfCards().init(config);
		if (referee == null) {
			referee = new Referee();
		}
		referee.init(this, config, custom);
		if (scoresheet == null) {
			scoresheet = new Scoresheet();
		}
		agreementManager = new AgreementManager(agreement, scoresheet);
		if (moveLog == null) {
			moveLog = new MoveLog();
		}
		rateService = (RateService) config.loadRating();
		if (rateService == null) {
			rateService = new RateService();
		}
		rateService.init(FIRST_SMART_ID, config.getPlayersSize());
		manualControlSmartId = FIRST_SMART_ID;
		initSmarts();
	}

	/**
	 * Names, columns, control flags and bindings are transient, so they are set again on every
	 * init. All names are set before any init, as PlayerSmart.init finds the other players by
	 * name. The user's seat is the south column, the others follow it.
	 */
	private void initSmarts() {
		if (smarts == null) {
			smarts = new TreeMap<Integer, Smart>();
			for (int id = 1; id <= config.getPlayersSize(); id++) {
				smarts.put(id, new PlayerSmart());
				smarts.put(id + HOME_ID_OFFSET, new HomeSmart());
				TrickSmart trick = new TrickSmart();
				trick.bindPlayerId(id);
				smarts.put(id + TRICK_ID_OFFSET, trick);
			}
			smarts.put(DECK_ID, new DeckSmart());
		}
		for (int id = 1; id <= config.getPlayersSize(); id++) {
			int column = (id - manualControlSmartId + config.getPlayersSize()) % config.getPlayersSize();
			Smart player = smarts.get(id);
			player.setName(SMART_NAME_PLAYER);
			player.setManualControl(id == manualControlSmartId);
			player.setColumn(column);
			smarts.get(id + HOME_ID_OFFSET).setName(SMART_NAME_HOME);
			smarts.get(id + HOME_ID_OFFSET).setColumn(column);
			smarts.get(id + TRICK_ID_OFFSET).setName(SMART_NAME_TRICK);
			smarts.get(id + TRICK_ID_OFFSET).setColumn(column);
		}
		smarts.get(DECK_ID).setName(SMART_NAME_DECK);
		for (Map.Entry<Integer, Smart> entry : smarts.entrySet()) {
			entry.getValue().init(entry.getKey(), this);
		}
		for (int id = 1; id <= config.getPlayersSize(); id++) {
			player(id).bindHomeId(id + HOME_ID_OFFSET);
			player(id).bindTrickId(id + TRICK_ID_OFFSET);
		}
	}

	/**
	 * Ends the running game thread (which saves the old game), drops its queue and starts the new
	 * game on a new thread.
	 */
	@Override
	public void startGame(int typeStart) {
		super.startGame(typeStart);
		stopGameThread();
		waitMove = false;
		answerFaze = null;
		pendingDialog = null;
		pushFaze(new FNewGame());
		startGameThread();
		notifyGameThread();
	}

	/**
	 * A game in progress (or with fazes queued) is drawn again and goes on; otherwise a new game
	 * starts.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (gameInProgress || !stackFaze.isEmpty()) {
			insertToTopFaze(new FShowTable());
		} else {
			pushFaze(new FNewGame());
		}
		startGameThread();
		notifyGameThread();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The screen's listeners exist only after onStart, which starts the game thread.
		if (getGameThread() != null) {
			resumeLockScreen();
		}
	}

	@Override
	protected void onFinallyGameThread() {
		if (!isMPGame()) {
			getGameConfig().saveGame(this);
		}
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
		this.listener = (ThousandGameListener) listener;
	}

	@Override
	public MoveLog getMoveLog() {
		return moveLog;
	}

	/**
	 * On a client, the server's rating once a network game has ended.
	 */
	@Override
	@Deprecated
	public RateService getRateService() {
		if (mpClient && mpRemoteRS != null) {
			mpRemoteRS.init(FIRST_SMART_ID, mpPlayerSize);
			return mpRemoteRS;
		}
		return rateService;
	}

	@Override
	public int getPlayersSize() {
		return config.getPlayersSize();
	}

	@Override
	public void doRefreshPlayersBar() {
		listener.setPlayerBar(getPlayerIds(), referee.getStatus());
	}

	public boolean isGameInProgress() {
		return gameInProgress;
	}

	/**
	 * On a client, the faze the server last asked a player in.
	 */
	public int getFaze() {
		return mpClient ? mpFaze : faze;
	}

	public Referee getReferee() {
		return referee;
	}

	public Scoresheet getScoresheet() {
		return scoresheet;
	}

	public Agreement getAgreement() {
		return agreement;
	}

	public AgreementManager getAgreementManager() {
		return agreementManager;
	}

	/**
	 * The drop targets: the top card of each home, or its blank card when empty.
	 */
	@Override
	public List<Card> getLastsCardOfSmart() {
		ArrayList<Card> cards = new ArrayList<Card>();
		for (Smart smart : smarts.values()) {
			if (smart.getName() == SMART_NAME_HOME) {
				cards.add(smart.getFirstCard());
			}
		}
		return cards;
	}

	/**
	 * Null unless the user is asked for a card (on a client: the server's status names him) and
	 * src is in the user's hand. A tap or double tap passes a target with no owner: the card then
	 * goes to the user's home, or when giving, to the first empty home of another player. The
	 * home's rules decide the rest.
	 */
	@Override
	public List<Card> getCardsAvailableForMove(Card src, Card target) {
		Smart srcSmart = smarts.get(src.getWhose());
		if ((!waitMove && !mpClient) || srcSmart == null || srcSmart.getId() != referee.getStatus().playerIdMove
				|| srcSmart.isSmartControl() || src.getWhere() != Card.HANDCARD) {
			return null;
		}
		if (target.getWhose() == 0) {
			for (Smart smart : smarts.values()) {
				if (smart.getName() == SMART_NAME_HOME && (getFaze() == 3
						? smart.getId() == ((PlayerSmart) srcSmart).getBindHomeId()
						: smart.getColumn() != srcSmart.getColumn() && smart.getCardsSize() == 0)) {
					target.setWhose(smart.getId());
					break;
				}
			}
		}
		Smart targetSmart = smarts.get(target.getWhose());
		if (targetSmart == null || targetSmart.getName() != SMART_NAME_HOME) {
			return null;
		}
		return new ArrayList<Card>(targetSmart.getCardsAvailableForImp(src, target));
	}

	/**
	 * Called on the UI thread with a card the user may move; the move itself runs as a faze, on a
	 * client on the server.
	 */
	@Override
	public void move(int idSrc, int idTarget, List<Card> cards, boolean isReverse) {
		if (mpClient) {
			showClientMove(idSrc, idTarget, cards);
			return;
		}
		if (!waitMove || cards == null || cards.isEmpty() || idSrc != referee.getStatus().playerIdMove) {
			return;
		}
		waitMove = false;
		pushFaze(new FUserMove(idSrc, idTarget, cards.get(0).getId()));
		notifyGameThread();
	}

	/**
	 * A client seats the user where the server says and draws the table the server sends; the
	 * local game's question goes.
	 */
	@Override
	public void prepareMPClient(int sessionId, int smartId, int playerSize) {
		super.prepareMPClient(sessionId, smartId, playerSize);
		listener.showGameDialog(null);
		initSmarts();
		listener.initViews(false);
		startGameThread();
	}

	/**
	 * Called on the UI thread by a game dialog button: -1 OK/Yes, -2 Pass/No/Cancel, -3 assign.
	 */
	public void startNextFaze(int buttonKey) {
		Runnable answer = answerFaze;
		if (answer == null) {
			return;
		}
		this.buttonKey = buttonKey;
		answerFaze = null;
		pendingDialog = null;
		pushFaze(answer);
		notifyGameThread();
	}

	/**
	 * Undo and redo work while the user is asked for a card; they step through the user's moves of
	 * the round.
	 */
	@Override
	public void onUndoRedo(boolean isRedo) {
		if (!waitMove || (isRedo ? !canRedo() : !moveLog.isAvailableUndo())) {
			return;
		}
		waitMove = false;
		pushFaze(new FUndoRedo(isRedo));
		notifyGameThread();
	}

	private boolean canRedo() {
		ThousandMove next = (ThousandMove) moveLog.getNextMoveTest();
		return next != null && next.getFuture() != null;
	}

	private PlayerSmart player(int id) {
		return (PlayerSmart) smarts.get(id);
	}

	private ArrayList<Integer> getPlayerIds() {
		ArrayList<Integer> ids = new ArrayList<Integer>(config.getPlayersSize());
		for (int id = 1; id <= config.getPlayersSize(); id++) {
			ids.add(id);
		}
		return ids;
	}

	private AnimateAction newAction() {
		AnimateAction action = new AnimateAction(this);
		action.setAnimate(config.getAnimationMove());
		return action;
	}

	/**
	 * Moves cards in the model and on the screen and waits for the screen.
	 */
	private void relocate(Smart from, Smart to, List<Card> cards) {
		from.removeCards(cards);
		to.addCards(cards);
		int index = to.getName() == SMART_NAME_PLAYER ? new ArrayList<Card>(to.getCards()).indexOf(cards.get(0)) : -1;
		AnimateAction action = newAction();
		listener.relocateCards(from.getId(), to.getId(), new ArrayList<Card>(cards), index, action);
		action.pause();
	}

	private void relocate(Smart from, Smart to, Card card) {
		relocate(from, to, Collections.singletonList(card));
	}

	/**
	 * Draws every smart, the players' bars and the score sheet again.
	 */
	private void showTable() {
		AnimateAction action = newAction();
		listener.fillCardCont(new ArrayList<Smart>(smarts.values()), action);
		action.pause();
		listener.setPlayerBar(getPlayerIds(), referee.getStatus());
		listener.fillScoresheet(getPlayerIds(), scoresheet);
		listener.setEnableUndoRedo(false, false);
	}

	/**
	 * The controller hides "your move" and locks the screen when told that a computer player is
	 * to move.
	 */
	private void lockScreenForComputer() {
		for (int id = 1; id <= config.getPlayersSize(); id++) {
			if (player(id).isSmartControl()) {
				listener.showTypeYourMove(id, faze);
				break;
			}
		}
		runLockGameScreen();
	}

	private void showThink(int smartId) {
		ThousandGameToast.ToastThink toast = new ThousandGameToast.ToastThink();
		toast.smartId = smartId;
		listener.showGameToast(toast);
	}

	/**
	 * Shows a dialog that waits for the user; answer runs when a button is pressed.
	 */
	private void prompt(GameDialog dialog, Runnable answer) {
		pendingDialog = dialog;
		answerFaze = answer;
		listener.showGameDialog(dialog);
	}

	/**
	 * Asks the user for a card: to give away (faze 1) or to play (faze 3). The move that led here
	 * learns the table it left, for redo.
	 */
	private void promptMove() {
		PlayerSmart player = player(referee.getStatus().playerIdMove);
		ThousandMove last = (ThousandMove) moveLog.getCurrentMove();
		if (last != null) {
			last.setFuture(saveTable());
		}
		for (int id = 1; id <= config.getPlayersSize(); id++) {
			Smart home = smarts.get(id + HOME_ID_OFFSET);
			boolean target = faze == 3 ? id == player.getId() : id != player.getId() && home.getCardsSize() == 0;
			listener.setVisibleBlankView(player.getId(), home.getId(), target);
		}
		listener.showTypeYourMove(player.getId(), faze);
		runUnlockGameScreen();
		listener.setEnableUndoRedo(moveLog.isAvailableUndo(), canRedo());
		waitMove = true;
	}

	private int limit(int value, int min, int max) {
		return Math.max(min, Math.min(max, value - value % STEP));
	}

	private void bid(PlayerSmart player, int value) {
		ThousandStatus status = referee.getStatus();
		player.setValueTender(value);
		if (value > 0) {
			status.valueTender = value;
			status.playerIdWinWidow = player.getId();
		} else {
			status.countPass++;
		}
		listener.showPlayerTenderValue(player.getId(), value, status.isGoldRound);
	}

	/**
	 * The bidding goes round the players who have not passed, until two have passed.
	 */
	private void nextBidder() {
		ThousandStatus status = referee.getStatus();
		if (status.countPass == config.getPlayersSize() - 1) {
			pushFaze(new FTenderFinish());
			return;
		}
		int id = status.playerIdMove;
		do {
			id = Util.getNextPlayerId(id);
		} while (player(id).getValueTender() == 0);
		status.playerIdMove = id;
		pushFaze(new FBid());
	}

	/**
	 * Rosp (giving up the deal after taking the talon) as the agreement allows it.
	 */
	private boolean isAssignAllowed(int playerId) {
		ThousandStatus status = referee.getStatus();
		return (agreement.getBool(R.string.config_key_thousand_painting6) || !status.isGoldRound)
				&& agreementManager.isAssign(playerId)
				&& (agreement.getBool(R.string.config_key_thousand_painting5) || !agreementManager.isBarrel(status.numRound - 1));
	}

	/**
	 * The cards given away lie on the homes of the other players until the contract is set; then
	 * each goes to its home's player.
	 */
	private void handOutGivenCards() {
		for (int id = 1; id <= config.getPlayersSize(); id++) {
			Smart home = smarts.get(id + HOME_ID_OFFSET);
			if (home.getCardsSize() > 0) {
				relocate(home, player(id), new ArrayList<Card>(home.getCards()));
			}
		}
	}

	private void setContract(PlayerSmart declarer, int value) {
		referee.getStatus().valueTender = value;
		declarer.setValueTender(value);
	}

	/**
	 * A card played to the player's home. A king or queen led with its partner in hand, after the
	 * first trick, declares a marriage: it sets the trump and scores. With the agreement's ace
	 * marriage, an ace led with all four aces in hand scores 200.
	 */
	private void playCard(PlayerSmart player, Card card) {
		ThousandStatus status = referee.getStatus();
		int id = player.getId();
		boolean declared = false;
		if (status.numCardDrawing == 0 && status.numMove > 0) {
			int suit = Util.getSuitTrump(player.getCards(), card);
			if (suit != 0) {
				status.suitTrump = suit;
				status.playerIdSetTramp = id;
				player.setScore(player.getScore() + Util.getSuitWeight(suit));
				declared = true;
			} else if (card.getType() == Card.TYPE_ACE && status.playerIdSetAceTrump == 0
					&& agreement.getBool(R.string.config_key_thousand_trumps3)
					&& player.getCardSize(Card.TYPE_ACE, 0) == 4) {
				status.playerIdSetAceTrump = id;
				player.setScore(player.getScore() + Util.getMarAceWeight());
				declared = true;
			}
		}
		card.setAttr(Card.FLAG_FACE, true);
		listener.setVisibleBlankView(id, player.getBindHomeId(), false);
		relocate(player, smarts.get(player.getBindHomeId()), card);
		if (declared) {
			listener.showDeclaringTrump(getPlayerIds(), status);
		}
		status.numCardDrawing++;
		if (status.numCardDrawing == config.getPlayersSize()) {
			pushFaze(new FTrick());
		} else {
			status.playerIdMove = Util.getNextPlayerId(id);
			pushFaze(new FTurn());
		}
	}

	/**
	 * The trick goes to the highest trump, or without one to the highest card of the suit led.
	 */
	int getTrickWinner() {
		ThousandStatus status = referee.getStatus();
		Cards pOfC = getPackOfCards();
		Card best = pOfC.getCard(0, 0, Card.MOVECARD, status.playerIdBeginDrawing);
		for (Card card : pOfC.getCards()) {
			if (card.getWhere() == Card.MOVECARD && (card.getSuit() == best.getSuit()
					? card.getWeight() > best.getWeight() : card.getSuit() == status.suitTrump)) {
				best = card;
			}
		}
		return best.getWhose();
	}

	/**
	 * Writes the round's row of the score sheet and returns the id of the player who reached 1000,
	 * or 0. The declarer scores the contract, or loses it when short of it or on rosp (then each
	 * other player gets half of it, or 60 by the agreement); the others score their points. A player
	 * with no points gets a bolt, and three bolts cost 120. Reaching 880 puts a player on the
	 * barrel, where only the declarer's made contract counts; after three rounds there it costs
	 * 120. By the agreement, a score of exactly 555 drops to 0.
	 */
	int scoreRound(boolean rosp) {
		ThousandStatus status = referee.getStatus();
		int round = status.numRound;
		int declarerId = status.playerIdBeginRound;
		int contract = status.valueTender;
		int toWin = agreement.getBool(R.string.config_key_thousand_limits4) ? 125 : 120;
		int winnerId = 0;
		for (int id = 1; id <= config.getPlayersSize(); id++) {
			PlayerSmart player = player(id);
			int score = scoresheet.getValue(round - 1, id, Scoresheet.SCORE);
			int gain;
			if (id == declarerId) {
				gain = !rosp && player.getScore() >= contract ? contract : -contract;
			} else if (rosp) {
				gain = agreement.getBool(R.string.config_key_thousand_painting1) ? 60 : contract / 2;
			} else {
				gain = player.getScore();
			}
			if (player.isBarrel() && gain > 0 && (id != declarerId || contract < toWin)) {
				gain = 0;
			}
			score += gain;
			scoresheet.setValue(round, id, Scoresheet.SCORE, score);
			if (rosp && id == declarerId) {
				scoresheet.setBool(round, id, Scoresheet.ROSP, Scoresheet.MASK_ALIVE, true);
			}
			if (!rosp && id != declarerId && player.getScore() == 0) {
				scoresheet.setBool(round, id, Scoresheet.BOLT, Scoresheet.MASK_ALIVE, true);
				if (isBoltFine(id, round)) {
					score -= FINE;
					scoresheet.removeAliveBool(id, Scoresheet.BOLT);
				}
			}
			if (agreement.getBool(R.string.config_key_thousand_fines2)
					&& score == Math.abs(agreement.getInt(R.string.config_key_thousand_fines2_int))) {
				score = 0;
				scoresheet.setBool(round, id, Scoresheet.IS555, Scoresheet.MASK_ALIVE, true);
			}
			if (player.isBarrel() && score >= WIN_SCORE) {
				winnerId = id;
			} else if (player.isBarrel() && score >= BARREL_SCORE) {
				if (getBarrelRounds(id, round - 1) >= BARREL_ROUNDS) {
					score -= FINE;
					scoresheet.removeAliveBool(id, Scoresheet.BARREL);
					player.setBarrel(false);
				} else {
					scoresheet.setBool(round, id, Scoresheet.BARREL, Scoresheet.MASK_ALIVE, true);
				}
			} else if (score >= BARREL_SCORE) {
				score = BARREL_SCORE;
				scoresheet.setBool(round, id, Scoresheet.BARREL, Scoresheet.MASK_ALIVE, true);
				player.setBarrel(true);
			} else {
				player.setBarrel(false);
			}
			scoresheet.setValue(round, id, Scoresheet.SCORE, score);
		}
		return winnerId;
	}

	/**
	 * Three bolts in all, or by the agreement three in a row.
	 */
	private boolean isBoltFine(int playerId, int round) {
		if (agreement.getBool(R.string.config_key_thousand_fines4)
				&& scoresheet.calculateColumnSum(playerId, Scoresheet.BOLT, Scoresheet.MASK_ALIVE) >= 3) {
			return true;
		}
		return agreement.getBool(R.string.config_key_thousand_fines3)
				&& scoresheet.getBool(round - 1, playerId, Scoresheet.BOLT, Scoresheet.MASK_ALIVE)
				&& scoresheet.getBool(round - 2, playerId, Scoresheet.BOLT, Scoresheet.MASK_ALIVE);
	}

	/**
	 * The rounds in a row, up to and including round, that ended with the player on the barrel.
	 */
	private int getBarrelRounds(int playerId, int round) {
		int count = 0;
		while (scoresheet.getBool(round - count, playerId, Scoresheet.BARREL, Scoresheet.MASK_ALIVE)) {
			count++;
		}
		return count;
	}

	ThousandMove.Table saveTable() {
		ThousandMove.Table table = new ThousandMove.Table();
		table.faze = faze;
		table.status = new ThousandStatus(referee.getStatus());
		Card[] cards = getPackOfCards().getCards();
		table.where = new int[cards.length];
		table.whose = new int[cards.length];
		table.bindSmartId = new int[cards.length];
		table.attr = new int[cards.length];
		for (int i = 0; i < cards.length; i++) {
			table.where[i] = cards[i].getWhere();
			table.whose[i] = cards[i].getWhose();
			table.bindSmartId[i] = cards[i].getBindSmartId();
			table.attr[i] = cards[i].getAttr();
		}
		for (Smart smart : smarts.values()) {
			ArrayList<Integer> ids = new ArrayList<Integer>();
			for (Card card : smart.getCards()) {
				ids.add(card.getId());
			}
			table.cards.put(smart.getId(), ids);
			if (smart.getName() == SMART_NAME_PLAYER) {
				table.data.put(smart.getId(), copyData(((PlayerSmart) smart).getData()));
			}
		}
		return table;
	}

	void restoreTable(ThousandMove.Table table) {
		faze = table.faze;
		referee.setStatus(new ThousandStatus(table.status));
		Cards pOfC = getPackOfCards();
		Card[] cards = pOfC.getCards();
		for (int i = 0; i < cards.length; i++) {
			cards[i].setWhere(table.where[i]);
			cards[i].setWhose(table.whose[i]);
			cards[i].setBindSmartId(table.bindSmartId[i]);
			cards[i].setAttr(table.attr[i]);
		}
		for (Smart smart : smarts.values()) {
			smart.getCards().clear();
			for (int id : table.cards.get(smart.getId())) {
				smart.getCards().add(pOfC.getCard(id));
			}
			if (smart.getName() == SMART_NAME_PLAYER) {
				((PlayerSmart) smart).setData(copyData(table.data.get(smart.getId())));
			}
		}
	}

	private static PlayerSmart.Data copyData(PlayerSmart.Data data) {
		PlayerSmart.Data copy = new PlayerSmart.Data();
		copy.valueTender = data.valueTender;
		copy.humanResponse = data.humanResponse;
		copy.barrel = data.barrel;
		copy.score = data.score;
		return copy;
	}

	/**
	 * A new game: empty score sheet, the user deals first. On a server the clients join it first.
	 */
	private final class FNewGame implements Runnable, Serializable {
		private static final long serialVersionUID = -2227326584218394751L;

		@Override
		public void run() {
			boolean client = mpClient;
			mpClient = false;
			manualControlSmartId = FIRST_SMART_ID;
			referee.release();
			referee.getStatus().playerIdDealing = config.getPlayersSize();
			scoresheet = new Scoresheet();
			agreementManager = new AgreementManager(agreement, scoresheet);
			initSmarts();
			if (client) {
				// the user's seat is the south one again
				listener.initViews(true);
			}
			for (int id = 1; id <= config.getPlayersSize(); id++) {
				player(id).setData(null);
			}
			prepareRemoteClients();
			gameInProgress = true;
			listener.fillScoresheet(getPlayerIds(), scoresheet);
			pushFaze(new FDeal());
		}
	}

	/**
	 * Seven cards to each player and three face down on the homes, the talon. Then the redeal
	 * rules are checked, from the player after the dealer round the table.
	 */
	private final class FDeal implements Runnable, Serializable {
		private static final long serialVersionUID = 6000364426593102512L;

		@Override
		public void run() {
			ThousandStatus status = referee.getStatus();
			int dealerId = Util.getNextPlayerId(status.playerIdDealing);
			int numRound = status.numRound;
			status.release();
			status.numRound = numRound;
			status.playerIdDealing = dealerId;
			faze = 2;
			claimAsked = false;
			Cards pOfC = getPackOfCards();
			pOfC.release();
			for (Smart smart : smarts.values()) {
				smart.removeAllCards();
				smart.getBlankCard().setAttr(Card.FLAG_VIS, false);
			}
			Smart deck = smarts.get(DECK_ID);
			pOfC.copyAllInto(deck);
			ArrayList<Card> pack = new ArrayList<Card>(deck.getCards());
			Collections.shuffle(pack, new MTRandom());
			int playersSize = config.getPlayersSize();
			for (int i = 0; i < pack.size(); i++) {
				Card card = pack.get(i);
				deck.removeCard(card);
				if (i < HAND_SIZE * playersSize) {
					player((dealerId + i) % playersSize + 1).addCard(card);
				} else {
					smarts.get(i - HAND_SIZE * playersSize + 1 + HOME_ID_OFFSET).addCard(card);
					card.setWhere(Card.WIDOWCARD);
				}
			}
			for (int id = 1; id <= playersSize; id++) {
				player(id).setValueTender(-1);
				player(id).setScore(0);
			}
			moveLog.removeAllMoves();
			showTable();
			for (int i = 0, id = Util.getNextPlayerId(dealerId); i < playersSize; i++, id = Util.getNextPlayerId(id)) {
				int redealingId = getRedealingId(id);
				if (redealingId != 0) {
					redeal(player(id), redealingId);
					return;
				}
			}
			pushFaze(new FOpen());
		}
	}

	/**
	 * A redeal rule holds for the player: the cards are dealt again and the round is not scored.
	 * By the agreement (retake5) the player chooses: the user answers Yes or No, a computer player
	 * by redealing, and a computer's Yes is shown with OK.
	 */
	private void redeal(PlayerSmart player, int redealingId) {
		ThousandGameDialog.DialogRedealing dialog = new ThousandGameDialog.DialogRedealing();
		dialog.smartId = player.getId();
		dialog.redealingId = redealingId;
		dialog.manual = agreement.getBool(R.string.config_key_thousand_retake5);
		if (dialog.manual && player.isSmartControl()) {
			showThink(player.getId());
			boolean yes = player.redealing(redealingId);
			listener.showGameToast(null);
			if (!yes) {
				pushFaze(new FOpen());
				return;
			}
			dialog.manual = false;
		}
		prompt(dialog, dialog.manual ? new FRedealAnswer() : new FDeal());
	}

	/**
	 * The first redeal rule of the agreement that holds, as its key's resource id, or 0: the talon
	 * worth fewer points than retake1_int, the player's hand worth fewer than retake2_int, four
	 * nines in the hand, two nines in the talon.
	 */
	int getRedealingId(int playerId) {
		int[] points = new int[2];
		int[] nines = new int[2];
		for (int id = 0; id <= config.getPlayersSize(); id++) {
			int talon = id == 0 ? 0 : 1;
			for (Card card : smarts.get(id == 0 ? playerId : id + HOME_ID_OFFSET).getCards()) {
				points[talon] += card.getWeight();
				nines[talon] += card.getType() == Card.TYPE_NINE ? 1 : 0;
			}
		}
		if (agreement.getBool(R.string.config_key_thousand_retake1)
				&& points[1] < agreement.getInt(R.string.config_key_thousand_retake1_int)) {
			return R.string.config_key_thousand_retake1;
		}
		if (agreement.getBool(R.string.config_key_thousand_retake2)
				&& points[0] < agreement.getInt(R.string.config_key_thousand_retake2_int)) {
			return R.string.config_key_thousand_retake2;
		}
		if (agreement.getBool(R.string.config_key_thousand_retake3) && nines[0] == 4) {
			return R.string.config_key_thousand_retake3;
		}
		if (agreement.getBool(R.string.config_key_thousand_retake4) && nines[1] >= 2) {
			return R.string.config_key_thousand_retake4;
		}
		return 0;
	}

	/**
	 * The user's answer to a redeal: Yes deals again, No plays on.
	 */
	private final class FRedealAnswer implements Runnable, Serializable {
		private static final long serialVersionUID = -2934771505718238214L;

		@Override
		public void run() {
			pushFaze(buttonKey == KEY_OK ? new FDeal() : new FOpen());
		}
	}

	/**
	 * The player after the dealer opens the bidding with the obligatory 100.
	 */
	private final class FOpen implements Runnable, Serializable {
		private static final long serialVersionUID = 4118372025496650917L;

		@Override
		public void run() {
			ThousandStatus status = referee.getStatus();
			int openerId = Util.getNextPlayerId(status.playerIdDealing);
			bid(player(openerId), FIRST_BID);
			status.playerIdMove = Util.getNextPlayerId(openerId);
			pushFaze(new FBid());
		}
	}

	/**
	 * One bid: raise or pass. The user answers the bid dialog (from the current bid plus a step up
	 * to the player's limit) unless the limit allows no raise.
	 */
	private final class FBid implements Runnable, Serializable {
		private static final long serialVersionUID = 3580233096712396880L;

		@Override
		public void run() {
			ThousandStatus status = referee.getStatus();
			PlayerSmart player = player(status.playerIdMove);
			int max = player.getMaxWordLimitations();
			if (player.isSmartControl()) {
				lockScreenForComputer();
				showThink(player.getId());
				int value = player.widow(status.valueTender);
				listener.showGameToast(null);
				bid(player, value);
				nextBidder();
			} else if (max < status.valueTender + STEP) {
				bid(player, 0);
				nextBidder();
			} else {
				ThousandGameDialog.DialogTenderWidow dialog = new ThousandGameDialog.DialogTenderWidow();
				dialog.smartId = player.getId();
				dialog.currentTenderValue = status.valueTender;
				dialog.maxTenderValue = max;
				dialog.step = STEP;
				listener.showTypeYourMove(player.getId(), faze);
				runUnlockGameScreen();
				prompt(dialog, new FBidAnswer());
			}
		}
	}

	private final class FBidAnswer implements Runnable, Serializable {
		private static final long serialVersionUID = -6109766417460458017L;

		@Override
		public void run() {
			ThousandStatus status = referee.getStatus();
			PlayerSmart player = player(status.playerIdMove);
			int value = 0;
			if (buttonKey == KEY_OK) {
				value = limit(player.getHumanResponse(), status.valueTender + STEP, player.getMaxWordLimitations());
			}
			lockScreenForComputer();
			bid(player, value);
			nextBidder();
		}
	}

	/**
	 * The bidding is over: the last bidder left is the declarer.
	 */
	private final class FTenderFinish implements Runnable, Serializable {
		private static final long serialVersionUID = 1733212740580611935L;

		@Override
		public void run() {
			ThousandStatus status = referee.getStatus();
			int declarerId = status.playerIdWinWidow;
			status.playerIdBeginRound = declarerId;
			for (int id = 1; id <= config.getPlayersSize(); id++) {
				if (id != declarerId) {
					player(id).setValueTender(-1);
				}
			}
			lockScreenForComputer();
			listener.setPlayerBar(getPlayerIds(), status);
			ThousandGameDialog.DialogTenderFinish dialog = new ThousandGameDialog.DialogTenderFinish();
			dialog.smartId = declarerId;
			dialog.manual = !player(declarerId).isSmartControl();
			prompt(dialog, new FTalon());
		}
	}

	/**
	 * The talon is turned face up and taken by the declarer.
	 */
	private final class FTalon implements Runnable, Serializable {
		private static final long serialVersionUID = -8467791632063014425L;

		@Override
		public void run() {
			ThousandStatus status = referee.getStatus();
			PlayerSmart declarer = player(status.playerIdBeginRound);
			ArrayList<Integer> homeIds = new ArrayList<Integer>();
			for (int id = 1; id <= config.getPlayersSize(); id++) {
				Smart home = smarts.get(id + HOME_ID_OFFSET);
				homeIds.add(home.getId());
				for (Card card : home.getCards()) {
					card.setAttr(Card.FLAG_FACE, true);
				}
			}
			AnimateAction action = newAction();
			listener.rotateCards(homeIds, action);
			action.pause();
			for (int homeId : homeIds) {
				Smart home = smarts.get(homeId);
				relocate(home, declarer, new ArrayList<Card>(home.getCards()));
			}
			faze = 1;
			status.playerIdMove = declarer.getId();
			pushFaze(new FGive());
		}
	}

	/**
	 * The declarer gives one card to each other player, or a computer declarer may give up
	 * (rosp, downCard returns null).
	 */
	private final class FGive implements Runnable, Serializable {
		private static final long serialVersionUID = 2913532301796044361L;

		@Override
		public void run() {
			ThousandStatus status = referee.getStatus();
			PlayerSmart declarer = player(status.playerIdMove);
			if (!declarer.isSmartControl()) {
				promptMove();
				return;
			}
			lockScreenForComputer();
			showThink(declarer.getId());
			List<Card> cards = declarer.downCard();
			listener.showGameToast(null);
			if (cards == null) {
				ThousandGameDialog.DialogAssign dialog = new ThousandGameDialog.DialogAssign();
				dialog.smartId = declarer.getId();
				dialog.value = status.valueTender;
				prompt(dialog, new FRoundEnd(true));
				return;
			}
			int id = declarer.getId();
			for (Card card : new ArrayList<Card>(cards)) {
				id = Util.getNextPlayerId(id);
				relocate(declarer, smarts.get(id + HOME_ID_OFFSET), card);
			}
			pushFaze(new FContract());
		}
	}

	/**
	 * The declarer may raise the contract up to the limit. The user answers the dialog: OK sets
	 * the contract, Cancel takes the last given card back, Assign gives up (rosp).
	 */
	private final class FContract implements Runnable, Serializable {
		private static final long serialVersionUID = -7770745848232771373L;

		@Override
		public void run() {
			ThousandStatus status = referee.getStatus();
			PlayerSmart declarer = player(status.playerIdBeginRound);
			if (declarer.isSmartControl()) {
				handOutGivenCards();
				showThink(declarer.getId());
				int value = declarer.stake();
				listener.showGameToast(null);
				setContract(declarer, value);
				ThousandGameDialog.DialogDownCardsFinish dialog = new ThousandGameDialog.DialogDownCardsFinish();
				dialog.smartId = declarer.getId();
				dialog.newStake = value;
				dialog.isGoldRound = status.isGoldRound;
				prompt(dialog, new FPlay());
			} else {
				ThousandGameDialog.DialogAfteDownCards dialog = new ThousandGameDialog.DialogAfteDownCards();
				dialog.smartId = declarer.getId();
				dialog.currentTenderValue = status.valueTender;
				dialog.maxTenderValue = Math.max(status.valueTender, declarer.getMaxWordLimitations());
				dialog.step = STEP;
				dialog.isAssign = isAssignAllowed(declarer.getId());
				prompt(dialog, new FContractAnswer());
			}
		}
	}

	private final class FContractAnswer implements Runnable, Serializable {
		private static final long serialVersionUID = 4455003934216925398L;

		@Override
		public void run() {
			ThousandStatus status = referee.getStatus();
			PlayerSmart declarer = player(status.playerIdBeginRound);
			if (buttonKey == KEY_CANCEL) {
				pushFaze(new FUndoRedo(false));
			} else if (buttonKey == KEY_ASSIGN && isAssignAllowed(declarer.getId())) {
				pushFaze(new FRoundEnd(true));
			} else {
				handOutGivenCards();
				setContract(declarer, limit(declarer.getHumanResponse(), status.valueTender,
						Math.max(status.valueTender, declarer.getMaxWordLimitations())));
				listener.showPlayerTenderValue(declarer.getId(), status.valueTender, status.isGoldRound);
				pushFaze(new FPlay());
			}
		}
	}

	/**
	 * The declarer leads the first trick.
	 */
	private final class FPlay implements Runnable, Serializable {
		private static final long serialVersionUID = -1385283993003496049L;

		@Override
		public void run() {
			ThousandStatus status = referee.getStatus();
			faze = 3;
			status.numMove = 0;
			status.numCardDrawing = 0;
			status.playerIdBeginDrawing = status.playerIdBeginRound;
			status.playerIdMove = status.playerIdBeginRound;
			listener.setPlayerBar(getPlayerIds(), status);
			pushFaze(new FTurn());
		}
	}

	/**
	 * One card of a trick. A leader sure of all the remaining tricks claims them once a round.
	 */
	private final class FTurn implements Runnable, Serializable {
		private static final long serialVersionUID = 8124390519632211097L;

		@Override
		public void run() {
			ThousandStatus status = referee.getStatus();
			PlayerSmart player = player(status.playerIdMove);
			if (status.numCardDrawing == 0 && status.numMove < TRICKS - 1 && !claimAsked && player.checkMyAllTrick()) {
				claimAsked = true;
				lockScreenForComputer();
				ThousandGameDialog.DialogAllMy dialog = new ThousandGameDialog.DialogAllMy();
				dialog.smartId = player.getId();
				dialog.smartControl = player.isSmartControl();
				prompt(dialog, new FClaimAnswer());
				return;
			}
			if (!player.isSmartControl()) {
				promptMove();
				return;
			}
			lockScreenForComputer();
			showThink(player.getId());
			Card card = player.lead();
			listener.showGameToast(null);
			playCard(player, card);
		}
	}

	/**
	 * An accepted claim takes every card left in the hands.
	 */
	private final class FClaimAnswer implements Runnable, Serializable {
		private static final long serialVersionUID = -5169358201373318862L;

		@Override
		public void run() {
			if (buttonKey != KEY_OK) {
				pushFaze(new FTurn());
				return;
			}
			ThousandStatus status = referee.getStatus();
			PlayerSmart claimer = player(status.playerIdMove);
			int points = 0;
			for (int id = 1; id <= config.getPlayersSize(); id++) {
				ArrayList<Card> cards = new ArrayList<Card>(player(id).getCards());
				for (Card card : cards) {
					points += card.getWeight();
				}
				relocate(player(id), smarts.get(claimer.getBindTrickId()), cards);
			}
			claimer.setScore(claimer.getScore() + points);
			status.numMove = TRICKS;
			listener.setPlayerBar(getPlayerIds(), status);
			pushFaze(new FRoundEnd(false));
		}
	}

	/**
	 * The user's card (given away in faze 1, played in faze 3), logged for undo.
	 */
	private final class FUserMove implements Runnable, Serializable {
		private static final long serialVersionUID = 7358017637214606712L;

		private final int srcId;
		private final int targetId;
		private final int cardId;

		FUserMove(int srcId, int targetId, int cardId) {
			this.srcId = srcId;
			this.targetId = targetId;
			this.cardId = cardId;
		}

		@Override
		public void run() {
			PlayerSmart player = player(srcId);
			Card card = getPackOfCards().getCard(cardId);
			ThousandMove move = new ThousandMove(srcId, targetId, card);
			move.setCurrent(saveTable());
			moveLog.add(move);
			lockScreenForComputer();
			listener.setEnableUndoRedo(false, false);
			if (faze == 1) {
				listener.setVisibleBlankView(srcId, targetId, false);
				relocate(player, smarts.get(targetId), card);
				int given = 0;
				for (int id = 1; id <= config.getPlayersSize(); id++) {
					given += smarts.get(id + HOME_ID_OFFSET).getCardsSize();
				}
				pushFaze(given == config.getPlayersSize() - 1 ? new FContract() : new FGive());
			} else {
				playCard(player, card);
			}
		}
	}

	/**
	 * Undo puts the table back as it was before the user's last move; redo as it was when the user
	 * was asked for the move after it.
	 */
	private final class FUndoRedo implements Runnable, Serializable {
		private static final long serialVersionUID = -1648316437957052230L;

		private final boolean redo;

		FUndoRedo(boolean redo) {
			this.redo = redo;
		}

		@Override
		public void run() {
			ThousandMove move = (ThousandMove) (redo ? moveLog.getNextMove() : moveLog.getPrevMove());
			restoreTable(redo ? move.getFuture() : move.getCurrent());
			showTable();
			promptMove();
		}
	}

	/**
	 * The three cards of a trick go to the winner's tricks, who leads the next one.
	 */
	private final class FTrick implements Runnable, Serializable {
		private static final long serialVersionUID = 5090934766823604713L;

		@Override
		public void run() {
			ThousandStatus status = referee.getStatus();
			PlayerSmart winner = player(getTrickWinner());
			int points = 0;
			for (int id = 1; id <= config.getPlayersSize(); id++) {
				Smart home = smarts.get(id + HOME_ID_OFFSET);
				ArrayList<Card> cards = new ArrayList<Card>(home.getCards());
				for (Card card : cards) {
					points += card.getWeight();
				}
				relocate(home, smarts.get(winner.getBindTrickId()), cards);
			}
			winner.setScore(winner.getScore() + points);
			status.numMove++;
			status.numCardDrawing = 0;
			status.playerIdBeginDrawing = winner.getId();
			status.playerIdMove = winner.getId();
			listener.setPlayerBar(getPlayerIds(), status);
			pushFaze(status.numMove == TRICKS ? new FRoundEnd(false) : new FTurn());
		}
	}

	/**
	 * The round is scored; then the next deal, or the game is over.
	 */
	private final class FRoundEnd implements Runnable, Serializable {
		private static final long serialVersionUID = -4115066405941452468L;

		private final boolean rosp;

		FRoundEnd(boolean rosp) {
			this.rosp = rosp;
		}

		@Override
		public void run() {
			ThousandStatus status = referee.getStatus();
			lockScreenForComputer();
			int winnerId = scoreRound(rosp);
			int declarerId = status.playerIdBeginRound;
			boolean scored = !rosp && player(declarerId).getScore() >= status.valueTender;
			referee.nextRound();
			moveLog.removeAllMoves();
			listener.setEnableUndoRedo(false, false);
			listener.fillScoresheet(getPlayerIds(), scoresheet);
			listener.setPlayerBar(getPlayerIds(), status);
			Runnable next = winnerId != 0 ? new FGameOver(winnerId) : new FDeal();
			if (config.showDialogueRoundCompleted()) {
				ThousandGameDialog.DialogRoundFinish dialog = new ThousandGameDialog.DialogRoundFinish();
				dialog.smartId = declarerId;
				dialog.scored = scored;
				prompt(dialog, next);
			} else {
				pushFaze(next);
			}
		}
	}

	/**
	 * Rating: the others pay the winner the difference of their scores.
	 */
	private final class FGameOver implements Runnable, Serializable {
		private static final long serialVersionUID = 8875107049213606521L;

		private final int winnerId;

		FGameOver(int winnerId) {
			this.winnerId = winnerId;
		}

		@Override
		public void run() {
			int round = referee.getStatus().numRound - 1;
			int winnerScore = scoresheet.getValue(round, winnerId, Scoresheet.SCORE);
			int won = 0;
			for (int id = 1; id <= config.getPlayersSize(); id++) {
				if (id != winnerId) {
					int score = scoresheet.getValue(round, id, Scoresheet.SCORE) - winnerScore;
					addRate(id, score);
					won -= score;
				}
			}
			addRate(winnerId, won);
			config.saveRating(rateService);
			gameInProgress = false;
			listener.gameOver(winnerId, getPlayerIds());
		}

		private void addRate(int id, int score) {
			RateService.Rate rate = rateService.getRate(id, new RateService.Rate(id));
			rate.score = score;
			rate.totalScore += score;
			rateService.putRate(rate);
		}
	}

	/**
	 * The table after the screen opens again: drawn anew, then the pending question is asked
	 * again.
	 */
	private final class FShowTable implements Runnable, Serializable {
		private static final long serialVersionUID = -6633979208427106262L;

		@Override
		public void run() {
			showTable();
			if (pendingDialog != null) {
				listener.showGameDialog(pendingDialog);
			} else if (waitMove) {
				promptMove();
			} else {
				lockScreenForComputer();
			}
		}
	}
}
