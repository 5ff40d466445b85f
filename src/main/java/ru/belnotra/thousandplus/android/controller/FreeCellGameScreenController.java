/*
 * Connects a FreeCell game screen to its game manager and shows the dialogs and menus the screen
 * needs. The constructor registers this controller with the shared controller, loads a saved game
 * from the FreeCell config or creates a new one, and then listens to that manager. List-menu item
 * ids are routed through listMenuSelected to new game, restart, settings, statistics, help or game
 * selection. New game and restart ask for confirmation only while a game is in progress. When the
 * game ends, gameOver posts a runnable to the UI thread, which shows the statistics and offers a
 * new game or exit.
 */
package ru.belnotra.thousandplus.android.controller;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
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
import ru.belnotra.cardsdk.client.ui.ListMenuItem;
import ru.belnotra.cardsdk.game.GameManager;
import ru.belnotra.cardsdk.game.Statistic;
import ru.belnotra.cardsdk.game.Status;
import ru.belnotra.thousandplus.android.R;
import ru.belnotra.thousandplus.android.activities.AndroidDisplayManager;
import ru.belnotra.thousandplus.android.activities.HelpDialogCreator;
import ru.belnotra.thousandplus.android.game.freecell.FreeCellGameListener;
import ru.belnotra.thousandplus.android.game.freecell.FreeCellGameManager;
import ru.belnotra.thousandplus.android.widget.MenuAdapter;
import ru.belnotra.thousandplus.client.configuration.FreeCellConfig;
import ru.belnotra.thousandplus.client.ui.FreeCellGameScreen;

public final class FreeCellGameScreenController extends GameScreenController implements
		FreeCellGameListener
{
	private FreeCellGameScreen gameScreen;
	private AndroidDisplayManager dm;
	private Resources res;
	private Controller controller;
	/**
	 * Serves both as the grid's item-click listener and as the menu dialog's negative-button
	 * action. It holds the id of the open list-menu dialog, or -1 when none is open, and
	 * showListMenu checks that id to decide whether to open or close the menu.
	 */
	private ListMenuItemClickListener listMenuItemClickListener = new ListMenuItemClickListener();
	private final Configuration configuration;
	private FreeCellConfig config;
	protected FreeCellGameManager gameManager;

	@Override
	public int getGameId()
	{
		return AndroidController.GAME_ID_FREECELL;
	}

	public FreeCellGameScreenController(Controller controller, FreeCellGameScreen gameScreen)
	{
		super(controller);
		// getGameId returns a constant, so it can be called here before any field of this object
		// is set.
		controller.putGameScreenController(getGameId(), this);
		// The game screen must also be a Context, or this cast throws ClassCastException.
		res = ((Context) gameScreen).getResources();
		this.controller = controller;
		setFreeCellGameScreen(gameScreen);
		configuration = controller.getConfiguration();
		dm = (AndroidDisplayManager) controller.getDisplayManager();
		config = (FreeCellConfig) configuration.getGameConfig(getGameId());
		gameManager = (FreeCellGameManager) config.loadGame();
		// loadGame returning null means a fresh manager is created, so gameManager is non-null
		// from here on.
		if (gameManager == null) gameManager = new FreeCellGameManager();
		gameManager.init(controller, true);
		setGameManager(gameManager);
		// The listener is set last, so callbacks such as gameOver and requestAutoMoveCards reach
		// this object only once it is fully set up.
		gameManager.setGameListener(this);
	}

	public void setFreeCellGameScreen(FreeCellGameScreen gameScreen)
	{
		// The typed field and the superclass's screen are set together, so gameScreen and
		// getGameScreen() refer to the same object.
		this.gameScreen = gameScreen;
		super.setGameScreen(gameScreen);
	}

	@Override
	public void showToast(int resId)
	{
	}

	@Override
	public GameConfig getGameConfig()
	{
		return config;
	}

	@Override
	public GameCustom getGameCustom()
	{
		return null;
	}

	@Override
	public void setDealNumber(int dealNumber)
	{
		// For example, deal 42 is shown as "#42".
		gameScreen.setDealNumber("#" + String.valueOf(dealNumber));
	}

	@Override
	public void setRemainsCards(int remainsCards)
	{
		gameScreen.setRemainsCards(String.valueOf(remainsCards));
	}

	public void listMenuSelected(int menuItem)
	{
		// itemId from onItemClick arrives here as the menu choice. Ids outside 1 to 6 fall through
		// the switch and do nothing.
		switch (menuItem)
		{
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

	public void newGameSelected()
	{
		// With no game in progress a new deal starts at once. Otherwise only the Yes button starts
		// it, and No or cancel leaves the current game untouched.
		if (!gameManager.isGameInProgress())
		{
			gameManager.startGame(GameManager.START_TYPE_NEW);
		}
		else
		{
			Runnable runOnYes = new Runnable()
			{
				@Override
				public void run()
				{
					gameManager.startGame(GameManager.START_TYPE_NEW);
				}
			};
			AlertDialogCreator adc = new AlertDialogCreator();
			adc.setMessage(res.getText(R.string.solit_dialog_confirm_newgame));
			adc.setPositiveButton(res.getText(R.string.dialog_yes), runOnYes);
			adc.setNegativeButton(res.getText(R.string.dialog_no), null);
			adc.setCancelable(true);
			dm.showDialog(getGameScreen(), adc);
		}
	}

	public void restartGameSelected()
	{
		// Same pattern as newGameSelected, with startGame(START_TYPE_RESTART) on both paths.
		if (!gameManager.isGameInProgress())
		{
			gameManager.startGame(GameManager.START_TYPE_RESTART);
		}
		else
		{
			Runnable runOnYes = new Runnable()
			{
				@Override
				public void run()
				{
					gameManager.startGame(GameManager.START_TYPE_RESTART);
				}
			};
			AlertDialogCreator adc = new AlertDialogCreator();
			adc.setMessage(res.getText(R.string.solit_dialog_confirm_restart));
			adc.setPositiveButton(res.getText(R.string.dialog_yes), runOnYes);
			adc.setNegativeButton(res.getText(R.string.dialog_no), null);
			adc.setCancelable(true);
			dm.showDialog(getGameScreen(), adc);
		}
	}

	@Override
	public List<ListMenuItem> getScreenMenuItems()
	{
		// The capacity matches the four items added below.
		final int length = 4;
		List<ListMenuItem> list = new ArrayList<ListMenuItem>(length);
		// The first entry has id 1 and fixed text rather than a string resource, and it is hidden.
		ListMenuItem listMenuItem = new ListMenuItem(1, "Help", R.drawable.help);
		listMenuItem.setVisible(false);
		list.add(listMenuItem);
		list.add(new ListMenuItem(SCR_MENU_UNDO_ID, res.getText(R.string.onscreenmenu_undo), R.drawable.undo));
		list.add(new ListMenuItem(SCR_MENU_REDO_ID, res.getText(R.string.onscreenmenu_redo), R.drawable.redo));
		list.add(new ListMenuItem(SCR_MENU_MENU_ID, res.getText(R.string.onscreenmenu_options), R.drawable.gear_wheel));
		return list;
	}

	@Override
	public List<ListMenuItem> getListMenuItems()
	{
		return AndroidController.getSolitaireAppMenuItems(res);
	}

	@Override
	public void showListMenu()
	{
		// Works as a toggle: a second call while the menu dialog is open dismisses it and clears
		// the stored id.
		if (listMenuItemClickListener.listMenuDialogId != -1)
		{
			dm.dismissDialog(getGameScreen(), listMenuItemClickListener.listMenuDialogId);
			listMenuItemClickListener.listMenuDialogId = -1;
		}
		else
		{
			Context context = (Context) getGameScreen();
			GridView view = (GridView) LayoutInflater.from(context).inflate(R.layout.list_menu, null);
			MenuAdapter adapter = new MenuAdapter(context, getListMenuItems(), R.layout.list_item_icon_text);
			view.setAdapter(adapter);
			view.setOnItemClickListener(listMenuItemClickListener);

			AlertDialogCreator adc = new AlertDialogCreator();
			adc.setTitle(res.getText(R.string.freecell_game_name));
			adc.setTitleIcon(R.drawable.king);
			adc.setView(view);
			adc.setCancelable(true);
			// The listener's run() clears the stored id when the negative action runs. Without
			// that, the next showListMenu call would try to dismiss a dialog that is already
			// closed instead of opening a new one.
			adc.setNegativeButton(null, listMenuItemClickListener);
			// The id returned by showDialog is what later calls use to dismiss this dialog.
			listMenuItemClickListener.listMenuDialogId = dm.showDialog(getGameScreen(), adc);
		}
	}

	@Override
	public void showSettingScreen()
	{
		controller.showScreen(getGameScreen(), AndroidController.FREECELL_SETTINGS_HOST_SCREEN_ID);
	}

	@Override
	public void showHelpScreen()
	{
		// The application's label resource supplies the name shown in the help dialog.
		String appName = res.getString(((Context) gameScreen).getApplicationInfo().labelRes);
		HelpDialogCreator dc = new HelpDialogCreator(this, R.raw.help_freecell, appName);
		dc.setCancelable(true);
		dm.showDialog(getGameScreen(), dc);
	}

	@Override
	public void showStatisticScreen()
	{
		Context context = (Context) getGameScreen();
		final View view = LayoutInflater.from(context).inflate(R.layout.freecell_statistic, null);
		// One Statistic object is shown, reset and saved, so the reset action can refresh this
		// same open view.
		final Statistic statistic = gameManager.getStatistic();
		fillStatisticViews(view, statistic);
		Button reset = (Button) view.findViewById(R.id.reset_button);
		reset.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Runnable runOnYes = new Runnable()
				{
					@Override
					public void run()
					{
						// Reset first, then redraw the open dialog, then persist. This way the
						// saved statistic holds the reset values.
						statistic.reset();
						fillStatisticViews(view, statistic);
						config.saveStatistic(statistic);
					}
				};
				AlertDialogCreator adc = new AlertDialogCreator();
				adc.setMessage(res.getText(R.string.solit_stats_dialog_reset));
				adc.setPositiveButton(res.getText(R.string.dialog_yes), runOnYes);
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

	private void fillStatisticViews(View view, Statistic statistic)
	{
		final int profit = statistic.getProfit();
		final int loss = statistic.getLoss();

		TextView totalGame = (TextView) view.findViewById(R.id.solit_stats_total_game);
		totalGame.setText(String.valueOf(statistic.getTotalGame()));

		TextView winning = (TextView) view.findViewById(R.id.solit_stats_winning);
		winning.setText(String.valueOf(statistic.getWinning()));

		TextView winningPercentage = (TextView) view.findViewById(R.id.solit_stats_winning_percentage);
		winningPercentage.setText(String.valueOf(statistic.getWinningPercentage()));

		TextView maxProfit = (TextView) view.findViewById(R.id.solit_stats_max_profit);
		// A zero value shows "-", so a profit of 0 reads "-" and a profit of 15 reads "15". The
		// loss line below follows the same rule.
		maxProfit.setText(profit == 0 ? "-" : String.valueOf(profit));

		TextView maxLoss = (TextView) view.findViewById(R.id.solit_stats_max_loss);
		maxLoss.setText(loss == 0 ? "-" : String.valueOf(loss));
	}

	@Override
	public void showSelGameScreen()
	{
		// A new selection controller is built on each call and bound to the current screen.
		new AndroidSelGameScreenController(controller, getGameScreen()).showSelGameScreen();
	}

	@Override
	public void requestAutoMoveCards(final GameManager.AnimateAction resumeAction)
	{
		// The result is preset to 0 because the No button runs resumeAction directly. Yes sets 1
		// before running it, so the manager sees 1 only on Yes.
		resumeAction.setResult(0);
		Runnable runOnYes = new Runnable()
		{
			@Override
			public void run()
			{
				resumeAction.setResult(1);
				resumeAction.run();
			}
		};
		AlertDialogCreator adc = new AlertDialogCreator();
		adc.setMessage(res.getText(R.string.solit_game_dialog_auto_move));
		adc.setPositiveButton(res.getText(R.string.dialog_yes), runOnYes);
		adc.setNegativeButton(res.getText(R.string.dialog_no), resumeAction);
		adc.setCancelable(true);
		dm.showDialog(getGameScreen(), adc);
	}

	@Override
	public void gameOver(Statistic statistic)
	{
		// The dialog inflates views, so it is posted with runOnUiThread rather than built on the
		// calling thread.
		final ShowGameOverUiThread sgo = new ShowGameOverUiThread(this, statistic);
		getGameScreen().runOnUiThread(sgo);
	}

	@Override
	public void setPlayerBar(Collection<Integer> cards, Status status)
	{
	}

	private final class ListMenuItemClickListener implements AdapterView.OnItemClickListener, Runnable
	{
		/**
		 * -1 means no list-menu dialog is open.
		 */
		private int listMenuDialogId = -1;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long itemId)
		{
			// The id is copied before the field is reset to -1, because the delayed runnable still
			// needs the old id to dismiss the dialog.
			final int dialogId = this.listMenuDialogId;
			// Dismissal waits 200 ms on the main view, while the chosen action below runs right
			// away.
			getGameScreen().getMainView().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					dm.dismissDialog(getGameScreen(), dialogId);
				}
			}, 200);
			this.listMenuDialogId = -1;
			// The adapter's long item id is narrowed to int to match the menu ids in
			// listMenuSelected.
			listMenuSelected((int) itemId);
		}

		@Override
		public void run()
		{
			// Runs as the menu dialog's negative-button action and marks the menu as closed.
			this.listMenuDialogId = -1;
		}
	}

	/**
	 * Static, so it reaches the controller, localization, display manager and screen only through
	 * the GameScreenController passed in, not through an outer instance.
	 */
	public static final class ShowGameOverUiThread implements Runnable
	{
		private GameScreenController gameScreenController;
		private Statistic statistic;

		public ShowGameOverUiThread(GameScreenController gameScreenController, Statistic statistic)
		{
			this.statistic = statistic;
			this.gameScreenController = gameScreenController;
		}

		@Override
		public void run()
		{
			Controller controller = gameScreenController.getController();
			// Button texts come from the controller's Localization here rather than from Resources
			// as elsewhere in the class.
			final Localization l10n = controller.getLocalization();
			final DisplayManager dm = controller.getDisplayManager();
			final Context context = (Context) gameScreenController.getGameScreen();

			final View view = LayoutInflater.from(context).inflate(R.layout.freecell_game_over, null);

			TextView totalGame = (TextView) view.findViewById(R.id.total_game);
			TextView winning = (TextView) view.findViewById(R.id.winning);
			TextView winningPercentage = (TextView) view.findViewById(R.id.winning_percentage);
			totalGame.setText(String.valueOf(statistic.getTotalGame()));
			winning.setText(String.valueOf(statistic.getWinning()));
			winningPercentage.setText(String.valueOf(statistic.getWinningPercentage()));

			Runnable runOnNewGame = new Runnable()
			{
				@Override
				public void run()
				{
					// Starts a new deal through whatever game manager the controller holds when
					// the button is pressed.
					gameScreenController.getGameManager().startGame(GameManager.START_TYPE_NEW);
				}
			};
			Runnable runOnExit = new Runnable()
			{
				@Override
				public void run()
				{
					// Exit finishes the game screen itself.
					gameScreenController.getGameScreen().finish();
				}
			};
			AlertDialogCreator adc = new AlertDialogCreator();
			adc.setView(view);
			adc.setPositiveButton(l10n.getText(R.string.dialog_new_game), runOnNewGame);
			adc.setNegativeButton(l10n.getText(R.string.dialog_exit), runOnExit);
			// The dialog cannot be cancelled, so the player must choose either a new game or exit.
			adc.setCancelable(false);
			dm.showDialog(gameScreenController.getGameScreen(), adc);
		}
	}
}
