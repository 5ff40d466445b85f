/*
 * Tests the Nine card game through NineTable: opening a dealt table, playing the user's cards by
 * tap, double tap or drag, and letting the west and east computer players answer, with settle()
 * waiting until they have. lay(...) sets chosen hands, such as the rows in ROWS and one hand for
 * each player, so payments and wins can be predicted. Money is checked as three players' credit
 * plus the bank, which stays 300 at the default credit of 100 each. The rule tests ask
 * getCardsAvailableForMove directly, with a blank Card standing for a tap whose target the game
 * fills in.
 */
package ru.belnotra.thousandplus.android.game.nine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.belnotra.thousandplus.android.game.nine.NineTable.answer;
import static ru.belnotra.thousandplus.android.game.nine.NineTable.dialog;
import static ru.belnotra.thousandplus.android.game.nine.NineTable.texts;
import static ru.belnotra.thousandplus.android.game.nine.NineTable.view;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.Move;
import ru.belnotra.cardsdk.game.MoveLog;
import ru.belnotra.thousandplus.android.R;
import ru.belnotra.thousandplus.android.TestHost;
import ru.belnotra.thousandplus.android.activities.AppearenceScreen;
import ru.belnotra.thousandplus.android.activities.nine.NineSettingsHostScreen;
import ru.belnotra.thousandplus.android.activities.nine.NineSettingsScreen;

/**
 * Holds no shared fields: each test opens its own NineTable.
 */
@RunWith(RobolectricTestRunner.class)
public class NineGameTest {

	/** All four rows hold their nine and ten. */
	private static final String ROWS = "9s 10s 9c 10c 9d 10d 9h 10h";

	@After
	public void endProcess() {
		// Runs after every test, even a failed one, ending the process through TestHost so the
		// next open() starts anew.
		TestHost.endProcess();
	}

	private static String image(View card) {
		// Gives the resource entry name the card's ImageView was drawn from, such as "cardback",
		// or "c9s1" for type 9 of suit 1; the view must be an ImageView.
		return card.getResources().getResourceEntryName(shadowOf(((ImageView) card).getDrawable()).getCreatedFromResId());
	}

	private static int total(NineTable t) {
		// Payments only move money between the players and the bank, so this sum stays at three
		// times the credit.
		return t.money(0) + t.money(1) + t.money(2) + t.bank();
	}

	@Test
	public void pickingNineOpensADealtTable() throws Exception {
		NineTable t = NineTable.open();

		assertEquals(12, t.hand().size());
		// The south view holds one child besides the twelve card views.
		assertEquals(12, t.south().getChildCount() - 1);
		for (Card card : t.hand()) {
			assertSame(t.south(), view(card).getParent());
			assertEquals("c" + card.getType() + "s" + card.getSuit(), image(view(card)));
		}
		int dealt = t.hand().size();
		// Smarts 2 and 3 are the computer hands, shown face down; with the user's hand and the
		// four rows they must hold all 36 cards.
		for (int id = 2; id <= 3; id++)
			for (Card card : t.smart(id).getCards()) {
				assertEquals("cardback", image(view(card)));
				dealt++;
			}
		for (int suit = 1; suit <= 4; suit++)
			dealt += t.row(suit).getCardsSize();
		assertEquals(36, dealt);
		assertEquals("You", t.name(0));
		assertEquals("West", t.name(1));
		assertEquals("East", t.name(2));
		// the credit of 100 each, less the stakes in the bank
		assertEquals(300, total(t));
		// At least 3 is in the bank at the start.
		assertTrue(t.bank() >= 3);
		assertTrue(t.yourMove());
	}

	/** Plays a fitting card of the user's as given; then west and east move or pass in turn. */
	private static void plays(NineTable t, Consumer<Card> how) throws Exception {
		// Picks a card of the user's that fits a row, so the move is accepted.
		Card card = t.inHand(true);
		MoveLog log = t.game.getMoveLog();
		int logged = log.size();
		how.accept(card);
		t.settle();

		HomeSmart row = t.row(card.getSuit());
		assertTrue(row.getCards().contains(card));
		assertSame(t.rowView(row.getColumn()), view(card).getParent());
		// The user's move and then a move or pass by west and east each add at least three
		// entries.
		assertTrue(log.size() >= logged + 3);
		for (int i = logged; i < log.size(); i++) {
			Move move = log.getMoveAt(i);
			// Entries take turns by source 1, 2, 3 (user, west, east), and any card in an entry
			// goes to the row of its suit.
			assertEquals((i - logged) % 3 + 1, move.getSrcSmartId());
			for (Card played : move.getCards(t.game.getPackOfCards()))
				assertEquals(t.row(played.getSuit()).getId(), move.getTargetSmartId());
		}
		assertTrue(t.yourMove());
	}

	@Test
	public void aCardIsPlayedByTapDoubleTapOrDragAndTheComputersFollow() throws Exception {
		final NineTable t = NineTable.open();
		// A card that fits no row is refused on tap: it stays the user's (whose 1) and in the
		// south view.
		Card wrong = t.inHand(false);
		t.tap(wrong);
		t.settle();
		assertEquals(1, wrong.getWhose());
		assertSame(t.south(), view(wrong).getParent());

		plays(t, new Consumer<Card>() {
			public void accept(Card card) {
				t.tap(card);
			}
		});
		plays(t, new Consumer<Card>() {
			public void accept(Card card) {
				t.doubleTap(card);
			}
		});
		plays(t, new Consumer<Card>() {
			public void accept(Card card) {
				// The drop target is the first child of the row's view.
				t.drag(card, t.rowView(t.row(card.getSuit()).getColumn()).getChildAt(0));
			}
		});
	}

	@Test
	public void emptyingTheHandWinsTheBankAndTheNextRoundStartsFromTheNotice() throws Exception {
		NineTable t = NineTable.open();
		MoveLog log = t.game.getMoveLog();
		// With no move yet the user (1) opened; otherwise the first logged move shows who did.
		int opener = t.game.getNumMove() == 0 ? 1 : log.getMoveAt(0).getSrcSmartId();
		// The user holds only the jack of spades, so playing it empties the hand.
		t.lay(ROWS, "11s", "6s", "6c");
		int user = t.money(0), bank = t.bank();

		t.tap(t.card("11s"));
		t.settle();
		// The user takes all the bank, and the bank drops to 0.
		assertEquals("You: The bank is mine!", t.notice(0));
		assertEquals(user + bank, t.money(0));
		assertEquals(0, t.bank());

		// The notice button starts the next round.
		t.byName("wordPlayerButton_0").performClick();
		t.settle();
		// the notice is gone (the user may pass at once in the new deal, which shows a pass notice)
		assertNotEquals("You: The bank is mine!", t.notice(0));
		assertEquals(1, t.game.getNumRound());
		assertEquals(12, t.hand().size());
		assertEquals(300, total(t));
		// the next player opens the next round
		assertEquals(opener % 3 + 1, log.size() == 0 ? 1 : log.getMoveAt(0).getSrcSmartId());
	}

	@Test
	public void undoAndRedoStepThroughTheUsersMoves() throws Exception {
		NineTable t = NineTable.open();
		// west cannot move and pays; east lays an eight
		t.lay(ROWS, "11s 8h 6h", "6s 14c", "8c 8d 6d");
		List<Object> before = t.snapshot();
		assertFalse(t.screenMenuEnabled(2));

		t.tap(t.card("11s"));
		t.settle();
		List<Object> after = t.snapshot();
		// Snapshot entry 9 is exactly one lower after the round.
		assertEquals((Integer) before.get(9) - 1, after.get(9));
		assertTrue(t.screenMenuEnabled(2));
		assertFalse(t.screenMenuEnabled(3));

		t.screenMenu(2);
		t.settle();
		// Undo takes back the computers' replies too, and returns the turn to the user.
		assertEquals(before, t.snapshot());
		assertTrue(t.yourMove());
		assertFalse(t.screenMenuEnabled(2));
		assertTrue(t.screenMenuEnabled(3));

		t.screenMenu(3);
		t.settle();
		assertEquals(after, t.snapshot());
		assertTrue(t.screenMenuEnabled(2));
	}

	@Test
	public void gameOverShowsTheRatesAndTheLeaderboardKeepsAndResetsThem() throws Exception {
		NineTable t = NineTable.open();
		t.lay(ROWS, "11s", "6s", "6c");
		((NineSmart) t.smart(2)).setScore(0);
		t.game.doRefreshPlayersBar();
		// What the user will hold after taking the bank, less the credit of 100: e.g. 98 held and
		// 5 in the bank give 3.
		int profit = t.money(0) + t.bank() - 100;

		t.tap(t.card("11s"));
		t.settle();
		assertEquals("You: The bank is mine! The game is over.", t.notice(0));
		t.byName("wordPlayerButton_0").performClick();
		t.settle();
		String over = texts(dialog().getWindow().getDecorView());
		assertTrue(over, over.contains("You won!\nYou\nProfit\n" + profit + "\nTotal\n" + profit + "\n"));
		assertTrue(over, over.contains("West\nLoss\n-100\nTotal\n-100\n"));
		assertFalse(t.game.isGameInProgress());

		t.listMenu(4);
		String board = texts(dialog().getWindow().getDecorView());
		assertTrue(board, board.contains("1.\nYou\n$" + profit + "\n"));
		assertTrue(board, board.contains("3.\nWest\n$-100\n"));
		// The reset asks first; only the positive answer clears the board, leaving the user at $0.
		dialog().findViewById(R.id.reset_button).performClick();
		NineTable.idle();
		answer(AlertDialog.BUTTON_POSITIVE);
		board = texts(dialog().getWindow().getDecorView());
		assertFalse(board, board.contains("$-100"));
		assertTrue(board, board.contains("You\n$0\n"));

		// with no game in progress a new game starts at once
		t.listMenu(1);
		t.settle();
		assertTrue(t.game.isGameInProgress());
		assertEquals(300, total(t));
	}

	@Test
	public void newGameAndRestartAskFirstWhileAGameIsInProgress() throws Exception {
		NineTable t = NineTable.open();
		t.tap(t.inHand(true));
		t.settle();
		((NineSmart) t.smart(1)).setScore(500);

		t.listMenu(1);
		assertEquals("A game is in progress. Start a new game?", shadowOf(dialog()).getMessage().toString());
		// Declining keeps the game: the hand is still the 11 left after the first play.
		answer(AlertDialog.BUTTON_NEGATIVE);
		t.settle();
		assertEquals(11, t.hand().size());

		t.listMenu(1);
		answer(AlertDialog.BUTTON_POSITIVE);
		t.settle();
		assertEquals(12, t.hand().size());
		assertEquals(300, total(t));
		assertEquals(0, t.game.getNumRound());

		t.tap(t.inHand(true));
		t.settle();
		t.listMenu(2);
		assertEquals("A game is in progress. Restart the game?", shadowOf(dialog()).getMessage().toString());
		answer(AlertDialog.BUTTON_POSITIVE);
		t.settle();
		assertEquals(12, t.hand().size());
		assertEquals(300, total(t));
	}

	/**
	 * Opens the settings from the list menu, while the game screen goes to the back. Robolectric
	 * runs no activity inside a tab, so the tab's activity is built as its tab starts it.
	 */
	private static <T extends Activity> ActivityController<T> settingsTab(NineTable t, Class<T> tab) throws Exception {
		t.listMenu(3);
		// The game screen goes through pause, saved state and stop, as it would under another
		// screen, before the settings host is started.
		t.controller.pause().saveInstanceState(new Bundle()).stop();
		assertTrue(TestHost.startNext(t.screen).get() instanceof NineSettingsHostScreen);
		return Robolectric.buildActivity(tab).setup();
	}

	private static void backToGame(NineTable t, ActivityController<?> tab) throws Exception {
		// The tab finishes and is torn down before the game screen comes back through restart,
		// start and resume, and settle() waits until the computers have moved.
		tab.get().finish();
		tab.pause().stop().destroy();
		t.controller.restart().start().resume();
		t.settle();
	}

	private static void choose(ListPreference preference, String value) {
		// Stores the value only if the preference's change listener accepts it; the preference
		// needs a listener, or the call fails.
		if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value))
			preference.setValue(value);
	}

	@Test
	public void settingsChangeCreditAfterAskingNameOrientationAndAnimation() throws Exception {
		NineTable t = NineTable.open();
		ActivityController<NineSettingsScreen> tab = settingsTab(t, NineSettingsScreen.class);
		NineSettingsScreen settings = tab.get();

		ListPreference credit = (ListPreference) settings.findPreference("credit");
		choose(credit, "10");
		// A credit change asks first, since it needs a new game.
		assertEquals("The change takes effect in a new game. Restart the game?", shadowOf(dialog()).getMessage().toString());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("$10", credit.getSummary().toString());
		EditTextPreference name = (EditTextPreference) settings.findPreference("player_name");
		if (name.getOnPreferenceChangeListener().onPreferenceChange(name, "Zoe"))
			name.setText("Zoe");
		assertEquals("Zoe", t.name(0));
		choose((ListPreference) settings.findPreference("orientation"), "landscape");
		choose((ListPreference) settings.findPreference("anim_move"), "0");

		backToGame(t, tab);
		// A credit of 10 each makes 30; the user holds at most 9 of it.
		assertEquals(30, total(t));
		assertTrue(t.money(0) <= 9);
		assertEquals("Zoe", t.name(0));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, t.screen.getRequestedOrientation());
		assertEquals(0, t.game.getGameConfig().getAnimationMove());
	}

	@Test
	public void appearanceAppliesToTheTable() throws Exception {
		NineTable t = NineTable.open();
		Card card = t.inHand(false);
		View cardView = view(card);
		ActivityController<AppearenceScreen> tab = settingsTab(t, AppearenceScreen.class);
		AppearenceScreen look = tab.get();

		Drawable background = t.screen.getMainView().getBackground();
		Gallery tiles = (Gallery) look.findViewById(R.id.bgGameSelectGallery);
		// Clicking the first tile changes the game screen's background at once, before the
		// settings close.
		tiles.performItemClick(tiles.getAdapter().getView(0, null, tiles), 0, 0);
		Drawable chosen = t.screen.getMainView().getBackground();
		assertNotSame(background, chosen);
		assertEquals(R.drawable.bg_game_tile_0, shadowOf(((BitmapDrawable) chosen).getBitmap()).getCreatedFromResId());

		// with one deck design there is none to choose: the design stays and the deck is not drawn again
		backToGame(t, tab);
		assertEquals(0, t.game.getGameConfig().getDesignDeck());
		// The same card view object is still shown, so the deck was not rebuilt.
		assertSame(cardView, view(card));
		assertSame(t.south(), view(card).getParent());
		assertEquals("c" + card.getType() + "s" + card.getSuit(), image(view(card)));
		assertEquals(t.hand().size(), t.south().getChildCount() - 1);
	}

	@Test
	public void helpAndChangeGame() throws Exception {
		NineTable t = NineTable.open();
		t.listMenu(5);
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("A row opens only with its nine"));

		t.listMenu(6);
		AlertDialog picker = dialog();
		assertEquals("Choose a game", shadowOf(picker).getTitle().toString());
		// The picker lists six games.
		assertEquals(6, ((ListView) picker.findViewById(android.R.id.list)).getCount());
	}

	@Test
	public void leavingTheScreenAndOpeningItAgainContinuesTheGame() throws Exception {
		NineTable t = NineTable.open();
		t.tap(t.inHand(true));
		t.settle();
		List<Object> state = t.snapshot();

		t.screen.finish();
		// Waits up to 5 seconds for the game thread to end before the process restarts.
		t.game.getGameThread().join(5000);
		TestHost.restartProcess();
		NineTable again = NineTable.open();
		assertNotSame(t.game, again.game);
		// A new game object loads the same state, and play goes on from it.
		assertEquals(state, again.snapshot());
		assertTrue(again.yourMove());

		Card card = again.inHand(true);
		again.tap(card);
		again.settle();
		assertTrue(again.row(card.getSuit()).getCards().contains(card));
	}

	// --- the rules the moves rest on ---

	private static boolean fits(NineTable t, String name, Card target) {
		// A nonempty list means the card may move onto the target.
		return !t.game.getCardsAvailableForMove(t.card(name), target).isEmpty();
	}

	private static Card tap() {
		// A blank Card as target stands for a tap: when the card fits, the game writes its row's
		// id into the Card's whose, as checked below.
		return new Card();
	}

	@Test
	public void aCardFitsOnlyNextToTheEndsOfItsRowOrAsTheNineOfAnEmptyRow() throws Exception {
		NineTable t = NineTable.open();
		// clubs empty, spades 9-10, diamonds 9, hearts 8-11
		t.lay("9s 10s 9d 8h 9h 10h 11h", "11s 8s 12s 9c 7h 12h 8d 6c", "6s", "6d");
		for (String name : "11s 8s 9c 7h 12h 8d".split(" ")) {
			Card target = tap();
			assertTrue(name, fits(t, name, target));
			assertEquals(name, t.row(t.card(name).getSuit()).getId(), target.getWhose());
		}
		for (String name : "12s 6c".split(" "))
			assertFalse(name, fits(t, name, tap()));
		// dropped on a card of the row, or on its blank place
		assertTrue(fits(t, "11s", t.card("10s")));
		// A drop counts only on the row end the card would touch: 11s joins 10s, not 9s or another
		// suit's row.
		assertFalse(fits(t, "11s", t.card("9s")));
		assertFalse(fits(t, "11s", t.card("11h")));
		// A row's blank place takes a fitting card too: row 1 takes 11s, and row 2 takes the nine
		// of clubs.
		assertTrue(fits(t, "11s", t.row(1).getBlankCard()));
		assertTrue(fits(t, "9c", t.row(2).getBlankCard()));
		assertFalse(fits(t, "9c", t.row(1).getBlankCard()));
		// only the user's cards, only on his turn
		assertFalse(fits(t, "6s", tap()));
		t.tap(t.card("11s"));
		// After the tap, before settle(), it is not the user's turn, so nothing fits.
		assertFalse(fits(t, "8s", tap()));
		t.settle();
		assertTrue(fits(t, "8s", tap()));
	}

	@Test
	public void theNineOfDiamondsOpensTheGame() throws Exception {
		NineTable t = NineTable.open();
		// While a move has already been made, a computer held the nine of diamonds and opened with
		// it; the game is dealt again, at most 40 times.
		for (int games = 0; t.game.getNumMove() != 0; games++) {
			assertTrue(games < 40);
			// a computer player opened
			assertEquals(t.card("9d").getId(), t.game.getMoveLog().getMoveAt(0).getCards(t.game.getPackOfCards()).get(0).getId());
			t.game.startGame(0);
			t.settle();
		}
		for (Card card : t.hand())
			assertEquals(card.toString(), card == t.card("9d"), !t.game.getCardsAvailableForMove(card, tap()).isEmpty());
	}

	@Test
	public void aPlayerWhoCannotMovePassesAndPaysWhileHeHasMoney() throws Exception {
		NineTable t = NineTable.open();
		// west never fits; the user fits once; east lays both eights and wins
		t.lay(ROWS, "11s 6h", "6s 14c 13d", "8c 8d");
		int user = t.money(0), west = t.money(1), east = t.money(2), bank = t.bank();
		t.tap(t.card("11s"));
		t.settle();
		assertEquals(user - 1, t.money(0));
		assertEquals(west - 2, t.money(1));
		// East takes the bank plus the 1 + 2 paid during the round.
		assertEquals(east + bank + 3, t.money(2));
		assertEquals(0, t.bank());
		assertEquals("East: The bank is mine!", t.notice(2));

		// with no money west passes free, and the round ends the game
		t.byName("wordPlayerButton_2").performClick();
		t.settle();
		t.lay(ROWS, "11s 6h", "6s 14c 13d", "8c 8d");
		((NineSmart) t.smart(2)).setScore(0);
		t.game.doRefreshPlayersBar();
		user = t.money(0);
		east = t.money(2);
		bank = t.bank();
		t.tap(t.card("11s"));
		t.settle();
		assertEquals(user - 1, t.money(0));
		assertEquals(0, t.money(1));
		// West at 0 pays nothing, so east gets only the user's 1 on top of the bank.
		assertEquals(east + bank + 1, t.money(2));
		assertEquals("East: The bank is mine! The game is over.", t.notice(2));
	}
}
