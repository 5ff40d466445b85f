package ru.belnotra.thousandplus.android.game.solitaire;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.belnotra.thousandplus.android.TestHost;
import ru.belnotra.thousandplus.android.R;
import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.GameManager;
import ru.belnotra.cardsdk.game.Smart;
import ru.belnotra.thousandplus.android.activities.solitaire.AndroidSolitaireGameScreen;
import ru.belnotra.thousandplus.android.controller.AndroidController;
import ru.belnotra.thousandplus.android.controller.SolitaireGameScreenController;
import ru.belnotra.thousandplus.android.game.PatienceGameManager;
import ru.belnotra.thousandplus.android.widget.MenuAdapter;

/**
 * The Klondike screen as a player meets it, with the views its taps and drags go to.
 */
final class KlondikeTable {

	static final int COLUMN = 1, HOME = 2, DECK = 3, WASTE = 4;

	final ActivityController<? extends Activity> activity;
	final AndroidSolitaireGameScreen screen;
	final SolitaireGameScreenController gsc;
	final SolitaireGameManager manager;

	private KlondikeTable(ActivityController<? extends Activity> activity) {
		this.activity = activity;
		screen = (AndroidSolitaireGameScreen) activity.get();
		gsc = (SolitaireGameScreenController) AndroidController.getInstance().getGameScreenController(2);
		manager = (SolitaireGameManager) gsc.getGameManager();
	}

	/** Stores a Klondike setting as the settings screen does. */
	static void setting(String key, String value) {
		settings().putString(key, value).commit();
	}

	static void setting(String key, boolean value) {
		settings().putBoolean(key, value).commit();
	}

	private static SharedPreferences.Editor settings() {
		Context context = RuntimeEnvironment.getApplication();
		return context.getSharedPreferences(context.getPackageName() + "_preferences_solitaire", Context.MODE_PRIVATE).edit();
	}

	/** No animations, so that a test runs quickly. */
	static void fast() {
		setting("anim_move", "0");
		setting("anim_dealing", "0");
	}

	/** From the program's start, as the user does. */
	static KlondikeTable open() throws Exception {
		return new KlondikeTable(TestHost.openGame(2)).settle();
	}

	/**
	 * Leaves the screen and opens the game again from the program's start. The game thread may
	 * show the table before the new screen resumes; here it does.
	 */
	KlondikeTable reopen() throws Exception {
		close();
		Activity loader = TestHost.launch().get();
		ActivityController<AndroidSolitaireGameScreen> game = Robolectric
				.buildActivity(AndroidSolitaireGameScreen.class, shadowOf(loader).getNextStartedActivity()).create();
		TestHost.settle(manager);
		game.start().postCreate(null).resume().visible();
		return new KlondikeTable(game).settle();
	}

	/** Leaves the screen; the game thread ends and saves the game. */
	void close() throws Exception {
		screen.finish();
		GameManager.GameThread thread = manager.getGameThread();
		if (thread != null) {
			thread.join(5000);
		}
	}

	/** Lets the game run until it waits for the player: for a move, or for an answer. */
	KlondikeTable settle() throws Exception {
		boolean settled = TestHost.settle(manager, Duration.ofSeconds(10));
		assertTrue(settled || dialog() != null && dialog().isShowing());
		// Past the double tap time, so that the next gesture is a new one.
		idle(1500);
		return this;
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Deals the numbered deal, as a restart of it does. */
	void deal(int seed) throws Exception {
		Field field = PatienceGameManager.class.getDeclaredField("seed");
		field.setAccessible(true);
		field.setInt(manager, seed);
		manager.startGame(GameManager.START_TYPE_RESTART);
		settle();
	}

	Smart pile(int name, int column) {
		for (Smart smart : manager.getSmartsMap().values()) {
			if (smart.getName() == name && smart.getColumn() == column) {
				return smart;
			}
		}
		return null;
	}

	Smart column(int column) {
		return pile(COLUMN, column);
	}

	static List<Card> cards(Smart smart) {
		return new ArrayList<Card>(smart.getCards());
	}

	static Card top(Smart smart) {
		return smart.getLastCard();
	}

	/**
	 * Lays out a position on the closed table: the piles are emptied, then each given pile gets
	 * its cards (id type * 10 + suit, face down when negative). The table shows it when opened.
	 */
	void arrange(Object... pilesAndCards) {
		for (Smart smart : manager.getSmartsMap().values()) {
			smart.removeAllCards();
		}
		Smart smart = null;
		for (Object o : pilesAndCards) {
			if (o instanceof Smart) {
				smart = (Smart) o;
			} else {
				int id = (Integer) o;
				Card card = manager.getPackOfCards().getCard(Math.abs(id));
				card.setAttr(Card.FLAG_FACE, id > 0);
				smart.addCard(card);
			}
		}
	}

	/** @return the level of the empty stock's image: 1 shows the cross */
	int stockLevel() {
		return ((android.widget.ImageView) view(pile(DECK, 0).getBlankCard())).getDrawable().getLevel();
	}

	boolean menuEnabled(int id) {
		return ((MenuAdapter) ((GridView) screen.findViewById(R.id.downGrid)).getAdapter()).getItemOnId(id).isEnable();
	}

	/** The piles as the model and the table hold them: cards, faces and the cards shown. */
	String layout() {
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
	View view(Card card) {
		return card.isAttr(Card.FLAG_BLANK) ? screen.getCardContainers().get(card.getWhose()).getBlankView()
				: (View) card.getTag();
	}

	/** The cards the table shows in the pile's container. */
	int shown(Smart smart) {
		return screen.getCardContainers().get(smart.getId()).getChildCount();
	}

	void tapStock() throws Exception {
		view(pile(DECK, 0).getBlankCard()).performClick();
		settle();
	}

	void tap(Card card) throws Exception {
		view(card).performClick();
		settle();
	}

	private void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		idle(20);
	}

	void doubleTap(Card card) throws Exception {
		View view = view(card);
		for (int i = 0; i < 2; i++) {
			touch(view, MotionEvent.ACTION_DOWN, 5, 5);
			touch(view, MotionEvent.ACTION_UP, 5, 5);
		}
		settle();
	}

	/** Drags the card by a finger until it lies over the target card or empty spot. */
	void drag(Card card, Card target) throws Exception {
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

	/** Taps an item of the screen menu under the table (1 next, 2 undo, 3 redo, 4 menu). */
	void menu(int id) throws Exception {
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
	void listMenu(int id) throws Exception {
		menu(4);
		AdapterView<?> grid = (AdapterView<?>) shadowOf(dialog()).getView();
		for (int i = 0; i < grid.getCount(); i++) {
			if (grid.getItemIdAtPosition(i) == id) {
				grid.performItemClick(null, i, id);
			}
		}
		settle();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	void answer(int button) throws Exception {
		dialog().getButton(button).performClick();
		settle();
	}

	String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
