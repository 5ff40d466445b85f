/*
 * Drives Klondike's move rules and scoring through hand-laid positions, and checks the results on
 * the manager and in the score text. Each position argument list names a pile as "kind index",
 * where 1 is a column, 2 a foundation and 4 the waste, and then gives the card ids laid on it from
 * bottom to top. A minus sign lays that card face down. move() asks the manager which cards a card
 * would carry onto a pile's top card, and an empty list means the move is refused.
 */
package ru.belnotra.thousandplus.android.game.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static ru.belnotra.thousandplus.android.game.solitaire.KlondikeTable.DECK;
import static ru.belnotra.thousandplus.android.game.solitaire.KlondikeTable.HOME;
import static ru.belnotra.thousandplus.android.game.solitaire.KlondikeTable.WASTE;
import static ru.belnotra.thousandplus.android.game.solitaire.KlondikeTable.cards;
import static ru.belnotra.thousandplus.android.game.solitaire.KlondikeTable.dialog;
import static ru.belnotra.thousandplus.android.game.solitaire.KlondikeTable.top;

import android.app.AlertDialog;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.belnotra.thousandplus.android.R;
import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.Smart;

/**
 * The rules Klondike's moves rest on. Cards are named by id: type * 10 + suit (suits 1 and 2
 * black, 3 and 4 red; 14 is the ace).
 */
@RunWith(RobolectricTestRunner.class)
public class KlondikeRulesTest extends KlondikeCase {

	/**
	 * The list holds the card and everything that would travel with it. It is empty when the
	 * target refuses.
	 */
	private List<Card> move(Card card, Smart onto) {
		return table.manager.getCardsAvailableForMove(card, top(onto));
	}

	private Card card(int id) {
		return table.manager.getPackOfCards().getCard(id);
	}

	@Test
	public void columnsTakeARunOneRankLowerInTheOtherColourAndFoundationsTheNextOfTheSuit() throws Exception {
		// Column 0 holds the black six 61, column 1 the red five 54 and column 2 the black five
		// 52, and column 3 stays empty. Column 4 has a face-down 72 under the king 131 and the
		// queen 124, column 5 the two 21 and column 6 the ace 144. Foundation 0 holds the ace 141.
		table = position("1 0", 61, "1 1", 54, "1 2", 52, "1 4", -72, 131, 124, "1 5", 21, "1 6", 144, "2 0", 141);
		Smart six = table.column(0), empty = table.column(3), two = table.column(5), ace = table.column(6);

		// The red five 54 is one rank below the black six 61 and in the other colour. The black
		// five 52 shares the six's colour, so it is refused.
		assertEquals(Arrays.asList(card(54)), move(card(54), six));
		assertTrue(move(card(52), six).isEmpty());
		// 61 onto 54 would go up a rank.
		assertTrue(move(card(61), table.column(1)).isEmpty());
		// A king, with the run on it, goes to an empty column; nothing else does.
		assertEquals(Arrays.asList(card(131), card(124)), move(card(124), empty));
		// The answer above lists the king 131 before the queen 124, so asking with the queen
		// carries the whole run from its king. The five 54 is not a king and is refused.
		assertTrue(move(card(54), empty).isEmpty());
		// A face-down card gets null, not an empty list.
		assertNull(move(card(72), empty));
		// The ace is the lowest card.
		assertEquals(Arrays.asList(card(144)), move(card(144), two));
		// Nothing goes onto the ace 144 in a column, not even the king.
		assertTrue(move(card(131), ace).isEmpty());
		// Foundation 0 holds 141, so the two 21 of the same suit follows it. 54 is of another suit
		// and rank, and the empty foundation 1 refuses the six 61.
		assertEquals(Arrays.asList(card(21)), move(card(21), table.pile(HOME, 0)));
		assertTrue(move(card(54), table.pile(HOME, 0)).isEmpty());
		assertTrue(move(card(61), table.pile(HOME, 1)).isEmpty());

		// A double tap finds the foundation.
		Card target = new Card();
		// With whose set to 0, the manager picks the foundation itself and writes its id back into
		// the target. Foundation 0 already holds 141, so the ace 144 goes to foundation 1.
		target.setWhose(0);
		assertEquals(Arrays.asList(card(144)), table.manager.getCardsAvailableForMove(card(144), target));
		assertEquals(table.pile(HOME, 1).getId(), target.getWhose());
	}

	@Test
	public void standardScoringCountsEachKindOfMoveAndTurningTheWasteBack() throws Exception {
		// The face-down king keeps auto-finish away.
		table = position("1 0", 61, "1 1", -93, 142, "1 2", 24, "1 3", -131, 124, "4 0", 133, 54);
		// Moving the waste's 54 onto column 0's six earns 5.
		table.tap(card(54));
		table.tap(card(61));
		assertEquals("5", table.text(R.id.score_text));
		// The ace home 10, the nine turned up 5.
		table.doubleTap(card(142));
		assertEquals("20", table.text(R.id.score_text));
		assertTrue(card(93).isAttr(Card.FLAG_FACE));
		// Taking the ace 142 back off its foundation onto the two 24 costs 15, so 20 drops to 5.
		table.tap(card(142));
		table.tap(card(24));
		assertEquals("5", table.text(R.id.score_text));
		// Turning the waste back costs 100 with one card a tap; the score stays at 0 or above.
		table.tapStock();
		// The stock is already empty, so this tap turns the waste, here just 133, back into it. 5
		// − 100 is held at 0.
		assertEquals(Arrays.asList(card(133)), cards(table.pile(DECK, 0)));
		assertEquals("0", table.text(R.id.score_text));
	}

	@Test
	public void vegasCostsEachGameAndLetsTheWasteGoRoundOnceOrThreeTimes() throws Exception {
		// Vegas scoring stakes $52 on each game as it opens.
		setting("scoring", "2");
		table = open();
		assertEquals("$-52", table.text(R.id.score_text));
		// Twenty-four taps draw the whole stock one card at a time. The waste may not go round
		// again, so the empty stock shows the cross and the next tap leaves all 24 on the waste.
		for (int i = 0; i < 24; i++) {
			table.tapStock();
		}
		assertEquals(1, table.stockLevel());
		table.tapStock();
		assertEquals(24, table.shown(table.pile(WASTE, 0)));

		// Three cards a tap: three rounds. The balance goes on from game to game.
		setting("draw", "3");
		setting("savescore", true);
		// The game has moves, so a new game asks first. Its loss of 52 lands in statistic 2.
		table.listMenu(1);
		table.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(-52, table.manager.getStatisticList().getStatisticAt(2).getLoss());
		// Nothing has been played yet, so no question comes. With savescore the balance carries
		// on: −52 − 52 = −104.
		table.listMenu(1);
		assertEquals("$-104", table.text(R.id.score_text));
		// Each round is 8 taps that draw the 24 cards three at a time, plus a ninth that turns the
		// waste back. The cross shows from the start of the third round, where the ninth tap does
		// nothing and all 24 stay on the waste.
		for (int round = 0; round < 3; round++) {
			assertEquals(round == 2 ? 1 : 0, table.stockLevel());
			for (int i = 0; i < 9; i++) {
				table.tapStock();
			}
		}
		assertEquals(24, table.shown(table.pile(WASTE, 0)));
	}

	@Test
	public void theWasteTurnedBackKeepsTheStockInOrderAndUndoPutsCardsBackInOrder() throws Exception {
		setting("draw", "3");
		table = open();
		Smart stock = table.pile(DECK, 0), waste = table.pile(WASTE, 0);
		List<Card> dealt = cards(stock);

		// Drawing three takes the stock's cards at indices 23, 22 and 21, in that order, so the
		// waste holds them reversed.
		table.tapStock();
		assertEquals(dealt.subList(21, 24), Arrays.asList(cards(waste).get(2), cards(waste).get(1), cards(waste).get(0)));
		// Undo puts them back on the stock in their dealt order.
		table.menu(2);
		assertEquals(dealt, cards(stock));
		assertEquals(0, table.shown(waste));
		// Eight taps draw all 24 and the ninth turns the waste back, which leaves the stock
		// exactly as dealt.
		for (int i = 0; i < 9; i++) {
			table.tapStock();
		}
		assertEquals(dealt, cards(stock));
		assertEquals(24, table.shown(stock));
		// Undoing the turn-back lays all 24 on the waste again, with dealt card 0, the last one
		// drawn, on top.
		table.menu(2);
		assertEquals(24, table.shown(waste));
		assertSame(dealt.get(0), top(waste));
	}

	@Test
	public void undoRestoresTheScoreAndANewMoveDropsTheRedo() throws Exception {
		table = open();
		table.deal(26);
		// The ace home earns 10 and the card under it turned up earns 5. Menu item 2 is undo and
		// item 3 is redo.
		table.doubleTap(top(table.column(6)));
		assertEquals("15", table.text(R.id.score_text));
		assertTrue(table.menuEnabled(2));
		assertFalse(table.menuEnabled(3));

		table.menu(2);
		assertEquals("0", table.text(R.id.score_text));
		assertFalse(table.menuEnabled(2));
		assertTrue(table.menuEnabled(3));
		// A new move clears the redo, so the redo below does nothing and foundation 0 stays empty.
		table.tapStock();
		assertFalse(table.menuEnabled(3));
		table.menu(3);
		assertEquals(0, table.shown(table.pile(HOME, 0)));
	}

	@Test
	public void autoFinishDeclinedIsOfferedAgainOnlyAfterAnUndo() throws Exception {
		// Every card is face up: 141 alone, 142 on 22, and 144 alone.
		table = position("1 0", 141, "1 1", 22, 142, "1 2", 144);
		// Sending 141 home with everything face up brings the finish offer, which is then
		// declined.
		table.doubleTap(card(141));
		AlertDialog offer = dialog();
		table.answer(AlertDialog.BUTTON_NEGATIVE);
		// A further move after the refusal raises no new dialog.
		table.doubleTap(card(142));
		assertSame(offer, dialog());
		// After an undo the same move offers again. Declined again, 142 still goes to foundation
		// 1.
		table.menu(2);
		table.doubleTap(card(142));
		assertNotSame(offer, dialog());
		table.answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, table.shown(table.pile(HOME, 1)));
	}
}
