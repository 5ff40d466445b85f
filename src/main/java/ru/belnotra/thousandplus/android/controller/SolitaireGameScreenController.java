/*
 * Connects a solitaire game manager to its Android screen, turning menu, on-screen button and
 * sensor input into game actions and turning the manager's callbacks back into screen updates and
 * dialogs. The constructor registers itself with the controller and resolves the game config. It
 * then loads a saved game or creates a fresh manager and binds itself as that manager's listener,
 * so time, score, cross-state and game-over events arrive here. Every dialog is built with
 * AlertDialogCreator and shown through the shared display manager `dm`. The list menu remembers
 * its open dialog id so that a second request closes it instead of opening another. The optional
 * sensor controller follows the activity lifecycle, starting on resume and stopping on pause.
 */
package ru.belnotra.thousandplus.android.controller;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.belnotra.cardsdk.client.configuration.Configuration;
import ru.belnotra.cardsdk.client.configuration.GameConfig;
import ru.belnotra.cardsdk.client.controller.Controller;
import ru.belnotra.cardsdk.client.controller.GameScreenController;
import ru.belnotra.cardsdk.client.controller.SensorController;
import ru.belnotra.cardsdk.client.customization.GameCustom;
import ru.belnotra.cardsdk.client.localization.Localization;
import ru.belnotra.cardsdk.client.ui.AlertDialogCreator;
import ru.belnotra.cardsdk.client.ui.DisplayManager;
import ru.belnotra.cardsdk.client.ui.GameScreen;
import ru.belnotra.cardsdk.client.ui.ListMenuItem;
import ru.belnotra.cardsdk.game.GameManager;
import ru.belnotra.cardsdk.game.Smart;
import ru.belnotra.cardsdk.game.Statistic;
import ru.belnotra.cardsdk.game.StatisticList;
import ru.belnotra.cardsdk.game.Status;
import ru.belnotra.thousandplus.android.R;
import ru.belnotra.thousandplus.android.activities.AndroidDisplayManager;
import ru.belnotra.thousandplus.android.activities.HelpDialogCreator;
import ru.belnotra.thousandplus.android.game.solitaire.SolitaireGameListener;
import ru.belnotra.thousandplus.android.game.solitaire.SolitaireGameManager;
import ru.belnotra.thousandplus.android.widget.MenuAdapter;
import ru.belnotra.thousandplus.client.configuration.SolitaireConfig;
import ru.belnotra.thousandplus.client.ui.SolitaireGameScreen;

public class SolitaireGameScreenController extends GameScreenController
		implements SolitaireGameListener {
	/**
	 * Typed copy of the screen also handed to the base class; both are set together through
	 * setSolitaireGameScreen so they never diverge.
	 */
	private SolitaireGameScreen gameScreen;

	private Resources res;

	protected SolitaireGameManager gameManager;
	protected Controller controller;
	private final Configuration configuration;

	protected AndroidDisplayManager dm;
	protected SensorController sensorController;
	private SolitaireConfig config;

	/**
	 * Set by initTimeScore and read by setScore; only scoring mode 2 turns it on.
	 */
	private boolean scoringVegas = false;

	public SolitaireGameScreenController(Controller controller,
			SolitaireGameScreen gameScreen) {
		super(controller);

		// Registration uses getGameId, which only returns a constant, so it is valid before any
		// field of this object is assigned.
		controller.putGameScreenController(getGameId(), this);

		// The screen must also be an Android Context; the cast fails otherwise, and the same
		// assumption recurs wherever dialogs inflate views.
		res = ((Context) gameScreen).getResources();

		this.controller = controller;

		// Must run before any getGameScreen call below, since dialogs and the sensor look the
		// screen up through the base class.
		setSolitaireGameScreen(gameScreen);

		configuration = controller.getConfiguration();

		dm = (AndroidDisplayManager) controller.getDisplayManager();

		// The config registered for this game id must be a SolitaireConfig; it supplies both the
		// saved game and, later, statistic saving.
		config = (SolitaireConfig) configuration.getGameConfig(getGameId());

		// A null result from loadGame means no saved game, so a fresh manager is created;
		// init(controller, true) is applied in either case.
		gameManager = (SolitaireGameManager) config.loadGame();
		if (gameManager == null)
			gameManager = new SolitaireGameManager();
		gameManager.init(controller, true);

		setGameManager(gameManager);
		// The listener is attached after setGameManager, so callbacks from this manager reach a
		// controller that already knows it.
		gameManager.setGameListener(this);

		// createSensorController may return null, so every later sensor access is null-checked.
		sensorController = SensorController
				.createSensorController((Context) gameScreen);
		if (sensorController != null) {
			sensorController.setClickListener(new SensorDackBackClickListener());
			// This local shadows the field, but getGameConfig returns that same field, so isSensor
			// reads the loaded config.
			SolitaireConfig config = (SolitaireConfig) getGameConfig();
			sensorController.setEnable(config.isSensor());
		}
	}

	@Override
	public int getGameId() {
		return AndroidController.GAME_ID_SOLITAIRE;
	}

	/**
	 * Delegates to the manager without caching, so the value always reflects the current game.
	 */
	public int getTakeCard() {
		return gameManager.getTakeCard();
	}

	/**
	 * Common target of the on-screen Next item and the sensor click; each call advances the deck
	 * once.
	 */
	public void clickDeckBack() {
		gameManager.deckNext();		
	}

	/**
	 * Menu ids: 1 starts a new game (startGame(START_TYPE_NEW)), 2 restarts
	 * (startGame(START_TYPE_RESTART)), 3 opens settings, 4 statistics, 5 help, 6 game selection. A confirmation dialog appears only while a game is in
	 * progress. Unknown ids are ignored.
	 */
	public void listMenuSelected(int id) {
		switch (id) {
		case 1:
			if (!gameManager.isGameInProgress()) {
				gameManager.startGame(GameManager.START_TYPE_NEW);
			} else {
				Runnable yesAction = new Runnable() {
					@Override
					public void run() {
						gameManager.startGame(GameManager.START_TYPE_NEW);
					}
				};

				AlertDialogCreator alertDialog = new AlertDialogCreator();
				alertDialog.setMessage(res
						.getText(R.string.dialog_confirm_newgame));
				alertDialog.setPositiveButton(
						res.getText(R.string.dialog_yes), yesAction);
				alertDialog.setNegativeButton(res.getText(R.string.dialog_no), null);
				alertDialog.setCancelable(true);
				dm.showDialog(getGameScreen(), alertDialog);
			}
			break;
		case 2:
			if (!gameManager.isGameInProgress()) {
				gameManager.startGame(GameManager.START_TYPE_RESTART);
			} else {
				Runnable yesAction = new Runnable() {
					@Override
					public void run() {
						gameManager.startGame(GameManager.START_TYPE_RESTART);
					}
				};

				AlertDialogCreator alertDialog = new AlertDialogCreator();
				alertDialog.setMessage(res
						.getText(R.string.dialog_confirm_restart));
				alertDialog.setPositiveButton(
						res.getText(R.string.dialog_yes), yesAction);
				alertDialog.setNegativeButton(res.getText(R.string.dialog_no),
						null);
				alertDialog.setCancelable(true);
				dm.showDialog(getGameScreen(), alertDialog);
			}
			break;
		case 6:
			showSelGameScreen();
			break;
		case 3:
			showSettingScreen();
			break;
		case 5:
			showHelpScreen();
			break;
		case 4:
			showStatisticScreen();
			break;
		}
	}

	/**
	 * The base class handles the shared ids first; only the Next item is handled here, and only
	 * while the screen is not locked.
	 */
	@Override
	public void screenMenuSelected(int menuId) {
		super.screenMenuSelected(menuId);
		if (!isLockScreen()) {		
			switch (menuId) {
			case SCR_MENU_NEXT_ID:
				clickDeckBack();
				break;
			}
		}
	}	

	/**
	 * Always asks before restarting, even when no game is in progress; "yes" restarts the current
	 * deal, while "no" or cancelling leaves the game as it is.
	 */
	public void showDialogAfteChangeOtions() {
		Runnable yesAction = new Runnable() {
			@Override
			public void run() {
				gameManager.startGame(GameManager.START_TYPE_RESTART);
			}
		};

		AlertDialogCreator alertDialog = new AlertDialogCreator();
		alertDialog.setMessage(res
				.getText(R.string.settings_dialog_confirm_restart));
		alertDialog.setPositiveButton(
				res.getText(R.string.dialog_yes), yesAction);
		alertDialog.setNegativeButton(res.getText(R.string.dialog_no), null);
		alertDialog.setCancelable(true);
		dm.showDialog(getGameScreen(), alertDialog);
	}

	public void setSolitaireGameScreen(SolitaireGameScreen gameScreen) {
		super.setGameScreen(gameScreen);
		this.gameScreen = gameScreen;
	}

	@Override
	public void setTime(int time) {
		// The raw integer is shown as-is, with no minute or second formatting.
		gameScreen.setTime(String.valueOf(time));
	}

	@Override
	public void setScore(int score) {
		// Example: a score of 52 shows "$52" in mode 2 and "52" otherwise; a negative balance of
		// -52 becomes "$-52".
		if (scoringVegas)
			gameScreen.setScore("$" + score);
		else
			gameScreen.setScore(String.valueOf(score));
	}

	/**
	 * Mode 0 and unknown modes pass a null label, mode 1 the score label, mode 2 the balance
	 * label; the visibility flags are forwarded unchanged.
	 */
	@Override
	public void initTimeScore(boolean visibleTime, boolean visibleScore,
			int scoring) {
		CharSequence scoreTxt = null;
		switch (scoring) {
		case 0:
			scoringVegas = false;
			break;
		case 1:
			scoreTxt = res.getText(R.string.solit_game_score);
			scoringVegas = false;
			break;
		case 2:
			scoreTxt = res.getText(R.string.solit_game_balans);
			scoringVegas = true;
			break;
		default:
			scoringVegas = false;
			break;
		}
		gameScreen.initTimeScore(visibleTime, visibleScore, scoreTxt);
	}

	@Override
	public void setEnableDealCross(Smart smart, boolean enable) {
		// Maps the flag onto drawable level 1 for enabled and 0 for disabled.
		gameScreen.setImageLevel(smart, enable ? 1 : 0);
	}
	
	@Override
	public void showToast(int resId) {
		
	}

	@Override
	public GameConfig getGameConfig() {
		return config;
	}
	
	public SensorController getSensorController() {
		return sensorController;
	}

	public void setSensorController(SensorController sensorController) {
		this.sensorController = sensorController;
	}
	
	@Override
	public List<ListMenuItem> getListMenuItems() {
		// The item list is built by AndroidController from this controller's resources.
		return AndroidController.getSolitaireAppMenuItems(res);
	}
	
	@Override
	public void onResumeActivity() {
		// The sensor starts before the base resume logic runs; pause below stops it in the same
		// order.
		if (sensorController != null)
			sensorController.start();
		super.onResumeActivity();
	}
	
	@Override
	public void onPauseActivity() {
		if (sensorController != null)
			sensorController.stop();
		super.onPauseActivity();
	}
	
	@Override
	public List<ListMenuItem> getScreenMenuItems() {
		// Capacity matches the four items added; their order here is the order shown on screen.
		List<ListMenuItem> menuItems = new ArrayList<ListMenuItem>(4);
		menuItems.add(new ListMenuItem(SCR_MENU_NEXT_ID,
				res.getText(R.string.solit_onscreenmenu_next),
				R.drawable.round_right_arrow));

		menuItems.add(new ListMenuItem(SCR_MENU_UNDO_ID,
				res.getText(R.string.onscreenmenu_undo), R.drawable.undo));

		menuItems.add(new ListMenuItem(SCR_MENU_REDO_ID,
				res.getText(R.string.onscreenmenu_redo), R.drawable.redo));

		menuItems.add(new ListMenuItem(SCR_MENU_MENU_ID,
				res.getText(R.string.onscreenmenu_options),
				R.drawable.gear_wheel));

		return menuItems;
	}
	
	/**
	 * Serves both as the grid's item listener and, through run, as the dialog's negative-button
	 * action; listMenuDialogId holds the open menu dialog's id, or -1 when none is open.
	 */
	final class ListMenuItemClickListener implements AdapterView.OnItemClickListener, Runnable {

		private int listMenuDialogId = -1;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			final GameScreen screen = getGameScreen();
			// The id is copied into a final local because the field is cleared right below, before
			// the delayed dismissal runs.
			final int dialogId = listMenuDialogId;
			// Dismissal is posted 200 ms later on the screen's main view, while the selected
			// action runs immediately.
			screen.getMainView().postDelayed(new Runnable() {
				@Override
				public void run() {
					dm.dismissDialog(getGameScreen(), dialogId);
				}
			}, 200);

			listMenuDialogId = -1;
		
			// The adapter's row id, not the position, is treated as the menu id passed to
			// listMenuSelected.
			listMenuSelected((int)id);
		}

		@Override
		public void run() {
			// Clears the stored id when the negative button is pressed, so the next showListMenu
			// opens a new menu.
			listMenuDialogId = -1;
		}
	}
	
	private ListMenuItemClickListener listMenuItemClickListener = new ListMenuItemClickListener();
	
	@Override
	public void showListMenu() {
		
		// If a menu dialog is already open, this call only closes it, which makes repeated
		// requests toggle the menu.
		if (listMenuItemClickListener.listMenuDialogId != -1) {
			dm.dismissDialog(getGameScreen(), listMenuItemClickListener.listMenuDialogId);
			listMenuItemClickListener.listMenuDialogId = -1;
			return;
		}
		
		Context context = (Context)getGameScreen();
		
		GridView gridView = (GridView)LayoutInflater.from(context).inflate(R.layout.list_menu, null);
		MenuAdapter menuAdapter = new MenuAdapter(context, getListMenuItems(), R.layout.list_item_icon_text);
		gridView.setAdapter(menuAdapter);
		gridView.setOnItemClickListener(listMenuItemClickListener);
		
		AlertDialogCreator alertDialog = new AlertDialogCreator();
		alertDialog.setTitle(res.getText(R.string.solit_game_name));
		alertDialog.setTitleIcon(R.drawable.klondaike);
		alertDialog.setView(gridView);
		alertDialog.setCancelable(true);
		// A null label is passed, but the listener still runs through this button so the stored id
		// is reset.
		alertDialog.setNegativeButton(null, listMenuItemClickListener);
		// The returned id is what a later showListMenu or item click dismisses.
		listMenuItemClickListener.listMenuDialogId = dm.showDialog(getGameScreen(), alertDialog);
	}
	
	@Override
	public void showSettingScreen() {
		controller.showScreen(getGameScreen(), AndroidController.SOLITAIRE_SETTINGS_HOST_SCREEN_ID);
	}

	@Override
	public void showStatisticScreen() {
		Context context = (Context) getGameScreen();
		final View view = LayoutInflater.from(context).inflate(
				R.layout.solitaire_statistic, null);

		// One Statistic per scoring mode; the spinner position doubles as the index into this
		// list.
		final StatisticList statisticList = gameManager.getStatisticList();

		final Spinner scoreSpinner = (Spinner) view
				.findViewById(R.id.score_select);
		ArrayAdapter<CharSequence> adapterScoreSpinner = ArrayAdapter
				.createFromResource(context, R.array.statistic_score,
						android.R.layout.simple_spinner_item);
		adapterScoreSpinner
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		scoreSpinner.setAdapter(adapterScoreSpinner);
		// The initial selection is the list's current stats id, so that entry's figures populate
		// the view first.
		scoreSpinner.setSelection(statisticList.getCurrentStatsId());

		final AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				Statistic statistic = statisticList.getStatisticAt(position);

				TableRow recordContView = (TableRow) view
						.findViewById(R.id.record_row);
				TextView recordView = (TextView) view
						.findViewById(R.id.record);
				TextView titleRecordView = (TextView) view
						.findViewById(R.id.title_record);

				// Statistic id 3 (noScore) and id 2 (vegas) both hide the record row; id 2 also
				// swaps the profit and loss labels below.
				boolean noScore = statistic.getId() == 3;
				boolean vegas = statistic.getId() == 2;

				recordContView.setVisibility(!noScore && !vegas ? View.VISIBLE
						: View.GONE);

				// Only the first record is shown, titled with its date in brackets; with no
				// records the value becomes "-" and the title returns to plain text.
				if (statistic.getRecordSize() > 0) {
					Localization l10n = controller.getLocalization();
					StringBuffer title = new StringBuffer(
							l10n.getText(R.string.solit_stats_record));
					title.append(" (")
							.append(l10n.getDate(statistic.getRecordAt(0)
									.getData())).append(")");

					titleRecordView.setText(title.toString());
					recordView.setText(String.valueOf(statistic.getRecordAt(0)
							.getScore()));
				} else {
					recordView.setText("-");
					titleRecordView.setText(R.string.solit_stats_record);
				}

				((TextView) view.findViewById(R.id.solit_stats_total_game))
						.setText(String.valueOf(statistic.getTotalGame()));
				((TextView) view.findViewById(R.id.solit_stats_winning))
						.setText(String.valueOf(statistic.getWinning()));
				((TextView) view
						.findViewById(R.id.solit_stats_winning_percentage))
						.setText(String.valueOf(statistic.getWinningPercentage()));

				((TextView) view
						.findViewById(R.id.solit_stats_max_profit_prefix))
						.setText(vegas ? R.string.solit_stats_max_profit
								: R.string.solit_stats_wins_row);
				((TextView) view.findViewById(R.id.solit_stats_max_loss_prefix))
						.setText(vegas ? R.string.solit_stats_max_loss
								: R.string.solit_stats_loss_row);
				((TextView) view
						.findViewById(R.id.solit_stats_current_profit_prefix))
						.setText(vegas ? R.string.solit_stats_current_profit
								: R.string.solit_stats_current_score);

				// A zero profit or loss is shown as "-" rather than 0.
				int maxProfit = statistic.getProfit();
				int maxLoss = statistic.getLoss();

				((TextView) view.findViewById(R.id.solit_stats_max_profit))
						.setText(maxProfit == 0 ? "-" : String
								.valueOf(maxProfit));
				((TextView) view.findViewById(R.id.solit_stats_max_loss))
						.setText(maxLoss == 0 ? "-" : String.valueOf(maxLoss));

				// The current-profit row is hidden for every statistic type.
				view.findViewById(R.id.current_profit_row).setVisibility(
						View.GONE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
		scoreSpinner.setOnItemSelectedListener(itemSelectedListener);

		Button reset = (Button) view.findViewById(R.id.reset_button);
		reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Runnable yesAction = new Runnable() {
					@Override
					public void run() {
						// The list is fetched again from the manager at confirm time instead of
						// reusing the one captured when the dialog opened.
						StatisticList statisticList = gameManager
								.getStatisticList();
						statisticList.getStatisticAt(
								scoreSpinner.getSelectedItemPosition()).reset();
						// The view is refreshed by calling the listener directly; null parent and
						// view are acceptable because onItemSelected uses only the position.
						itemSelectedListener.onItemSelected(null, null,
								scoreSpinner.getSelectedItemPosition(), 0);
						// Saved after the reset, so the persisted statistics match what the view
						// now shows.
						config.saveStatistic(statisticList);
					}
				};

				AlertDialogCreator alertDialog = new AlertDialogCreator();
				alertDialog.setMessage(res
						.getText(R.string.solit_stats_dialog_reset));
				alertDialog.setPositiveButton(
						res.getText(R.string.dialog_yes), yesAction);
				alertDialog.setNegativeButton(res.getText(R.string.dialog_no),
						null);
				alertDialog.setCancelable(true);

				dm.showDialog(getGameScreen(), alertDialog);
			}
		});

		AlertDialogCreator alertDialog = new AlertDialogCreator();
		alertDialog.setTitle(res.getText(R.string.menu_stats));
		alertDialog.setTitleIcon(R.drawable.line_chart);
		alertDialog.setView(view);
		alertDialog.setCancelable(true);
		dm.showDialog(getGameScreen(), alertDialog);
	}

	@Override
	public void showHelpScreen() {
		// The help text comes from the raw help_solitaire resource, and the application label is
		// passed along to the dialog.
		Context context = (Context) gameScreen;
		HelpDialogCreator helpDialogCreator = new HelpDialogCreator(this,
				R.raw.help_solitaire, res.getString(context
						.getApplicationInfo().labelRes));

		helpDialogCreator.setCancelable(true);

		dm.showDialog(getGameScreen(), helpDialogCreator);
	}

	@Override
	public void showSelGameScreen() {
		// A new selection controller is created on every call and is used only to show its screen.
		new AndroidSelGameScreenController(controller, getGameScreen())
				.showSelGameScreen();
	}

	/**
	 * The result is preset to 0, so the "no" button, which runs resumeAction directly, reports a
	 * refusal; "yes" sets 1 first and then runs the same action.
	 */
	@Override
	public void requestAutoMoveCards(GameManager.AnimateAction resumeAction) {
		resumeAction.setResult(0);
		
		Runnable yesAction = new Runnable() {
			@Override
			public void run() {
				resumeAction.setResult(1);
				resumeAction.run();	
			}
		};

		AlertDialogCreator alertDialog = new AlertDialogCreator();
		alertDialog.setMessage(res
				.getText(R.string.solit_game_dialog_auto_move));
		alertDialog.setPositiveButton(res.getText(R.string.dialog_yes),
				yesAction);
		alertDialog.setNegativeButton(res.getText(R.string.dialog_no),
				resumeAction);
		alertDialog.setCancelable(true);
		
		dm.showDialog(getGameScreen(), alertDialog);
	}

	/**
	 * Static, so it depends only on the passed GameScreenController, reaching controller, display
	 * manager, manager and screen through it; it must run on the UI thread because it inflates and
	 * shows views.
	 */
	public static final class ShowGameOverUiThread implements Runnable {

		private Statistic statistic;
		private GameScreenController gsc;

		public ShowGameOverUiThread(GameScreenController gsc, Statistic statistic) {
			this.statistic = statistic;
			this.gsc = gsc;
		}

		@Override
		public void run() {
			Controller controller = gsc.getController();
			Localization l10n = controller.getLocalization();
			DisplayManager dm = controller.getDisplayManager();

			int score = statistic.getTotalScore();
			int time = statistic.getCurrentTime();

			Context context = (Context) gsc.getGameScreen();
			LayoutInflater mInflater = LayoutInflater.from(context);
			View view = mInflater.inflate(R.layout.solitaire_game_over, null);

			TextView titleScoreView = (TextView) view
					.findViewById(R.id.title_score);
			TextView scoreView = (TextView) view.findViewById(R.id.score);

			TextView bonusScoreView = (TextView) view
					.findViewById(R.id.bonus_score);
			TextView totalScoreView = (TextView) view
					.findViewById(R.id.total_score);
			TableRow bonusContView = (TableRow) view
					.findViewById(R.id.bonus_score_row);
			TableRow totalScoreContView = (TableRow) view
					.findViewById(R.id.total_score_row);

			TextView titleTimeView = (TextView) view
					.findViewById(R.id.title_time);
			TextView timeView = (TextView) view.findViewById(R.id.time);

			TableRow recordContView = (TableRow) view
					.findViewById(R.id.record_row);
			TextView titleRecordView = (TextView) view
					.findViewById(R.id.title_record);
			TextView recordView = (TextView) view.findViewById(R.id.record);

			TextView totalGameView = (TextView) view
					.findViewById(R.id.total_game);
			TextView winningView = (TextView) view.findViewById(R.id.winning);
			TextView winningPercentageView = (TextView) view
					.findViewById(R.id.winning_percentage);

			// Statistic id 3 shows "-" for the score and disables its title; a time of 0 or less
			// is likewise shown as "-".
			boolean noScore = statistic.getId() == 3;
			titleScoreView.setEnabled(!noScore);
			scoreView.setText(noScore ? "-" : String.valueOf(score));

			titleTimeView.setEnabled(time > 0);
			timeView.setText(time > 0 ? String.valueOf(time) : "-");

			// Only for id 0 are the bonus and total rows shown; the score field then holds
			// getCuurentScore while the total row holds getTotalScore, e.g. current 400 with bonus
			// 150 shows total 550 if the statistic sums them.
			boolean scoreOnTime = (statistic.getId() == 0);
			bonusContView.setVisibility(scoreOnTime ? View.VISIBLE : View.GONE);
			totalScoreContView.setVisibility(scoreOnTime ? View.VISIBLE
					: View.GONE);

			bonusScoreView.setText(String.valueOf(statistic.getBonus()));
			totalScoreView.setText(String.valueOf(score));
			if (scoreOnTime)
				scoreView.setText(String.valueOf(statistic.getCuurentScore()));

			recordContView.setVisibility(noScore ? View.GONE : View.VISIBLE);

			// With no records the layout's default record text stays; otherwise record 0 and its
			// date are shown.
			if (statistic.getRecordSize() > 0) {
				StringBuffer title = new StringBuffer(
						l10n.getText(R.string.solit_stats_record));
				title.append(" (")
						.append(l10n.getDate(statistic.getRecordAt(0)
								.getData())).append(")");

				titleRecordView.setText(title.toString());
				recordView.setText(String.valueOf(statistic.getRecordAt(0)
						.getScore()));
			}

			totalGameView.setText(String.valueOf(statistic.getTotalGame()));
			winningView.setText(String.valueOf(statistic.getWinning()));
			winningPercentageView.setText(String.valueOf(statistic
					.getWinningPercentage()));

			// "New game" starts a fresh deal, while "exit" finishes the screen.
			Runnable yesAction = new Runnable() {
				@Override
				public void run() {
					gsc.getGameManager().startGame(GameManager.START_TYPE_NEW);
				}
			};

			Runnable noAction = new Runnable() {
				@Override
				public void run() {
					gsc.getGameScreen().finish();
				}
			};

			AlertDialogCreator alertDialog = new AlertDialogCreator();
			alertDialog.setView(view);
			alertDialog.setPositiveButton(
					l10n.getText(R.string.dialog_new_game), yesAction);
			alertDialog.setNegativeButton(l10n.getText(R.string.dialog_exit),
					noAction);
			// Not cancelable, so the player must choose one of the two buttons.
			alertDialog.setCancelable(false);
			dm.showDialog(gsc.getGameScreen(), alertDialog);
		}
	}

	@Override
	public GameCustom getGameCustom() {
		return null;
	}

	@Override
	public void setPlayerBar(Collection<Integer> groups, Status status) {
		
	}

	@Override
	public void gameOver(Statistic statistic) {
		// The manager may report game over from any thread, so the dialog work is posted to the
		// screen's UI thread.
		ShowGameOverUiThread showGameOverTask = new ShowGameOverUiThread(this,
				statistic);

		getGameScreen().runOnUiThread(showGameOverTask);
	}

	/**
	 * Forwards sensor clicks to clickDeckBack, so a sensor click behaves exactly like the
	 * on-screen Next item.
	 */
	private final class SensorDackBackClickListener implements
			SensorController.SensorClickListener {
		@Override
		public void onClick() {
			clickDeckBack();
		}
	}
}
