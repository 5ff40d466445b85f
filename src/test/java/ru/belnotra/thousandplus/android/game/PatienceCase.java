package ru.belnotra.thousandplus.android.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.belnotra.thousandplus.android.game.PatienceTable.dialog;
import static ru.belnotra.thousandplus.android.game.PatienceTable.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Gallery;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ru.belnotra.cardsdk.game.Statistic;
import ru.belnotra.thousandplus.android.R;
import ru.belnotra.thousandplus.android.TestHost;

/**
 * A patience game's test runs with no animations, and at its end leaves the screen, which ends
 * the game thread, and the process. The jobs the patience games share are tried here the same
 * way for each.
 */
public abstract class PatienceCase<T extends PatienceTable<?, ?>> {

	/** Makes the table of a game's screen: the constructor of the game's table. */
	protected interface Tables<P extends PatienceTable<?, ?>> {
		P table(ActivityController<? extends Activity> activity, int gameId) throws Exception;
	}

	private final String game;
	private final int gameId;
	private final Tables<T> tables;

	protected T table;

	/**
	 * @param game the end of the game's preferences file name
	 * @param gameId the game's id in the picker
	 * @param tables the constructor of the game's table
	 */
	protected PatienceCase(String game, int gameId, Tables<T> tables) {
		this.game = game;
		this.gameId = gameId;
		this.tables = tables;
	}

	/** No animations, so that a test runs quickly. */
	@Before
	public void fast() {
		setting("anim_move", "0");
		setting("anim_dealing", "0");
	}

	@After
	public void leave() throws Exception {
		if (table != null) {
			table.close();
		}
		TestHost.endProcess();
	}

	/** Stores a setting of the game, as the settings screen does. */
	protected void setting(String key, String value) {
		settings().putString(key, value).commit();
	}

	protected void setting(String key, boolean value) {
		settings().putBoolean(key, value).commit();
	}

	private SharedPreferences.Editor settings() {
		Context context = RuntimeEnvironment.getApplication();
		return context.getSharedPreferences(context.getPackageName() + "_preferences_" + game, Context.MODE_PRIVATE).edit();
	}

	/** From the program's start, as the user does. */
	protected T open() throws Exception {
		return tables.table(TestHost.openGame(gameId), gameId);
	}

	/** Leaves the screen and opens the game again from the program's start. */
	protected T reopen() throws Exception {
		return tables.table(table.reopenScreen(), gameId);
	}

	/**
	 * Opens the game, lays out the position (as {@link PatienceTable#arrange} takes it) and opens
	 * the game again to show it.
	 */
	protected T position(Object... pilesAndCards) throws Exception {
		T arranged = open();
		arranged.close();
		arranged.arrange(pilesAndCards);
		return open();
	}

	/** New game and restart start at once, or, while a game is in progress, after asking. */
	protected void newGameAndRestartAskFirst() throws Exception {
		table.deal(10);
		String dealt = table.layout();
		table.listMenu(2);
		assertEquals(dealt, table.layout());

		table.tapStock();
		String played = table.layout();
		table.listMenu(2);
		assertEquals("A game is in progress. Restart the game?", shadowOf(dialog()).getMessage().toString());
		table.answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(played, table.layout());
		table.listMenu(2);
		table.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(dealt, table.layout());

		table.tapStock();
		table.listMenu(1);
		assertEquals("A game is in progress. Start a new game?", shadowOf(dialog()).getMessage().toString());
		table.answer(AlertDialog.BUTTON_POSITIVE);
		assertNotEquals(dealt, table.layout());
		assertFalse(table.manager.isGameInProgress());
	}

	/** The statistics dialog's reset empties the statistic shown, after asking. */
	protected void resetStatistic(AlertDialog stats, Statistic statistic) throws Exception {
		stats.findViewById(R.id.reset_button).performClick();
		table.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("0", text(stats, R.id.solit_stats_total_game));
		assertEquals(0, statistic.getTotalGame());
	}

	/** The help shows the game's page; change game shows the picker of the six games. */
	protected void helpAndChangeGame(String help) throws Exception {
		table.listMenu(5);
		Dialog page = ShadowDialog.getLatestDialog();
		assertTrue(text(page, R.id.help_text).contains(help));
		page.dismiss();

		table.listMenu(6);
		ListView games = (ListView) dialog().findViewById(android.R.id.list);
		assertEquals(6, games.getCount());
	}

	/** The background chosen in the appearance tab of the settings applies to the table. */
	protected void chooseBackground(Class<? extends TabActivity> host) throws Exception {
		ActivityController<? extends Activity> tab = table.openSettings(host, "appearance");
		((Gallery) tab.get().findViewById(R.id.bgGameSelectGallery)).setSelection(1);
		PatienceTable.idle(10);
		table.closeSettings(tab);

		BitmapDrawable background = (BitmapDrawable) table.screen.getMainView().getBackground();
		assertEquals(R.drawable.bg_game_tile_1, shadowOf(background.getBitmap()).getCreatedFromResId());
	}
}
