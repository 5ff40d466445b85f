/*
 * Checks the Spider rules the manager applies, with no taps or drags. Each test lays out a
 * position at level 3 through positionAtLevel, then asks the manager's own methods which cards
 * form a run, which part of a run would move onto a pile, and what a deal from the stock does. The
 * helpers turn card ids into the pack's Card objects, so every expectation is written as ids.
 * Strings such as "1 0" pick a pile, and a negative id lays its card face down.
 */
package ru.belnotra.thousandplus.android.game.spider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ru.belnotra.thousandplus.android.game.spider.SpiderTable.DECK;
import static ru.belnotra.thousandplus.android.game.spider.SpiderTable.HOME;
import static ru.belnotra.thousandplus.android.game.spider.SpiderTable.cards;
import static ru.belnotra.thousandplus.android.game.spider.SpiderTable.top;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.Smart;
import ru.belnotra.thousandplus.android.R;

/**
 * The rules Spider's moves rest on. Cards are named by id: type * 10 + suit (14 is the ace; the
 * second pack adds 1000).
 */
@RunWith(RobolectricTestRunner.class)
public class SpiderRulesTest extends SpiderCase {

	/**
	 * The manager is given the moved card and the top card of the target pile. A null answer means
	 * no run starts at the card or the pile is no drop target. An empty list means the run cannot
	 * land there.
	 */
	private List<Card> move(int id, Smart onto) {
		return table.manager.getCardsAvailableForMove(card(id), top(onto));
	}

	private List<Card> cardsOf(int... ids) {
		List<Card> list = new ArrayList<Card>();
		for (int id : ids) {
			list.add(card(id));
		}
		return list;
	}

	private Card card(int id) {
		return table.manager.getPackOfCards().getCard(id);
	}

	/**
	 * The pile that owns the card is found in the smarts map under the card's getWhose key, and
	 * that pile returns the run that begins at the card.
	 */
	private List<Card> run(int id) {
		Card card = card(id);
		return table.manager.getSmartsMap().get(card.getWhose()).getSubCards(card);
	}

	@Test
	public void aRunOfOneSuitGoesOntoACardOneHigherOfAnySuitAndAnEmptyPileTakesAnyRun() throws Exception {
		// Column 0 holds the jack of spades under 10, 9 and 8 of spades, column 1 the 9 of clubs,
		// column 2 the 10 of clubs under the 9 of hearts, column 3 the 2 of spades, column 4 the
		// ace of spades, column 6 a face-down 5 under the king of spades, and column 7 the jack of
		// diamonds; column 5 stays empty.
		table = positionAtLevel(3, "1 0", 114, 101, 91, 81, "1 1", 92, "1 2", 102, 94, "1 3", 21, "1 4", 141,
				"1 6", -52, 131, "1 7", 113);
		Smart nine = table.column(1), two = table.column(3), ace = table.column(4), empty = table.column(5);

		assertEquals(cardsOf(101, 91, 81), run(101));
		// The 9 of hearts lies on the 10 of clubs, another suit, so no run starts at the 10.
		assertNull(run(102));
		assertEquals(cardsOf(94), run(94));

		assertEquals(cardsOf(101, 91, 81), move(101, table.column(7)));
		assertEquals(cardsOf(81), move(81, nine));
		// From a run, the part that fits goes.
		assertEquals(cardsOf(81), move(91, nine));
		assertTrue(move(92, two).isEmpty());
		// The ace is the lowest card.
		assertEquals(cardsOf(141), move(141, two));
		// Nothing goes onto an ace, so the king is refused with an empty list.
		assertTrue(move(131, ace).isEmpty());
		assertEquals(cardsOf(91, 81), move(91, empty));
		// Here null comes from the missing run, not from the empty pile.
		assertNull(move(102, empty));
		// A face-down card starts no run.
		assertNull(move(52, empty));
		// Homes and the stock take nothing; only the piles are drop targets.
		assertNull(move(81, table.pile(HOME, 0)));
		assertNull(move(81, table.pile(DECK, 0)));
		// The manager keeps ten entries, one for each of the ten piles.
		assertEquals(10, table.manager.getLastsCardOfSmart().size());
	}

	@Test
	public void aDealThatEndsARunOfOneSuitSendsItHomeAndUndoLaysTheStockBack() throws Exception {
		List<Object> layout = new ArrayList<Object>();
		layout.add("1 0");
		// Column 0 gets the king down to the 2 of spades, ids 131 to 21.
		for (int type = 13; type >= 2; type--) {
			layout.add(type * 10 + 1);
		}
		// The same run, but with the 7 of hearts.
		layout.add("1 1");
		for (int type = 13; type >= 2; type--) {
			layout.add(1000 + type * 10 + (type == 7 ? 4 : 1));
		}
		for (int c = 2; c < 10; c++) {
			layout.add("1 " + c);
			layout.add(c * 10 + 2);
		}
		// The stock deals its last card to the first pile.
		layout.add("3 0");
		// Eight face-down diamonds from the 9 down to the 2 go in first, then the two aces of
		// spades, so the ten cards match the ten piles.
		for (int c = 9; c >= 2; c--) {
			layout.add(-(c * 10 + 3));
		}
		layout.add(-1141);
		layout.add(-141);
		table = positionAtLevel(3, layout.toArray());
		String before = table.layout();

		// The last card, the ace 141, lands on column 0 and completes king to ace, which goes to
		// home 0. Column 1 gets 1141 and reaches 13 cards, but it stays because of its 7 of
		// hearts. The score works out as 500 - 1 for the deal + 100 for the run = 599.
		table.tapStock();
		Smart home = table.pile(HOME, 0);
		assertEquals(13, table.shown(home));
		assertEquals(card(141), top(home));
		assertEquals(card(131), cards(home).get(0));
		assertEquals(0, table.shown(table.column(0)));
		assertEquals(13, table.shown(table.column(1)));
		assertEquals(0, table.shown(table.pile(HOME, 1)));
		assertEquals(2, table.shown(table.column(9)));
		assertTrue(top(table.column(9)).isAttr(Card.FLAG_FACE));
		assertEquals("599", table.text(R.id.score_text));
		assertEquals("1", table.text(R.id.countMove_text));
		assertTrue(table.manager.isGameInProgress());
		String after = table.layout();

		// Menu item 2 undoes and item 3 redoes, and the deal and the run going home count as one
		// step.
		table.menu(2);
		assertEquals(before, table.layout());
		assertEquals("500", table.text(R.id.score_text));
		table.menu(3);
		assertEquals(after, table.layout());
	}

	@Test
	public void theLevelsDealOneTwoAndFourSuitsOfTwoPacks() throws Exception {
		table = open();
		List<Set<Integer>> suits = new ArrayList<Set<Integer>>();
		// Each pass sets the level and starts a new game with list menu item 1, then gathers the
		// suit of every card on every pile.
		for (int level = 1; level <= 3; level++) {
			setting("difficulty_level", String.valueOf(level));
			table.listMenu(1);
			Set<Integer> dealt = new TreeSet<Integer>();
			int size = 0;
			for (Smart smart : table.manager.getSmartsMap().values()) {
				for (Card card : smart.getCards()) {
					dealt.add(card.getSuit());
					size++;
				}
			}
			// Two packs of 13 types in 4 suits make 104 cards, whatever the level.
			assertEquals(104, size);
			suits.add(dealt);
		}
		assertEquals(Arrays.asList(new TreeSet<Integer>(Arrays.asList(1)), new TreeSet<Integer>(Arrays.asList(1, 4)),
				new TreeSet<Integer>(Arrays.asList(1, 2, 3, 4))), suits);
	}
}
