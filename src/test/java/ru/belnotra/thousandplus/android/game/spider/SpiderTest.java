/*
 * Drives Spider the way a player does, from opening the screen to the settings, statistics,
 * game-over dialog and a restart of the process. Each test either opens a fresh deal or lays out a
 * position with positionAtLevel. It then acts through the SpiderTable helpers (tap, drag,
 * tapStock, menu, listMenu) and checks what the screen and the manager show. Card ids follow type
 * * 10 + suit, where suit 1 is spades, 2 clubs, 3 diamonds and 4 hearts. A negative id lays its
 * card face down. Score and moves are read from the panel, with 500 at the start, 1 off for each
 * move and 100 added for each run sent home.
 */
package ru.belnotra.thousandplus.android.game.spider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.belnotra.thousandplus.android.game.spider.SpiderTable.DECK;
import static ru.belnotra.thousandplus.android.game.spider.SpiderTable.HOME;
import static ru.belnotra.thousandplus.android.game.spider.SpiderTable.cards;
import static ru.belnotra.thousandplus.android.game.spider.SpiderTable.dialog;
import static ru.belnotra.thousandplus.android.game.spider.SpiderTable.top;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.Smart;
import ru.belnotra.thousandplus.android.R;
import ru.belnotra.thousandplus.android.TestHost;
import ru.belnotra.thousandplus.android.activities.spider.SpiderGeneralSettingsFragment;
import ru.belnotra.thousandplus.android.activities.spider.SpiderSettingsHostScreen;

/**
 * The jobs of Spider, tried from the program's start. Cards are named by id: type * 10 + suit
 * (14 is the ace; the second pack adds 1000).
 */
@RunWith(RobolectricTestRunner.class)
public class SpiderTest extends SpiderCase {

	/** A run of spades 10, 9, 8 on a face-down 5, a jack, a 9 of clubs and a 7 of diamonds. */
	private static final Object[] RUN = { "1 0", -52, 101, 91, 81, "1 1", 114, "1 2", 92, "1 3", 73 };

	/** The panel shows the score and the moves. */
	private void shows(int score, int moves) {
		// The panel shows plain numbers, so the ints are compared as their decimal text.
		assertEquals(String.valueOf(score), table.text(R.id.score_text));
		assertEquals(String.valueOf(moves), table.text(R.id.countMove_text));
	}

	@Test
	public void pickingSpiderOpensADealtTableOfTenPilesAndTheStock() throws Exception {
		table = open();

		// Columns 0 to 3 get 6 cards and columns 4 to 9 get 5, which is 54 cards. With the 50 in
		// the stock that makes all 104.
		for (int c = 0; c < 10; c++) {
			List<Card> column = cards(table.column(c));
			assertEquals(c < 4 ? 6 : 5, table.shown(table.column(c)));
			for (int i = 0; i < column.size(); i++) {
				// Only the last card of each column lies face up.
				assertEquals(i == column.size() - 1, column.get(i).isAttr(Card.FLAG_FACE));
			}
			ImageView top = (ImageView) table.view(top(table.column(c)));
			// The top card's view must have been drawn from that card's face image, not its back.
			assertEquals(top(table.column(c)).getImgFaceResId(), shadowOf(top.getDrawable()).getCreatedFromResId());
		}
		assertEquals(50, table.shown(table.pile(DECK, 0)));
		for (Card card : table.pile(DECK, 0).getCards()) {
			assertFalse(card.isAttr(Card.FLAG_FACE));
		}
		for (int h = 0; h < 8; h++) {
			assertEquals(0, table.shown(table.pile(HOME, h)));
		}
		shows(500, 0);
	}

	@Test
	public void aRunOfOneSuitMovesByDragAndByTapThenTapAndAWrongMoveIsRefused() throws Exception {
		table = positionAtLevel(3, RUN);
		Smart run = table.column(0), jack = table.column(1), seven = table.column(3);
		Card ten = cards(run).get(1), five = cards(run).get(0);
		String dealt = table.layout();

		// A 9 goes onto no 7, by drag or by tap then tap.
		table.drag(top(table.column(2)), top(seven));
		table.tap(top(table.column(2)));
		table.tap(top(seven));
		assertEquals(dealt, table.layout());
		// The refused drag must leave the card's view visible.
		assertEquals(View.VISIBLE, table.view(top(table.column(2))).getVisibility());

		// Dragging the 10 of spades takes the 9 and 8 above it, so the jack's column grows from 1
		// card to 4.
		table.drag(ten, top(jack));
		assertEquals(4, table.shown(jack));
		assertEquals(81, top(jack).getId());
		assertEquals(five, top(run));
		// The uncovered face-down 5 must be turned and redrawn with its face.
		assertTrue(five.isAttr(Card.FLAG_FACE));
		assertEquals(five.getImgFaceResId(), shadowOf(((ImageView) table.view(five)).getDrawable()).getCreatedFromResId());

		// After the drag, a tap on the 9 of clubs, where the 8 could go, only selects it.
		String dragged = table.layout();
		// After a drag nothing is selected, so this tap only selects the 9 even though the 8 of
		// spades could go onto it.
		table.tap(top(table.column(2)));
		assertEquals(dragged, table.layout());
		assertTrue(top(table.column(2)).isAttr(Card.FLAG_SEL));

		Card sevenCard = top(seven);
		// Tapping the 7 of diamonds selects it, and tapping the 8 of spades moves it there,
		// emptying column 3.
		table.tap(sevenCard);
		table.tap(top(jack));
		assertEquals(sevenCard, top(jack));
		assertEquals(0, table.shown(seven));
	}

	@Test
	public void tappingTheStockDealsACardOntoEveryPileButNotWhileAPileIsEmpty() throws Exception {
		table = open();
		// The stock list is taken before the deal, so it still holds all 50 cards to compare
		// against.
		List<Card> stock = cards(table.pile(DECK, 0));

		table.tapStock();
		for (int c = 0; c < 10; c++) {
			assertEquals(c < 4 ? 7 : 6, table.shown(table.column(c)));
			// The deal takes cards from the end of the stock. Column 0 gets card 49, column 1 card
			// 48, down to column 9 with card 40.
			assertEquals(stock.get(49 - c), top(table.column(c)));
			assertTrue(top(table.column(c)).isAttr(Card.FLAG_FACE));
		}
		assertEquals(40, table.shown(table.pile(DECK, 0)));

		table.close();
		// Column 9 is emptied between closing and opening, so the reopened table must start with
		// that pile empty.
		table.column(9).removeAllCards();
		table = open();
		String before = table.layout();
		table.tapStock();
		// The refused deal must leave the layout unchanged and show the toast.
		assertEquals(before, table.layout());
		assertEquals("No deal while a pile is empty: fill every pile first", ShadowToast.getTextOfLatestToast());
	}

	/** Spades from the king down to the two on a face-down 5 of clubs, and the ace. */
	private static Object[] kingToTwo(Object... more) {
		// Column 0 gets a face-down 5 of clubs under the king down to the 2 of spades, and column
		// 1 the ace of spades. Any extra arguments follow them.
		List<Object> layout = new ArrayList<Object>();
		layout.add("1 0");
		layout.add(-52);
		for (int type = 13; type >= 2; type--) {
			layout.add(type * 10 + 1);
		}
		layout.add("1 1");
		layout.add(141);
		for (Object o : more) {
			layout.add(o);
		}
		return layout.toArray();
	}

	/** Draws the screen frame by frame, as the system does, until the home bar has slid in or out. */
	private void draw(View bar, int visibility) {
		// The canvas has the size of the window's decor view, so every view of the screen is drawn
		// onto it.
		View screen = table.screen.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
		// The slide takes 300 ms; it hides the bar at its end, and shows it at its start.
		for (int i = 0, end = 100; i < end; i++) {
			if (bar.getVisibility() == visibility) {
				end = Math.min(end, i + 20);
			}
			// The frame's time, which the window sets when it draws.
			ReflectionHelpers.setField(ReflectionHelpers.getField(screen, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
			screen.draw(canvas);
			// Idling between frames lets the animation's time advance before the next draw.
			SpiderTable.idle(20);
		}
		// The bar must end in the wanted state even if the 100 frames run out.
		assertEquals(visibility, bar.getVisibility());
	}

	@Test
	@Config(qualifiers = "land")
	public void aCompletedRunFromKingToAceGoesHomeAndTheClosedHomeBarOpens() throws Exception {
		table = positionAtLevel(3, kingToTwo());
		View bar = table.screen.findViewById(R.id.home_cards);
		// In landscape the home bar starts closed, and it is drawn until it is gone.
		draw(bar, View.GONE);

		// Tapping the ace selects it, and clicking the 2 of spades moves it there, which completes
		// king to ace.
		table.tap(top(table.column(1)));
		table.view(top(table.column(0))).performClick();
		draw(bar, View.VISIBLE);
		// The run's trip home is waited out before the piles are checked.
		table.settle();
		Smart home = table.pile(HOME, 0);
		assertEquals(13, table.shown(home));
		assertEquals(141, top(home).getId());
		// Only the face-down 5 of clubs stays in column 0, now turned face up.
		assertEquals(1, table.shown(table.column(0)));
		assertTrue(top(table.column(0)).isAttr(Card.FLAG_FACE));
		assertEquals(0, table.shown(table.column(1)));
		// 500 - 1 for the move + 100 for the run = 599.
		shows(599, 1);
	}

	@Test
	public void scoreAndMovesChangeWithMovesAndUndoAndRedoStepThroughThem() throws Exception {
		table = positionAtLevel(3, RUN);
		String dealt = table.layout();
		// Before any move there is nothing to undo, so menu item 2 is disabled.
		assertFalse(table.menuEnabled(2));

		// Card 1 of column 0 is the 10 of spades. It moves with its run onto the jack, which costs
		// one point.
		table.drag(cards(table.column(0)).get(1), top(table.column(1)));
		shows(499, 1);
		// The 7 of diamonds goes onto the 8 of spades, now on top of column 1.
		table.tap(top(table.column(3)));
		table.tap(top(table.column(1)));
		shows(498, 2);
		String played = table.layout();

		// Two undos go back past both moves to the deal, and two redos replay them.
		table.menu(2);
		table.menu(2);
		assertEquals(dealt, table.layout());
		shows(500, 0);
		assertFalse(table.menuEnabled(2));
		table.menu(3);
		table.menu(3);
		assertEquals(played, table.layout());
		shows(498, 2);
		assertFalse(table.menuEnabled(3));
	}

	@Test
	public void newGameAndRestartAskFirstWhileAGameIsInProgress() throws Exception {
		table = open();
		newGameAndRestartAskFirst();
	}

	@Test
	public void theSettingsChangeTheDifficultyAfterAskingAndTheOrientationAndSpeedAtOnce() throws Exception {
		table = open();
		// A deal puts a game in progress, so the difficulty change asks first.
		table.tapStock();
		String played = table.layout();

		ActivityController<? extends Activity> tab = table.openSettings(SpiderSettingsHostScreen.class, "general");
		PreferenceActivity settings = (SpiderGeneralSettingsFragment) tab.get();
		ListPreference level = (ListPreference) settings.findPreference("difficulty_level");
		assertEquals("One suit", level.getSummary());
		// Answering no keeps level 1, and answering yes stores 3.
		SpiderTable.chooseAfterAsking(level, "3", AlertDialog.BUTTON_NEGATIVE);
		assertEquals("1", level.getValue());
		SpiderTable.chooseAfterAsking(level, "3", AlertDialog.BUTTON_POSITIVE);
		assertEquals("3", level.getValue());
		for (String key : new String[] { "orientation", "anim_move" }) {
			ListPreference preference = (ListPreference) settings.findPreference(key);
			String value = key.equals("orientation") ? "landscape" : "200";
			// Orientation and speed are stored without a question.
			SpiderTable.chooseAtOnce(preference, value);
			assertEquals(key.equals("orientation") ? "Landscape" : "Fast", preference.getSummary());
		}
		table.closeSettings(tab);

		// The confirmed level deals a new game, so the layout differs from the played one and no
		// game is in progress.
		assertNotEquals(played, table.layout());
		assertFalse(table.manager.isGameInProgress());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, table.screen.getRequestedOrientation());
		assertEquals(200, table.manager.getGameConfig().getAnimationMove());
		// The array is indexed by suit, 1 to 4, and slot 0 stays unused. Level 3 must deal all
		// four suits.
		boolean[] suits = new boolean[5];
		for (int c = 0; c < 10; c++) {
			for (Card card : table.column(c).getCards()) {
				suits[card.getSuit()] = true;
			}
		}
		for (Card card : table.pile(DECK, 0).getCards()) {
			suits[card.getSuit()] = true;
		}
		assertTrue(suits[1] && suits[2] && suits[3] && suits[4]);
	}

	@Test
	public void theBackgroundChosenInTheAppearanceTabAppliesToTheTable() throws Exception {
		table = open();
		chooseBackground(SpiderSettingsHostScreen.class);
	}

	@Test
	public void statisticsAreShownByLevelAndReset() throws Exception {
		table = open();
		// A deal starts a level-1 game. Starting a new one and confirming leaves it unfinished,
		// and the statistics count it as lost.
		table.tapStock();
		table.listMenu(1);
		table.answer(AlertDialog.BUTTON_POSITIVE);
		// At level 2 no game is in progress yet, so the new game starts without asking.
		setting("difficulty_level", "2");
		table.listMenu(1);

		table.listMenu(4);
		AlertDialog stats = dialog();
		Spinner level = (Spinner) stats.findViewById(R.id.score_select);
		// The statistics open at the current level, where no game has ended.
		assertEquals("Two suits", level.getSelectedItem());
		assertEquals("0", SpiderTable.text(stats, R.id.solit_stats_total_game));
		// Selecting position 0 shows level 1, where the abandoned game counts as one game, no wins
		// and one loss in a row.
		level.setSelection(0);
		SpiderTable.idle(10);
		assertEquals("1", SpiderTable.text(stats, R.id.solit_stats_total_game));
		assertEquals("0", SpiderTable.text(stats, R.id.solit_stats_winning));
		assertEquals("Most losses in a row", SpiderTable.text(stats, R.id.solit_stats_max_loss_prefix));
		assertEquals("1", SpiderTable.text(stats, R.id.solit_stats_max_loss));

		resetStatistic(stats, table.manager.getStatisticList().getStatisticAt(0));
	}

	@Test
	public void helpAndChangeGameOpenFromTheListMenu() throws Exception {
		table = open();
		helpAndChangeGame("Build runs of one suit");
	}

	@Test
	public void aWonGameShowsTheGameOverDialogWithScoreAndMovesAndCountsInTheStatistics() throws Exception {
		// Seven homes hold their runs; the last run lacks its ace.
		List<Object> layout = new ArrayList<Object>();
		// Homes 0 to 3 hold the first pack's suits 1 to 4, and homes 4 to 6 the second pack's
		// suits 1 to 3. Home 5, for example, gets 1000 + type * 10 + 2, the second pack's clubs,
		// with its ace 1142 on top.
		for (int h = 0; h < 7; h++) {
			layout.add("2 " + h);
			for (int type = 13; type >= 2; type--) {
				layout.add(h / 4 * 1000 + type * 10 + h % 4 + 1);
			}
			layout.add(h / 4 * 1000 + 140 + h % 4 + 1);
		}
		layout.add("1 0");
		// Column 0 holds the second pack's hearts from king to 2, and column 1 its ace, 1144.
		for (int type = 13; type >= 2; type--) {
			layout.add(1000 + type * 10 + 4);
		}
		layout.add("1 1");
		layout.add(1144);
		table = positionAtLevel(3, layout.toArray());

		// Dragging the ace onto the 2 completes the eighth run, so every home holds 13 cards and
		// the game is won.
		table.drag(top(table.column(1)), top(table.column(0)));
		for (int h = 0; h < 8; h++) {
			assertEquals(13, table.shown(table.pile(HOME, h)));
		}
		Dialog over = ShadowDialog.getLatestDialog();
		// 500 - 1 + 100 = 599. The first game is also the record, and it is one game with one win.
		assertEquals("599", SpiderTable.text(over, R.id.score));
		assertEquals("1", SpiderTable.text(over, R.id.moves));
		assertEquals("599", SpiderTable.text(over, R.id.record));
		assertEquals("1", SpiderTable.text(over, R.id.total_game));
		assertEquals("1", SpiderTable.text(over, R.id.winning));
		// Index 2 of the statistic list is the one for level 3, the level this game was played at.
		assertEquals(1, table.manager.getStatisticList().getStatisticAt(2).getWinning());
		assertFalse(table.manager.isGameInProgress());

		// Answering yes in the game-over dialog deals a new game, with 50 cards back in the stock.
		table.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(50, table.shown(table.pile(DECK, 0)));
	}

	@Test
	public void leavingTheScreenAndOpeningItAgainContinuesTheGame() throws Exception {
		table = positionAtLevel(3, RUN);
		String dealt = table.layout();
		table.drag(cards(table.column(0)).get(1), top(table.column(1)));
		String played = table.layout();

		// Reopening the screen within the same process keeps the played position and the panel.
		table = reopen();
		assertEquals(played, table.layout());
		shows(499, 1);

		// A new process loads the saved game, its moves too.
		table.close();
		// Undoing after the restart reaches the dealt layout, so the saved game kept its move
		// history as well as the position.
		TestHost.restartProcess();
		table = open();
		assertEquals(played, table.layout());
		shows(499, 1);
		table.menu(2);
		assertEquals(dealt, table.layout());
	}
}
