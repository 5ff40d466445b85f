/*
 * Runs Klondike end to end from the program's start. Each test opens the table through the
 * PatienceCase helpers, acts with taps, drags and menus as a user would, and checks piles, views,
 * dialogs and statistics. Settings are written with setting() before open() or before a new game,
 * because a rule such as draw applies from the next game on. layout() captures the whole table as
 * a string, so states before and after moves, undo, restarts and reopening can be compared.
 */
package ru.belnotra.thousandplus.android.game.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.belnotra.thousandplus.android.game.solitaire.KlondikeTable.DECK;
import static ru.belnotra.thousandplus.android.game.solitaire.KlondikeTable.HOME;
import static ru.belnotra.thousandplus.android.game.solitaire.KlondikeTable.WASTE;
import static ru.belnotra.thousandplus.android.game.solitaire.KlondikeTable.cards;
import static ru.belnotra.thousandplus.android.game.solitaire.KlondikeTable.dialog;
import static ru.belnotra.thousandplus.android.game.solitaire.KlondikeTable.top;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ru.belnotra.thousandplus.android.TestHost;
import ru.belnotra.thousandplus.android.R;
import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.Smart;
import ru.belnotra.thousandplus.android.activities.solitaire.SolitaireSettingsHostScreen;

/**
 * The jobs of Klondike, tried from the program's start.
 */
@RunWith(RobolectricTestRunner.class)
public class KlondikeTest extends KlondikeCase {

	@Test
	public void pickingKlondikeOpensADealtTable() throws Exception {
		// The deal as the user sees it, card by card.
		setting("anim_dealing", "200");
		table = open();

		// Column c holds c + 1 cards, and only the last one, index c, is face up. Its view draws
		// that card's face image.
		for (int c = 0; c < 7; c++) {
			List<Card> column = cards(table.column(c));
			assertEquals(c + 1, table.shown(table.column(c)));
			for (int i = 0; i < column.size(); i++) {
				assertEquals(i == c, column.get(i).isAttr(Card.FLAG_FACE));
			}
			ImageView top = (ImageView) table.view(top(table.column(c)));
			assertEquals(top(table.column(c)).getImgFaceResId(), shadowOf(top.getDrawable()).getCreatedFromResId());
		}
		// The other 24 of the 52 cards stay face down in the stock, and the foundations and waste
		// start empty.
		assertEquals(24, table.shown(table.pile(DECK, 0)));
		for (Card card : table.pile(DECK, 0).getCards()) {
			assertFalse(card.isAttr(Card.FLAG_FACE));
		}
		for (int h = 0; h < 4; h++) {
			assertEquals(0, table.shown(table.pile(HOME, h)));
		}
		assertEquals(0, table.shown(table.pile(WASTE, 0)));
	}

	@Test
	public void tappingTheStockTurnsCardsOntoTheWasteAndTheWasteBack() throws Exception {
		table = open();
		Smart stock = table.pile(DECK, 0), waste = table.pile(WASTE, 0);
		// The stock's top card is the first one drawn.
		Card first = top(stock);

		table.tapStock();
		assertEquals(1, table.shown(waste));
		assertEquals(first, top(waste));
		assertTrue(first.isAttr(Card.FLAG_FACE));
		// Twenty-three more taps empty the stock. The next tap turns the whole waste back face
		// down, with the first drawn card on top again.
		for (int i = 0; i < 23; i++) {
			table.tapStock();
		}
		assertEquals(0, table.shown(stock));
		table.tapStock();
		assertEquals(24, table.shown(stock));
		assertEquals(0, table.shown(waste));
		assertEquals(first, top(stock));
		assertFalse(first.isAttr(Card.FLAG_FACE));

		// Three cards a tap, set in the settings, from the next game on.
		setting("draw", "3");
		// The current game has moves, so the new game asks first, and the draw-three rule takes
		// hold in it.
		table.listMenu(1);
		table.answer(AlertDialog.BUTTON_POSITIVE);
		// The draw takes indices 23, 22 and 21 in turn, so index 21 ends up on the waste's top.
		List<Card> stockCards = cards(stock);
		table.tapStock();
		assertEquals(3, table.shown(waste));
		assertEquals(stockCards.get(21), top(waste));
	}

	@Test
	public void aCardMovesByDragAndByTapThenTapOnlyOntoALegalPile() throws Exception {
		table = open();
		table.deal(10);
		Smart from = table.column(3), onto = table.column(4);
		// under is the card just below the top of column 3's four cards.
		Card moving = top(from), under = cards(from).get(2);
		String dealt = table.layout();

		// Column 1 does not take it: the card goes back.
		table.drag(moving, top(table.column(1)));
		// A refused drag changes nothing, and the dragged card's view shows again where it was.
		assertEquals(dealt, table.layout());
		assertEquals(View.VISIBLE, table.view(moving).getVisibility());

		// A legal drag moves the card and turns up the one beneath it, drawing that card's face.
		table.drag(moving, top(onto));
		assertEquals(moving, top(onto));
		assertEquals(6, table.shown(onto));
		assertEquals(under, top(from));
		assertTrue(under.isAttr(Card.FLAG_FACE));
		assertEquals(under.getImgFaceResId(), shadowOf(((ImageView) table.view(under)).getDrawable()).getCreatedFromResId());

		// A tap on the card and then a tap on column 5's top moves it there, which empties column
		// 0.
		Card king = top(table.column(0));
		table.tap(king);
		table.tap(top(table.column(5)));
		assertEquals(king, top(table.column(5)));
		assertEquals(0, table.shown(table.column(0)));
	}

	@Test
	public void doubleTapSendsACardHomeAndUndoRedoStepThroughTheMoves() throws Exception {
		table = open();
		table.deal(26);
		Card ace = top(table.column(6));
		String dealt = table.layout();

		table.doubleTap(ace);
		assertEquals(ace, top(table.pile(HOME, 0)));
		assertEquals(1, table.shown(table.pile(HOME, 0)));
		table.tap(top(table.column(5)));
		table.tap(top(table.column(3)));
		String played = table.layout();
		assertNotEquals(dealt, played);

		// Two undos reverse the tap move and the ace's trip home, restoring the layout and the
		// score. Two redos then replay both.
		table.menu(2);
		table.menu(2);
		assertEquals(dealt, table.layout());
		assertEquals("0", table.text(R.id.score_text));
		table.menu(3);
		table.menu(3);
		assertEquals(played, table.layout());
	}

	@Test
	public void scoreAndTimeShowAndChangeInStandardAndVegasScoring() throws Exception {
		table = open();
		table.deal(26);
		assertEquals("Score", table.text(R.id.score_title));
		assertEquals("0", table.text(R.id.score_text));
		// The ace home 10, the card under it turned up 5.
		table.doubleTap(top(table.column(6)));
		assertEquals("15", table.text(R.id.score_text));
		// Waits in real time, up to 50 × 100 ms, idling the main looper each step, until the time
		// text moves off 0.
		for (int i = 0; i < 50 && "0".equals(table.text(R.id.time_text)); i++) {
			Thread.sleep(100);
			KlondikeTable.idle(10);
		}
		assertNotEquals("0", table.text(R.id.time_text));

		// Vegas applies from the next deal. The balance opens at $-52, and the same double tap
		// gains $5 in all, bringing it to $-47.
		setting("scoring", "2");
		table.deal(26);
		assertEquals("Balance", table.text(R.id.score_title));
		assertEquals("$-52", table.text(R.id.score_text));
		table.doubleTap(top(table.column(6)));
		assertEquals("$-47", table.text(R.id.score_text));
	}

	@Test
	public void newGameAndRestartAskFirstWhileAGameIsInProgress() throws Exception {
		table = open();
		newGameAndRestartAskFirst();
	}

	@Test
	public void aChangedRuleInTheSettingsRestartsTheGameAfterAsking() throws Exception {
		table = open();
		table.deal(10);
		String dealt = table.layout();
		// The stock tap puts the game in progress, so the rule change has to ask.
		table.tapStock();

		ActivityController<? extends Activity> tab = table.openSettings(SolitaireSettingsHostScreen.class, "settings");
		PreferenceActivity settings = (PreferenceActivity) tab.get();
		ListPreference draw = (ListPreference) settings.findPreference("draw");
		// Accepting the change restarts the same deal, so after the settings close the layout
		// matches the one from before the stock tap.
		KlondikeTable.chooseAfterAsking(draw, "3", AlertDialog.BUTTON_POSITIVE);
		assertEquals("3", draw.getValue());
		table.closeSettings(tab);

		assertEquals(dealt, table.layout());
		table.tapStock();
		assertEquals(3, table.shown(table.pile(WASTE, 0)));
	}

	@Test
	public void statisticsAreShownByScoringKindAndReset() throws Exception {
		// One stock tap makes the game count, so the new game records it as a lost standard game.
		table = open();
		table.tapStock();
		table.listMenu(1);
		table.answer(AlertDialog.BUTTON_POSITIVE);

		table.listMenu(4);
		AlertDialog stats = dialog();
		Spinner kind = (Spinner) stats.findViewById(R.id.score_select);
		// The spinner opens on the standard statistics: one game, no wins, and a losing run of
		// one.
		assertEquals("Standard, timed", kind.getSelectedItem());
		assertEquals("1", KlondikeTable.text(stats, R.id.solit_stats_total_game));
		assertEquals("0", KlondikeTable.text(stats, R.id.solit_stats_winning));
		assertEquals("Most losses in a row", KlondikeTable.text(stats, R.id.solit_stats_max_loss_prefix));
		assertEquals("1", KlondikeTable.text(stats, R.id.solit_stats_max_loss));
		// Item 2's statistics label their loss row as the worst balance, and no game is counted
		// there.
		kind.setSelection(2);
		KlondikeTable.idle(10);
		assertEquals("Worst balance", KlondikeTable.text(stats, R.id.solit_stats_max_loss_prefix));
		assertEquals("0", KlondikeTable.text(stats, R.id.solit_stats_total_game));

		// The spinner goes back to item 0 so its statistic is the one reset.
		kind.setSelection(0);
		KlondikeTable.idle(10);
		resetStatistic(stats, table.manager.getStatisticList().getStatisticAt(0));
	}

	@Test
	public void helpAndChangeGameOpenFromTheListMenu() throws Exception {
		table = open();
		helpAndChangeGame("Build the four foundations");
	}

	@Test
	public void theBackgroundChosenInAppearanceAppliesToTheTable() throws Exception {
		table = open();
		// These are captured so the test can tell afterwards that the views and the stock were
		// kept rather than rebuilt.
		List<Card> stock = cards(table.pile(DECK, 0));
		View king = table.view(top(table.column(6)));

		chooseBackground(SolitaireSettingsHostScreen.class);
		// With one deck design there is none to choose: the design stays and the cards are not
		// drawn again, in their piles.
		assertEquals(0, table.manager.getGameConfig().getDesignDeck());
		assertSame(king, table.view(top(table.column(6))));
		assertEquals(stock, cards(table.pile(DECK, 0)));
		assertEquals(24, table.shown(table.pile(DECK, 0)));
	}

	@Test
	public void aWonGameShowsTheGameOverDialogAndCountsAsWon() throws Exception {
		// Four columns, each a suit from the king down to the ace on top, all face up.
		Object[] layout = new Object[56];
		// Each suit takes 14 entries: the column label, kings 13 down to 2, then the ace on top.
		// Four suits fill the 56 slots.
		for (int suit = 1, i = 0; suit <= 4; suit++) {
			layout[i++] = "1 " + (suit - 1);
			for (int type = 13; type >= 2; type--) {
				layout[i++] = type * 10 + suit;
			}
			layout[i++] = 140 + suit;
		}
		table = position(layout);

		// With every card face up, a double tap brings the auto-finish offer, and accepting it
		// moves all 52 cards home.
		table.doubleTap(top(table.column(0)));
		assertEquals("All cards are face up. Finish the game?", shadowOf(dialog()).getMessage().toString());
		table.answer(AlertDialog.BUTTON_POSITIVE);
		for (int h = 0; h < 4; h++) {
			assertEquals(13, table.shown(table.pile(HOME, h)));
		}
		// The game-over dialog counts this first game as played and won, and the game is no longer
		// in progress.
		Dialog over = ShadowDialog.getLatestDialog();
		assertEquals("1", KlondikeTable.text(over, R.id.total_game));
		assertEquals("1", KlondikeTable.text(over, R.id.winning));
		assertEquals(1, table.manager.getStatisticList().getStatisticAt(0).getWinning());
		assertFalse(table.manager.isGameInProgress());
	}

	@Test
	public void leavingTheScreenAndOpeningItAgainContinuesTheGame() throws Exception {
		table = open();
		table.deal(10);
		String dealt = table.layout();
		table.tapStock();
		table.drag(top(table.column(3)), top(table.column(4)));
		String played = table.layout();

		// Leaving the screen and opening it again in the same process keeps the position.
		table = reopen();
		assertEquals(played, table.layout());

		// A new process loads the saved game, its moves too.
		table.close();
		// The reopened game in a new process keeps its move log too, so two undos reach the dealt
		// layout.
		TestHost.restartProcess();
		table = open();
		assertEquals(played, table.layout());
		table.menu(2);
		table.menu(2);
		assertEquals(dealt, table.layout());
	}
}
