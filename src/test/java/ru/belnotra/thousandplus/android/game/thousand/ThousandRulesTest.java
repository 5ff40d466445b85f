package ru.belnotra.thousandplus.android.game.thousand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.belnotra.thousandplus.android.TestHost;
import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.thousandplus.android.R;

/**
 * The rules the play rests on: the bidding limits, the redeal, the trick winner and the round score.
 */
@RunWith(RobolectricTestRunner.class)
public class ThousandRulesTest {

	@After
	public void endProcess() {
		TestHost.endProcess();
	}

	@Test
	public void aBidGoesFromTheBidPlusFiveTo120PlusTheMarriagesHeldOrAsTheAgreementSays() throws Exception {
		ThousandTable.set(false, R.string.config_key_difficulty_level, "1");
		ThousandTable t = ThousandTable.open();
		EditText value = t.dialog().findViewById(R.id.tenderText);
		assertEquals(t.status().valueTender + 5, Integer.parseInt(value.getText().toString()));
		int max = 120;
		for (int suit = 1; suit <= 4; suit++)
			if (t.player(1).getCardSize(Card.TYPE_KING, suit) + t.player(1).getCardSize(Card.TYPE_QUEEN, suit) == 2)
				max += Util.getSuitWeight(suit);
		t.dialog().findViewById(R.id.plusButton).performLongClick();
		assertEquals(max, Integer.parseInt(value.getText().toString()));
		// with both marriages of the red suits, a typed bid over the limit bids the limit: 300
		t.dealMarriages();
		value.setText("995");
		t.press(R.id.leftButton);
		assertEquals(300, t.player(1).getValueTender());
		assertEquals(1, t.status().playerIdBeginRound);

		ThousandTable.set(true, R.string.config_key_thousand_trumps2, true);
		t.manager.startGame(0);
		t.settle();
		value = t.dialog().findViewById(R.id.tenderText);
		t.dialog().findViewById(R.id.plusButton).performLongClick();
		assertEquals("420", value.getText().toString());

		// nobody may bid under the limit of fines1: the player after the dealer plays the 100
		ThousandTable.set(true, R.string.config_key_thousand_fines1, true);
		ThousandTable.set(true, R.string.config_key_thousand_fines1_int, 10);
		t.manager.startGame(0);
		t.settle();
		assertEquals(t.pager.getString(R.string.thousand_game_dialog_my_community), t.dialogText());
		assertEquals(2, t.status().playerIdBeginRound);
		assertEquals(100, t.status().valueTender);
	}

	@Test
	public void aRedealHoldsForAPoorTalonOrHandFourNinesInAHandOrTwoNinesInTheTalon() throws Exception {
		ThousandTable t = ThousandTable.open();
		// the user: four nines, a jack, a queen and a king, 9 points; the talon: two aces and a jack, 24
		t.deal(new int[] { 91, 92, 93, 94, 111, 121, 131 }, new int[] { 101, 102, 103, 104, 113, 114, 122 },
				new int[] { 123, 124, 132, 133, 134, 143, 144 }, new int[] { 141, 142, 112 });
		assertEquals(0, t.manager.getRedealingId(1)); // the rules are off
		ThousandTable.set(true, R.string.config_key_thousand_retake3, true);
		assertEquals(R.string.config_key_thousand_retake3, t.manager.getRedealingId(1));
		assertEquals(0, t.manager.getRedealingId(2));
		ThousandTable.set(true, R.string.config_key_thousand_retake2, true);
		ThousandTable.set(true, R.string.config_key_thousand_retake2_int, 9);
		assertEquals(R.string.config_key_thousand_retake3, t.manager.getRedealingId(1));
		ThousandTable.set(true, R.string.config_key_thousand_retake2_int, 10);
		assertEquals(R.string.config_key_thousand_retake2, t.manager.getRedealingId(1));
		ThousandTable.set(true, R.string.config_key_thousand_retake1, true);
		ThousandTable.set(true, R.string.config_key_thousand_retake1_int, 24);
		assertEquals(0, t.manager.getRedealingId(2));
		ThousandTable.set(true, R.string.config_key_thousand_retake1_int, 25);
		assertEquals(R.string.config_key_thousand_retake1, t.manager.getRedealingId(2));

		// two nines and a jack in the talon hold for anyone
		ThousandTable.set(true, R.string.config_key_thousand_retake1, false);
		ThousandTable.set(true, R.string.config_key_thousand_retake4, true);
		t.deal(new int[] { 141, 142, 143, 144, 101, 102, 103 }, new int[] { 93, 94, 104, 112, 113, 114, 121 },
				new int[] { 122, 123, 124, 131, 132, 133, 134 }, new int[] { 91, 92, 111 });
		assertEquals(R.string.config_key_thousand_retake4, t.manager.getRedealingId(1));
	}

	@Test
	public void theTrickGoesToTheHighestTrumpOrElseToTheHighestCardOfTheSuitLed() throws Exception {
		ThousandTable t = ThousandTable.open();
		assertEquals(2, trick(t, 0, 1, 101, 141, 144));
		assertEquals(3, trick(t, Card.SUIT_HEARTS, 1, 141, 101, 94));
		assertEquals(1, trick(t, Card.SUIT_HEARTS, 2, 141, 94, 114));
		assertEquals(3, trick(t, Card.SUIT_HEARTS, 1, 134, 141, 104));
	}

	@Test
	public void theRoundScoresTheContractThePointsTheBoltsARospAnd555() throws Exception {
		ThousandTable t = ThousandTable.open();
		Scoresheet sheet = t.manager.getScoresheet();
		// the declarer makes 120 with 130 points, West scores its points, East has a bolt
		assertEquals(0, round(t, 1, 120, false, 130, 50, 0));
		scores(sheet, 0, 120, 50, 0);
		assertTrue(sheet.getBool(0, 3, Scoresheet.BOLT, Scoresheet.MASK_ALIVE));
		// West goes down
		round(t, 2, 100, false, 30, 90, 0);
		scores(sheet, 1, 150, -50, 0);
		// a third bolt costs 120
		round(t, 1, 100, false, 100, 20, 0);
		scores(sheet, 2, 250, -30, -120);
		assertEquals(0, sheet.calculateColumnSum(3, Scoresheet.BOLT, Scoresheet.MASK_ALIVE));
		assertTrue(sheet.getBool(0, 3, Scoresheet.BOLT, Scoresheet.MASK_REMOVE));
		// West gives up: it loses the contract, the others get half of it, or 60 by the agreement
		round(t, 2, 110, true, 0, 0, 0);
		scores(sheet, 3, 305, -140, -65);
		assertTrue(sheet.getBool(3, 2, Scoresheet.ROSP, Scoresheet.MASK_ALIVE));
		ThousandTable.set(true, R.string.config_key_thousand_painting1, true);
		round(t, 3, 120, true, 0, 0, 0);
		scores(sheet, 4, 365, -80, -185);
		// 365 + 190: exactly 555 drops to 0
		round(t, 1, 190, false, 200, 10, 5);
		scores(sheet, 5, 0, -70, -180);
		assertTrue(sheet.getBool(5, 1, Scoresheet.IS555, Scoresheet.MASK_ALIVE));
	}

	@Test
	public void at880APlayerSitsOnTheBarrelWhereOnlyAContractOf120CountsForThreeRounds() throws Exception {
		ThousandTable t = ThousandTable.open();
		Scoresheet sheet = t.manager.getScoresheet();
		round(t, 1, 100, false, 100, 0, 0);
		sheet.setValue(0, 2, Scoresheet.SCORE, 850);
		// West reaches 890: it sits on the barrel at 880
		round(t, 1, 100, false, 60, 40, 20);
		scores(sheet, 1, 0, 880, 20);
		assertTrue(t.player(2).isBarrel());
		// there, neither the points nor a contract under 120 count
		round(t, 2, 110, false, 20, 115, 10);
		round(t, 1, 100, false, 100, 20, 0);
		scores(sheet, 3, 120, 880, 30);
		// after the third round it drops back 120
		round(t, 3, 100, false, 0, 20, 100);
		scores(sheet, 4, 120, 760, 130);
		assertFalse(t.player(2).isBarrel());
		assertTrue(sheet.getBool(1, 2, Scoresheet.BARREL, Scoresheet.MASK_REMOVE));

		sheet.setValue(4, 3, Scoresheet.SCORE, 880);
		t.player(3).setBarrel(true);
		ThousandTable.set(true, R.string.config_key_thousand_limits4, true);
		assertEquals(0, round(t, 3, 120, false, 0, 0, 120));
		assertEquals(3, round(t, 3, 125, false, 0, 0, 125));
		assertEquals(1005, sheet.getValue(6, 3, Scoresheet.SCORE));
	}

	@Test
	public void aComputerDeclarerGivesTwoCardsKeepingItsBestMarriageOrWithNoMarriageToKeepAnyCards() throws Exception {
		ThousandTable t = ThousandTable.open();
		// the marriages of spades (with the ace and jack) and hearts, neither heavy: the 9 of
		// diamonds goes, and the hearts, worth more, stay
		List<Card> given = give(t, 100, 131, 121, 141, 111, 142, 102, 112, 93, 134, 124);
		assertEquals(2, given.size());
		assertTrue(given.contains(t.card(93)));
		assertFalse(given.contains(t.card(134)) || given.contains(t.card(124)));
		// no marriage and a bid over what the hand makes: every card a trick but the 9 of spades,
		// which goes first; then no spade at all
		given = give(t, 130, 91, 142, 102, 112, 92, 143, 103, 133, 144, 104);
		assertEquals(2, given.size());
		assertTrue(given.contains(t.card(91)));
		assertEquals(2, give(t, 130, 142, 102, 112, 92, 143, 103, 133, 144, 104, 134).size());
	}

	/**
	 * Deals West these ten cards, as if it had won the bid and taken the talon (the other cards to
	 * the user and East), and asks it for the two cards it gives.
	 */
	private static List<Card> give(ThousandTable t, int bid, int... west) {
		List<Integer> rest = new ArrayList<Integer>();
		for (int type = 9; type <= 14; type++)
			for (int suit = 1; suit <= 4; suit++)
				rest.add(type * 10 + suit);
		for (int id : west)
			rest.remove(Integer.valueOf(id));
		int[] others = rest.stream().mapToInt(Integer::intValue).toArray();
		t.deal(Arrays.copyOf(others, 7), west, Arrays.copyOfRange(others, 7, 14), new int[0]);
		t.status().suitTrump = 0;
		t.status().valueTender = bid;
		t.status().playerIdBeginRound = 2;
		return new ArrayList<Card>(t.player(2).downCard());
	}

	/**
	 * Lays the cards, led by leader, on the homes and asks the manager for the trick's winner.
	 */
	private static int trick(ThousandTable t, int trump, int leader, int... ids) {
		for (Card card : t.manager.getPackOfCards().getCards())
			if (card.getWhere() == Card.MOVECARD)
				card.setWhere(Card.HANDCARD);
		t.status().suitTrump = trump;
		t.status().playerIdBeginDrawing = leader;
		for (int i = 0, id = leader; i < ids.length; i++, id = Util.getNextPlayerId(id)) {
			Card card = t.card(ids[i]);
			card.setWhere(Card.MOVECARD);
			card.setWhose(id);
		}
		return t.manager.getTrickWinner();
	}

	/**
	 * Scores a round with the given declarer and contract in which the players took these points.
	 */
	private static int round(ThousandTable t, int declarer, int contract, boolean rosp, int... points) {
		t.status().playerIdBeginRound = declarer;
		t.status().valueTender = contract;
		for (int id = 1; id <= 3; id++)
			t.player(id).setScore(points[id - 1]);
		int winner = t.manager.scoreRound(rosp);
		t.status().numRound++;
		return winner;
	}

	private static void scores(Scoresheet sheet, int round, int... scores) {
		for (int id = 1; id <= 3; id++)
			assertEquals("player " + id, scores[id - 1], sheet.getValue(round, id, Scoresheet.SCORE));
	}
}
