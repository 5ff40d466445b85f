package ru.belnotra.thousandplus.android.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

import ru.belnotra.cardsdk.client.ui.GameScreen;
import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.GameManager;
import ru.belnotra.cardsdk.game.Smart;
import ru.belnotra.thousandplus.android.R;
import ru.belnotra.thousandplus.android.TestHost;
import ru.belnotra.thousandplus.android.controller.AndroidController;
import ru.belnotra.thousandplus.android.widget.MenuAdapter;

/**
 * A patience game's screen as a player meets it, with the views its taps and drags go to.
 */
public abstract class PatienceTable<S extends Activity & GameScreen, M extends PatienceGameManager> {

	/**
	 * The names of the piles the patience games share: the columns, and the stock where the game
	 * has one (FreeCell has none; its piles named 3 are the foundations).
	 */
	public static final int COLUMN = 1, DECK = 3;

	public final ActivityController<? extends Activity> activity;
	public final S screen;
	public final M manager;

	/** The table of the game's screen, once the game waits for the player. */
	@SuppressWarnings("unchecked")
	protected PatienceTable(ActivityController<? extends Activity> activity, int gameId) throws Exception {
		this.activity = activity;
		screen = (S) activity.get();
		manager = (M) AndroidController.getInstance().getGameScreenController(gameId).getGameManager();
		settle();
	}

	/**
	 * Leaves the screen and opens the game again from the program's start. The game thread may
	 * show the table before the new screen resumes; here it does.
	 *
	 * @return the new screen, for the table that shows it
	 */
	protected ActivityController<? extends Activity> reopenScreen() throws Exception {
		close();
		Activity loader = TestHost.launch().get();
		ActivityController<? extends Activity> game = Robolectric
				.buildActivity(screen.getClass(), shadowOf(loader).getNextStartedActivity()).create();
		TestHost.settle(manager);
		game.start().postCreate(null).resume().visible();
		return game;
	}

	/** Leaves the screen; the game thread ends and saves the game. */
	public void close() throws Exception {
		screen.finish();
		GameManager.GameThread thread = manager.getGameThread();
		if (thread != null) {
			thread.join(5000);
		}
	}

	/** Lets the game run until it waits for the player: for a move, or for an answer. */
	public void settle() throws Exception {
		boolean settled = TestHost.settle(manager, Duration.ofSeconds(10));
		assertTrue(settled || dialog() != null && dialog().isShowing());
		// Past the double tap time, so that the next gesture is a new one.
		idle(1500);
	}

	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Deals the numbered deal, as a restart of it does. */
	public void deal(int seed) throws Exception {
		Field field = PatienceGameManager.class.getDeclaredField("seed");
		field.setAccessible(true);
		field.setInt(manager, seed);
		manager.startGame(GameManager.START_TYPE_RESTART);
		settle();
	}

	public Smart pile(int name, int column) {
		for (Smart smart : manager.getSmartsMap().values()) {
			if (smart.getName() == name && smart.getColumn() == column) {
				return smart;
			}
		}
		return null;
	}

	public Smart column(int column) {
		return pile(COLUMN, column);
	}

	public static List<Card> cards(Smart smart) {
		return new ArrayList<Card>(smart.getCards());
	}

	public static Card top(Smart smart) {
		return smart.getLastCard();
	}

	/**
	 * Lays out a position on the closed table: the piles are emptied, then each given pile (a
	 * Smart, or its name and column as "1 0") gets its cards (id type * 10 + suit, face down when
	 * negative). The table shows it when opened.
	 */
	public void arrange(Object... pilesAndCards) {
		for (Smart smart : manager.getSmartsMap().values()) {
			smart.removeAllCards();
		}
		Smart smart = null;
		for (Object o : pilesAndCards) {
			if (o instanceof Smart) {
				smart = (Smart) o;
			} else if (o instanceof String) {
				String[] pile = ((String) o).split(" ");
				smart = pile(Integer.parseInt(pile[0]), Integer.parseInt(pile[1]));
			} else {
				int id = (Integer) o;
				Card card = manager.getPackOfCards().getCard(Math.abs(id));
				card.setAttr(Card.FLAG_FACE, id > 0);
				smart.addCard(card);
			}
		}
	}

	public boolean menuEnabled(int id) {
		return ((MenuAdapter) ((GridView) screen.findViewById(R.id.downGrid)).getAdapter()).getItemOnId(id).isEnable();
	}

	/** The piles as the model and the table hold them: cards, faces and the cards shown. */
	public String layout() {
		StringBuilder b = new StringBuilder();
		for (Smart smart : manager.getSmartsMap().values()) {
			b.append(smart.getId()).append(':');
			for (Card card : smart.getCards()) {
				b.append(card.getId()).append(card.isAttr(Card.FLAG_FACE) ? "+ " : "- ");
			}
			b.append('/').append(shown(smart)).append('\n');
		}
		return b.toString();
	}

	/** The view of a card, or the empty spot of a pile for its blank card. */
	public View view(Card card) {
		return card.isAttr(Card.FLAG_BLANK) ? screen.getCardContainers().get(card.getWhose()).getBlankView()
				: (View) card.getTag();
	}

	/** The cards the table shows in the pile's container. */
	public int shown(Smart smart) {
		return screen.getCardContainers().get(smart.getId()).getChildCount();
	}

	public void tapStock() throws Exception {
		view(pile(DECK, 0).getBlankCard()).performClick();
		settle();
	}

	public void tap(Card card) throws Exception {
		view(card).performClick();
		settle();
	}

	private void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		idle(20);
	}

	public void doubleTap(Card card) throws Exception {
		View view = view(card);
		for (int i = 0; i < 2; i++) {
			touch(view, MotionEvent.ACTION_DOWN, 5, 5);
			touch(view, MotionEvent.ACTION_UP, 5, 5);
		}
		settle();
	}

	/** Drags the card by a finger until it lies over the target card or empty spot. */
	public void drag(Card card, Card target) throws Exception {
		View view = view(card);
		int[] from = new int[2], to = new int[2];
		view.getLocationOnScreen(from);
		view(target).getLocationOnScreen(to);
		touch(view, MotionEvent.ACTION_DOWN, 5, 5);
		// A drag takes its time, so that it is no tap of a double tap.
		Thread.sleep(650);
		idle(650);
		touch(view, MotionEvent.ACTION_MOVE, 5 + to[0] - from[0], 5 + to[1] - from[1] + 4);
		touch(view, MotionEvent.ACTION_UP, 5 + to[0] - from[0], 5 + to[1] - from[1] + 4);
		settle();
	}

	/** Taps an item of the screen menu under the table (2 undo, 3 redo, 4 menu...). */
	public void menu(int id) throws Exception {
		GridView grid = (GridView) screen.findViewById(R.id.downGrid);
		MenuAdapter adapter = (MenuAdapter) grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItemId(i) == id) {
				grid.performItemClick(null, i, id);
			}
		}
		settle();
	}

	/** Opens the list menu and taps an item (1 new game, 2 restart, 3 settings, 4 statistics...). */
	public void listMenu(int id) throws Exception {
		menu(4);
		AdapterView<?> grid = (AdapterView<?>) shadowOf(dialog()).getView();
		for (int i = 0; i < grid.getCount(); i++) {
			if (grid.getItemIdAtPosition(i) == id) {
				grid.performItemClick(null, i, id);
			}
		}
		settle();
	}

	/**
	 * Opens the settings from the list menu as the system does: the game screen goes to the back.
	 * Robolectric does not start tab activities, so the test starts the tab's activity from the
	 * intent the host registered for it.
	 */
	public ActivityController<? extends Activity> openSettings(Class<? extends TabActivity> host, String tag)
			throws Exception {
		listMenu(3);
		activity.pause();
		Activity hostScreen = TestHost.startNext(screen).get();
		assertTrue(host.isInstance(hostScreen));
		activity.saveInstanceState(new Bundle()).stop();
		ShadowTabHost tabs = shadowOf(((TabActivity) hostScreen).getTabHost());
		Intent intent = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(tabs.getSpecByTag(tag))).getContentAsIntent();
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).setup();
	}

	/** Leaves the settings: the game screen comes back. */
	public void closeSettings(ActivityController<? extends Activity> tab) throws Exception {
		tab.pause();
		activity.restart().start().resume();
		tab.stop().destroy();
		settle();
	}

	public static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/**
	 * Chooses the value of a setting that takes effect in a new game: the settings ask first, and
	 * the button answers.
	 */
	public static void chooseAfterAsking(ListPreference preference, String value, int button) {
		assertFalse(preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value));
		idle(10);
		assertEquals("The change takes effect in a new game. Restart the game?", shadowOf(dialog()).getMessage().toString());
		dialog().getButton(button).performClick();
		idle(10);
	}

	/**
	 * Chooses the value of a setting that takes effect at once, as the list's dialog does when an
	 * entry is chosen.
	 */
	public static void chooseAtOnce(ListPreference preference, String value) {
		assertTrue(preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value));
		preference.setValue(value);
	}

	public void answer(int button) throws Exception {
		dialog().getButton(button).performClick();
		settle();
	}

	public String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	public static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
