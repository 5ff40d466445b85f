package ru.belnotra.thousandplus.android.game.nine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.Smart;
import ru.belnotra.thousandplus.android.R;
import ru.belnotra.thousandplus.android.TestHost;
import ru.belnotra.thousandplus.android.activities.nine.NineGamePager;
import ru.belnotra.thousandplus.android.controller.AndroidController;

/**
 * The Nine table as a test sees it: the screen opened from the program's start, its views, and
 * the game behind it. Player ids: 1 the user (south), 2 west, 3 east.
 */
final class NineTable {

	ActivityController<NineGamePager> controller;
	NineGamePager screen;
	NineGameManager game;

	/** From the program's start: the picker (or the last game at once), then Nine, settled. */
	@SuppressWarnings("unchecked")
	static NineTable open() throws Exception {
		NineTable table = new NineTable();
		table.controller = (ActivityController<NineGamePager>) TestHost.openGame(0);
		table.screen = table.controller.get();
		table.game = (NineGameManager) AndroidController.getInstance().getGameScreenController(0).getGameManager();
		table.settle();
		return table;
	}

	void settle() throws Exception {
		assertTrue("the game settles", TestHost.settle(game));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	Smart smart(int id) {
		return game.getSmartsMap().get(id);
	}

	Collection<Card> hand() {
		return smart(1).getCards();
	}

	HomeSmart row(int suit) {
		for (Smart smart : game.getSmartsMap().values())
			if (smart instanceof HomeSmart && smart.getBlankCard().getSuit() == suit)
				return (HomeSmart) smart;
		throw new AssertionError("no row of suit " + suit);
	}

	/** "10s": ten of spades; suits s, c, d, h are 1 to 4; 11 to 14 are jack to ace. */
	Card card(String name) {
		int type = Integer.parseInt(name.substring(0, name.length() - 1));
		return game.getPackOfCards().getCard(type, "scdh".indexOf(name.charAt(name.length() - 1)) + 1, 0, 0);
	}

	/** The rule as the help page tells it. */
	boolean fits(Card card) {
		Collection<Card> row = row(card.getSuit()).getCards();
		if (row.isEmpty())
			return card.getType() == 9 && (game.getNumRound() > 0 || game.getNumMove() > 0 || card.getSuit() == 3);
		for (Card rowCard : row)
			if (Math.abs(rowCard.getType() - card.getType()) == 1)
				return true;
		return false;
	}

	Card inHand(boolean fitting) {
		for (Card card : hand())
			if (fits(card) == fitting)
				return card;
		throw new AssertionError("no such card in the hand");
	}

	/** Each smart's card ids, the bars and the bank as shown. */
	List<Object> snapshot() {
		List<Object> state = new ArrayList<Object>();
		for (Smart smart : game.getSmartsMap().values()) {
			List<Integer> ids = new ArrayList<Integer>();
			for (Card card : smart.getCards())
				ids.add(card.getId());
			state.add(ids);
		}
		for (int column = 0; column < 3; column++)
			state.add(money(column));
		state.add(bank());
		state.add(south().getChildCount());
		return state;
	}

	// --- views ---

	TextView text(String name) {
		return (TextView) byName(name);
	}

	View byName(String name) {
		return screen.findViewById(screen.getResources().getIdentifier(name, "id", screen.getPackageName()));
	}

	/** The money on a player's bar (west and east write it down a column). */
	int money(int column) {
		return Integer.parseInt(text("scorePlayer_" + column).getText().toString().replace("\n", "").substring(1));
	}

	int bank() {
		return Integer.parseInt(((TextView) screen.findViewById(R.id.bankScore)).getText().toString().substring(1));
	}

	String name(int column) {
		return text("namePlayer_" + column).getText().toString().replace("\n", "");
	}

	boolean yourMove() {
		return screen.findViewById(R.id.text_your_move).getVisibility() == View.VISIBLE;
	}

	/** The round-won notice on a player's bar, or null. */
	String notice(int column) {
		if (byName("wordPlayerCont_" + column).getVisibility() != View.VISIBLE)
			return null;
		return text("wordTitlePlayer_" + column).getText() + ": " + text("wordBodyPlayer_" + column).getText();
	}

	ViewGroup south() {
		return (ViewGroup) screen.findViewById(R.id.view_card_players_south);
	}

	/** The row containers by column: spades, diamonds, clubs, hearts. */
	ViewGroup rowView(int column) {
		return (ViewGroup) ((ViewGroup) screen.findViewById(R.id.view_card_center)).getChildAt(column);
	}

	static View view(Card card) {
		return (View) card.getTag();
	}

	// --- the user's hands ---

	void tap(Card card) {
		view(card).performClick();
	}

	void doubleTap(Card card) {
		View view = view(card);
		for (int i = 0; i < 2; i++) {
			touch(view, MotionEvent.ACTION_DOWN, 0, 0);
			touch(view, MotionEvent.ACTION_UP, 0, 0);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	void drag(Card card, View target) {
		View view = view(card);
		int[] from = new int[2], to = new int[2];
		view.getLocationOnScreen(from);
		target.getLocationOnScreen(to);
		touch(view, MotionEvent.ACTION_DOWN, 0, 0);
		touch(view, MotionEvent.ACTION_MOVE, to[0] - from[0], to[1] - from[1]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		touch(view, MotionEvent.ACTION_UP, to[0] - from[0], to[1] - from[1]);
	}

	private static void touch(View view, int action, float dx, float dy) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f + dx, view.getHeight() / 2f + dy, 0));
	}

	/** An item of the screen's menu grid: 2 undo, 3 redo, 4 the list menu. */
	void screenMenu(int itemId) {
		click((GridView) screen.findViewById(R.id.downGrid), itemId);
	}

	boolean screenMenuEnabled(int itemId) {
		GridView grid = (GridView) screen.findViewById(R.id.downGrid);
		for (int i = 0; i < grid.getCount(); i++)
			if (grid.getItemIdAtPosition(i) == itemId)
				return ((ru.belnotra.cardsdk.client.ui.ListMenuItem) grid.getItemAtPosition(i)).isEnable();
		throw new AssertionError("no item " + itemId);
	}

	/** An item of the list menu: 1 new game, 2 restart, 3 settings, 4 leaderboard, 5 help, 6 change game. */
	void listMenu(int itemId) {
		screenMenu(4);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Nine", shadowOf(menu).getTitle().toString());
		click(find(menu.getWindow().getDecorView(), GridView.class), itemId);
	}

	static void click(AdapterView<?> list, long itemId) {
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemIdAtPosition(i) == itemId)
				list.performItemClick(list.getAdapter().getView(i, null, list), i, itemId);
		idle();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Answers the latest dialog: -1 yes, -2 no (AlertDialog's button ids). */
	static void answer(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root))
			return (T) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** All the texts a view shows, one a line. */
	static String texts(View root) {
		StringBuilder sb = new StringBuilder();
		if (root instanceof TextView)
			sb.append(((TextView) root).getText()).append('\n');
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				sb.append(texts(((ViewGroup) root).getChildAt(i)));
		return sb.toString();
	}

	// --- a laid-out table for the rules ---

	/**
	 * Lays the cards out on the user's turn: the rows, the hands of the user, west and east (card
	 * names split by spaces); the other cards go to the deck. The screen draws the table again.
	 * On the game's very first move the user first plays the nine of diamonds. The move log
	 * starts empty.
	 */
	void lay(String rows, String user, String west, String east) throws Exception {
		if (game.getNumRound() == 0 && game.getNumMove() == 0) {
			tap(card("9d"));
			settle();
		}
		Smart deck = null;
		for (Smart smart : game.getSmartsMap().values()) {
			smart.removeAllCards();
			if (smart instanceof DeckSmart)
				deck = smart;
		}
		for (Card card : game.getPackOfCards().getCards())
			deck.addCard(card);
		for (String name : rows.split(" "))
			give(deck, row(card(name).getSuit()), name);
		String[] hands = {user, west, east};
		for (int id = 1; id <= 3; id++)
			for (String name : hands[id - 1].split(" "))
				give(deck, smart(id), name);
		game.getMoveLog().removeAllMoves();
		game.getGameListener().setEnableUndoRedo(false, false);
		game.getGameListener().fillCardCont(game.getSmartsMap().values(), null);
		game.doRefreshPlayersBar();
		idle();
	}

	private void give(Smart from, Smart to, String name) {
		Card card = card(name);
		from.removeCard(card);
		to.addCard(card);
	}
}
