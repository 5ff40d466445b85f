/*
 * Tests FreeCell as a player drives it, through the inherited `table`, which each test sets from a
 * fresh deal with open() or from a laid-out position with position(...), and then works by taps,
 * drags, menus and dialog answers. Most checks compare table.layout() strings taken before and
 * after a step, so a rejected move shows as an unchanged layout. The cards-left counter, dialogs,
 * settings, statistics and saving across reopen() and TestHost.restartProcess() are checked as the
 * screen shows them.
 */
package ru.belnotra.thousandplus.android.game.freecell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.belnotra.thousandplus.android.game.freecell.FreeCellTable.HOME;
import static ru.belnotra.thousandplus.android.game.freecell.FreeCellTable.STORE;
import static ru.belnotra.thousandplus.android.game.freecell.FreeCellTable.cards;
import static ru.belnotra.thousandplus.android.game.freecell.FreeCellTable.dialog;
import static ru.belnotra.thousandplus.android.game.freecell.FreeCellTable.top;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.widget.ImageView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.Smart;
import ru.belnotra.thousandplus.android.R;
import ru.belnotra.thousandplus.android.TestHost;
import ru.belnotra.thousandplus.android.activities.freecell.FreeCellGeneralSettingsFragment;
import ru.belnotra.thousandplus.android.activities.freecell.FreeCellSettingsHostScreen;

/**
 * The jobs of FreeCell, tried from the program's start. Cards are named by id: type * 10 + suit
 * (suits 1 and 2 black, 3 and 4 red; 14 is the ace).
 */
@RunWith(RobolectricTestRunner.class)
public class FreeCellTest extends FreeCellCase {

	/**
	 * Resolves an id to the pack's own Card object, e.g. 141 to the ace of suit 1, so asserts
	 * compare the very instances the table holds.
	 */
	private Card card(int id) {
		return table.manager.getPackOfCards().getCard(id);
	}

	@Test
	public void pickingFreeCellOpensADealFaceUpWithItsNumberAndTheCardsLeft() throws Exception {
		// Dealing runs with a dealing animation of 200, and the checks below still expect every
		// card in place and face up once open() returns.
		setting("anim_dealing", "200");
		table = open();

		for (int c = 0; c < 8; c++) {
			Smart column = table.column(c);
			// Columns 0 to 3 get seven cards and columns 4 to 7 six: 4 * 7 + 4 * 6 = 52, the whole
			// pack.
			assertEquals(c < 4 ? 7 : 6, table.shown(column));
			for (Card card : column.getCards()) {
				assertTrue(card.isAttr(Card.FLAG_FACE));
			}
			// The top card's view must be drawn from the card's face resource, not just flagged
			// face up.
			ImageView top = (ImageView) table.view(top(column));
			assertEquals(top(column).getImgFaceResId(), shadowOf(top.getDrawable()).getCreatedFromResId());
		}
		for (int i = 0; i < 4; i++) {
			assertEquals(0, table.shown(table.pile(STORE, i)));
			assertEquals(0, table.shown(table.pile(HOME, i)));
		}
		// The deal number is shown as '#' and a positive number with no leading zero.
		assertTrue(table.text(R.id.dealNumber_text).matches("#[1-9][0-9]*"));
		assertEquals("52", table.text(R.id.remainsCards_text));
	}

	@Test
	public void cardsMoveByDragTapAndDoubleTapAsTheRulesAndTheFreeCellsAllow() throws Exception {
		// Three free cells taken, no empty column: a run of two at most.
		table = position("1 0", 131, 121, "1 1", 103, 92, 84, "1 2", 111, "1 3", 141, "1 4", 21,
				"1 5", 72, "1 6", 31, "1 7", 52, "2 0", 42, "2 1", 44, "2 2", 94);
		// Each rejected drag must leave this layout string unchanged.
		String dealt = table.layout();
		// A seven (72) onto a queen (121) is refused, because the rank is not one lower.
		table.drag(card(72), card(121));
		assertEquals(dealt, table.layout());
		// The ten (103) carries 92 and 84, a run of three, but with one free cell and no empty
		// column only 1 + 0 + 1 = 2 cards may move.
		table.drag(card(103), card(111));
		assertEquals(dealt, table.layout());

		// Column 5 held only 72, so this fills the last free cell and empties a column.
		table.drag(card(72), table.pile(STORE, 3).getBlankCard());
		assertEquals(card(72), top(table.pile(STORE, 3)));
		// The ace goes by drag, the two by tapping it and then the ace, and the three by double
		// tap, so each gesture reaches the foundation.
		table.drag(card(141), table.pile(HOME, 0).getBlankCard());
		table.tap(card(21));
		table.tap(card(141));
		table.doubleTap(card(31));
		assertEquals(Arrays.asList(card(141), card(21), card(31)), cards(table.pile(HOME, 0)));
		assertEquals(3, table.shown(table.pile(HOME, 0)));

		// Four empty columns now: the run of three goes.
		table.drag(card(103), card(111));
		// Columns 3 to 6 are now empty and no free cell is left: 0 + 4 + 1 = 5 cards may move, so
		// the run of three goes and column 1 is left empty.
		assertEquals(0, table.shown(table.column(1)));
		// Tapping the free-cell seven and then the red eight (84) puts it on the end of the moved
		// run.
		table.tap(card(72));
		table.tap(card(84));
		assertEquals(Arrays.asList(card(111), card(103), card(92), card(84), card(72)), cards(table.column(2)));
		assertEquals(5, table.shown(table.column(2)));
	}

	@Test
	public void undoAndRedoStepThroughTheMovesAndTheCardsLeftFollow() throws Exception {
		table = position("1 0", 131, 121, "1 1", 141, "1 2", 21);
		String dealt = table.layout();
		// Each double tap sends an ace or two to a foundation, taking the counter from 52 to 50,
		// since it counts the cards not on foundations.
		table.doubleTap(card(141));
		table.doubleTap(card(21));
		String played = table.layout();
		assertEquals("50", table.text(R.id.remainsCards_text));

		// Menu item 2 steps one move back and item 3 one move forward; each is disabled when there
		// is nothing left to step through.
		table.menu(2);
		assertEquals("51", table.text(R.id.remainsCards_text));
		table.menu(2);
		assertEquals(dealt, table.layout());
		assertEquals("52", table.text(R.id.remainsCards_text));
		assertFalse(table.menuEnabled(2));
		table.menu(3);
		table.menu(3);
		assertEquals(played, table.layout());
		assertEquals("50", table.text(R.id.remainsCards_text));
		assertFalse(table.menuEnabled(3));
	}

	@Test
	public void newGameAsksWhileAGameIsInProgressAndRestartReplaysTheDeal() throws Exception {
		table = open();
		String number = table.text(R.id.dealNumber_text);
		String dealt = table.layout();
		// One move puts the game in progress, so the list menu asks before dealing again.
		table.doubleTap(top(table.column(0)));
		assertNotEquals(dealt, table.layout());

		table.listMenu(2);
		assertEquals("A game is in progress. Restart the game?", shadowOf(dialog()).getMessage().toString());
		table.answer(AlertDialog.BUTTON_POSITIVE);
		// A restart deals the same cards under the same number.
		assertEquals(dealt, table.layout());
		assertEquals(number, table.text(R.id.dealNumber_text));

		// No move has been made since the restart, and a new deal comes without any dialog being
		// answered.
		table.listMenu(1);
		assertNotEquals(dealt, table.layout());
		assertNotEquals(number, table.text(R.id.dealNumber_text));
	}

	@Test
	public void theSettingsSetTheOrientationAndTheCardSpeed() throws Exception {
		table = open();
		ActivityController<? extends Activity> tab = table.openSettings(FreeCellSettingsHostScreen.class, "general");
		PreferenceActivity settings = (FreeCellGeneralSettingsFragment) tab.get();
		// Each row holds a preference key, the value chosen, and the summary the list must then
		// show.
		for (String[] choice : new String[][] { { "orientation", "landscape", "Landscape" }, { "anim_move", "600", "Slow" } }) {
			ListPreference preference = (ListPreference) settings.findPreference(choice[0]);
			FreeCellTable.chooseAtOnce(preference, choice[1]);
			assertEquals(choice[2], preference.getSummary());
		}
		table.closeSettings(tab);

		// The choices reach the game screen only after the settings are closed.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, table.screen.getRequestedOrientation());
		assertEquals(600, table.manager.getGameConfig().getAnimationMove());
	}

	@Test
	public void statisticsCountTheGamesAndReset() throws Exception {
		table = open();
		// A move, then a new game that is confirmed, leaves one unfinished game, which the
		// statistics count as played and not won.
		table.doubleTap(top(table.column(0)));
		table.listMenu(1);
		table.answer(AlertDialog.BUTTON_POSITIVE);

		table.listMenu(4);
		AlertDialog stats = dialog();
		assertEquals("1", FreeCellTable.text(stats, R.id.solit_stats_total_game));
		assertEquals("0", FreeCellTable.text(stats, R.id.solit_stats_winning));
		assertEquals("1", FreeCellTable.text(stats, R.id.solit_stats_max_loss));
		resetStatistic(stats, table.manager.getStatistic());

		// The reset statistic is the one the next game counts in, and it is saved.
		table.close();
		TestHost.restartProcess();
		table = open();
		assertEquals(0, table.manager.getStatistic().getTotalGame());
	}

	@Test
	public void helpAndChangeGameOpenFromTheListMenu() throws Exception {
		table = open();
		helpAndChangeGame("Each deal has its number");
	}

	@Test
	public void aWonGameAfterAutoFinishShowsTheGameOverDialogAndCounts() throws Exception {
		// Four columns in order, from the kings down to the aces on top; the odd ranks of a column
		// are of its first suit, the even ones of its second.
		int[][] suits = { { 1, 4 }, { 4, 1 }, { 2, 3 }, { 3, 2 } };
		// Four columns of one label and 13 cards each: 4 * 14 = 56 entries.
		Object[] layout = new Object[56];
		for (int c = 0, i = 0; c < 4; c++) {
			layout[i++] = "1 " + c;
			for (int rank = 13; rank >= 1; rank--) {
				// Rank 1 is stored as 14, the ace. An odd rank takes suits[c][0] and an even one
				// suits[c][1]: in column 0, the king gives 131, the queen 124 and the ace 141, so
				// colours alternate and each column ends with an ace on top.
				layout[i++] = (rank == 1 ? 14 : rank) * 10 + suits[c][1 - rank % 2];
			}
		}
		table = position(layout);

		// Moving the first ace leaves every card face up, so auto-finish is offered.
		table.doubleTap(top(table.column(0)));
		assertEquals("All cards are face up. Finish the game?", shadowOf(dialog()).getMessage().toString());
		table.answer(AlertDialog.BUTTON_POSITIVE);
		for (int h = 0; h < 4; h++) {
			assertEquals(13, table.shown(table.pile(HOME, h)));
		}
		// With all 52 cards on the foundations the counter reads 0, and the game-over dialog
		// counts this one game as won, 100 percent.
		assertEquals("0", table.text(R.id.remainsCards_text));
		Dialog over = ShadowDialog.getLatestDialog();
		assertEquals("1", FreeCellTable.text(over, R.id.total_game));
		assertEquals("1", FreeCellTable.text(over, R.id.winning));
		assertEquals("100", FreeCellTable.text(over, R.id.winning_percentage));
		assertEquals(1, table.manager.getStatistic().getWinning());
		assertFalse(table.manager.isGameInProgress());
	}

	@Test
	public void leavingTheScreenAndOpeningItAgainContinuesTheDeal() throws Exception {
		table = open();
		String dealt = table.layout();
		String number = table.text(R.id.dealNumber_text);
		// A tap on the top card, then on an empty free cell, moves the card there.
		table.tap(top(table.column(0)));
		table.tap(table.pile(STORE, 0).getBlankCard());
		String played = table.layout();

		table = reopen();
		assertEquals(played, table.layout());
		assertEquals(number, table.text(R.id.dealNumber_text));

		// A new process loads the saved game, its moves too.
		table.close();
		TestHost.restartProcess();
		table = open();
		assertEquals(played, table.layout());
		// The counter stays at 52 because a card in a free cell is not on a foundation.
		assertEquals("52", table.text(R.id.remainsCards_text));
		// Undo still works after the restart, so the moves were saved along with the layout.
		table.menu(2);
		assertEquals(dealt, table.layout());
	}
}
