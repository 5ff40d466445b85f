package ru.belnotra.thousandplus.android.game.freecell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static ru.belnotra.thousandplus.android.game.freecell.FreeCellTable.HOME;
import static ru.belnotra.thousandplus.android.game.freecell.FreeCellTable.STORE;
import static ru.belnotra.thousandplus.android.game.freecell.FreeCellTable.dialog;
import static ru.belnotra.thousandplus.android.game.freecell.FreeCellTable.top;

import android.app.AlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.Smart;
import ru.belnotra.thousandplus.android.TestHost;

/**
 * The rules FreeCell's moves rest on. Cards are named by id: type * 10 + suit (suits 1 and 2
 * black, 3 and 4 red; 14 is the ace).
 */
@RunWith(RobolectricTestRunner.class)
public class FreeCellRulesTest extends FreeCellCase {

	/** @return the ids of the cards the card takes along onto the pile, or null */
	private List<Integer> move(int id, Smart onto) {
		return ids(table.manager.getCardsAvailableForMove(card(id), top(onto)));
	}

	private static List<Integer> ids(List<Card> cards) {
		if (cards == null) {
			return null;
		}
		List<Integer> ids = new ArrayList<Integer>();
		for (Card card : cards) {
			ids.add(card.getId());
		}
		return ids;
	}

	private Card card(int id) {
		return table.manager.getPackOfCards().getCard(id);
	}

	@Test
	public void columnsFreeCellsAndFoundationsTakeWhatTheRulesAllow() throws Exception {
		table = position("1 0", 61, "1 1", 73, 54, "1 2", 51, "1 3", 21, "1 4", 141, "1 5", 134,
				"1 6", 144, "2 0", 22, "3 0", 142, "3 1", 143, 23);
		Smart six = table.column(0), empty = table.column(7), cell = table.pile(STORE, 1), clubs = table.pile(HOME, 0);

		// A column: one rank lower in the other colour; the ace is the lowest card.
		assertEquals(Arrays.asList(54), move(54, six));
		assertTrue(move(51, six).isEmpty());
		assertTrue(move(61, table.column(5)).isEmpty());
		assertEquals(Arrays.asList(144), move(144, table.column(3)));
		assertTrue(move(134, table.column(4)).isEmpty());
		// An empty column takes any top card, not a card under it out of order.
		assertEquals(Arrays.asList(54), move(54, empty));
		assertNull(move(73, empty));

		// A free cell takes one top card while it is empty.
		assertEquals(Arrays.asList(61), move(61, cell));
		assertNull(move(73, cell));
		assertNull(move(61, table.pile(STORE, 0)));

		// A foundation: an ace, then the next card of its suit; it gives nothing back.
		assertEquals(Arrays.asList(141), move(141, table.pile(HOME, 2)));
		assertNull(move(21, table.pile(HOME, 2)));
		assertEquals(Arrays.asList(22), move(22, clubs));
		assertTrue(move(21, clubs).isEmpty());
		assertNull(move(23, empty));
	}

	@Test
	public void aRunMovesWithOneCardMoreThanTheEmptyFreeCellsAndColumns() throws Exception {
		table = position("1 0", 103, 92, 84, 71, "1 1", 111, "1 2", 53, "1 3", 131, 121, "1 4", 124,
				"1 5", 133, "1 6", 132, "2 0", 42, "2 1", 44, "2 2", 94);
		Smart jack = table.column(1), empty = table.column(7);

		// One free cell and one empty column: three cards, or two onto the empty column.
		assertTrue(move(103, jack).isEmpty());
		assertNull(move(92, empty));
		assertEquals(Arrays.asList(84, 71), move(84, empty));

		table.tap(card(42));
		table.tap(card(53));
		assertEquals(Arrays.asList(103, 92, 84, 71), move(103, jack));
		table.drag(card(103), card(111));
		assertEquals(Arrays.asList(111, 103, 92, 84, 71), ids(FreeCellTable.cards(jack)));
	}

	@Test
	public void aDoubleTapTriesTheFoundationsThenTheColumnsThenTheFreeCells() throws Exception {
		table = position("1 0", 141, "1 1", 54, "1 2", 61, "1 3", 131, 121, "1 4", 92, "1 5", 82,
				"1 6", 32, "1 7", 22);
		int[][] sent = { { 141, table.pile(HOME, 0).getId() }, { 54, table.column(2).getId() },
				{ 121, table.pile(STORE, 0).getId() } };
		for (int[] s : sent) {
			Card target = new Card();
			target.setWhose(0);
			assertEquals(Arrays.asList(s[0]), ids(table.manager.getCardsAvailableForMove(card(s[0]), target)));
			assertEquals(s[1], target.getWhose());
		}
	}

	@Test
	public void autoFinishIsNotOfferedWhileAnAceLiesUnderAKing() throws Exception {
		table = position("1 0", 141, 134, "1 1", 144);
		AlertDialog before = dialog();
		table.doubleTap(card(144));
		assertEquals(1, table.shown(table.pile(HOME, 0)));
		// The game waits for the next move: no offer, and no endless search for one.
		assertTrue(TestHost.settle(table.manager, Duration.ofSeconds(5)));
		assertSame(before, dialog());
	}
}
