/*
 * Drives the Durak screen end to end under Robolectric. Each test opens the game through the test
 * host and, where needed, rewrites the deal with arrange. It then acts through card taps, touches,
 * the screen menu, the list menu and the settings activities, and checks the piles, the referee
 * status and the views. Every action ends in settle, so assertions read the game only after the
 * test host reports it has settled for this manager. The fields pager, c and m are filled only by
 * open and shared by all helpers. Settings a test depends on are written to the Durak preferences
 * file before open.
 */
package ru.belnotra.thousandplus.android.game.durak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import ru.belnotra.cardsdk.client.ui.ListMenuItem;
import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.Smart;
import ru.belnotra.cardsdk.game.SortedCardsComparatorWeight;
import ru.belnotra.thousandplus.android.App;
import ru.belnotra.thousandplus.android.R;
import ru.belnotra.thousandplus.android.TestHost;
import ru.belnotra.thousandplus.android.activities.durak.DurakGamePager;
import ru.belnotra.thousandplus.android.activities.durak.DurakSettingsHostScreen;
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

	/**
	 * The suit code arrange forces as trump, so in every arranged deal the cards ending in "s4"
	 * beat any other suit.
	 */
	private static final int HEARTS = 4;

	/**
	 * The controller of the screen opened by open; tests use it to pause, save state and resume
	 * the activity around settings changes.
	 */
	private ActivityController<? extends Activity> game;

	/**
	 * These three fields are package-private and set only by open; DurakMultiPlayerTest reaches
	 * them through its own instance of this class.
	 */
	DurakGamePager pager;

	DurakGameScreenController c;

	DurakGameManager m;

	/**
	 * Runs before open in each test, so the round-finish dialog is off by default and bouts go on
	 * without an OK; a test that wants it sets it on again before opening.
	 */
	@Before
	public void roundDialogOff() {
		setRoundDialog(false);
	}

	@After
	public void endProcess() {
		// JUnit runs After methods even when a test fails, so teardown through the test host
		// happens after every test.
		TestHost.endProcess();
	}

	/** The Durak settings file, as the settings screens write it. */
	private static SharedPreferences.Editor settings() {
		// Mode 0 is private. A new editor is made on each call, so every change needs its own
		// commit.
		return App.i().getSharedPreferences(App.i().getPackageName() + "_preferences_durak", 0).edit();
	}

	private static void setRoundDialog(boolean on) {
		// commit writes synchronously, so the value is stored before open or any later read of the
		// settings.
		settings().putBoolean(App.i().getString(R.string.config_key_dialog_round_finish), on).commit();
	}

	void open() throws Exception {
		// Game id 3 is used for both the screen and the controller lookup below; the casts to the
		// Durak classes rely on it.
		game = TestHost.openGame(3);
		pager = (DurakGamePager) game.get();
		c = (DurakGameScreenController) AndroidController.getInstance().getGameScreenController(3);
		m = (DurakGameManager) c.getGameManager();
		// Waits until the opening deal and any first move of the computer are done, so tests start
		// from a settled table.
		settle();
	}

	void settle() throws InterruptedException {
		// Fails the test at once when the test host reports that the game did not settle.
		assertTrue(TestHost.settle(m));
	}

	Smart smart(int id) {
		return m.getSmartsMap().get(id);
	}

	DurakStatus status() {
		return m.getReferee().getStatus();
	}

	Card card(String name) {
		// Splitting on "s" gives type and suit, and the card id is type * 10 + suit. For example,
		// "10s4" looks up 104 and "7s1" looks up 71.
		String[] ts = name.split("s");
		return m.getPackOfCards().getCard(Integer.parseInt(ts[0]) * 10 + Integer.parseInt(ts[1]));
	}

	private List<Card> cards(String names) {
		List<Card> list = new ArrayList<Card>();
		for (String name : names.split(" ")) {
			// Splitting an empty string yields one empty element, skipped here, so "" gives an
			// empty list for an empty pile.
			if (!name.isEmpty())
				list.add(card(name));
		}
		return list;
	}

	private String names(int smartId) {
		StringBuilder b = new StringBuilder();
		// Names come in the smart's own card order, so tests that compare names check order as
		// well as content; an empty pile gives "".
		for (Card card : smart(smartId).getCards())
			b.append(b.length() == 0 ? "" : " ").append(card.getType()).append('s').append(card.getSuit());
		return b.toString();
	}

	/**
	 * Lays a known deal out while the game waits for the user: the deck (bottom card first), the
	 * two table rows and the hands of players 1, 2, ...; the other cards are in the discard pile.
	 * Then the game goes on from there.
	 */
	void arrange(int attacker, int defender, String deck, String attack, String defence, String... hands)
			throws Exception {
		// Emptying every smart first keeps each card in one pile only, whatever the opening deal
		// left.
		for (Smart smart : m.getSmartsMap().values())
			smart.removeAllCards();
		// Every card of the pack starts in rest. Each named card is removed as it is placed, and
		// whatever remains ends in the discard pile.
		List<Card> rest = new ArrayList<Card>(Arrays.asList(m.getPackOfCards().getCards()));
		String[] piles = new String[] { deck, attack, defence };
		// Index 0 sends the deck to smart 7; indexes 1 and 2 send the attack and defence rows to
		// smarts 5 and 6 (4 + i).
		for (int i = 0; i < 3; i++) {
			rest.removeAll(cards(piles[i]));
			smart(i == 0 ? 7 : 4 + i).addCards(cards(piles[i]));
		}
		for (int i = 0; i < hands.length; i++) {
			rest.removeAll(cards(hands[i]));
			// Hands go to smarts 1, 2, ... in argument order, and each player's response is reset
			// so no Pass or Take from before the arrange lingers.
			smart(i + 1).addCards(cards(hands[i]));
			((PlayerSmart) smart(i + 1)).setResponseCode(PlayerSmart.NO_RESPONSE);
		}
		smart(8).addCards(rest);
		DurakStatus status = status();
		// The status is written directly: trump, first to draw, attacker, defender and no passes
		// yet.
		status.suitTrump = HEARTS;
		status.playerIdBeginDrawing = attacker;
		status.playerIdAttack = attacker;
		status.playerIdStruggle = defender;
		status.passCount = 0;
		// Attack cards are capped at six and at what the defender can face: his hand plus the
		// cards he has already beaten. For example, one card in hand and 9s1 on the defence row
		// gives min(6, 1 + 1) = 2.
		status.attackLimit = Math.min(6, smart(defender).getCardsSize() + smart(6).getCardsSize());
		// With the move log cleared, undo has nothing from before the arranged deal to step back
		// to.
		m.getMoveLog().removeAllMoves();
		m.doRefreshDesignDeckOnGameThread();
		// The turn phase is a nested class of the manager, reached by reflection. Its constructor
		// takes the outer manager, and setAccessible lets the test call it.
		Constructor<?> turn = Class.forName(DurakGameManager.class.getName() + "$FTurn")
				.getDeclaredConstructor(DurakGameManager.class);
		turn.setAccessible(true);
		// Queues that phase and wakes the game thread, so play resumes from the arranged state
		// with the attacker set above; settle then waits out any computer moves.
		m.pushFaze((Runnable) turn.newInstance(m));
		m.notifyGameThread();
		settle();
	}

	/**
	 * Each card's tag is its view, so the click goes through the screen's own handler before
	 * settle waits for the game.
	 */
	void tap(String name) throws InterruptedException {
		((View) card(name).getTag()).performClick();
		settle();
	}

	ListMenuItem screenItem(int position) {
		return (ListMenuItem) pager.getScreenMenu().getAdapter().getItem(position);
	}

	/** A tap on the screen menu: 0 the Pass / OK / Take button, 1 undo, 3 the list menu. */
	void screenMenu(int position) throws InterruptedException {
		GridView grid = pager.getScreenMenu();
		// The item is clicked with a null view, by position and the adapter's id for it.
		grid.performItemClick(null, position, grid.getAdapter().getItemId(position));
		settle();
	}

	/** The list menu item with this id (1 new game, 3 settings, 4 leaderboard, 5 help, 6 change game). */
	void listMenu(int id) throws InterruptedException {
		// Opens the list menu dialog and searches its window for the grid of items. Only the item
		// with a matching id is clicked, and none when no id matches.
		screenMenu(3);
		GridView grid = find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), GridView.class);
		for (int i = 0; i < grid.getCount(); i++) {
			if (grid.getItemIdAtPosition(i) == id)
				grid.performItemClick(null, i, id);
		}
		settle();
	}

	/**
	 * Searches depth-first, a parent before its children. Returns the first view of the type, or
	 * null when the tree holds none.
	 */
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
		// Confirms the most recent dialog with its positive button.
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

		// A copy, so the order checked is that of the hand at this moment.
		List<Card> hand = new ArrayList<Card>(smart(1).getCards());
		assertEquals(6, hand.size());
		for (int i = 0; i < 6; i++) {
			// Each child view of container 1 carries its card as tag, lies face up and follows the
			// hand's order.
			Card shown = (Card) ((View) c.getGameScreen().getCardContainers().get(1).getChildAt(i)).getTag();
			assertTrue(shown.isAttr(Card.FLAG_FACE));
			assertEquals(hand.get(i), shown);
			if (i > 0) // by suit (spades, diamonds, clubs, hearts), then by rank: the default order
				assertTrue(new SortedCardsComparatorWeight().compare(hand.get(i - 1), hand.get(i)) < 0);
		}
		// the computer holds six cards, or five when it has led already
		assertEquals(6, smart(2).getCardsSize() + smart(5).getCardsSize());
		// One view per card of the computer, whether or not it has led.
		assertEquals(smart(2).getCardsSize(), c.getGameScreen().getCardContainers().get(2).getChildCount());
		assertFalse(smart(2).getFirstCard().isAttr(Card.FLAG_FACE));
		// With two players the computer sits in column 2, and column 1 stays hidden.
		assertEquals(View.VISIBLE, c.getGameScreen().getMainView().findViewById(R.id.contPlayer_2).getVisibility());
		assertEquals(View.GONE, c.getGameScreen().getMainView().findViewById(R.id.contPlayer_1).getVisibility());

		// The bottom card of the deck lies face up and sets the trump suit.
		Card trump = smart(7).getFirstCard();
		// 24 cards remain after two hands of six: 24 + 6 + 6 = 36.
		assertEquals(24, smart(7).getCardsSize());
		assertTrue(trump.isAttr(Card.FLAG_FACE));
		assertEquals(trump.getSuit(), status().getSuitTrump());
		assertEquals("24", text(R.id.deckCountText));
		assertEquals(View.VISIBLE, c.getGameScreen().getMainView().findViewById(R.id.trampSuit).getVisibility());
		assertEquals("Your move", text(R.id.fazePlayer_0));
		// Faze 1 is the state in which the game waits for the user; later tests check it after
		// their actions.
		assertEquals(1, m.getFaze());
	}

	@Test
	public void tapAttacksThrowsInRefusesAWrongCardAndOkLetsTheComputerTake() throws Exception {
		open();
		// The user (1) attacks the computer (2). The deck holds three cards with the trump 6s4 at
		// the bottom.
		arrange(1, 2, "6s4 11s3 12s3", "", "", "7s1 7s3 9s2", "8s1 6s2 10s2");
		assertFalse(screenItem(0).isVisible()); // the lead card cannot be passed

		tap("7s1");
		assertEquals("7s1", names(5));
		assertEquals("8s1", names(6)); // the computer beats with its only spade above
		assertEquals("Pass", screenItem(0).getDisplayName());
		for (int id : new int[] { R.id.tostContPlayer_0, R.id.tostContPlayer_1, R.id.tostContPlayer_2,
				R.id.tostContPlayer_3 }) // the computer no longer thinks on its bar
			assertFalse(c.getGameScreen().getMainView().findViewById(id).isShown());

		// The ranks on the table are 7 and 8, so a 9 cannot be thrown in and the card stays in the
		// hand.
		tap("9s2");
		assertEquals("This card cannot be played", ShadowToast.getTextOfLatestToast());
		assertTrue(smart(1).getCards().contains(card("9s2")));

		// 7s3 matches a rank on the table and goes to the attack row.
		tap("7s3");
		assertEquals("7s1 7s3", names(5));
		assertEquals(PlayerSmart.PASS, ((PlayerSmart) smart(2)).getResponseCode()); // it cannot beat: it takes
		assertEquals("OK", screenItem(0).getDisplayName());

		// OK ends the bout: the computer adds the three table cards to its two, making 5.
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
		// The card's own view receives every event, so the coordinates are relative to it.
		View view = (View) card(name).getTag();
		int[] from = new int[2], to = new int[2];
		view.getLocationOnScreen(from);
		(target == null ? view : target).getLocationOnScreen(to);
		// The 2-pixel offset puts the lift point just inside the target's top-left corner. With no
		// target, to equals from, so each tap moves only 2 pixels.
		float dx = to[0] - from[0] + 2, dy = to[1] - from[1] + 2;
		long t = android.os.SystemClock.uptimeMillis();
		// Two down-move-up rounds make a double tap in place; one round makes a drag.
		for (int i = target == null ? 2 : 1; i > 0; i--) {
			view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
			view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 1 + dx, 1 + dy, 0));
			// Idling the main looper between events runs the handlers the view posts.
			shadowOf(Looper.getMainLooper()).idle();
			view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 1 + dx, 1 + dy, 0));
			shadowOf(Looper.getMainLooper()).idle();
		}
		settle();
	}

	@Test
	public void doubleTapAndDragBeatTheComputersAttack() throws Exception {
		open();
		// The computer attacks the user. It holds 9s1 and 10s3; the user holds 10s1, 12s3 and 6s2.
		arrange(2, 1, "6s4 11s3 13s3 14s3", "", "", "10s1 12s3 6s2", "9s1 10s3");
		assertEquals("9s1", names(5)); // its lowest card
		assertEquals("Take", screenItem(0).getDisplayName());

		// The double tap on 10s1 beats the 9s1 in the attack row.
		touch("10s1", null);
		assertEquals("10s1", names(6));
		assertEquals("9s1 10s3", names(5)); // a ten is on the table: the computer adds its ten

		// Dragging 12s3 onto the blank slot of the defence row beats the 10s3.
		touch("12s3", (View) smart(6).getBlankCard().getTag());
		// the computer is out of cards: the table is beaten off; the attacker draws the deck, and
		// the defender leads the next bout
		assertEquals("", names(5) + names(6));
		assertTrue(smart(8).getCards().containsAll(cards("9s1 10s3 10s1 12s3")));
		// The computer, as lead attacker, draws all four deck cards.
		assertEquals("11s3 13s3 14s3 6s4", names(2));
		// Nothing is left in the deck for the user, who keeps only 6s2.
		assertEquals("6s2", names(1));
		assertEquals(1, status().getPlayerIdBeginDrawing());
		assertEquals(1, m.getFaze());
	}

	private TextView dialogText(int id) {
		return (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(id);
	}

	/**
	 * The round dialog is a view inside the game screen, not an AlertDialog.
	 */
	private View roundDialog() {
		return c.getGameScreen().getMainView().findViewById(R.id.gameDialogCont);
	}

	@Test
	public void passEndsABeatenBoutTakeTakesItAndTheRoundDialogWaitsForOk() throws Exception {
		setRoundDialog(true);
		open();
		// The deck holds five cards. After the user leads 7s1, the computer beats it with 8s1.
		arrange(1, 2, "6s4 11s3 12s3 13s3 14s3", "", "", "7s1 9s2", "8s1 6s2 10s2");
		tap("7s1");
		screenMenu(0); // Pass
		// Pass with every attack beaten sends both cards to the discard pile.
		assertTrue(smart(8).getCards().containsAll(cards("7s1 8s1")));
		assertEquals("Beaten off.", ((TextView) roundDialog().findViewById(R.id.bodyText)).getText().toString());
		assertEquals(5, smart(7).getCardsSize()); // nothing is drawn before OK

		// The left button is the OK of the round dialog, and drawing runs only after it.
		roundDialog().findViewById(R.id.leftButton).performClick();
		settle();
		assertEquals(View.GONE, roundDialog().getVisibility());
		// The user draws five to refill to six, emptying the deck. The hand shows in suit order,
		// the trump last.
		assertEquals("11s3 12s3 13s3 14s3 9s2 6s4", names(1));
		assertEquals("6s2", names(5)); // the computer, who beat off, leads
		assertEquals("Take", screenItem(0).getDisplayName());

		screenMenu(0); // Take
		// Take moves the led card into the user's hand.
		assertTrue(smart(1).getCards().contains(card("6s2")));
		assertEquals("Takes the cards.", ((TextView) roundDialog().findViewById(R.id.bodyText)).getText().toString());
		roundDialog().findViewById(R.id.leftButton).performClick();
		settle();
		assertEquals("10s2", names(5)); // the player after the taker leads
		// With two players, the player after the taker is the computer, so the user defends.
		assertEquals(1, status().getPlayerIdStruggle());
	}

	@Test
	public void undoStepsBackThroughTheUsersCards() throws Exception {
		open();
		arrange(1, 2, "6s4 11s3 12s3", "", "", "7s1 7s3 9s2", "8s1 6s2 10s2");
		tap("7s1");
		tap("7s3"); // the computer takes
		// Undo is enabled once the user has played.
		assertTrue(screenItem(1).isEnable());

		// One undo takes back the last user card together with the computer's reply to it, here
		// its decision to take.
		screenMenu(1);
		assertEquals("7s1", names(5));
		assertEquals("8s1", names(6));
		assertEquals(PlayerSmart.NO_RESPONSE, ((PlayerSmart) smart(2)).getResponseCode());
		assertEquals("Pass", screenItem(0).getDisplayName());

		// The second undo removes the lead and the computer's beat with it, back to the arranged
		// hands.
		screenMenu(1);
		assertEquals("", names(5) + names(6));
		assertEquals("7s1 7s3 9s2", names(1));
		assertEquals("8s1 6s2 10s2", names(2));
		// With nothing left to undo, both buttons return to their state before the lead.
		assertFalse(screenItem(1).isEnable());
		assertFalse(screenItem(0).isVisible());
		assertEquals(1, m.getFaze());
	}

	@Test
	public void handsRefillInTurnAndTheComputersAttackAndDefend() throws Exception {
		// The player count is stored as a string, the form list settings keep.
		settings().putString(App.i().getString(R.string.config_key_player_size), "3").commit();
		open();
		assertEquals(View.VISIBLE, c.getGameScreen().getMainView().findViewById(R.id.contPlayer_3).getVisibility());
		// Player 2 attacks player 3, and the user holds 10s3 and 12s2.
		arrange(2, 3, "6s4 11s3 12s3 13s3", "", "", "10s3 12s2", "9s1", "10s1 6s2");
		// player 2 led, player 3 beat, and the user may add a card
		assertEquals("9s1", names(5));
		assertEquals("10s1", names(6));
		assertEquals("Pass", screenItem(0).getDisplayName());

		// Pass closes the bout with 9s1 beaten by 10s1.
		screenMenu(0);
		// the lead attacker draws first and takes the deck; the defender leads against the user
		assertEquals("11s3 12s3 13s3 6s4", names(2));
		assertEquals("10s3 12s2", names(1));
		assertEquals(3, status().getPlayerIdBeginDrawing());
		assertEquals(1, status().getPlayerIdStruggle());
		assertEquals("6s2", names(5));
	}

	@Test
	public void theGameEndsNamingTheDurakAndTheLeaderboardCountsAndResets() throws Exception {
		open();
		// The deck is empty. The user leads his only card and has none left once it is beaten.
		arrange(1, 2, "", "", "", "6s1", "7s1 9s2");
		tap("6s1");
		assertFalse(m.isGameInProgress());
		// The computer beats with 7s1, keeps 9s2 and is named the durak.
		assertEquals("The durak is Alex", dialogText(R.id.gameOverYuoWon).getText().toString());

		// In the leaderboard dialog, row 1 holds the computer with one loss and row 0 a player
		// with none.
		listMenu(4);
		ViewGroup rows = (ViewGroup) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rate_rows);
		assertEquals("Alex", ((TextView) rows.getChildAt(1).findViewById(R.id.cell1)).getText().toString());
		assertEquals("Games: 1", ((TextView) rows.getChildAt(1).findViewById(R.id.cell2)).getText().toString());
		assertEquals("Durak: 1", ((TextView) rows.getChildAt(1).findViewById(R.id.cell3)).getText().toString());
		assertEquals("Durak: 0", ((TextView) rows.getChildAt(0).findViewById(R.id.cell3)).getText().toString());

		// Reset asks for confirmation; yes clears the game count of every row.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.reset_button).performClick();
		settle();
		yes();
		rows = (ViewGroup) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rate_rows);
		for (int i = 0; i < rows.getChildCount(); i++)
			assertEquals("Games: 0", ((TextView) rows.getChildAt(i).findViewById(R.id.cell2)).getText().toString());
	}

	@Test
	public void listMenuAsksBeforeANewGameAndOpensSettingsHelpAndThePicker() throws Exception {
		open();
		// A minimal deal, so a game is in progress when the new-game item is chosen.
		arrange(1, 2, "6s4", "", "", "7s1", "8s1");
		listMenu(1);
		assertEquals("A game is in progress. Start a new game?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		yes();
		// After yes comes a fresh deal: 24 in the deck and nothing discarded.
		assertEquals(24, smart(7).getCardsSize());
		assertEquals(0, smart(8).getCardsSize());
		assertEquals(6, smart(2).getCardsSize() + smart(5).getCardsSize());

		listMenu(3);
		// The settings item starts the settings host activity rather than a dialog.
		assertEquals(DurakSettingsHostScreen.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
		listMenu(5);
		assertTrue(((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.help_text)).getText().toString()
				.contains("The last player holding cards is the durak."));
		listMenu(6);
		assertEquals("Choose a game", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	private static boolean choose(Preference preference, Object value) {
		// The change listener may refuse the value, and only an accepted value is stored. For
		// types other than ListPreference, only the listener sees the value.
		boolean ok = preference.getOnPreferenceChangeListener() == null
				|| preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
		if (ok && preference instanceof ListPreference)
			((ListPreference) preference).setValue((String) value);
		return ok;
	}

	/** Opens the settings from the list menu and starts the activity of the tab, as the host does. */
	private ActivityController<? extends Activity> settingsTab(String tag) throws Exception {
		listMenu(3);
		// The settings host started by the list menu is built through the test host. Its tabs hold
		// intents, so the tab's activity is built from the intent of the tag's spec and set up
		// directly.
		TabActivity host = (TabActivity) TestHost.startNext(pager).get();
		ShadowTabHost tabs = shadowOf(host.getTabHost());
		Intent intent = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(tabs.getSpecByTag(tag))).getContentAsIntent();
		ActivityController<? extends Activity> tab = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		// Idles the main looper so work posted during setup is done before the test uses the tab.
		shadowOf(Looper.getMainLooper()).idle();
		return tab;
	}

	@Test
	public void settingsSortRenameAndRestartWithAnotherPlayerCount() throws Exception {
		open();
		ActivityController<? extends Activity> tab = settingsTab("game");
		PreferenceActivity game = (PreferenceActivity) tab.get();

		choose(game.findPreference("sorted_cards"), "1"); // by rank
		settle();
		List<Card> hand = new ArrayList<Card>(smart(1).getCards());
		// After the re-sort, card types never decrease along the hand.
		for (int i = 1; i < hand.size(); i++)
			assertTrue(hand.get(i - 1).getType() <= hand.get(i).getType());
		// The first card view follows the new order.
		assertEquals(hand.get(0), ((View) c.getGameScreen().getCardContainers().get(1).getChildAt(0)).getTag());

		choose(game.findPreference("player_name"), "Ann");
		shadowOf(Looper.getMainLooper()).idle();
		// The new name shows on column 0, the user's bar.
		assertEquals("Ann", ((TextView) c.getGameScreen().getMainView().findViewWithTag("namePlayer_0")).getText().toString());

		assertFalse(choose(game.findPreference("player_size"), "4")); // asks first
		// Confirms the restart the dialog asked for.
		yes();
		// The new count is checked only after the settings tab is paused and the game has settled.
		tab.pause();
		settle();
		assertEquals(4, m.getPlayersSize());
		// Four hands of six leave 36 - 24 = 12 in the deck.
		assertEquals(12, smart(7).getCardsSize());
		// With four players column 1 is shown.
		assertEquals(View.VISIBLE, c.getGameScreen().getMainView().findViewById(R.id.contPlayer_1).getVisibility());
	}

	@Test
	public void orientationAnimationAndAppearanceApply() throws Exception {
		open();
		game.pause().saveInstanceState(new android.os.Bundle()); // saving the state stops the game thread
		// Orientation and move animation are set while the game screen is paused.
		PreferenceActivity general = (PreferenceActivity) settingsTab("general").get();
		choose(general.findPreference("orientation"), "portrait");
		choose(general.findPreference("anim_move"), "0");
		Activity appearance = settingsTab("appearance").get();
		android.graphics.drawable.Drawable before = c.getGameScreen().getMainView().getBackground();
		android.widget.Gallery backgrounds = (android.widget.Gallery) appearance.findViewById(R.id.bgGameSelectGallery);
		// Picking the first background changes the game view's background drawable at once, before
		// resume.
		backgrounds.performItemClick(null, 0, 0);
		assertNotNull(c.getGameScreen().getMainView().getBackground());
		assertFalse(before == c.getGameScreen().getMainView().getBackground());

		// After resume the game shows the new orientation and animation setting, and its thread
		// runs again.
		game.resume();
		settle();
		assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, pager.getRequestedOrientation());
		assertEquals(0, m.getGameConfig().getAnimationMove());
		assertTrue(m.getGameThread().isAlive());
	}

	@Test
	public void leavingTheScreenAndOpeningItAgainContinuesTheSameGame() throws Exception {
		open();
		tap(names(1).split(" ")[0]); // played, or refused when it does not beat
		// A snapshot of every pile, the defender and the trump, compared after the restart.
		String before = names(1) + "|" + names(2) + "|" + names(5) + "|" + names(6) + "|" + names(7) + "|" + names(8)
				+ "|" + status().getPlayerIdStruggle() + "|" + status().getSuitTrump();
		Thread thread = m.getGameThread();
		// Finishing the screen must stop the game thread; join waits up to ten seconds for it.
		pager.finish();
		thread.join(10000);
		assertFalse(thread.isAlive());

		// In a new process, opening Durak again must continue the same game, not deal a new one.
		TestHost.restartProcess();
		open();
		assertEquals(before, names(1) + "|" + names(2) + "|" + names(5) + "|" + names(6) + "|" + names(7) + "|" + names(8)
				+ "|" + status().getPlayerIdStruggle() + "|" + status().getSuitTrump());
		assertEquals(1, m.getFaze());
		assertEquals(View.VISIBLE, c.getGameScreen().getMainView().findViewById(R.id.fazePlayer_0).getVisibility());
		// The user's hand is drawn again, one view per card.
		assertEquals(smart(1).getCardsSize(), c.getGameScreen().getCardContainers().get(1).getChildCount());
	}

	// ---------------------------------------------------------------- the rules

	private boolean playable(String name) {
		// A card counts as playable when the manager returns a non-empty list for it.
		List<Card> cards = m.getCardsAvailableForMove(card(name), new Card());
		return cards != null && !cards.isEmpty();
	}

	@Test
	public void aCardIsBeatenByAHigherCardOfItsSuitOrByAnyTrump() throws Exception {
		open();
		// The computer attacks with 10s1. 11s1 beats it, 9s1 is lower, 10s3 is another suit and
		// 7s4 is a trump.
		arrange(2, 1, "6s4", "10s1", "", "11s1 9s1 10s3 7s4", "8s2");
		assertTrue(playable("11s1"));
		assertFalse(playable("9s1"));
		assertFalse(playable("10s3"));
		assertTrue(playable("7s4"));

		// When a trump 10s4 is led, only a higher trump beats it; an ace of another suit does not.
		arrange(2, 1, "6s4", "10s4", "", "11s4 9s4 14s1", "8s2");
		assertTrue(playable("11s4"));
		assertFalse(playable("9s4"));
		assertFalse(playable("14s1"));
	}

	@Test
	public void onlyRanksOnTheTableAreThrownInAndNoMoreThanTheDefenderHeld() throws Exception {
		open();
		// The user attacks, and 7s1 lies on the table beaten by 9s1, so ranks 7 and 9 may be
		// thrown in but 8 may not. The limit is min(6, 1 in hand + 1 beaten) = 2.
		arrange(1, 2, "", "7s1", "9s1", "7s3 9s2 8s2", "10s2");
		assertTrue(playable("7s3"));
		assertTrue(playable("9s2"));
		assertFalse(playable("8s2"));

		// 7s3 is the second attack card and reaches the limit; the computer cannot beat it with
		// 10s2.
		tap("7s3");
		// the defender held two cards: two attack cards end the bout, and he takes them
		assertEquals("7s1 9s1 7s3 10s2", names(2));
		assertEquals("8s2 9s2", names(1));
	}

	@Test
	public void afterATakeThePlayerAfterTheDefenderLeadsSkippingPlayersOutOfCards() throws Exception {
		settings().putString(App.i().getString(R.string.config_key_player_size), "3").commit();
		open();
		// Three players: player 3 attacks the user, and player 2 holds nothing.
		arrange(3, 1, "", "", "", "7s2", "", "6s1 13s3");
		assertEquals("6s1", names(5));
		// The user cannot beat 6s1 with 7s2, another suit, and takes it.
		screenMenu(0); // Take
		assertEquals("6s1 7s2", names(1));
		// player 2 is out: player 3 leads again, against the user
		assertEquals(3, status().getPlayerIdBeginDrawing());
		assertEquals(1, status().getPlayerIdStruggle());
		assertEquals("13s3", names(5));
	}

	@Test
	public void nobodyIsTheDurakWhenTheLastCardsAreBeatenOff() throws Exception {
		open();
		// The user leads his last card, and the computer beats it with its last.
		arrange(1, 2, "", "", "", "6s1", "7s1");
		tap("6s1");
		// With no durak, the dialog says only that the game is over.
		assertEquals("Game over", dialogText(R.id.gameOverYuoWon).getText().toString());
		ViewGroup rows = (ViewGroup) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rate_rows);
		for (int i = 0; i < 2; i++) {
			assertEquals("Games: 1", ((TextView) rows.getChildAt(i).findViewById(R.id.cell2)).getText().toString());
			assertEquals("Durak: 0", ((TextView) rows.getChildAt(i).findViewById(R.id.cell3)).getText().toString());
		}
		// equal records go by player, the user first: in the game's table and on the leaderboard,
		// where the players of no game come last
		assertEquals(c.getPlayerNameById(1) + " Alex", names(rows));
		listMenu(4);
		// The leaderboard adds the players of no game after them.
		assertEquals(c.getPlayerNameById(1) + " Alex Sam Max",
				names((ViewGroup) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rate_rows)));
	}

	/**
	 * Joins the name cell of each rate row with spaces.
	 */
	private static String names(ViewGroup rateRows) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < rateRows.getChildCount(); i++)
			b.append(i == 0 ? "" : " ").append(((TextView) rateRows.getChildAt(i).findViewById(R.id.cell1)).getText());
		return b.toString();
	}

	@Test
	public void aTrumpIsSurelyTheLargestWhenAllHigherTrumpsAreKnown() {
		// The known trumps are types 14, 13 and 9 of suit 4.
		List<Card> known = Arrays.asList(new Card(14, 4, 14, ""), new Card(13, 4, 13, ""), new Card(9, 4, 9, ""));
		// A 12 of trumps counts as largest once both higher trumps, 13 and 14, are known.
		assertTrue(Util.isCardLargestTrump(known, new Card(12, 4, 12, ""), 4));
		// With only 14 known, the 13 may still be out.
		assertFalse(Util.isCardLargestTrump(known.subList(0, 1), new Card(12, 4, 12, ""), 4));
		// With 13 and 9 known, the 14 may still be out.
		assertFalse(Util.isCardLargestTrump(known.subList(1, 3), new Card(12, 4, 12, ""), 4));
	}
}
