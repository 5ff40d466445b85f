/*
 * Connects a GameManager to an Android GameScreen. Game events that arrive through the
 * GameListener callbacks become UI-thread tasks on the screen. When this device hosts a
 * multiplayer game, the same events are also sent to remote clients by remote method calls.
 * Activity lifecycle calls are forwarded to the game manager, and user moves and undo/redo are
 * checked against the lockScreen flag first. Incoming remote calls go through methodInvocation,
 * which maps the received cards onto the local pack and replays them through the same callbacks.
 * The game manager must be set before the lifecycle or game methods run, and onNetConnected is the
 * only method that checks the screen for null.
 */
package ru.belnotra.cardsdk.client.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.Menu;
import android.view.View;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.belnotra.cardsdk.android.widget.AddCardUiTask;
import ru.belnotra.cardsdk.android.widget.CardContainer;
import ru.belnotra.cardsdk.android.widget.RotateCardUiTask;
import ru.belnotra.cardsdk.client.configuration.GameConfig;
import ru.belnotra.cardsdk.client.customization.GameCustom;
import ru.belnotra.cardsdk.client.ui.Ad;
import ru.belnotra.cardsdk.client.ui.GameScreen;
import ru.belnotra.cardsdk.client.ui.ListMenuItem;
import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.Cards;
import ru.belnotra.cardsdk.game.GameDialog;
import ru.belnotra.cardsdk.game.GameListener;
import ru.belnotra.cardsdk.game.GameManager;
import ru.belnotra.cardsdk.game.GameManager.AnimateAction;
import ru.belnotra.cardsdk.game.MoveLog;
import ru.belnotra.cardsdk.game.Smart;

/**
 * Subclasses supply the game configuration, customization and numeric game id that profile
 * handling and the multiplayer handshake depend on.
 */
public abstract class GameScreenController implements GameListener {
	
	private static final String TAG = "GameScreenController";
	
	/**
	 * Option-menu item ids, counted up from Menu.FIRST, the first value for menu item ids;
	 * PRESETGAME_ID is set apart at an offset of 99.
	 */
	public static final int NEW_GAME_ID = Menu.FIRST + 0;
	public static final int RESTART_ID = Menu.FIRST + 1;
	public static final int SETTINGS_ID = Menu.FIRST + 2;
	public static final int STATS_ID = Menu.FIRST + 3;
	public static final int HELP_ID = Menu.FIRST + 4;
	public static final int SEL_GAME_ID = Menu.FIRST + 5;
	public static final int MULTIPLAYER_ID = Menu.FIRST + 6;
	public static final int PRESETGAME_ID = Menu.FIRST + 99;
	
	/**
	 * Ids for the on-screen menu handled by screenMenuSelected; SCR_MENU_NEXT_ID has no case there
	 * and is ignored.
	 */
	public static final int SCR_MENU_NEXT_ID = 1;
	public static final int SCR_MENU_UNDO_ID = 2;
	public static final int SCR_MENU_REDO_ID = 3;
	public static final int SCR_MENU_MENU_ID = 4;
	
	
	/**
	 * Used to initialise the game manager and to read the app version that is compared during the
	 * multiplayer handshake.
	 */
	private final Controller controller;
	private GameScreen gameScreen;
	private GameManager gameManager;
	/**
	 * The card last passed to setSelectCard; its selection flag and view state are cleared when
	 * another card is selected.
	 */
	private Card lastSelectCard;
	/**
	 * Set only through lockGameScreen; while true, undo/redo and local moves are ignored, except
	 * moves on a multiplayer server.
	 */
	private boolean lockScreen;
	private boolean multiPlayer;
	
	public GameScreenController(Controller controller) {
		super();
		this.controller = controller;
	}
	
	/**
	 * Requires setGameManager to have been called first.
	 */
	public void initGameManager() {
		gameManager.init(controller, false);
	}
	
	public Controller getController() {
		return controller;
	}
	
	public GameScreen getGameScreen() {
		return gameScreen;
	}

	public void setGameScreen(GameScreen gameScreen) {
		this.gameScreen = gameScreen;
	}
	
	public MultiPlayerScreenController getMultiPlayerController() {
		return null;
	}

	public boolean isMultiPlayer() {
		return multiPlayer;
	}

	public void setMultiPlayer(boolean isMultiPlayer) {
		this.multiPlayer = isMultiPlayer;
	}

	public void onCreateActivity() {
		gameManager.onCreate();
	}

	public void onStartActivity() {
		gameManager.onStart();
	}
	
	public void onResumeActivity() {
		gameManager.onResume();
	}
	
	public void onPauseActivity() {
		gameManager.onPause();
	}
	
	/**
	 * Casting gameScreen to Context assumes the screen is an Android Context, such as an Activity;
	 * the ad view is then built for the current screen orientation.
	 */
	public void onNetConnected() {
		if (gameScreen != null) {
			Context ctx = (Context) gameScreen;
			Configuration conf = ctx.getResources().getConfiguration();
			Ad ad = gameScreen.getAd();
			if (ad != null)
				ad.initAdView(conf.orientation);
		}
	}

	public void onDestroyActivity() {
		if (isMultiPlayer())
			getMultiPlayerController().onDestroyActivity();
	}

	public void onCreateDialog(int id, Dialog dialog) {
		if (isMultiPlayer())
			getMultiPlayerController().onCreateDialog(id, dialog);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		gameManager.onWindowFocusChanged(hasFocus);
	}
	
	public GameManager getGameManager() {
		return gameManager;
	}

	public void setGameManager(GameManager gameManager) {
		this.gameManager = gameManager;
	}

	/**
	 * Re-applies the undo/redo button state from the move log after a configuration change; with
	 * no move log the buttons are left as they are.
	 */
	public void onConfigurationChanged() {
		MoveLog log = gameManager.getMoveLog();
		if (log != null)
			gameScreen.setEnableUndoRedoOnUiThread(log.isAvailableUndo(), log.isAvailableRedo());
	}
	
	public void clickUndoRedo(boolean redo) {
		gameManager.onUndoRedo(redo);
	}
	
	
	/**
	 * Saving here only logs and stops the game thread.
	 */
	public void saveGame() {
		Log.v(TAG, "saveGame");
		gameManager.cancelGameThread();
	}
	
	
	public List<ListMenuItem> getListMenuItems() {
		return null;
	}
	
	public List<ListMenuItem> getScreenMenuItems() {
		return null;
	}
	
	public void showListMenu() {
	}
	
	/**
	 * Undo and redo are dropped while the screen is locked; the menu item always opens the list
	 * menu, and unknown ids do nothing.
	 */
	public void screenMenuSelected(int itemId) {
		switch (itemId) {
			case SCR_MENU_UNDO_ID:
				if (!lockScreen)
					clickUndoRedo(false);
				break;
			case SCR_MENU_REDO_ID:
				if (!lockScreen)
					clickUndoRedo(true);
				break;
			case SCR_MENU_MENU_ID:
				showListMenu();
				break;
		}
	}
	
	public void startGame(int typeStart) {
		gameManager.startGame(typeStart);
	}
	
	public void showSettingScreen() {
	}

	public void showSelGameScreen() {
	}
	
	public void showHelpScreen() {
	}
	
	public void showStatisticScreen() {
	}
	
	@Override
	public void showGameToast(GameDialog toast) {
	}
	
	public void showNeedUpdateDialog() {
	}
	
	/**
	 * The UI fill is posted first. On a server, the same smarts are then sent with session id 0
	 * and FILL_CARDCONT_MID, and methodInvocation rebuilds them on the client. The cast requires
	 * the runtime collection to be Serializable.
	 */
	@Override
	public void fillCardCont(Collection<Smart> smarts, final Runnable drawCompletedAction) {
		gameScreen.fillCardContainerOnUiThread(smarts, drawCompletedAction);
		if (isMPServer()) {
			//OUT_FILL_CARTD
			getMultiPlayerController().rmiAndWait(0, FILL_CARDCONT_MID, (Serializable) smarts);
		}
	}

	/**
	 * Animates the move on the UI thread, then, on a server, sends the source, target and cards to
	 * session 0. insertTo is not transmitted; the client recomputes it in methodInvocation.
	 */
	@Override
	public void relocateCards(final int srcSmart, final int targetSmart, final List<Card> cards, final int insertTo,
			final AnimateAction drawCompletedAction) 
	{
		AddCardUiTask addCardUiTask = new AddCardUiTask(gameScreen, srcSmart, targetSmart, cards, insertTo,
				drawCompletedAction);
		gameScreen.runOnUiThread(addCardUiTask);
		if (isMPServer()) {
			//OUT_RELOCATE_CARTD
			getMultiPlayerController().rmiAndWait(0, RELOCATE_CARDS_MID, srcSmart, targetSmart, (Serializable) cards);
		}
	}

	/**
	 * A rotation is shown locally first and then mirrored to session 0 when hosting.
	 */
	@Override
	public void rotateCard(final Card card, AnimateAction drawCompletedAction) {
		RotateCardUiTask rotateCardUiTask = new RotateCardUiTask(card, drawCompletedAction);
		gameScreen.runOnUiThread(rotateCardUiTask);
		if (isMPServer()) {
			// OUT_ROTATE_CARD
			getMultiPlayerController().rmiAndWait(0, ROTATE_CARD_MID, card);
		}
	}

	/**
	 * The UI list skips smarts under manual control. The multiplayer list takes the cards of every
	 * listed smart, so the client receives the attributes of all of them. Each id must be present
	 * in the smarts map.
	 */
	@Override
	public void rotateCards(Collection<Integer> smartsId, AnimateAction drawCompletedAction) {
		List<Card> cards = new ArrayList<Card>();
		for (Integer smartId : smartsId) {
			Smart smart = gameManager.getSmartsMap().get(smartId);
			if (!smart.isManualControl())
				cards.addAll(smart.getCards());
		}
		RotateCardUiTask rotateCardUiTask = new RotateCardUiTask(cards, drawCompletedAction);
		gameScreen.runOnUiThread(rotateCardUiTask);
		if (isMPServer()) {
			ArrayList<Card> mpCards = new ArrayList<Card>();
			for (Integer smartId : smartsId) {
				Smart smart = gameManager.getSmartsMap().get(smartId);
				mpCards.addAll(smart.getCards());
			}
			// OUT_ROTATE_CARDS
			getMultiPlayerController().rmiAndWait(0, ROTATE_CARDS_MID, (Serializable) smartsId, mpCards);
		}
	}
	
	@Override
	public void setEnableUndoRedo(boolean enableUndo, boolean enableRedo) {
		gameScreen.setEnableUndoRedoOnUiThread(enableUndo, enableRedo);
	}
	
	
	public Card getLastSelectCard() {
		return lastSelectCard;
	}
	

	/**
	 * Expects the view's tag to hold its Card and the card's tag to hold its View. A call with
	 * select false still records the card as the last selected one. For example, selecting B after
	 * A clears A's flag and view, then flags B.
	 */
	public void setSelectCard(View viewCard, boolean select) {
		if (lastSelectCard != null) {
			lastSelectCard.setAttr(Card.FLAG_SEL, false);
			((View) lastSelectCard.getTag()).setSelected(false);
		}
		lastSelectCard = (Card) viewCard.getTag();
		lastSelectCard.setAttr(Card.FLAG_SEL, select);
		viewCard.setSelected(select);
	}

	public List<Card> getCardsAvailableForMove(Card src, Card target) {
		return gameManager.getCardsAvailableForMove(src, target);
	}
	
	
	/**
	 * The card's getWhose value is used as the key of its owning smart in the smarts map.
	 */
	public List<Card> getSubCards(Card card) {
		return gameManager.getSmartsMap().get(card.getWhose()).getSubCards(card);
	}
	
	/**
	 * A client first sends the move to the host and then applies it locally. A server ignores the
	 * lock, so moves that arrive from clients through MOVE_MID still apply while the host screen
	 * is locked.
	 */
	public void move(int srcSmart, int targetSmart, List<Card> srcCards, boolean banAnimation) {
		if (!isLockScreen() || isMPServer()) {
			// OUT_MOVE
			if (isMPClient())
				getMultiPlayerController().rmi(0, MOVE_MID, srcSmart, targetSmart, (Serializable) srcCards);
			gameManager.move(srcSmart, targetSmart, srcCards, banAnimation);
		}
	}
	
	public List<Card> getLastsCardOfSmart() {
		return gameManager.getLastsCardOfSmart();
	}
	
	@Override
	public void requestAutoMoveCards(AnimateAction resumeAction) {
	}
	
	/**
	 * Stores the flag used by screenMenuSelected and move, then lets the screen lock its own
	 * input.
	 */
	@Override
	public void lockGameScreen(boolean lockScreen) {
		Log.v(TAG, "lockGameScreen " + lockScreen);
		this.lockScreen = lockScreen;
		gameScreen.lockScreen(lockScreen);
	}
	
	public boolean isLockScreen() {
		return lockScreen;
	}
	
	/**
	 * Возвращает ник игрока из профиля. Если профиля или ника нет - "Player".
	 */
	public String getPlayerNameById(int smartId) {
		// The profile is loaded from the game config, keyed by smart id.
		Profile profile = getProfile(smartId);
		String nickName;
		if (profile == null) {
			Log.e(TAG, "getPlayerNameById profile is null. SmartId=" + smartId);
			nickName = "Player";
		} else {
			nickName = (String) profile.fields.get(Profile.NICK_NAME);
			if (nickName == null) {
				Log.e(TAG, "getPlayerNameById nickName is null. SmartId=" + smartId);
				nickName = "Player";
			}
		}
		return nickName;
	}
	
	protected Profile getProfile(int smartId) {
		return (Profile) getGameConfig().loadProfile(smartId);
	}

	public void setProfile(int smartId, Profile profile) {
		getGameConfig().saveProfile(smartId, profile);
	}

	/**
	 * Данный метод только вызывает onProfileChanged()
	 */
	public void setManualPlayerName(String nickName) {
		Log.v(TAG, "setManualPlayerName " + nickName);
		onProfileChanged();
	}
	
	public void doSortedCardsOnGameThread() {
	}
	
	public void doRefreshDesignDeckOnGameThread() {
		gameManager.doRefreshDesignDeckOnGameThread();
	}

	/**
	 * On the UI thread, each container is emptied and refilled from a copy of its smart's card
	 * list. Its blank image is renamed for the current deck design, and it is laid out and
	 * redrawn. Smarts without a container are skipped. The server sends only a signal, which the
	 * client handles through doSortedCardsOnGameThread.
	 */
	@Override
	public void refreshCardContainer(final Collection<Smart> smarts) {
		gameScreen.runOnUiThread(new Runnable() {
			public void run() {
				Cards cards = getGameManager().getPackOfCards();
				int newDeckId = getGameConfig().getDesignDeck();
				for (Smart smart : smarts) {
					final CardContainer cardContainer = gameScreen.getCardContainers().get(smart.getId());
					if (cardContainer != null) {
						cardContainer.removeAll();
						cardContainer.addCards(new ArrayList<Card>(smart.getCards()), true);
						String newBlankImageName = cards.createNewImageName(cardContainer.getBlankImageNameDef(), 
								newDeckId);
						cardContainer.setBlankDrawable(newBlankImageName);
						cardContainer.relayout();
						cardContainer.invalidate();
					}
				}
			}
		});
		if (isMPServer()) {
			// OUT_REFRESH_PREVIEW_CARDS
			getMultiPlayerController().rmiAndWait(0, REFRESH_CARDCONTAINER_MID);
		}
	}
	
	public abstract GameConfig getGameConfig();
	public abstract GameCustom getGameCustom();
	public abstract int getGameId();
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	/**
	 * True only in multiplayer mode, when this device created the game and the game is in
	 * progress.
	 */
	@Override
	public boolean isMPServer() {
		MultiPlayerScreenController mpController = getMultiPlayerController();
		return isMultiPlayer() && 
			mpController.getMpUserMode() == MultiPlayerScreenController.MP_CREATE_GAME && 
			mpController.isMuliplayerGameInProgress();
	}
	
	/**
	 * Counterpart of isMPServer for a device that joined the game.
	 */
	public boolean isMPClient() {
		MultiPlayerScreenController mpController = getMultiPlayerController();
		return isMultiPlayer() && 
			mpController.getMpUserMode() == MultiPlayerScreenController.MP_JOIN && 
			mpController.isMuliplayerGameInProgress();
	}
	
	/**
	 * Подготовка удаленных клиентов: рассылает им параметры игры и собирает их профили.
	 * 
	 * @return false если это не сервер или версия клиента отличается
	 */
	@Override
	public boolean prepareRemoteClient() {
		// Only a server does the handshake; every other device returns false at once.
		if (isMPServer()) {
			Log.v(TAG, "prepareRemoteClient");
			MultiPlayerScreenController mpController = getMultiPlayerController();
			Map<Integer, Smart> smarts = gameManager.getSmartsMap();
			int playerSize = gameManager.getPlayersSize();
			// удаленные профили
			HashMap<Integer, Profile> remoteProfiles = new HashMap<Integer, Profile>();
			// The map is handed to the multiplayer controller before it is filled.
			mpController.setRemoteProfiles(remoteProfiles);
			for (MultiPlayerScreenController.Session session : mpController.getSessions().values()) {
				// Session numbers map to smart ids above FIRST_SMART_ID. For example, session num
				// 0 gets FIRST_SMART_ID + 1, and FIRST_SMART_ID is left for the host.
				int smartId = session.num + GameManager.FIRST_SMART_ID + 1;
				session.smartId = smartId;

				// OUT_GET_REMOTE_CLIENT
				smarts.get(smartId).setRemoteControl(true);
				try {
					// The client replies with an array of its version code, game id and local
					// profile, in the order built by the INIT_CLIENT_MID case of methodInvocation.
					Object[] result = (Object[]) getMultiPlayerController().rmiAndWait(
							session.sessionId, 
							INIT_CLIENT_MID, 
							session.sessionId,
							smartId,
							playerSize);
					int versionCode = (Integer) result[0];
					// A version mismatch stops the service for id 0, shows the update dialog and
					// returns false, so later sessions are not processed.
					if (versionCode != controller.getCustomization().getVersion()) {
						getMultiPlayerController().stopService(0);
						showNeedUpdateDialog();
						return false;
					} else {
						int gameId = (Integer) result[1];
						// A wrong game id stops only that session, and no profile is stored for
						// it.
						if (gameId != getGameId()) {
							getMultiPlayerController().stopService(session.sessionId);
							Log.e(TAG, "Error gameId " + gameId);
						} else {
							Profile profile = (Profile) result[2];
							session.profile = profile;
							remoteProfiles.put(smartId, profile);
						}
					}
				} catch (Exception e) {
					// Any failure of the call or of the casts marks just this session as failed
					// and moves on to the next.
					getMultiPlayerController().sessionFailed(session.sessionId);
					Log.e(TAG, "Rmi error mid=0", e);
				}
			}
			// локальные профили для игроков, не приславших свой
			for (int i = 0; i < playerSize; i++) {
				// Every player slot still without a profile, including the host's, gets the
				// profile stored locally under its smart id.
				int smartId = i + GameManager.FIRST_SMART_ID;
				if (!remoteProfiles.containsKey(smartId))
					remoteProfiles.put(smartId, (Profile) getGameConfig().loadProfile(smartId));
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Отсылка профилей всем удаленным клиентам.
	 */
	@Override
	public void prepareRemoteProfiles() {
		// Sends the whole profile map to each session without the waiting variant of the call.
		Log.v(TAG, "prepareRemoteProfiles");
		MultiPlayerScreenController mpController = getMultiPlayerController();
		HashMap<Integer, Profile> profiles = mpController.getRemoteProfiles();
		for (MultiPlayerScreenController.Session session : mpController.getSessions().values()) {
			// OUT_PREPARE_REMOTE_PROFILES
			getMultiPlayerController().rmi(session.sessionId, SET_PROFILES_MID, profiles);
		}
	}
	
	/**
	 * Рассылает обновленный локальный профиль участникам сетевой игры.
	 */
	public void onProfileChanged() {
		// The network work runs on a new thread. A client sends its profile stored under id 1 to
		// the host. A server puts its own profile under key 1, broadcasts the map and refreshes
		// the players bar. In single play nothing happens.
		Log.d(TAG, "onProfileChanged");
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (isMPClient()) { 
					getMultiPlayerController().rmi(0, CHANGED_PROFILE_MID, 
							(Profile) getGameConfig().loadProfile(1));
				} else if (isMPServer()) {
					try {
						getMultiPlayerController().getRemoteProfiles().put(1, 
								getProfile(1));
						prepareRemoteProfiles();
						gameManager.doRefreshPlayersBar();
					} catch (Exception e) {
						getMultiPlayerController().sessionFailed(0);
						Log.e(TAG, "Server onProfileChanged error", e);
					}
				}
			}
		});
		thread.start();
	}
	
	
	
	
	/**
	 * Sets up the game manager and multiplayer controller for the given id, smart id and player
	 * count, then returns the local profile stored under id 1 as the reply to the host.
	 */
	public Profile prepareMPClient(int id, int smartId, int playerSize) {
		gameManager.prepareMPClient(id, smartId, playerSize);
		getMultiPlayerController().prepareMPClient();
		return (Profile) getGameConfig().loadProfile(1);
	}

	public void connectionError(MultiPlayerScreenController.Session session) {
	}
	
	/**
	 * Each case reads one Object[] of arguments from the stream and returns a result for the
	 * caller. Any failure is logged and rethrown as an empty IOException. Unknown method ids
	 * return false.
	 */
	public Object methodInvocation(int sessionId, int mId, ObjectInputStream is) throws IOException {
		Log.v(TAG, "methodInvocation mId =" + mId);
		
		switch (mId) {
			case INIT_CLIENT_MID: // METHOD_0_GET_REMOTE_CLIENT
				try {
					// The argument order matches prepareRemoteClient: session id, assigned smart
					// id, player count.
					Object[] arr = (Object[]) is.readObject();
					int id = (Integer) arr[0];
					int smartId = (Integer) arr[1];
					int playerSize = (Integer) arr[2];
					// The game is marked as in progress first, so isMPClient is true for
					// everything prepareMPClient and later calls do.
					getMultiPlayerController().setMuliplayerGameInProgress(true);
					Profile profile = prepareMPClient(id, smartId, playerSize);
					int versionCode = controller.getCustomization().getVersion();
					return new Object[] { versionCode, getGameId(), profile };
				} catch (Throwable t) {
					Log.e(TAG, "MethodInvocation error", t);
					throw new IOException();
				}
			case FILL_CARDCONT_MID: {
				try {
					Object[] arr = (Object[]) is.readObject();
					// Each received smart replaces the cards of the local smart with the same id,
					// using local pack instances. fillCardCont then redraws them; on a client,
					// isMPServer is false, so nothing is sent back.
					Collection<Smart> allSmarts = (Collection<Smart>) arr[0];
					Map<Integer, Smart> localSmarts = gameManager.getSmartsMap();
					for (Smart smart : allSmarts) {
						Smart localSmart = localSmarts.get(smart.getId());
						localSmart.removeAllCards();
						List<Card> cards = convertToLocalCards(smart.getCards());
						localSmart.addCards(cards);
					}
					fillCardCont(localSmarts.values(), null);
					return true;
				} catch (Throwable t) {
					Log.e(TAG, "MethodInvocation error", t);
					throw new IOException();
				}
			}
			case RELOCATE_CARDS_MID: { // METHOD_2_RELOCATE_CARDS
				try {
					Object[] arr = (Object[]) is.readObject();
					
					int sId = (Integer) arr[0];
					int dId = (Integer) arr[1];
					List<Card> cards = (List<Card>) arr[2];
					
					// Animation follows the local config's move-animation setting.
					AnimateAction drawCompletedAction = new GameManager.AnimateAction(gameManager);
					drawCompletedAction.setBanAnimate(false);
					drawCompletedAction.setAnimate(getGameConfig().getAnimationMove());
					
					List<Card> localCards = convertToLocalCards(cards);
					Smart srcSmart = gameManager.getSmartsMap().get(sId);
					// A source under manual control is left unchanged, and the call still reports
					// success.
					if (srcSmart.isManualControl())
						return true;
					srcSmart.removeCards(localCards);
					Smart targetSmart = gameManager.getSmartsMap().get(dId);
					targetSmart.addCards(localCards);

					// insertTo stays -1 when the target is the home smart or when the first moved
					// card is not found. Otherwise it is that card's index in the target after
					// adding. For example, if the card is at position 3, insertTo is 3. The name
					// is compared by reference with !=.
					int insertTo = -1;
					if (targetSmart.getName() != GameManager.SMART_NAME_HOME) {
						int i = 0;
						Card card = localCards.get(0);
						for (Card targetCard: targetSmart.getCards()) {
							if (card.equals(targetCard)) {
								insertTo = i;
								break;
							}
							i++;
						}
					}
					relocateCards(sId, dId, localCards, insertTo, drawCompletedAction);
					return true;
				} catch (Throwable t) {
					Log.e(TAG, "MethodInvocation error", t);
					throw new IOException();
				}
			}
			case MOVE_MID: {
				try {
					Object[] arr = (Object[]) is.readObject();
					int srcSmartId = (Integer) arr[0];
					int destSmartId = (Integer) arr[1];
					// Goes through move, so a server applies it even while its screen is locked.
					List<Card> cards = convertToLocalCards((Collection<Card>) arr[2]);
					move(srcSmartId, destSmartId, cards, false);
					return true;
				} catch (Throwable t) {
					Log.e(TAG, "MethodInvocation error", t);
					throw new IOException();
				}
			}
			case REFRESH_CARDCONTAINER_MID: { // METHOD_4_REFRESH_CARDS_DESIGN
				try {
					// Only calls doSortedCardsOnGameThread, which does nothing in this class.
					doSortedCardsOnGameThread();
					return true;
				} catch (Throwable t) {
					Log.e(TAG, "MethodInvocation error", t);
					throw new IOException();
				}
			}
			case SET_PROFILES_MID: { // METHOD_5_PREPARE_PROFILES
				try {
					Object[] arr = (Object[]) is.readObject();
					// Replaces the profile map received from the host and refreshes the players
					// bar.
					HashMap<Integer, Profile> remoteProfiles = (HashMap<Integer, Profile>) arr[0];
					getMultiPlayerController().setRemoteProfiles(remoteProfiles);
					gameManager.doRefreshPlayersBar();
					return true;
				} catch (Throwable t) {
					Log.e(TAG, "MethodInvocation error", t);
					throw new IOException();
				}
			}
			case CHANGED_PROFILE_MID: { // METHOD_6_SET_PROFILE
				try {
					Object[] arr = (Object[]) is.readObject();
					Profile profile = (Profile) arr[0];
					
					MultiPlayerScreenController mpController = getMultiPlayerController();
					HashMap<Integer, Profile> remoteProfiles = mpController.getRemoteProfiles();
					// The smart id comes from the session the call arrived on. Rebroadcasting runs
					// on a new thread, so this call returns without waiting for the outgoing
					// calls.
					int smartId = mpController.getSessions().get(sessionId).smartId;
					remoteProfiles.put(smartId, profile);
					new Thread(new Runnable() {
						@Override
						public void run() {
							prepareRemoteProfiles();
							gameManager.doRefreshPlayersBar();
						}
					}).start();
					return true;
				} catch (Throwable t) {
					Log.e(TAG, "MethodInvocation error", t);
					throw new IOException();
				}
			}
			case ROTATE_CARD_MID: { // METHOD_7_ROTATE_CARD
				try {
					Object[] arr = (Object[]) is.readObject();
					// The received card is mapped to the local instance, its attributes are copied
					// over, and it is rotated with the config's animation setting.
					Card oldCard = (Card) arr[0];
					Card newCard = convertToLocalCard(oldCard);
					AnimateAction drawCompletedAction = new GameManager.AnimateAction(gameManager);
					drawCompletedAction.setAnimate(getGameConfig().getAnimationMove());
					rotateCard(newCard, drawCompletedAction);
					return true;
				} catch (Throwable t) {
					Log.e(TAG, "MethodInvocation error", t);
					throw new IOException();
				}
			}
			case SHOW_GAMETOAST_MID: { // METHOD_8_SHOW_GAME_TOAST
				try {
					Object[] arr = (Object[]) is.readObject();
					GameDialog dialog = (GameDialog) arr[0];
					showGameToast(dialog);
					return true;
				} catch (Throwable t) {
					Log.e(TAG, "MethodInvocation error", t);
					throw new IOException();
				}
			}
			case ROTATE_CARDS_MID: { // METHOD_9_ROTATE_CARDS
				try {
					Object[] arr = (Object[]) is.readObject();
					Collection<Integer> smartsId = (Collection<Integer>) arr[0];
					Collection<Card> mpCards = (Collection<Card>) arr[1];
					Cards cards = getGameManager().getPackOfCards();
					// Updates the attributes of local cards by id, skipping ids that are not in
					// the pack. rotateCards then collects the cards again from the local smarts.
					for (Card mpCard : mpCards) {
						Card newCard = cards.getCard(mpCard.getId());
						if (newCard != null)
							newCard.setAttr(mpCard.getAttr());
					}
					AnimateAction drawCompletedAction = new GameManager.AnimateAction(gameManager);
					drawCompletedAction.setAnimate(getGameConfig().getAnimationMove());
					rotateCards(smartsId, drawCompletedAction);
					return true;
				} catch (Throwable t) {
					Log.e(TAG, "MethodInvocation error", t);
					throw new IOException();
				}
			}
		}
		return false;
	}

	/**
	 * keys[i] is paired with valuesArr[i], an array indexed by player, so values[j] goes to smart
	 * j + 1. For example, keys {K} with {{a, b}} gives smart 1 K=a and smart 2 K=b. A field that
	 * is already present is never overwritten, and a profile is saved only when a field is added.
	 */
	public void setDefaultProfiles(int[] keys, Object[] valuesArr) {
		for (int i = 0; i < keys.length; i++) {
			int key = keys[i];
			Object[] values = (Object[]) valuesArr[i];
			GameConfig cfg = getGameConfig();
			for (int j = 0; j < values.length; j++) {
				int smartId = j + 1;
				Profile profile = (Profile) cfg.loadProfile(smartId);
				if (profile == null) {
					profile = new Profile();
				}
				if (!profile.fields.containsKey(key)) {
					profile.fields.put(key, values[j]);
					cfg.saveProfile(smartId, profile);
				}
			}
		}
	}
	
	
	
	/**
	 * Looks up the local pack instance by id and copies the remote attributes onto it, so views
	 * bound to local cards see the change. Every id is assumed to exist in the pack.
	 */
	private List<Card> convertToLocalCards(Collection<Card> remoteCards) {
		List<Card> cards = new ArrayList<Card>(remoteCards.size());
		Cards pOfC = gameManager.getPackOfCards();
		for (Card remoteCard : remoteCards) {
			Card card = pOfC.getCard(remoteCard.getId());
			card.setAttr(remoteCard.getAttr());
			cards.add(card);
		}
		return cards;
	}
	
	/**
	 * Single-card form of convertToLocalCards, with the same assumption that the id exists in the
	 * pack.
	 */
	private Card convertToLocalCard(Card remoteCard) {
		Cards pOfC = gameManager.getPackOfCards();
		Card card = pOfC.getCard(remoteCard.getId());
		card.setAttr(remoteCard.getAttr());
		return card;
	}
}
