package ru.belnotra.thousandplus.android.game.durak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ru.belnotra.cardsdk.client.ui.ListMenuItem;
import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.Smart;
import ru.belnotra.thousandplus.android.App;
import ru.belnotra.thousandplus.android.R;
import ru.belnotra.thousandplus.android.TestHost;
import ru.belnotra.thousandplus.android.activities.durak.DurakGamePager;
import ru.belnotra.thousandplus.android.controller.AndroidController;
import ru.belnotra.thousandplus.android.controller.DurakGameScreenController;

/**
 * Durak from the program's start: the jobs of the game screen, then the rules the play rests on.
 * Cards are written type, "s", suit (1 spades, 2 clubs, 3 diamonds, 4 hearts): "10s4" is the ten
 * of hearts. Player 1 is the user, 2.. the computer; 5 and 6 the table rows, 7 the deck, 8 the
 * discard pile.
 */
@RunWith(RobolectricTestRunner.class)
public class DurakGameTest {

	private static final int HEARTS = 4;

	private DurakGamePager pager;

	private DurakGameScreenController c;

	private DurakGameManager m;

	@Before
	public void newProcess() throws Exception {
		TestHost.newProcess();
		// App keeps the initializer that built the dropped controller; a new process has none.
		Field initializer = App.class.getDeclaredField("appInitializer");
		initializer.setAccessible(true);
		initializer.set(App.i(), null);
		setRoundDialog(false);
	}

	private static void setRoundDialog(boolean on) {
		App.i().getSharedPreferences(App.i().getPackageName() + "_preferences_durak", 0).edit()
				.putBoolean(App.i().getString(R.string.config_key_dialog_round_finish), on).commit();
	}

	private void open() throws Exception {
		pager = (DurakGamePager) TestHost.openGame(3).get();
		c = (DurakGameScreenController) AndroidController.getInstance().getGameScreenController(3);
		m = (DurakGameManager) c.getGameManager();
		settle();
	}

	private void settle() throws InterruptedException {
		assertTrue(TestHost.settle(m));
	}

	private Smart smart(int id) {
		return m.getSmartsMap().get(id);
	}

	private DurakStatus status() {
		return m.getReferee().getStatus();
	}

	private Card card(String name) {
		String[] ts = name.split("s");
		return m.getPackOfCards().getCard(Integer.parseInt(ts[0]) * 10 + Integer.parseInt(ts[1]));
	}

	private List<Card> cards(String names) {
		List<Card> list = new ArrayList<Card>();
		for (String name : names.split(" ")) {
			if (!name.isEmpty())
				list.add(card(name));
		}
		return list;
	}

	private String names(int smartId) {
		StringBuilder b = new StringBuilder();
		for (Card card : smart(smartId).getCards())
			b.append(b.length() == 0 ? "" : " ").append(card.getType()).append('s').append(card.getSuit());
		return b.toString();
	}

	/**
	 * Lays a known deal out while the game waits for the user: the deck (bottom card first), the
	 * two table rows and the hands of players 1, 2, ...; the other cards are in the discard pile.
	 * Then the game goes on from there.
	 */
	private void arrange(int attacker, int defender, String deck, String attack, String defence, String... hands)
			throws Exception {
		for (Smart smart : m.getSmartsMap().values())
			smart.removeAllCards();
		List<Card> rest = new ArrayList<Card>(Arrays.asList(m.getPackOfCards().getCards()));
		String[] piles = new String[] { deck, attack, defence };
		for (int i = 0; i < 3; i++) {
			rest.removeAll(cards(piles[i]));
			smart(i == 0 ? 7 : 4 + i).addCards(cards(piles[i]));
		}
		for (int i = 0; i < hands.length; i++) {
			rest.removeAll(cards(hands[i]));
			smart(i + 1).addCards(cards(hands[i]));
			((PlayerSmart) smart(i + 1)).setResponseCode(PlayerSmart.NO_RESPONSE);
		}
		smart(8).addCards(rest);
		DurakStatus status = status();
		status.suitTrump = HEARTS;
		status.playerIdBeginDrawing = attacker;
		status.playerIdAttack = attacker;
		status.playerIdStruggle = defender;
		status.passCount = 0;
		status.attackLimit = Math.min(6, smart(defender).getCardsSize() + smart(6).getCardsSize());
		m.getMoveLog().removeAllMoves();
		m.doRefreshDesignDeckOnGameThread();
		Constructor<?> turn = Class.forName(DurakGameManager.class.getName() + "$FTurn")
				.getDeclaredConstructor(DurakGameManager.class);
		turn.setAccessible(true);
		m.pushFaze((Runnable) turn.newInstance(m));
		m.notifyGameThread();
		settle();
	}

	private void tap(String name) throws InterruptedException {
		((View) card(name).getTag()).performClick();
		settle();
	}

	private ListMenuItem screenItem(int position) {
		return (ListMenuItem) pager.getScreenMenu().getAdapter().getItem(position);
	}

	/** A tap on the screen menu: 0 the Pass / OK / Take button, 1 undo, 3 the list menu. */
	private void screenMenu(int position) throws InterruptedException {
		GridView grid = pager.getScreenMenu();
		grid.performItemClick(null, position, grid.getAdapter().getItemId(position));
		settle();
	}

	/** The list menu item with this id (1 new game, 3 settings, 4 leaderboard, 5 help, 6 change game). */
	private void listMenu(int id) throws InterruptedException {
		screenMenu(3);
		GridView grid = find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), GridView.class);
		for (int i = 0; i < grid.getCount(); i++) {
			if (grid.getItemIdAtPosition(i) == id)
				grid.performItemClick(null, i, id);
		}
		settle();
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	private void yes() throws InterruptedException {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	private String text(int id) {
		return ((TextView) c.getGameScreen().getMainView().findViewById(id)).getText().toString();
	}

	// ---------------------------------------------------------------- the jobs

	@Test
	public void pickingDurakOpensADealtTable() throws Exception {
		open();

		List<Card> hand = new ArrayList<Card>(smart(1).getCards());
		assertEquals(6, hand.size());
		for (int i = 0; i < 6; i++) {
			Card shown = (Card) ((View) c.getGameScreen().getCardContainers().get(1).getChildAt(i)).getTag();
			assertTrue(shown.isAttr(Card.FLAG_FACE));
			assertEquals(hand.get(i), shown);
			if (i > 0) // by suit (spades, diamonds, clubs, hearts), then by rank: the default order
				assertTrue(new ru.belnotra.cardsdk.game.SortedCardsComparatorWeight().compare(hand.get(i - 1), hand.get(i)) < 0);
		}
		assertEquals(6, c.getGameScreen().getCardContainers().get(2).getChildCount());
		assertFalse(smart(2).getFirstCard().isAttr(Card.FLAG_FACE));
		assertEquals(View.VISIBLE, c.getGameScreen().getMainView().findViewById(R.id.contPlayer_2).getVisibility());
		assertEquals(View.GONE, c.getGameScreen().getMainView().findViewById(R.id.contPlayer_1).getVisibility());

		Card trump = smart(7).getFirstCard();
		assertEquals(24, smart(7).getCardsSize());
		assertTrue(trump.isAttr(Card.FLAG_FACE));
		assertEquals(trump.getSuit(), status().getSuitTrump());
		assertEquals("24", text(R.id.deckCountText));
		assertEquals(View.VISIBLE, c.getGameScreen().getMainView().findViewById(R.id.trampSuit).getVisibility());
		assertEquals("Your move", text(R.id.fazePlayer_0));
		assertEquals(1, m.getFaze());
	}

	@Test
	public void tapAttacksThrowsInRefusesAWrongCardAndOkLetsTheComputerTake() throws Exception {
		open();
		arrange(1, 2, "6s4 11s3 12s3", "", "", "7s1 7s3 9s2", "8s1 6s2 10s2");
		assertFalse(screenItem(0).isVisible()); // the lead card cannot be passed

		tap("7s1");
		assertEquals("7s1", names(5));
		assertEquals("8s1", names(6)); // the computer beats with its only spade above
		assertEquals("Pass", screenItem(0).getDisplayName());

		tap("9s2");
		assertEquals("This card cannot be played", ShadowToast.getTextOfLatestToast());
		assertTrue(smart(1).getCards().contains(card("9s2")));

		tap("7s3");
		assertEquals("7s1 7s3", names(5));
		assertEquals(PlayerSmart.PASS, ((PlayerSmart) smart(2)).getResponseCode()); // it cannot beat: it takes
		assertEquals("OK", screenItem(0).getDisplayName());

		screenMenu(0);
		assertEquals(5, smart(2).getCardsSize());
		assertTrue(smart(2).getCards().containsAll(cards("7s1 7s3 8s1")));
		// the lead attacker draws first: the three cards of the deck
		assertEquals(4, smart(1).getCardsSize());
		assertEquals(0, smart(7).getCardsSize());
		// after a take the player after the defender leads
		assertEquals(1, status().getPlayerIdBeginDrawing());
		assertEquals(2, status().getPlayerIdStruggle());
		assertEquals(1, m.getFaze());
	}

	/** Finger down on the card, moved onto the target view, lifted; twice in place is a double tap. */
	private void touch(String name, View target) throws InterruptedException {
		View view = (View) card(name).getTag();
		int[] from = new int[2], to = new int[2];
		view.getLocationOnScreen(from);
		(target == null ? view : target).getLocationOnScreen(to);
		float dx = to[0] - from[0] + 2, dy = to[1] - from[1] + 2;
		long t = android.os.SystemClock.uptimeMillis();
		for (int i = target == null ? 2 : 1; i > 0; i--) {
			view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
			view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 1 + dx, 1 + dy, 0));
			shadowOf(Looper.getMainLooper()).idle();
			view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 1 + dx, 1 + dy, 0));
			shadowOf(Looper.getMainLooper()).idle();
		}
		settle();
	}

	@Test
	public void doubleTapAndDragBeatTheComputersAttack() throws Exception {
		open();
		arrange(2, 1, "6s4 11s3 13s3 14s3", "", "", "10s1 12s3 6s2", "9s1 10s3");
		assertEquals("9s1", names(5)); // its lowest card
		assertEquals("Take", screenItem(0).getDisplayName());

		touch("10s1", null);
		assertEquals("10s1", names(6));
		assertEquals("9s1 10s3", names(5)); // a ten is on the table: the computer adds its ten

		touch("12s3", (View) smart(6).getBlankCard().getTag());
		// the computer is out of cards: the table is beaten off; the attacker draws the deck, and
		// the defender leads the next bout
		assertEquals("", names(5) + names(6));
		assertTrue(smart(8).getCards().containsAll(cards("9s1 10s3 10s1 12s3")));
		assertEquals("11s3 13s3 14s3 6s4", names(2));
		assertEquals("6s2", names(1));
		assertEquals(1, status().getPlayerIdBeginDrawing());
		assertEquals(1, m.getFaze());
	}
}
