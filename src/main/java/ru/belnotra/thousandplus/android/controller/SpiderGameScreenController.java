/*
 * Connects the Spider solitaire game manager to its Android game screen and routes the game's
 * callbacks and menu choices between them. The constructor registers this controller under the
 * Spider game id, loads a saved game from SpiderConfig or creates a new manager, initializes it
 * and attaches itself as the game listener. The manager then calls back here for score, move
 * count, cards bar, wrong moves and game over, and each call is forwarded to the screen on the UI
 * thread. Options-menu choices pass through ListMenuItemClickListener into listMenuSelected, which
 * opens new/restart, settings, statistics, help or game selection. The statistics dialog reads the
 * manager's StatisticList and saves resets through the config.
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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.belnotra.cardsdk.client.configuration.Configuration;
import ru.belnotra.cardsdk.client.configuration.GameConfig;
import ru.belnotra.cardsdk.client.controller.Controller;
import ru.belnotra.cardsdk.client.controller.GameScreenController;
import ru.belnotra.cardsdk.client.customization.GameCustom;
import ru.belnotra.cardsdk.client.localization.Localization;
import ru.belnotra.cardsdk.client.ui.AlertDialogCreator;
import ru.belnotra.cardsdk.client.ui.DisplayManager;
import ru.belnotra.cardsdk.client.ui.GameScreen;
import ru.belnotra.cardsdk.client.ui.ListMenuItem;
import ru.belnotra.cardsdk.game.GameManager;
import ru.belnotra.cardsdk.game.Statistic;
import ru.belnotra.cardsdk.game.StatisticList;
import ru.belnotra.cardsdk.game.Status;
import ru.belnotra.thousandplus.android.R;
import ru.belnotra.thousandplus.android.activities.AndroidDisplayManager;
import ru.belnotra.thousandplus.android.activities.HelpDialogCreator;
import ru.belnotra.thousandplus.android.game.spider.SpiderGameListener;
import ru.belnotra.thousandplus.android.game.spider.SpiderGameManager;
import ru.belnotra.thousandplus.android.widget.MenuAdapter;
import ru.belnotra.thousandplus.client.configuration.SpiderConfig;
import ru.belnotra.thousandplus.client.ui.SpiderGameScreen;

public final class SpiderGameScreenController extends GameScreenController
	implements SpiderGameListener {

  /**
   * Typed copy of the screen that the base class also holds, kept so the Spider-specific UI-thread
   * setters can be called; setSpiderGameScreen assigns both.
   */
  private SpiderGameScreen gameScreen;
	/**
	 * One listener instance is shared by every list-menu dialog; its listMenuDialogId is -1
	 * whenever no list menu is recorded as open.
	 */
	private ListMenuItemClickListener listMenuItemClickListener = new ListMenuItemClickListener();
	private Resources res;
	private Controller controller;
	private final Configuration configuration;
	protected SpiderGameManager gameManager;
	private AndroidDisplayManager dm;
	private SpiderConfig config;

	public SpiderGameScreenController(Controller controller, SpiderGameScreen gs) {
		super(controller);

		// getGameId returns a constant, so it can be called here before any field below is
		// assigned.
		controller.putGameScreenController(getGameId(), this);
    // The screen must also be an Android Context, otherwise this cast throws ClassCastException.
    res = ((Context) gs).getResources();
		this.controller = controller;
		setSpiderGameScreen(gs);
		configuration = controller.getConfiguration();
    dm = (AndroidDisplayManager) controller.getDisplayManager();
    config = (SpiderConfig) configuration.getGameConfig(getGameId());
		// loadGame returns null when there is no saved game, and a fresh manager is created in
		// that case.
		gameManager = (SpiderGameManager) config.loadGame();
    if (gameManager == null) {
      gameManager = new SpiderGameManager();
    }
		// The manager is initialized before it is handed to the base class, and this controller
		// becomes its listener last.
		gameManager.init(controller, true);
		setGameManager(gameManager);
		gameManager.setGameListener(this);
	}

  @Override
  public int getGameId() {
    return AndroidController.GAME_ID_SPIDER;
  }

	public void setSpiderGameScreen(SpiderGameScreen gs) {
    gameScreen = gs;
		super.setGameScreen(gs);
	}

	/**
	 * The id is the adapter item id passed on by onItemClick; ids outside 1 to 6 fall through and
	 * nothing happens.
	 */
	public void listMenuSelected(int id) {
		switch (id) {
			case 1:
				newGameSelected();
				break;
			case 2:
				restartGameSelected();
				break;
			case 3:
				showSettingScreen();
				break;
			case 4:
				showStatisticScreen();
				break;
			case 5:
				showHelpScreen();
				break;
			case 6:
				showSelGameScreen();
				break;
		}
	}

	/**
	 * With no game in progress the new game starts at once; otherwise a yes/no dialog asks first,
	 * and only "yes" runs the start, while "no" has a null action and just closes the dialog.
	 */
	public void newGameSelected() {
		if (!gameManager.isGameInProgress()) {
			gameManager.startGame(GameManager.START_TYPE_NEW);
		}
		else {
			Runnable r = new Runnable() {
				public void run() {
					gameManager.startGame(GameManager.START_TYPE_NEW);
				}
			};
			AlertDialogCreator adc = new AlertDialogCreator();
			adc.setMessage(res.getText(R.string.solit_dialog_confirm_newgame));
			adc.setPositiveButton(res.getText(R.string.dialog_yes), r);
			adc.setNegativeButton(res.getText(R.string.dialog_no), null);
			adc.setCancelable(true);
			dm.showDialog(getGameScreen(), adc);
		}
	}

	/**
	 * Same confirmation pattern as newGameSelected, but it restarts the current deal with
	 * START_TYPE_RESTART.
	 */
	public void restartGameSelected() {
		if (!gameManager.isGameInProgress()) {
			gameManager.startGame(GameManager.START_TYPE_RESTART);
		}
		else {
			Runnable r = new Runnable() {
				public void run() {
					gameManager.startGame(GameManager.START_TYPE_RESTART);
				}
			};
			AlertDialogCreator adc = new AlertDialogCreator();
			adc.setMessage(res.getText(R.string.solit_dialog_confirm_restart));
			adc.setPositiveButton(res.getText(R.string.dialog_yes), r);
			adc.setNegativeButton(res.getText(R.string.dialog_no), null);
			adc.setCancelable(true);
			dm.showDialog(getGameScreen(), adc);
		}
	}

	/**
	 * Called by the game manager, so the value is passed as text through the screen's UI-thread
	 * setter rather than set on the view directly.
	 */
	public void setScore(int score) {
		gameScreen.setScoreOnUiThread(String.valueOf(score));
	}

	public void setCountMove(int cm) {
		gameScreen.setCountMoveOnUiThread(String.valueOf(cm));
	}

	/**
	 * Deck taps are dropped while the base class reports the screen as locked.
	 */
	public void deckClick() {
		if (!isLockScreen()) {
			gameManager.deckDraw();
		}
	}

	@Override
	public void openCardsBar(boolean isOpen, Runnable afterDraw) {
		gameScreen.openCardsBarOnUiThread(isOpen, afterDraw);
	}

	@Override
	public void showToast(int id) {
	}

  @Override
  public GameConfig getGameConfig() {
    return config;
  }

  @Override
  public GameCustom getGameCustom() {
    return null;
  }

    @Override
    public List<ListMenuItem> getScreenMenuItems() {
        List<ListMenuItem> sb = new ArrayList<ListMenuItem>(4);
        sb.add(new ListMenuItem(SCR_MENU_UNDO_ID,
                res.getText(R.string.onscreenmenu_undo),
                R.drawable.undo));
        sb.add(new ListMenuItem(SCR_MENU_REDO_ID,
                res.getText(R.string.onscreenmenu_redo),
                R.drawable.redo));
        sb.add(new ListMenuItem(SCR_MENU_MENU_ID,
                res.getText(R.string.onscreenmenu_options),
                R.drawable.gear_wheel));
        return sb;
    }

	@Override
	public List<ListMenuItem> getListMenuItems() {
        return AndroidController.getSolitaireAppMenuItems(res);
	}

	@Override
	public void showListMenu() {
		// Works as a toggle: if a list-menu dialog id is recorded, that dialog is dismissed and
		// the id cleared; otherwise a grid menu is built and the id returned by showDialog is
		// stored.
		if (listMenuItemClickListener.listMenuDialogId != -1) {
			dm.dismissDialog(getGameScreen(), listMenuItemClickListener.listMenuDialogId);
			listMenuItemClickListener.listMenuDialogId = -1;
		}
		else {
			Context context = (Context) getGameScreen();
			GridView gv = (GridView) LayoutInflater.from(context).inflate(R.layout.list_menu, null);
			MenuAdapter ma = new MenuAdapter(context, getListMenuItems(), R.layout.list_item_icon_text);
			gv.setAdapter(ma);
			gv.setOnItemClickListener(listMenuItemClickListener);
			AlertDialogCreator adc = new AlertDialogCreator();
			adc.setTitle(res.getText(R.string.spider_game_name));
			adc.setTitleIcon(R.drawable.spider);
			adc.setView(gv);
			adc.setCancelable(true);
			// The click listener is also the negative-button action; its run() clears the stored
			// id, so the next showListMenu call opens a new menu instead of trying to dismiss one.
			adc.setNegativeButton(null, listMenuItemClickListener);
			listMenuItemClickListener.listMenuDialogId = dm.showDialog(getGameScreen(), adc);
		}
	}

	@Override
	public void showHelpScreen() {
		Context context = (Context) gameScreen;
		// The help dialog is titled with the application's label resource and loads the raw
		// help_spider content.
		String appName = res.getString(context.getApplicationInfo().labelRes);
		HelpDialogCreator hdc = new HelpDialogCreator(this, R.raw.help_spider, appName);
		hdc.setCancelable(true);
		dm.showDialog(getGameScreen(), hdc);
	}

	@Override
	public void showSettingScreen() {
		controller.showScreen(getGameScreen(), AndroidController.SPIDER_SETTINGS_HOST_SCREEN_ID);
	}

	@Override
	public void showStatisticScreen() {
		Context context = (Context) getGameScreen();
		View view = LayoutInflater.from(context).inflate(R.layout.spider_statistic, null);
		// The spinner chooses which level's Statistic is shown and starts on the list's current
		// stats id.
		final Spinner scoreSpinner = (Spinner) view.findViewById(R.id.score_select);
		final StatisticList statisticList = gameManager.getStatisticList();
    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.spider_statistic_level, android.R.layout.simple_spinner_item);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    scoreSpinner.setAdapter(adapter);
		scoreSpinner.setSelection(statisticList.getCurrentStatsId());
		// Fills every statistic view for the chosen position. The record at index 0 is shown with
		// its date in the title, and with no records the value is "-" and the title is plain.
		AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				Statistic statistic = statisticList.getStatisticAt(position);
				TextView recordTextView = (TextView) view.findViewById(R.id.record);
				TextView titleRecordTextView = (TextView) view.findViewById(R.id.title_record);
				if (statistic.getRecordSize() > 0) {
					StringBuffer record = new StringBuffer(res.getString(R.string.solit_stats_record));
          Localization localization = controller.getLocalization();
          record.append(" (").append(localization.getDate(statistic.getRecordAt(0).getData())).append(")");
					titleRecordTextView.setText(record.toString());
					recordTextView.setText(String.valueOf(statistic.getRecordAt(0).getScore()));
				}
				else {
          recordTextView.setText("-");
          titleRecordTextView.setText(R.string.solit_stats_record);
        }
				((TextView) view.findViewById(R.id.solit_stats_total_game)).setText(String.valueOf(statistic.getTotalGame()));
				((TextView) view.findViewById(R.id.solit_stats_winning)).setText(String.valueOf(statistic.getWinning()));
				((TextView) view.findViewById(R.id.solit_stats_winning_percentage)).setText(String.valueOf(statistic.getWinningPercentage()));
				((TextView) view.findViewById(R.id.solit_stats_max_profit_prefix)).setText(R.string.solit_stats_wins_row);
				((TextView) view.findViewById(R.id.solit_stats_max_loss_prefix)).setText(R.string.solit_stats_loss_row);
				((TextView) view.findViewById(R.id.solit_stats_current_profit_prefix)).setText(R.string.solit_stats_current_score);
				// A zero profit or loss run is shown as "-", for example profit 0 gives "-" and
				// profit 4 gives "4".
				int maxProfit = statistic.getProfit();
				int maxLoss = statistic.getLoss();
				((TextView) view.findViewById(R.id.solit_stats_max_profit)).setText(maxProfit == 0 ? "-" : String.valueOf(maxProfit));
				((TextView) view.findViewById(R.id.solit_stats_max_loss)).setText(maxLoss == 0 ? "-" : String.valueOf(maxLoss));
				// The current-profit row from the shared layout is hidden for this game.
				view.findViewById(R.id.current_profit_row).setVisibility(View.GONE);
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
		scoreSpinner.setOnItemSelectedListener(itemSelectedListener);
		Button resetButton = (Button) view.findViewById(R.id.reset_button);
		// Reset asks for confirmation first, and only "yes" changes the statistics.
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Runnable r = new Runnable() {
					@Override
					public void run() {
            // Resets the statistic at the spinner's current position, refreshes the views by
            // calling the selection listener directly (it does not read the null parent or view),
            // then saves the whole list through the config.
            StatisticList statisticList = gameManager.getStatisticList();
						statisticList.getStatisticAt(scoreSpinner.getSelectedItemPosition()).reset();
						itemSelectedListener.onItemSelected(null, null, scoreSpinner.getSelectedItemPosition(), 0);
            config.saveStatistic(statisticList);
					}
				};
				AlertDialogCreator adc = new AlertDialogCreator();
				adc.setMessage(res.getText(R.string.solit_stats_dialog_reset));
				adc.setPositiveButton(res.getText(R.string.dialog_yes), r);
				adc.setNegativeButton(res.getText(R.string.dialog_no), null);
				adc.setCancelable(true);
				dm.showDialog(getGameScreen(), adc);
			}
		});
		AlertDialogCreator adc = new AlertDialogCreator();
		adc.setTitle(res.getText(R.string.menu_stats));
		adc.setTitleIcon(R.drawable.line_chart);
		adc.setView(view);
		adc.setCancelable(true);
		dm.showDialog(getGameScreen(), adc);
	}

	@Override
	public void showSelGameScreen() {
    // A new game-selection controller is created on each call.
    new AndroidSelGameScreenController(controller, getGameScreen()).showSelGameScreen();
	}

  @Override
  public void gameOver(Statistic statistic) {
    // The dialog is built inside a Runnable posted to the UI thread because this callback comes
    // from the game manager.
    SpiderGameScreenController.ShowGameOverUiThread showGameOverUiThread =
      new SpiderGameScreenController.ShowGameOverUiThread(this, statistic);
    getGameScreen().runOnUiThread(showGameOverUiThread);
	}

  /**
   * Builds and shows the game-over dialog from a Statistic, reaching the manager, screen and
   * display manager through the given controller.
   */
  public static final class ShowGameOverUiThread implements Runnable {
    private Statistic statistic;
    private GameScreenController gameScreenController;

    public ShowGameOverUiThread(GameScreenController gameScreenController, Statistic  statistic) {
      this.statistic = statistic;
      this.gameScreenController = gameScreenController;
    }

    public void run() {
      Controller controller = gameScreenController.getController();
      Localization localization = controller.getLocalization();
      DisplayManager displayManager = controller.getDisplayManager();
      int score = statistic.getTotalScore();
      int time = statistic.getCurrentTime();
      Context context = (Context) gameScreenController.getGameScreen();
      LayoutInflater mInflater = LayoutInflater.from(context);
      View view = mInflater.inflate(R.layout.spider_game_over, null);
      TextView scoreTextView = (TextView) view.findViewById(R.id.score);
      TextView movesTextView = (TextView) view.findViewById(R.id.moves);
      TextView titleRecordTextView = (TextView) view.findViewById(R.id.title_record);
      TextView recordTextView = (TextView) view.findViewById(R.id.record);
      TextView totalGameTextView = (TextView) view.findViewById(R.id.total_game);
      TextView winningTextView = (TextView) view.findViewById(R.id.winning);
      TextView winningPercentageTextView = (TextView) view.findViewById(R.id.winning_percentage);
      scoreTextView.setText(String.valueOf(score));
      // The moves field is filled from statistic.getCurrentTime().
      movesTextView.setText(String.valueOf(time));
      // With no records, the record title and value keep whatever the layout defines.
      if (statistic.getRecordSize() > 0) {
        StringBuffer record = new StringBuffer(localization.getText(R.string.solit_stats_record));
        record.append(" (").append(localization.getDate(statistic.getRecordAt(0).getData())).append(")");
        titleRecordTextView.setText(record.toString());
        recordTextView.setText(String.valueOf(statistic.getRecordAt(0).getScore()));
      }
      totalGameTextView.setText(String.valueOf(statistic.getTotalGame()));
      winningTextView.setText(String.valueOf(statistic.getWinning()));
      winningPercentageTextView.setText(String.valueOf(statistic.getWinningPercentage()));
      // "New game" starts a fresh deal through the controller's manager, and "Exit" finishes the
      // game screen.
      Runnable newGameRunnable = new Runnable() {
        public void run() {
          gameScreenController.getGameManager().startGame(GameManager.START_TYPE_NEW);
        }
      };
      Runnable exitRunnable = new Runnable() {
        public void run() {
          gameScreenController.getGameScreen().finish();
        }
      };
      AlertDialogCreator adc = new AlertDialogCreator();
      adc.setView(view);
      adc.setPositiveButton(localization.getText(R.string.dialog_new_game), newGameRunnable);
      adc.setNegativeButton(localization.getText(R.string.dialog_exit), exitRunnable);
      // Not cancelable, so the dialog closes only through one of its two buttons.
      adc.setCancelable(false);
      displayManager.showDialog(gameScreenController.getGameScreen(), adc);
    }
  }

	@Override
	public void showWrongMove(int typeCheckMove) {
		// typeCheckMove is not used, and every wrong move shows the same message.
		dm.showMessage(getGameScreen(), res.getString(R.string.spider_game_dialog_wrong_move_1));
	}

  @Override
	public void setPlayerBar(Collection<Integer> toSmartCards, Status status) {
	}

	/**
	 * Serves both as the grid's item-click listener and as the Runnable for the menu's negative
	 * button, and holds the id of the open menu dialog.
	 */
	private final class ListMenuItemClickListener implements AdapterView.OnItemClickListener, Runnable {

		private int listMenuDialogId = -1;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			GameScreen gameScreen = getGameScreen();
			// The id is copied before it is cleared so the dismiss posted for 200 ms later targets
			// this dialog even if a new menu is opened in between.
			final int dialogId = listMenuDialogId;
			gameScreen.getMainView().postDelayed(new Runnable() {
				public void run() {
					dm.dismissDialog(getGameScreen(), dialogId);
				}
			}, 200);
			listMenuDialogId = -1;
			listMenuSelected((int) id);
		}

		@Override
		public void run() {
			// Runs when the negative button fires, so a later showListMenu call opens the menu
			// again.
			listMenuDialogId = -1;
		}
	}
}
