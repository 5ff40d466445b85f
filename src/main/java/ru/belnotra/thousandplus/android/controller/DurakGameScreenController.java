/*
 * Drives the Durak game screen by turning game-manager callbacks into UI work and mirroring that
 * work across a multiplayer link. Callbacks from the game manager build or refill small Runnable
 * tasks and post them with runOnUiThread, so the views are touched only on the UI thread. When
 * this device is the multiplayer server, the callbacks that change the table are also sent to the
 * client through rmi or rmiAndWait with a method id. On the client, methodInvocation decodes each
 * id and replays the same public method locally. The map of player bars, built by InitViewsUiTask,
 * is the shared state that most of these tasks read.
 */
package ru.belnotra.thousandplus.android.controller;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import ru.belnotra.cardsdk.android.widget.CardContainer;
import ru.belnotra.cardsdk.client.configuration.Configuration;
import ru.belnotra.cardsdk.client.configuration.GameConfig;
import ru.belnotra.cardsdk.client.controller.Controller;
import ru.belnotra.cardsdk.client.controller.GameScreenController;
import ru.belnotra.cardsdk.client.controller.MultiPlayerScreenController;
import ru.belnotra.cardsdk.client.controller.Profile;
import ru.belnotra.cardsdk.client.customization.GameCustom;
import ru.belnotra.cardsdk.client.ui.AlertDialogCreator;
import ru.belnotra.cardsdk.client.ui.DisplayManager;
import ru.belnotra.cardsdk.client.ui.ListMenuItem;
import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.GameDialog;
import ru.belnotra.cardsdk.game.GameManager;
import ru.belnotra.cardsdk.game.RateManager;
import ru.belnotra.cardsdk.game.Smart;
import ru.belnotra.cardsdk.game.Statistic;
import ru.belnotra.cardsdk.game.Status;
import ru.belnotra.thousandplus.android.App;
import ru.belnotra.thousandplus.android.R;
import ru.belnotra.thousandplus.android.activities.HelpDialogCreator;
import ru.belnotra.thousandplus.android.game.durak.DurakGameDialog;
import ru.belnotra.thousandplus.android.game.durak.DurakGameListener;
import ru.belnotra.thousandplus.android.game.durak.DurakGameManager;
import ru.belnotra.thousandplus.android.game.durak.DurakGameTost;
import ru.belnotra.thousandplus.android.game.durak.DurakRateManager;
import ru.belnotra.thousandplus.android.game.durak.DurakRateRow;
import ru.belnotra.thousandplus.android.game.durak.DurakStatus;
import ru.belnotra.thousandplus.android.game.durak.PlayerSmart;
import ru.belnotra.thousandplus.android.widget.DurakPlayerBar;
import ru.belnotra.thousandplus.android.widget.MenuAdapter;
import ru.belnotra.thousandplus.android.widget.PlayerBarView;
import ru.belnotra.thousandplus.client.configuration.DurakConfig;
import ru.belnotra.thousandplus.client.ui.DurakGameScreen;

/**
 * Acts as both the screen controller for the menus and dialogs and the DurakGameListener that the
 * game manager reports to, since the constructor registers this object as the manager's listener.
 */
public class DurakGameScreenController extends GameScreenController implements DurakGameListener {
	private static final String TAG = "DurakGameScreenController";

	private final Controller controller;

	private final DisplayManager dm;

	private final Configuration configuration;

	private AndroidMultiPlayerScreenController multiPlayerController;

	private DurakGameScreen gameScreen;

	private DurakGameManager gameManager;

	private Resources res;

	private TextView yourMoveView;

	private final DurakConfig durakConfig;

	private ViewGroup gameDialogCont;

	/**
	 * True while the in-table game dialog is shown; every change is passed on to
	 * gameScreen.onCustomDialog.
	 */
	private boolean showCustomDialog;

	/**
	 * Smart id whose "think" bubble was shown last, with 0 meaning none; the next think toast uses
	 * it to hide the previous bubble.
	 */
	private int thinkToastLastSmartId;

	/**
	 * Ids 5, 6 and 7 all lead to the same PASS response in screenMenuSelected, and id 8 has no
	 * label in setScreenMenuButton, so the first screen button gets hidden.
	 */
	public static final int SCR_MENU_TAKE_ID = 7;

	public static final int SCR_MENU_OK_ID = 6;

	public static final int SCR_MENU_PASS_ID = 5;

	public static final int SCR_MENU_BLANK_ID = 8;

	private ListMenuItemClickListener listMenuItemClickListener = new ListMenuItemClickListener();

	/**
	 * Keyed by smart id and filled only for smarts named SMART_NAME_PLAYER, so ids of other smarts
	 * have no bar.
	 */
	private HashMap<Integer, DurakPlayerBar> playersBars = new HashMap<Integer, DurakPlayerBar>(4);

	/**
	 * These four tasks are reused, not created per call: each call overwrites their fields and
	 * posts them, so if a task is posted twice before it runs, both runs see the latest values.
	 */
	private ShowDirectionMoveUiTask showDirectionMoveUiTask = new ShowDirectionMoveUiTask();

	private ShowYoreMoveTextUiTask showYoreMoveTextUiTask = new ShowYoreMoveTextUiTask();

	private SetScreenButtonUiTask setScreenButtonUiTask = new SetScreenButtonUiTask();

	private InitViewsUiTask initViewsUiTask = new InitViewsUiTask();

	// =========================================
	// Constructors
	// =========================================

	public DurakGameScreenController(Controller controller, DurakGameScreen gameScreen) {
		// Registers this controller under the Durak game id and turns on multiplayer mode before
		// any other setup.
		super(controller);
		controller.putGameScreenController(getGameId(), this);
		setMultiPlayer(true);
		res = ((Context) gameScreen).getResources();
		this.controller = controller;
		this.gameScreen = gameScreen;
		setGameScreen(gameScreen);
		configuration = controller.getConfiguration();
		dm = controller.getDisplayManager();
		durakConfig = (DurakConfig) configuration.getGameConfig(getGameId());
		// Resumes a saved game when the config returns a DurakGameManager; any other result, null
		// included, starts a fresh manager.
		Object loaded = durakConfig.loadGame();
		if (loaded instanceof DurakGameManager)
			gameManager = (DurakGameManager) loaded;
		else
			gameManager = new DurakGameManager();
		gameManager.init(controller, true);
		setGameManager(gameManager);
		// The listener is attached last, once the manager is initialised and handed to the
		// superclass, so its callbacks reach a fully built controller.
		gameManager.setGameListener(this);

		String[] names = res.getStringArray(R.array.durak_name_smart);
		// Default profile for index 0 gets the array of computer player names from resources.
		setDefaultProfiles(new int[] { 0 }, new Object[] { names });
	}

	// =========================================
	// Accessors
	// =========================================

	public void setGameScreen(DurakGameScreen gameScreen) {
		// Keeps the superclass screen and the Durak-typed field pointing at the same object.
		super.setGameScreen(gameScreen);
		this.gameScreen = gameScreen;
	}

	@Override
	public int getGameId() {
		return AndroidController.GAME_ID_DURAK;
	}

	@Override
	public void initViews(boolean uiTask) {
		// The false branch runs the task on the current thread; UI tasks that find the bar map out
		// of date use it because they already run on the UI thread.
		if (uiTask) {
			gameScreen.runOnUiThread(initViewsUiTask);
		} else {
			initViewsUiTask.run();
		}
	}

	@Override
	public void showGameToast(GameDialog toast) {

		// A null toast is handled, and forwarded to the client, as a dismiss toast.
		if (toast == null)
			toast = new DurakGameTost.ToastDismiss();

		ShowGameTostUiTask uiTask = null;
		switch (toast.getId()) {
			case DurakGameTost.TAKE: {
				DurakGameTost.ToastTake gameToast = (DurakGameTost.ToastTake) toast;
				uiTask = new ShowGameTostUiTask();
				uiTask.smartId = gameToast.smartId;
				uiTask.text = res.getString(R.string.durak_game_take);
				uiTask.period = 0;
				// When the taking smart is the one tracked as thinking, tracking is cleared and
				// lastSmartId stays 0, so no other bubble is hidden.
				if (thinkToastLastSmartId == uiTask.smartId) {
					thinkToastLastSmartId = 0;
					uiTask.lastSmartId = 0;
				}
			}
			break;
			case DurakGameTost.DISMISS: {
				uiTask = new ShowGameTostUiTask();
			}
			break;
			case DurakGameTost.THINK: {
				DurakGameTost.ToastThink gameToast = (DurakGameTost.ToastThink) toast;
				uiTask = new ShowGameTostUiTask();
				uiTask.smartId = gameToast.smartId;
				uiTask.text = res.getString(R.string.durak_game_think);
				uiTask.period = 0;
				// Example: smart 2 thinks while nothing is tracked, so 2 is stored and nothing is
				// hidden; then smart 3 thinks, so the task gets lastSmartId 2, tracking becomes 3,
				// and the UI task hides bubble 2 while showing bubble 3.
				if (thinkToastLastSmartId == 0) {
					thinkToastLastSmartId = uiTask.smartId;
					uiTask.lastSmartId = 0;
				} else {
					uiTask.lastSmartId = thinkToastLastSmartId;
					thinkToastLastSmartId = uiTask.smartId;
				}
			}
		}
		// An id with no case builds no UI task, but the server still forwards the toast.
		if (uiTask != null)
			gameScreen.runOnUiThread(uiTask);

		if (isMPServer())
			getMultiPlayerController().rmi(0, SHOW_GAMETOAST_MID, toast);
	}

	@Override
	public void showToast(int textId) {
		dm.showMessage(getGameScreen(), res.getString(textId));
	}

	@Override
	public GameConfig getGameConfig() {
		return durakConfig;
	}

	@Override
	public GameCustom getGameCustom() {
		return controller.getCustomization().getGameCustom(AndroidController.GAME_ID_DURAK);
	}

	@Override
	public AndroidMultiPlayerScreenController getMultiPlayerController() {
		// Created lazily on first use and then reused for the life of this controller.
		if (multiPlayerController == null)
			multiPlayerController = new AndroidMultiPlayerScreenController(this);
		return multiPlayerController;
	}

	/**
	 * Вызов меню
	 */
	@Override
	public void showListMenu() {
		// Acts as a toggle: if the menu dialog is open, this call closes it and returns instead of
		// opening a second one.
		if (listMenuItemClickListener.listMenuDialogId != -1) {
			dm.dismissDialog(getGameScreen(), listMenuItemClickListener.listMenuDialogId);
			listMenuItemClickListener.listMenuDialogId = -1;
			return;
		}
		Context context = (Context) getGameScreen();
		GridView view = (GridView) LayoutInflater.from(context).inflate(R.layout.list_menu, null);
		MenuAdapter adapter = new MenuAdapter(context, getListMenuItems(), R.layout.list_item_icon_text);
		view.setAdapter(adapter);
		view.setOnItemClickListener(listMenuItemClickListener);
		AlertDialogCreator creator = new AlertDialogCreator();
		StringBuilder titleBuff = new StringBuilder(res.getText(R.string.durak_game_name));
		if (isMPServer() || isMPClient()) {
			titleBuff.append(" (");
			titleBuff.append(res.getText(isMPServer() ? R.string.mp_server : R.string.mp_client));
			titleBuff.append(")");
		}
		creator.setTitle(titleBuff.toString());
		creator.setTitleIcon(R.drawable.durak);
		creator.setView(view);
		creator.setCancelable(true);
		creator.setNegativeButton(null, listMenuItemClickListener); // при отмене сбрасывает listMenuDialogId
		// Storing the dialog id lets a menu item click, a cancel or a second showListMenu call
		// close this exact dialog.
		listMenuItemClickListener.listMenuDialogId = dm.showDialog(getGameScreen(), creator);
	}

	/**
	 * Обработчик отдельных пунктов меню
	 * 
	 * @param itemId
	 *            идентификатор нажатого меню
	 */
	public void listMenuSelected(int itemId) {
		// The id comes from the clicked menu item; values without a case are ignored.
		switch (itemId) {
			// Новая игра
			case 1: {
				newGameSelected();
			}
			break;
			case 2: {
				// With no game in progress, the restart starts at once without asking for
				// confirmation.
				if (!gameManager.isGameInProgress()) {
					gameManager.startGame(GameManager.START_TYPE_RESTART);
				} else {
					Runnable yesActionRestart = new Runnable() {
						@Override
						public void run() {
							gameManager.startGame(GameManager.START_TYPE_RESTART);
						}
					};
					AlertDialogCreator creatorRestart = new AlertDialogCreator();
					creatorRestart.setMessage(res.getText(R.string.dialog_confirm_restart));
					creatorRestart.setPositiveButton(res.getText(R.string.dialog_yes), yesActionRestart);
					creatorRestart.setNegativeButton(res.getText(R.string.dialog_no), null);
					creatorRestart.setCancelable(true);
					dm.showDialog(getGameScreen(), creatorRestart);
				}
			}
			break;
			case 7: {
				showMultiPlayerDialog();
			}
			break;
			case 3: {
				showSettingScreen();
			}
			break;
			case 6: {
				showSelGameScreen();
			}
			break;
			case 4: {
				showStatisticScreen();
			}
			break;
			// Помощь
			case 5: {
				showHelpScreen();
			}
			break;
		}
	}

	private void newGameSelected() {
		// A multiplayer game counts only when multiplayer mode is on and the multiplayer
		// controller reports a game in progress.
		boolean isMuliplayerGameInProgress = false;
		if (isMultiPlayer() && getMultiPlayerController().isMuliplayerGameInProgress())
			isMuliplayerGameInProgress = true;
		if (!gameManager.isGameInProgress() && !isMuliplayerGameInProgress) {
			gameManager.startGame(GameManager.START_TYPE_NEW); // Начнем новую игру
		} else {
			AlertDialogCreator creator = new AlertDialogCreator();
			Runnable yesAction = null;
			// The server is warned about disconnecting and the client is asked to confirm; on yes,
			// only the client stops service session 0 before the local new game starts.
			if (isMuliplayerGameInProgress) {
				creator.setMessage(isMPServer() ? res.getText(R.string.mp_dialog_do_disconnect) : res
						.getText(R.string.mp_dialog_client_confirm_newgame));
				yesAction = new Runnable() {
					@Override
					public void run() {
						if (isMPClient())
							getMultiPlayerController().stopService(0);
						gameManager.startGame(GameManager.START_TYPE_NEW);
					}
				};
			} else {
				creator.setMessage(res.getText(R.string.dialog_confirm_newgame));
				yesAction = new Runnable() {
					@Override
					public void run() {
						gameManager.startGame(GameManager.START_TYPE_NEW);
					}
				};
			}
			creator.setPositiveButton(res.getText(R.string.dialog_yes), yesAction);
			creator.setNegativeButton(res.getText(R.string.dialog_no), null);
			creator.setCancelable(true);
			dm.showDialog(getGameScreen(), creator);
		}
	}

	/**
	 * Обработчик нажатий экранного меню
	 * 
	 * @param itemId
	 *            идентификатор нажатого пункта
	 */
	@Override
	public void screenMenuSelected(int itemId) {
		super.screenMenuSelected(itemId);
		// The superclass gets the item first; a locked screen then blocks the pass, ok and take
		// buttons.
		if (isLockScreen())
			return;
		switch (itemId) {
			case SCR_MENU_PASS_ID:
			case SCR_MENU_OK_ID:
			case SCR_MENU_TAKE_ID: {
				// A client does not change game state itself; it sends its manual smart id to the
				// server, which answers PASS for that id in SCREENMENU_SELECTED_MID.
				if (isMPClient()) {
					getMultiPlayerController().rmi(0, SCREENMENU_SELECTED_MID, gameManager.getManualControlSmartId());
				} else {
					// Offline or on the server, all three buttons answer PASS for smart 1 and then
					// advance the phase with key -1.
					gameManager.playerResponse(1, PlayerSmart.PASS);
					gameManager.startNextFaze(-1);
				}
			}
			break;
		}
	}

	/**
	 * Элементы стандартного меню
	 * 
	 * @return Список стандартных меню
	 */
	@Override
	public List<ListMenuItem> getListMenuItems() {
		return AndroidController.getStandartListMenuItems(res, isMultiPlayer());
	}

	@Override
	public List<ListMenuItem> getScreenMenuItems() {
		ArrayList<ListMenuItem> items = new ArrayList<ListMenuItem>(4);

		// This item must stay first, because SetScreenButtonUiTask rewrites item 0 in place to
		// show pass, ok or take.
		items.add(new ListMenuItem(SCR_MENU_PASS_ID, res.getText(R.string.durak_onscreenmenu_ok), R.drawable.round_right_arrow));

		items.add(new ListMenuItem(SCR_MENU_UNDO_ID, res.getText(R.string.onscreenmenu_undo), R.drawable.undo));
		// Redo starts hidden.
		items.add(new ListMenuItem(SCR_MENU_REDO_ID, res.getText(R.string.onscreenmenu_redo), R.drawable.redo).setVisible(false));

		items.add(new ListMenuItem(SCR_MENU_MENU_ID, res.getText(R.string.onscreenmenu_options), R.drawable.gear_wheel));

		return items;
	}

	/**
	 * Экран выбора игры
	 */
	@Override
	public void showSelGameScreen() {
		new AndroidSelGameScreenController(controller, getGameScreen()).showSelGameScreen();
	}

	/**
	 * Экран настроек
	 */
	@Override
	public void showSettingScreen() {
		controller.showScreen(getGameScreen(), AndroidController.DURAK_SETTINGS_HOST_SCREEN_ID);
	}

	@Override
	public void showStatisticScreen() {
		Context context = (Context) getGameScreen();
		LayoutInflater mInflater = LayoutInflater.from(context);
		ViewGroup view = (ViewGroup) mInflater.inflate(R.layout.rate_screen, null);
		ViewGroup table = (ViewGroup) view.findViewById(R.id.rate_rows);
		DurakRateManager rm = (DurakRateManager) gameManager.getRateManager();
		SortedSet<RateManager.Rate> rateMap = rm.getRatesAll();
		// Ranks are numbered from 1 in the sorted set's iteration order.
		int rateCount = 1;
		for (RateManager.Rate rate : rateMap) {
			DurakRateRow durakRate = (DurakRateRow) rate;
			Statistic statistic = durakRate.getStatistic();
			View viewRow = mInflater.inflate(R.layout.durak_rate_row, null);
			TextView text0 = (TextView) viewRow.findViewById(R.id.cell0);
			TextView text1 = (TextView) viewRow.findViewById(R.id.cell1);
			TextView text2 = (TextView) viewRow.findViewById(R.id.cell2);
			TextView text3 = (TextView) viewRow.findViewById(R.id.cell3);
			// The rank cell shows the number in bold followed by a dot, for example "1.".
			text0.setText(Html.fromHtml(new StringBuilder().append("<b>").append(rateCount).append("</b>").append(".").toString()));
			text1.setText(getPlayerNameById(rate.id));
			text2.setText(Html.fromHtml(res.getText(R.string.rate_cell_total_game) + "<b>" + statistic.getTotalGame() + "</b>"));
			// The fourth column shows statistic.getWinning() under the Durak total label.
			text3.setText(Html.fromHtml(res.getText(R.string.durak_rate_cell_total_durak) + "<b>" + statistic.getWinning() + "</b>"));
			table.addView(viewRow);
			rateCount++;
		}

		Button resetButton = (Button) view.findViewById(R.id.reset_button);
		ResetRateClickListener resetRateClickListener = new ResetRateClickListener();
		resetButton.setOnClickListener(resetRateClickListener);

		AlertDialogCreator creator = new AlertDialogCreator();
		creator.setTitle(res.getText(R.string.menu_leaderboard));
		creator.setTitleIcon(R.drawable.line_chart);
		creator.setView(view);
		creator.setCancelable(true);
		// The leaderboard dialog id goes into the reset listener so the confirmation can close
		// this dialog.
		resetRateClickListener.dialogId = dm.showDialog(getGameScreen(), creator);
	}

	private final class ResetRateClickListener implements View.OnClickListener {
		int dialogId;

		@Override
		public void onClick(View v) {
			Runnable yesAction = new Runnable() {
				@Override
				public void run() {
					// After the reset is saved, a new leaderboard with the cleared rows is opened
					// before the old dialog is dismissed.
					DurakRateManager rm = (DurakRateManager) gameManager.getRateManager();
					rm.reset();
					rm.save();
					showStatisticScreen();
					dm.dismissDialog(getGameScreen(), dialogId);
				}
			};
			AlertDialogCreator creator = new AlertDialogCreator();
			creator.setMessage(res.getText(R.string.leaderboard_dialog_reset));
			creator.setPositiveButton(res.getText(R.string.dialog_yes), yesAction);
			creator.setNegativeButton(res.getText(R.string.dialog_no), null);
			creator.setCancelable(true);
			dm.showDialog(getGameScreen(), creator);
		}
	}

	/**
	 * Экран помощи
	 */
	@Override
	public void showHelpScreen() {
		Context context = (Context) gameScreen;
		// The help dialog title uses the application label resource.
		String appName = res.getString(context.getApplicationInfo().labelRes);
		HelpDialogCreator dialogCreator = new HelpDialogCreator(this, R.raw.help_durak, appName);
		dialogCreator.setCancelable(true);
		dm.showDialog(getGameScreen(), dialogCreator);
	}

	/**
	 * Диалог Multiplayer
	 */
	public void showMultiPlayerDialog() {
		getMultiPlayerController().showSelectUserMode();
	}

	/**
	 * Вывод диалога, показывающего, что необходимо обновить приложение
	 */
	@Override
	public void showNeedUpdateDialog() {
		AlertDialogCreator creator = new AlertDialogCreator();
		creator.setMessage(res.getText(R.string.mp_dialog_need_update));
		creator.setPositiveButton(res.getText(R.string.dialog_ok), null);
		dm.showDialog(getGameScreen(), creator);
	}

	@Override
	protected Profile getProfile(int smartId) {
		Profile profile;
		// Offline, profiles come from the stored game config; on either end of a multiplayer game
		// they come from the remote profiles map.
		if (!isMPClient() && !isMPServer()) {
			profile = (Profile) getGameConfig().loadProfile(smartId);
		} else {
			profile = getMultiPlayerController().getRemoteProfiles().get(smartId);
		}
		return profile;
	}

	@Override
	public void setProfile(int smartId, Profile profile) {
		super.setProfile(smartId, profile);
		// The server keeps its remote profile map in step with the profile it has just set.
		if (isMPServer())
			getMultiPlayerController().getRemoteProfiles().put(smartId, profile);
	}

	@Override
	public void setManualPlayerName(String newName) {
		// Updates the bar of the first player smart under manual control, then lets the superclass
		// store the name.
		for (Smart smart : gameManager.getSmartsMap().values()) {
			if (smart.getName() == GameManager.SMART_NAME_PLAYER && smart.isManualControl()) {
				Log.d(TAG, "setManualPlayerName id=" + smart.getId() + " name " + newName + " Thread");
				PlayerBarView bar = playersBars.get(smart.getId());
				bar.nameView.setText(newName);
				break;
			}
		}
		super.setManualPlayerName(newName);
	}

	/**
	 * Builds one DurakPlayerBar per player smart from the views that match the smart's column: the
	 * name and arrow views are found by tag, and the bubble container and text by resource ids
	 * looked up by name.
	 */
	private final class InitViewsUiTask implements Runnable {
		@Override
		public void run() {

			if (App.i().DEBUG)
				Log.d(TAG, "initViews");

			View mainView = gameScreen.getMainView();
			Context context = (Context) getGameScreen();
			Resources res = context.getResources();
			String packageName = context.getPackageName();

			// Clearing first means bars of smarts that are gone do not remain; other tasks compare
			// this map's size with the configured player count.
			playersBars.clear();
			for (Smart smart : gameManager.getSmartsMap().values()) {
				if (smart.getName() != GameManager.SMART_NAME_PLAYER)
					continue;
				DurakPlayerBar bar = new DurakPlayerBar();
				int column = smart.getColumn();
				bar.nameView = (TextView) mainView.findViewWithTag("namePlayer_" + column);
				bar.directionView = (ImageView) mainView.findViewWithTag("directionMovePlayer_" + column);

				String tostContPlayerName = "tostContPlayer_" + column;
				String tostTextPlayerName = "tostTextPlayer_" + column;
				int tostContPlayerId = res.getIdentifier(tostContPlayerName, "id", packageName);
				int tostTextPlayerId = res.getIdentifier(tostTextPlayerName, "id", packageName);
				bar.tostTextView = (TextView) mainView.findViewById(tostTextPlayerId);
				bar.tostPlayerContView = (ViewGroup) mainView.findViewById(tostContPlayerId);

				playersBars.put(smart.getId(), bar);
			}

			// The column 0 phase view becomes the "your move" text.
			yourMoveView = (TextView) mainView.findViewById(R.id.fazePlayer_0);
			gameDialogCont = (ViewGroup) mainView.findViewById(R.id.gameDialogCont);
		}
	}

	private final class ListMenuItemClickListener implements AdapterView.OnItemClickListener, Runnable {
		/**
		 * -1 means no list menu dialog is open.
		 */
		int listMenuDialogId = -1;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
			// The id is copied into a final local because the field is reset to -1 before the
			// delayed dismissal, 200 ms later, runs.
			final int dialogId = listMenuDialogId;
			getGameScreen().getMainView().postDelayed(new Runnable() {
				@Override
				public void run() {
					dm.dismissDialog(getGameScreen(), dialogId);
				}
			}, 200);
			listMenuDialogId = -1;
			listMenuSelected((int) id);
		}

		@Override
		public void run() {
			// Used as the negative button action of the menu dialog, so cancelling also marks the
			// menu as closed.
			listMenuDialogId = -1;
		}
	}

	private final class ShowDirectionMoveUiTask implements Runnable {
		Collection<Integer> smartsId;

		DurakStatus status;

		@Override
		public void run() {
			Map<Integer, Smart> smartsMap = gameManager.getSmartsMap();
			DurakPlayerBar bar;
			// Rebuilds the bars synchronously when their count differs from the configured number
			// of players.
			if (durakConfig.getPlayersSize() != playersBars.size()) {
				initViews(false);
			}

			for (int id : smartsId) {
				Smart smart = smartsMap.get(id);
				if (smart.getName() != GameManager.SMART_NAME_PLAYER)
					continue;
				PlayerSmart playerSmart = (PlayerSmart) smart;
				int smartId = smart.getId();

				bar = playersBars.get(smartId);

				// The player who starts the drawing gets a green arrow and the defending player a
				// red one, pointing up or down depending on manual control; every other listed
				// player's arrow is hidden.
				if (status.getPlayerIdBeginDrawing() == smartId) {
					bar.directionView.setVisibility(View.VISIBLE);
					bar.directionView.setImageResource(playerSmart.isManualControl() ? R.drawable.nav_up_green_small : R.drawable.nav_down_green_small);
				} else if (status.getPlayerIdStruggle() == smartId) {
					bar.directionView.setVisibility(View.VISIBLE);
					bar.directionView.setImageResource(playerSmart.isManualControl() ? R.drawable.nav_down_red_small : R.drawable.nav_up_red_small);
				} else {
					bar.directionView.setVisibility(View.GONE);
				}
			}
		}
	};

	private final class SetPlayerBarUiTask implements Runnable {
		Collection<Integer> smartsId;

		@Override
		public void run() {
			if (durakConfig.getPlayersSize() != playersBars.size()) {
				initViews(false);
			}
			for (int id : smartsId) {
				DurakPlayerBar bar = playersBars.get(id);
				// Ids without a bar, such as non-player smarts, are skipped.
				if (bar != null) {
					bar.nameView.setText(getPlayerNameById(id));
				}
			}
		}
	};

	private final class SetDeclaringTrumpUiTask implements Runnable {
		DurakStatus durakStatus;

		public SetDeclaringTrumpUiTask(DurakStatus durakStatus) {
			this.durakStatus = durakStatus;
		}

		@Override
		public void run() {
			ImageView imageView = (ImageView) gameScreen.getMainView().findViewById(R.id.trampSuit);
			imageView.setVisibility(View.VISIBLE);
			switch (durakStatus.getSuitTrump()) {
				case Card.SUIT_SPADES:
					imageView.setImageResource(R.drawable.spades);
				break;
				case Card.SUIT_CLUBS:
					imageView.setImageResource(R.drawable.clubs);
				break;
				case Card.SUIT_DIAMONDS:
					imageView.setImageResource(R.drawable.diamonds);
				break;
				case Card.SUIT_HEARTS:
					imageView.setImageResource(R.drawable.hearts);
				break;
				// Any value that is not one of the four suits hides the trump icon.
				default:
					imageView.setVisibility(View.GONE);
			}
		}
	}

	private final class DismissGameDialog implements Runnable {
		@Override
		public void run() {
			gameDialogCont.setVisibility(View.GONE);
			gameDialogCont.removeAllViews();

			// Clears the custom dialog flag and passes it to the screen once the dialog container
			// is emptied.
			showCustomDialog = false;
			gameScreen.onCustomDialog(showCustomDialog);
		}
	}

	private final class ShowYoreMoveTextUiTask implements Runnable {
		private boolean attackVisible;

		private String text;

		int attackHomeSmartId;

		int defenseHomeSmartId;

		@Override
		public void run() {
			// A null text means no prompt: the text becomes INVISIBLE and both blank cards are
			// hidden.
			final boolean visible = text != null;
			if (visible) {
				yourMoveView.setVisibility(View.VISIBLE);
				yourMoveView.setText(text);
			} else {
				yourMoveView.setVisibility(View.INVISIBLE);
			}

			CardContainer cardContainer;
			cardContainer = gameScreen.getCardContainers().get(attackHomeSmartId);
			if (cardContainer != null) {
				View blankView = cardContainer.getBlankView();
				// With a prompt shown, attackVisible picks which of the attack and defense home
				// containers shows its blank view.
				blankView.setVisibility(visible && attackVisible ? View.VISIBLE : View.INVISIBLE);
			}

			cardContainer = gameScreen.getCardContainers().get(defenseHomeSmartId);
			if (cardContainer != null) {
				View blankView = cardContainer.getBlankView();
				blankView.setVisibility(visible && !attackVisible ? View.VISIBLE : View.INVISIBLE);
			}

		}
	}

	private final class SetScreenButtonUiTask implements Runnable {
		int itemId;

		int iconId;

		boolean visible;

		String text;

		@Override
		public void run() {
			GridView screenMenu = gameScreen.getScreenMenu();
			// Changes the first adapter item in place and invalidates the grid so it redraws with
			// the new label, icon and id.
			ListMenuItem item = (ListMenuItem) ((MenuAdapter) screenMenu.getAdapter()).getItem(0);
			item.setVisible(visible);
			item.setDisplayName(text);
			item.setIcon(iconId);
			item.setItemId(itemId);
			screenMenu.invalidateViews();
		}
	}

	/**
	 * Runs synchronously with the last stored values, so it must be called on the UI thread.
	 */
	public void refreshScreenMenuButton() {
		setScreenButtonUiTask.run();
	}

	/**
	 * Shows the button menuId (Pass, OK or Take) in place of the first screen-menu item when the
	 * smart is played on this device; SCR_MENU_BLANK_ID or another player's smart hides it.
	 */
	@Override
	public void setScreenMenuButton(int smartId, int menuId, boolean onTouch) {
		Smart smart = gameManager.getSmartsMap().get(smartId);
		// Example: with manual smart 1 and menuId 7, itemId is 7, the text is the take label, and
		// the button becomes visible; a smart played elsewhere or unknown yields 8, no text, and a
		// hidden button.
		int itemId = smart != null && smart.isManualControl() ? menuId : SCR_MENU_BLANK_ID;
		String text = null;
		switch (itemId) {
			case SCR_MENU_PASS_ID:
				text = res.getString(R.string.durak_onscreenmenu_pass);
			break;
			case SCR_MENU_OK_ID:
				text = res.getString(R.string.durak_onscreenmenu_ok);
			break;
			case SCR_MENU_TAKE_ID:
				text = res.getString(R.string.durak_game_take);
			break;
		}
		setScreenButtonUiTask.itemId = itemId;
		setScreenButtonUiTask.iconId = R.drawable.round_right_arrow;
		setScreenButtonUiTask.visible = text != null;
		setScreenButtonUiTask.text = text;
		gameScreen.runOnUiThread(setScreenButtonUiTask);

		if (isMPServer()) {
			// The server forwards the original menuId, and the client checks manual control again
			// on its side.
			getMultiPlayerController().rmi(0, SET_SCREENMENUBUTTON_MID, smartId, menuId);
		}
	}

	private final class ShowGameTostUiTask implements Runnable {
		String text;

		int smartId = 0;

		int period = 0;

		int lastSmartId = 0;

		@Override
		public void run() {

			if (App.i().DEBUG)
				Log.d(TAG, "ShowGameTostUiTask run smartId = " + smartId);

			CountDownTimer tPrev;
			final DurakPlayerBar bar;

			// A smart id of 0 or one without a bar takes the dismiss path: every bubble's timer is
			// cancelled and a new 200 ms timer hides it.
			if (smartId != 0 && playersBars.containsKey(smartId)) {
				bar = playersBars.get(smartId);

				// A running timer is kept in the container's tag; cancelling it stops it from
				// hiding the new text early.
				tPrev = (CountDownTimer) bar.tostPlayerContView.getTag();
				if (tPrev != null)
					tPrev.cancel();

				if (lastSmartId != 0 && lastSmartId != smartId && playersBars.containsKey(lastSmartId)) {
					DurakPlayerBar lastBar = playersBars.get(lastSmartId);
					lastBar.tostPlayerContView.setVisibility(View.GONE);
					lastBar.tostPlayerContView.setTag(null);
				}

				// The bubble of the player controlled on this device is hidden rather than shown.
				if (smartId == gameManager.getManualControlSmartId()) {
					bar.tostPlayerContView.setVisibility(View.GONE);
					bar.tostPlayerContView.setTag(null);
				} else {
					bar.tostPlayerContView.setVisibility(View.VISIBLE);
					bar.tostTextView.setVisibility(View.VISIBLE);
					bar.tostTextView.setText(text);
					// A period of 0, which every caller in this class sets, leaves the bubble up
					// until a later toast replaces or dismisses it.
					if (period != 0)
						startCountDownTimer(bar, period);
				}
			} else {
				for (DurakPlayerBar bar2 : playersBars.values()) {
					tPrev = (CountDownTimer) bar2.tostPlayerContView.getTag();
					if (tPrev != null)
						tPrev.cancel();
					startCountDownTimer(bar2, 200);
				}
			}
		}

		private void startCountDownTimer(final DurakPlayerBar bar, long millisInFuture) {
			// The tick interval is half the duration, and onTick does nothing; only onFinish hides
			// the bubble and clears the tag.
			CountDownTimer timer = new CountDownTimer(millisInFuture, millisInFuture / 2) {
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					bar.tostPlayerContView.setVisibility(View.GONE);
					bar.tostPlayerContView.setTag(null);
				}
			};
			timer.start();
			bar.tostPlayerContView.setTag(timer);
		}
	};

	@Override
	public void setDeclaringTrump(DurakStatus status) {
		SetDeclaringTrumpUiTask uiTask = new SetDeclaringTrumpUiTask(status);
		gameScreen.runOnUiThread(uiTask);

		if (isMPServer()) {
			getMultiPlayerController().rmi(0, SET_DECLARINGTRUMP_MID, status);
		}
	}

	@Override
	public void showDirectionMove(Collection<Integer> smartsId, DurakStatus status) {
		showDirectionMoveUiTask.smartsId = smartsId;
		showDirectionMoveUiTask.status = status;
		getGameScreen().runOnUiThread(showDirectionMoveUiTask);

		if (isMPServer()) {
			// The collection must be Serializable, as the cast shows, to be sent to the client.
			getMultiPlayerController().rmiAndWait(0, SHOW_DIRECTIONMOVE_MID, (Serializable) smartsId, status);
		}
	}

	@Override
	public void setPlayerBar(Collection<Integer> smartsId, Status status) {
		SetPlayerBarUiTask barUiTask = new SetPlayerBarUiTask();
		barUiTask.smartsId = smartsId;
		gameScreen.runOnUiThread(barUiTask);

		if (isMPServer()) {
			getMultiPlayerController().rmiAndWait(0, SET_PLAYERBAR_MID, (Serializable) smartsId, status);
		}
	}

	@Override
	public void doSortedCardsOnGameThread() {
		gameManager.doSortedCardsOnGameThread();
	}

	@Override
	public void showTypeYourMove(int smartId, int faze, boolean attack) {
		Smart smart = gameManager.getSmartsMap().get(smartId);
		// Calls for unknown or non-player smarts are ignored.
		if (smart == null || smart.getName() != GameManager.SMART_NAME_PLAYER)
			return;

		showYoreMoveTextUiTask.attackHomeSmartId = gameManager.getAttackHomeSmartId();
		showYoreMoveTextUiTask.defenseHomeSmartId = gameManager.getDefenseHomeSmartId();
		showYoreMoveTextUiTask.attackVisible = attack;
		Smart attackHomeSmart = gameManager.getSmartsMap().get(showYoreMoveTextUiTask.attackHomeSmartId);
		Smart defenseHomeSmart = gameManager.getSmartsMap().get(showYoreMoveTextUiTask.defenseHomeSmartId);
		// The game-side blank cards get the same visibility: attack shows the attack home blank
		// card and hides the defense one, and the reverse.
		attackHomeSmart.getBlankCard().setAttr(Card.FLAG_VIS, attack);
		defenseHomeSmart.getBlankCard().setAttr(Card.FLAG_VIS, !attack);

		String yourMoveText = null;
		// Only phase 1 has prompt text; any other phase leaves it null.
		switch (faze) {
			case 1: {
				yourMoveText = res.getString(R.string.thousand_game_your_move);
			}
			break;
		}

		if (isMPServer()) {
			showYoreMoveTextUiTask.text = !smart.isManualControl() ? null : yourMoveText;
			gameScreen.runOnUiThread(showYoreMoveTextUiTask);
			getMultiPlayerController().rmiAndWait(0, SHOW_TYPEYOURMOVE_MID, smartId, faze, attack);
		} else {
			showYoreMoveTextUiTask.text = !smart.isManualControl() ? null : yourMoveText;
			gameScreen.runOnUiThread(showYoreMoveTextUiTask);
		}
		// The screen is locked whenever no prompt is shown. Example: a remote player's turn gives
		// null text, so lockGameScreen(true).
		lockGameScreen(showYoreMoveTextUiTask.text != null ? false : true);
	}

	@Override
	public void gameOver(int roundWonSmart) {
		// Posts the game-over UI with the id of the winning smart and then mirrors it to the
		// client.
		ShowGameOverDurakUiTask showGameOverTask = new ShowGameOverDurakUiTask(this, roundWonSmart);
		getGameScreen().runOnUiThread(showGameOverTask);
		if (isMPServer()) {
			getMultiPlayerController().rmi(0, GAMEOVER_MID, roundWonSmart);
		}
	}

	@Override
	public void showGameDialog(GameDialog dialog) {
		if (dialog == null)
			dialog = new DurakGameDialog.DialogDismiss();

		Runnable runnableUiTask = null;

		switch (dialog.getId()) {
			// A dismiss posts its task directly and leaves runnableUiTask null, so the flag is not
			// set to true below.
			case DurakGameDialog.DISMISS_DIALOG: {
				gameScreen.runOnUiThread(new DismissGameDialog());
			}
			break;
			case DurakGameDialog.ROUNDFINISH: {
				DurakGameDialog.DialogRoundFinish dialogRoundFinish = (DurakGameDialog.DialogRoundFinish) dialog;
				ShowGameDialogUiTask uiTask = new ShowGameDialogUiTask();
				uiTask.leftButtonTextId = R.string.dialog_ok;
				uiTask.smartId = dialogRoundFinish.smartId;
				// The body text depends on whether the round ended with cards taken; no right
				// button text is set, so rightButtonTextId stays 0 and that button is hidden.
				uiTask.bodyText = dialogRoundFinish.take ? res.getString(R.string.durak_game_dialog_round_finish_take) : res
						.getString(R.string.durak_game_dialog_round_finish);
				runnableUiTask = uiTask;
			}
		}

		if (runnableUiTask != null) {
			// The flag is set and reported on the calling thread before the UI task is posted.
			showCustomDialog = true;
			gameScreen.onCustomDialog(showCustomDialog);
			gameScreen.runOnUiThread(runnableUiTask);
		}

		if (isMPServer()) {
			getMultiPlayerController().rmiAndWait(0, SHOW_GAMEDIALOG_MID, dialog);
		}
	}

	private final class ShowGameDialogUiTask implements Runnable {
		int leftButtonTextId;

		int rightButtonTextId;

		int smartId;

		CharSequence bodyText;

		@Override
		public void run() {
			gameDialogCont.setVisibility(View.VISIBLE);
			Context context = (Context) getGameScreen();
			LayoutInflater mInflater = LayoutInflater.from(context);

			View view = mInflater.inflate(R.layout.game_dialog_title_text_2button, null);

			gameDialogCont.removeAllViews();
			gameDialogCont.addView(view);

			TextView title = (TextView) view.findViewById(R.id.title);
			TextView bodyTextView = (TextView) view.findViewById(R.id.bodyText);
			Button leftButton = (Button) view.findViewById(R.id.leftButton);
			Button rightButton = (Button) view.findViewById(R.id.rightButton);

			title.setText(getPlayerNameById(smartId));

			// The left button sends key -1 and the optional right button -2 to startNextFaze.
			leftButton.setOnClickListener(new GameDialogButtonClickListener(-1));
			if (rightButtonTextId != 0) {
				rightButton.setVisibility(View.VISIBLE);
				rightButton.setOnClickListener(new GameDialogButtonClickListener(-2));
				rightButton.setText(rightButtonTextId);
			} else {
				rightButton.setVisibility(View.GONE);
			}

			bodyTextView.setText(bodyText);
			leftButton.setText(leftButtonTextId);
		}
	}

	private class GameDialogButtonClickListener implements View.OnClickListener {
		int buttonKey;

		public GameDialogButtonClickListener(int positive) {
			buttonKey = positive;
		}

		@Override
		public void onClick(View v) {
			gameDialogCont.setVisibility(View.GONE);
			gameDialogCont.removeAllViews();

			// A client only hides its copy of the dialog; offline or on the server the phase
			// advances, and the server then tells the client to dismiss its copy.
			if (!isMPClient()) {
				gameManager.startNextFaze(buttonKey);
				if (isMPServer())
					getMultiPlayerController().rmi(0, SHOW_GAMEDIALOG_MID, new DurakGameDialog.DialogDismiss());
			}

			showCustomDialog = false;
			gameScreen.onCustomDialog(showCustomDialog);
		}
	}

	@Override
	public void playSound(int soundId) {

	}

	@Override
	public void relayoutCardContainer(final int smartId) {
		gameScreen.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CardContainer cardContainer;
				cardContainer = gameScreen.getCardContainers().get(smartId);
				if (cardContainer != null) {
					cardContainer.relayout();
					cardContainer.invalidate();
				}
			}
		});
	}

	@Override
	public void setDeckCount(final int count) {
		gameScreen.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View mainView = gameScreen.getMainView();
				View countCont = mainView.findViewById(R.id.deckCountCont);
				TextView countText = (TextView) mainView.findViewById(R.id.deckCountText);
				// A count of 1 or less hides the deck counter; for example, 1 hides it and 5 shows
				// "5".
				if (count > 1) {
					countText.setText(String.valueOf(count));
					countCont.setVisibility(View.VISIBLE);
				} else {
					countCont.setVisibility(View.GONE);
				}
			}
		});
		if (isMPServer()) {
			getMultiPlayerController().rmi(0, SET_DECKCOUNT_MID, count);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (App.i().DEBUG)
			Log.d(TAG, "onActivityResult " + resultCode);
		getMultiPlayerController().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public Object methodInvocation(int sessionId, int methodId, ObjectInputStream stream) throws IOException {
		// The superclass handles the shared method ids first; each case below reads one Object[]
		// whose elements are in the order the server passed them, and any failure is logged and
		// rethrown as an IOException.
		Object result = super.methodInvocation(sessionId, methodId, stream);
		switch (methodId) {
			case SHOW_GAMEDIALOG_MID: {
				try {
					Object[] object = (Object[]) stream.readObject();
					GameDialog gameDialog = (GameDialog) object[0];
					showGameDialog(gameDialog);
					result = true;
				} catch (Throwable e) {
					Log.e(TAG, "MethodInvocation error", e);
					throw new IOException();
				}
			}
			break;
			case GAMEOVER_MID: {
				try {
					Object[] object = (Object[]) stream.readObject();
					int roundWonSmart = (Integer) object[0];
					gameOver(roundWonSmart);
					result = true;
				} catch (Throwable e) {
					Log.e(TAG, "MethodInvocation error", e);
					throw new IOException();
				}
			}
			break;
			case SHOW_DIRECTIONMOVE_MID: {
				try {
					Object[] object = (Object[]) stream.readObject();
					Collection<Integer> smartsId = (Collection<Integer>) object[0];
					DurakStatus status = (DurakStatus) object[1];
					// The received status is applied to the manager before the replay so that
					// later reads see the server's state.
					gameManager.setRemoteStatus(status);
					showDirectionMove(smartsId, status);
					result = true;
				} catch (Throwable e) {
					Log.e(TAG, "MethodInvocation error", e);
					throw new IOException();
				}
			}
			break;
			case SET_DECKCOUNT_MID: {
				try {
					Object[] object = (Object[]) stream.readObject();
					final int count = (Integer) object[0];
					setDeckCount(count);
					result = true;
				} catch (Throwable e) {
					Log.e(TAG, "MethodInvocation error", e);
					throw new IOException();
				}
			}
			break;
			case SET_DECLARINGTRUMP_MID: {
				try {
					Object[] object = (Object[]) stream.readObject();
					final DurakStatus status = (DurakStatus) object[0];
					gameManager.setRemoteStatus(status);
					setDeclaringTrump(status);
					result = true;
				} catch (Throwable e) {
					Log.e(TAG, "MethodInvocation error", e);
					throw new IOException();
				}
			}
			break;
			case SET_PLAYERBAR_MID: {
				try {
					Object[] object = (Object[]) stream.readObject();
					final Collection<Integer> smartsId = (Collection<Integer>) object[0];
					final DurakStatus status = (DurakStatus) object[1];
					gameManager.setRemoteStatus(status);
					setPlayerBar(smartsId, status);
					result = true;
				} catch (Throwable e) {
					Log.e(TAG, "MethodInvocation error", e);
					throw new IOException();
				}
			}
			break;
			case SHOW_TYPEYOURMOVE_MID: {
				try {
					Object[] object = (Object[]) stream.readObject();
					final int smartId = (Integer) object[0];
					final int faze = (Integer) object[1];
					final boolean attack = (Boolean) object[2];
					showTypeYourMove(smartId, faze, attack);
					result = true;
				} catch (Throwable e) {
					Log.e(TAG, "MethodInvocation error", e);
					throw new IOException();
				}
			}
			break;
			case SET_SCREENMENUBUTTON_MID: {
				try {
					Object[] object = (Object[]) stream.readObject();
					final int smartId = (Integer) object[0];
					final int menuId = (Integer) object[1];
					PlayerSmart playerSmart = (PlayerSmart) gameManager.getSmartsMap().get(smartId);
					// The client shows the button only when the smart exists here and is under
					// manual control; otherwise it passes SCR_MENU_BLANK_ID, which hides it.
					if (playerSmart == null) {
						setScreenMenuButton(smartId, SCR_MENU_BLANK_ID, false);
					} else {
						setScreenMenuButton(smartId, playerSmart.isManualControl() ? menuId : SCR_MENU_BLANK_ID, false);
					}
					result = true;
				} catch (Throwable e) {
					Log.e(TAG, "MethodInvocation error", e);
					throw new IOException();
				}
			}
			break;
			case SCREENMENU_SELECTED_MID: {
				try {
					Object[] object = (Object[]) stream.readObject();
					final int smartId = (Integer) object[0];
					// The server answers PASS for the client's smart id and advances the phase,
					// just as a local button press does.
					gameManager.playerResponse(smartId, PlayerSmart.PASS);
					gameManager.startNextFaze(-1);
					result = true;
				} catch (Throwable e) {
					Log.e(TAG, "MethodInvocation error", e);
					throw new IOException();
				}
			}
			break;
		}
		return result;
	}

	@Override
	public void connectionError(MultiPlayerScreenController.Session session) {
		MultiPlayerScreenController multiPlayerScreenController = getMultiPlayerController();
		// Only while a multiplayer game is in progress does a connection error stop service
		// session 0, start a new local game and show an error dialog.
		if (multiPlayerScreenController.isMuliplayerGameInProgress()) {
			multiPlayerScreenController.stopService(0);
			gameManager.startGame(GameManager.START_TYPE_NEW); // Начнем новую
			// игру
			AlertDialogCreator creator = new AlertDialogCreator();
			creator.setMessage(res.getText(R.string.mp_dialog_connection_error));
			creator.setCancelable(true);
			creator.setPositiveButton(res.getText(R.string.dialog_ok), null);
			dm.showDialog(getGameScreen(), creator);
		}
	}
}
