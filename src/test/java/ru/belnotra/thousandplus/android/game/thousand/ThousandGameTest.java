/*
 * Plays Thousand through the ThousandTable helper as a user meets it: dealing, bidding, giving
 * cards from the talon, tricks with marriages and trumps, undo and redo, round and game ends,
 * saving across a process restart, the list menu and the settings tabs. Most tests open the table,
 * some after fixing the difficulty, and some first fill the scoresheet or deal fixed hands. They
 * then press the dialog buttons, tap or drag cards, or wait with play until a condition holds.
 * Players are numbered 1 for the user, 2 for West and 3 for East, and cards(id + 3) is the pile in
 * front of player id. endProcess runs after every test, so each one starts from the program's
 * start.
 */
package ru.belnotra.thousandplus.android.game.thousand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.RateService;
import ru.belnotra.thousandplus.android.R;
import ru.belnotra.thousandplus.android.TestHost;
import ru.belnotra.thousandplus.android.activities.AppearenceScreen;
import ru.belnotra.thousandplus.android.activities.thousand.ThousandAgreementScreen;
import ru.belnotra.thousandplus.android.activities.thousand.ThousandGamePager;
import ru.belnotra.thousandplus.android.activities.thousand.ThousandSettingsHostScreen;
import ru.belnotra.thousandplus.android.activities.thousand.ThousandSettingsScreen;
import ru.belnotra.thousandplus.android.widget.MenuAdapter;

/**
 * Thousand as a new user plays it, from the program's start: one test per job of the issue.
 */
@RunWith(RobolectricTestRunner.class)
public class ThousandGameTest {

	@After
	public void endProcess() {
		TestHost.endProcess();
	}

	@Test
	public void pickingThousandOpensTheTableWithTheScorePageBeside() throws Exception {
		// The three players' hands sit in the south, west and east containers, in player order.
		ThousandTable t = ThousandTable.open();

		int[] containers = { R.id.view_card_players_south, R.id.view_card_players_west, R.id.view_card_players_east };
		for (int id = 1; id <= 3; id++) {
			// Each of the three players gets 7 cards, and only the user's are face up.
			assertEquals(7, t.cards(id).size());
			for (Card card : t.cards(id)) {
				assertEquals(id == 1, card.isAttr(Card.FLAG_FACE));
				// A card's tag is its view, so the view's parent tells which container shows it.
				assertSame(t.view(containers[id - 1]), ((View) card.getTag()).getParent());
			}
			// the talon: one card face down on each home
			Card talon = t.cards(id + 3).get(0);
			assertFalse(talon.isAttr(Card.FLAG_FACE));
			assertEquals(View.VISIBLE, ((View) talon.getTag()).getVisibility());
		}
		// The pager has two pages, the table and the score page. The score page's header cells are
		// tagged "cell_c<column>r0".
		assertEquals(2, t.pager.getPager().getAdapter().getCount());
		View page = t.pager.getWindow().getDecorView();
		String[] names = { "You", "West", "East" };
		for (int c = 0; c < 3; c++)
			assertEquals(names[c], ((TextView) page.findViewWithTag("cell_c" + c + "r0")).getText().toString());
		assertEquals(t.pager.getString(R.string.thousand_game_dialog_thender_text), t.dialogText());
	}

	@Test
	public void biddingEndsWithTheDeclarerTakingTheTalonGivingAndSettingTheContract() throws Exception {
		ThousandTable t = ThousandTable.open();
		// two marriages: the user's limit stays above the computers' bids
		t.dealMarriages();
		EditText value = t.dialog().findViewById(R.id.tenderText);
		// The lowest bid the user can make is the current bid plus 10. With a current bid of 100,
		// the field would read 110.
		int bid = t.status().valueTender + 10;
		// a cleared field counts as the lowest bid
		value.setText("");
		t.dialog().findViewById(R.id.plusButton).performClick();
		assertEquals(String.valueOf(bid), value.getText().toString());
		// The left button places the bid, and the user's label "wordPlayer_0" then shows it.
		t.press(R.id.leftButton);
		assertEquals(bid, t.player(1).getValueTender());
		assertEquals(String.valueOf(bid), t.text("wordPlayer_0"));

		// the user passes from now on and, as declarer, gives the first cards allowed
		String bidText = t.pager.getString(R.string.thousand_game_dialog_thender_text);
		// The loop ends when the manager reports faze 3. While a dialog shows, the bid question
		// gets a pass with the right button and any other dialog gets the left one. Without a
		// dialog, the user is asked for a card and gives the first legal one.
		while (t.manager.getFaze() != 3) {
			if (t.dialog() != null)
				t.press(t.dialogText().equals(bidText) ? R.id.rightButton : R.id.leftButton);
			else
				t.tap(t.legalCard());
		}
		// The contract can only have stayed at the user's bid or risen.
		assertTrue(t.status().valueTender >= bid);
		// After the talon is shared out, each player holds 8 cards across hand and home. No card
		// is still counted as a talon card.
		for (int id = 1; id <= 3; id++)
			assertEquals(8, t.cards(id).size() + t.cards(id + 3).size());
		assertEquals(0, t.manager.getPackOfCards().getVolCards(0, 0, Card.WIDOWCARD, 0));
	}

	@Test
	public void tricksAreTakenByTapDoubleTapAndDragAnIllegalCardIsRefusedAndAMarriageSetsTheTrump() throws Exception {
		ThousandTable t = dealMarriages();

		// first trick: a tap; the king of hearts with its queen declares nothing yet
		t.tap(t.card(134));
		assertEquals(0, t.status().getSuitTrump());
		assertEquals(1, t.status().playerIdMove);
		int score = t.player(1).getScore();

		// second trick: a double tap on the queen of diamonds, with its king: 80 and the trump
		View queen = (View) t.card(123).getTag();
		// Two down-up pairs on the queen's view make the double tap that plays it with its king.
		for (int i = 0; i < 2; i++) {
			touch(queen, MotionEvent.ACTION_DOWN, 0, 0);
			touch(queen, MotionEvent.ACTION_UP, 0, 0);
		}
		// After the tricks are settled, diamonds must be trump, set by the user, with 80 added to
		// the user's score and the trump mark shown.
		t.settle();
		assertEquals(Card.SUIT_DIAMONDS, t.status().getSuitTrump());
		assertEquals(1, t.status().getPlayerIdSetTramp());
		assertEquals(score + 80, t.player(1).getScore());
		assertEquals(View.VISIBLE, t.pager.getMainView().findViewWithTag("trumpPlayer_0").getVisibility());

		// third trick, West leads: a card of another suit is refused
		Card led = t.cards(5).get(0);
		boolean follow = t.player(1).getCardSize(0, led.getSuit()) > 0;
		Card illegal = null;
		// When the user can follow the led suit, any card of another suit is illegal. When the
		// user cannot, any card that is not a diamond is illegal. The loop keeps the last match.
		for (Card card : t.cards(1))
			if (follow ? card.getSuit() != led.getSuit() : card.getSuit() != Card.SUIT_DIAMONDS)
				illegal = card;
		// The refused card stays in the hand, the user keeps the move and a toast names the wrong
		// move.
		t.tap(illegal);
		assertTrue(t.cards(1).contains(illegal));
		assertTrue(t.isYourMove());
		assertEquals(t.pager.getString(R.string.thousand_game_tost_wrong_move), ShadowToast.getTextOfLatestToast());

		// a legal card dragged onto the user's home
		Card card = t.legalCard();
		View view = (View) card.getTag();
		View home = t.view(R.id.moveSouthCont);
		// The move offset is the gap between the card and the home on screen. The touch point
		// starts 5 pixels into the card and ends 5 pixels into the home.
		int[] from = new int[2], to = new int[2];
		view.getLocationOnScreen(from);
		home.getLocationOnScreen(to);
		touch(view, MotionEvent.ACTION_DOWN, 5, 5);
		touch(view, MotionEvent.ACTION_MOVE, 5 + to[0] - from[0], 5 + to[1] - from[1]);
		// The looper is idled after the move, so the drag is under way before the finger lifts.
		shadowOf(Looper.getMainLooper()).idle();
		touch(view, MotionEvent.ACTION_UP, 5 + to[0] - from[0], 5 + to[1] - from[1]);
		t.settle();
		assertFalse(t.cards(1).contains(card));
		// 8 cards after giving, less one for each of three tricks, leaves 5.
		assertEquals(5, t.cards(1).size());
	}

	@Test
	public void undoAndRedoStepThroughTheUsersMoves() throws Exception {
		ThousandTable.set(false, R.string.config_key_difficulty_level, "1");
		ThousandTable t = ThousandTable.open();
		// The user has won the bidding and holds the talon, with two cards still to give.
		dealMarriagesToTheTalon(t);
		// the homes to give to show their blank; a computer player's move hides every one
		View west = ((ViewGroup) t.view(R.id.moveWestCont)).getChildAt(0), east = ((ViewGroup) t.view(R.id.moveEastCont)).getChildAt(0);
		assertEquals(View.VISIBLE, west.getVisibility());
		// The blank views are hidden directly, and after idling both West's and East's are
		// invisible.
		t.controller.setVisibleBlankView(2, 6, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, west.getVisibility());
		assertEquals(View.INVISIBLE, east.getVisibility());

		Card nineOfSpades = t.card(91);
		// Giving the 9 of spades puts it on West's pile, 5, and enables undo (item 2). Undo brings
		// it back, and redo (item 3) gives it again.
		t.tap(nineOfSpades);
		assertTrue(undoRedo(t).getItemOnId(2).isEnable());
		t.screenMenu(2);
		assertTrue(t.cards(1).contains(nineOfSpades));
		t.screenMenu(3);
		assertEquals(nineOfSpades, t.cards(5).get(0));
		// The 9 of clubs is given, the contract is kept with the left button, and the king of
		// hearts leads the first trick.
		t.tap(t.card(92));
		t.press(R.id.leftButton);
		t.tap(t.card(134));
		assertEquals(1, t.status().numMove);

		// The first undo takes back the trick. The move count is 0, the king is back in hand and
		// pile 7, which held the trick, is empty.
		t.screenMenu(2);
		assertEquals(0, t.status().numMove);
		assertEquals(1, t.status().playerIdDealing);
		assertTrue(t.cards(1).contains(t.card(134)));
		assertTrue(t.cards(7).isEmpty());
		// The next undo goes back to before the 9 of clubs was given: 10 cards after the talon,
		// less the 9 of spades, leaves 9. The keep-or-raise dialog is gone.
		t.screenMenu(2);
		assertEquals(1, t.manager.getFaze());
		assertEquals(9, t.cards(1).size());
		assertNull(t.dialog());
		// Two redos bring back the giving, with 8 cards, and then the trick, with 3 cards on pile
		// 7. Nothing is left to redo.
		t.screenMenu(3);
		assertEquals(3, t.manager.getFaze());
		assertEquals(8, t.cards(1).size());
		t.screenMenu(3);
		assertEquals(1, t.status().numMove);
		assertEquals(3, t.cards(7).size());
		assertFalse(undoRedo(t).getItemOnId(3).isEnable());
	}

	@Test
	public void theRoundEndsWithItsDialogAndTheScoreSheetThenTheNextDeal() throws Exception {
		ThousandTable t = ThousandTable.open();
		// play runs the game until the condition holds, here until the scoresheet has its first
		// row.
		t.play(() -> t.manager.getScoresheet().size() == 1);

		int declarer = t.status().playerIdBeginRound;
		String text = t.dialogText();
		// The round's dialog begins with the declarer's name and a space.
		assertTrue(text, text.startsWith(t.controller.getPlayerNameById(declarer) + " "));
		TableLayout rows = t.view(R.id.downTable);
		assertEquals(1, rows.getChildCount());
		for (int c = 0; c < 3; c++) {
			int score = t.manager.getScoresheet().getValue(0, c + 1, Scoresheet.SCORE);
			// A cell shows "-" only for a zero score that carries the bolt flag, and the number
			// otherwise.
			boolean bolt = score == 0 && t.manager.getScoresheet().getBool(0, c + 1, Scoresheet.BOLT, 3);
			assertEquals(bolt ? "-" : String.valueOf(score),
					((TextView) rows.getChildAt(0).findViewWithTag("score_c" + c)).getText().toString());
		}

		// The left button starts the next deal, round 1, with 7 cards for the user and the talon
		// card on home 4.
		t.press(R.id.leftButton);
		assertEquals(1, t.status().numRound);
		assertEquals(7, t.cards(1).size());
		assertEquals(1, t.cards(4).size());
	}

	@Test
	public void aGameReachingAThousandEndsWithTheRatingsWhichTheLeaderboardShowsAndResets() throws Exception {
		ThousandTable.set(false, R.string.config_key_difficulty_level, "1");
		ThousandTable t = ThousandTable.open();
		// the user sits on the barrel at 880
		t.manager.getScoresheet().setValue(0, 1, Scoresheet.SCORE, 880);
		t.manager.getScoresheet().setBool(0, 1, Scoresheet.BARREL, Scoresheet.MASK_ALIVE, true);
		t.manager.getScoresheet().setValue(0, 2, Scoresheet.SCORE, 300);
		t.manager.getScoresheet().setValue(0, 3, Scoresheet.SCORE, 200);
		t.player(1).setBarrel(true);
		t.status().numRound = 1;
		t.deal(new int[] { 141, 142, 143, 134, 124, 92, 94 }, new int[] { 131, 101, 111, 133, 103, 113, 122 },
				new int[] { 121, 91, 123, 93, 132, 102, 112 }, new int[] { 144, 104, 114 });
		t.play(() -> t.manager.getFaze() == 1 && t.isYourMove());
		// The user gives away the two 9s.
		t.tap(t.card(92));
		t.tap(t.card(94));
		t.play(() -> !t.manager.isGameInProgress());

		// The user's total in row 1 must reach 1000 to end the game.
		int score = t.manager.getScoresheet().getValue(1, 1, Scoresheet.SCORE);
		assertTrue(score >= 1000);
		AlertDialog over = ThousandTable.alert();
		assertEquals(View.VISIBLE, over.findViewById(R.id.gameOverYuoWon).getVisibility());
		RateService rates = t.manager.getRateService();
		// The user's rating adds the lead over each opponent. At 1000 that is 700 + 800 = 1500,
		// while West's score is 300 - 1000 = -700.
		assertEquals(score - 300 + score - 200, rates.getRate(1, null).totalScore);
		assertEquals(300 - score, rates.getRate(2, null).score);
		assertFalse(t.manager.isGameInProgress());

		// List menu item 4 opens the leaderboard. Its first row shows the user's total, and
		// resetting it with a confirmation sets it to 0.
		t.listMenu(4);
		ViewGroup leaderboard = ThousandTable.alert().findViewById(R.id.rate_rows);
		assertEquals(String.valueOf(score - 300 + score - 200), ((TextView) leaderboard.getChildAt(0).findViewById(R.id.cell2)).getText().toString());
		ThousandTable.alert().findViewById(R.id.reset_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ThousandTable.alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, t.manager.getRateService().getRate(1, null).totalScore);
	}

	@Test
	public void leavingTheScreenAndOpeningItAgainContinuesTheSameGame() throws Exception {
		ThousandTable t = ThousandTable.open();
		// The right button passes in the bidding, and the hand, the bid and the dialog shown after
		// that are recorded.
		t.press(R.id.rightButton);
		ArrayList<Card> hand = t.cards(1);
		int bid = t.status().valueTender;
		String question = t.dialogText();

		t.pager.finish();
		// The game thread is joined for up to 5 seconds so it ends before the process restarts.
		t.manager.getGameThread().join(5000);
		TestHost.restartProcess();
		ThousandTable again = ThousandTable.open();

		// The reopened game must show the same hand, card for card in the same order, the same bid
		// and the same question.
		assertEquals(hand.size(), again.cards(1).size());
		for (int i = 0; i < hand.size(); i++)
			assertEquals(hand.get(i).getId(), again.cards(1).get(i).getId());
		assertEquals(bid, again.status().valueTender);
		assertEquals(question, again.dialogText());
	}

	@Test
	public void theListMenuStartsANewGameAfterAskingShowsTheHelpAndChangesTheGame() throws Exception {
		ThousandTable t = ThousandTable.open();
		// A score in row 0 puts a game in progress, so starting a new game asks first.
		t.manager.getScoresheet().setValue(0, 1, Scoresheet.SCORE, 120);
		t.listMenu(1);
		assertEquals(t.pager.getString(R.string.dialog_confirm_newgame), shadowOf(ThousandTable.alert()).getMessage().toString());
		ThousandTable.alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		t.settle();
		assertEquals(0, t.manager.getScoresheet().size());
		assertEquals(7, t.cards(1).size());

		// List menu item 5 shows the help and item 6 the choice of game.
		t.listMenu(5);
		String help = ((TextView) ThousandTable.alert().findViewById(R.id.help_text)).getText().toString();
		assertTrue(help, help.contains("Thousand"));
		t.listMenu(6);
		assertEquals("Choose a game", shadowOf(ThousandTable.alert()).getTitle().toString());
	}

	@Test
	public void theSettingsRestartAfterAskingForADifficultyAndSetTheNameOrientationAndAnimation() throws Exception {
		ThousandTable t = ThousandTable.open();
		// With a game in progress, the difficulty change asks first. Right after the answer the
		// scoresheet still has its row.
		t.manager.getScoresheet().setValue(0, 1, Scoresheet.SCORE, 120);
		PreferenceActivity settings = (PreferenceActivity) tab(t, ThousandSettingsScreen.class);

		choose(settings, R.string.config_key_difficulty_level, "3");
		ThousandTable.alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, t.manager.getScoresheet().size());
		choose(settings, R.string.config_key_player_name, "Ann");
		choose(settings, R.string.config_key_orientation, t.pager.getString(R.string.settings_orientation_landscape));
		choose(settings, R.string.config_key_anim_move, "600");
		// Closing the settings, letting work settle and taking the pager through pause and resume
		// applies the choices. The scoresheet is cleared, level 3 is set, and the name, landscape
		// orientation and speed 600 are applied.
		settings.finish();
		t.settle();
		t.pagerController.pause().resume();

		assertEquals(0, t.manager.getScoresheet().size());
		assertEquals(3, t.manager.getGameConfig().getDifficultyLevel());
		assertEquals("Ann", t.text("namePlayer_0"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, t.pager.getRequestedOrientation());
		assertEquals(600, t.manager.getGameConfig().getAnimationMove());
	}

	@Test
	public void theAgreementTabsRulesChangeThePlayAndTheAppearanceApplies() throws Exception {
		ThousandTable t = ThousandTable.open();
		PreferenceActivity agreement = (PreferenceActivity) tab(t, ThousandAgreementScreen.class);
		((CheckBoxPreference) agreement.findPreference(agreement.getString(R.string.config_key_thousand_trumps2))).setChecked(true);
		choose(agreement, R.string.config_key_thousand_fines2_int, "600");
		assertEquals(600, t.manager.getAgreement().getInt(R.string.config_key_thousand_fines2_int));
		assertEquals("600", agreement.findPreference(agreement.getString(R.string.config_key_thousand_fines2_int)).getSummary());

		// A new game is started so the changed rules apply to the bidding. A long click on plus
		// then sets the field to 420.
		t.manager.startGame(0);
		t.settle();
		t.dialog().findViewById(R.id.plusButton).performLongClick();
		assertEquals("420", ((EditText) t.dialog().findViewById(R.id.tenderText)).getText().toString());

		Activity appearance = tab(t, AppearenceScreen.class);
		// The background is cleared first, so a non-null one can only come from the gallery pick.
		t.pager.getMainView().setBackground(null);
		Gallery backgrounds = appearance.findViewById(R.id.bgGameSelectGallery);
		backgrounds.performItemClick(backgrounds.getAdapter().getView(0, null, backgrounds), 0, 0);
		assertNotNull(t.pager.getMainView().getBackground());
	}

	@Test
	public void aRedealRuleOfTheAgreementTabDealsAgainUnscoredOrAsksTheUserWhoMayPlayOn() throws Exception {
		ThousandTable t = ThousandTable.open();
		PreferenceActivity agreement = (PreferenceActivity) tab(t, ThousandAgreementScreen.class);
		// every hand is worth fewer than 121 points, and the player with the reason chooses
		for (int keyId : new int[] { R.string.config_key_thousand_retake2, R.string.config_key_thousand_retake5 })
			((CheckBoxPreference) agreement.findPreference(agreement.getString(keyId))).setChecked(true);
		// Redeal rules 2 and 5 are switched on with a limit of 121, so the first dialog of each
		// deal states the redeal reason.
		choose(agreement, R.string.config_key_thousand_retake2_int, "121");
		t.manager.startGame(0);
		t.settle();

		String reason = t.pager.getString(R.string.thousand_game_retake2) + "\n";
		int round = t.status().numRound;
		int rows = t.manager.getScoresheet().size();
		// the player after the dealer holds the reason: West and East answer by redealing and the
		// user is told; the user is asked, and answers Yes, then No
		for (int deal = 1; deal <= 6; deal++) {
			ArrayList<Card> hand = t.cards(1);
			boolean asked = t.status().playerIdDealing == 3;
			assertEquals(reason + t.pager.getString(asked ? R.string.thousand_game_retake_part3
					: R.string.thousand_game_retake_part2), t.dialogText());
			t.press(deal == 6 ? R.id.rightButton : R.id.leftButton);
			assertEquals(deal < 6, !hand.equals(t.cards(1)));
		}
		assertEquals(round, t.status().numRound); // no round was scored
		assertEquals(rows, t.manager.getScoresheet().size());
		assertEquals(100, t.player(1).getValueTender()); // the user opens the bidding
	}

	/**
	 * Opens the settings from the list menu and starts the activity of one of its tabs by its
	 * class, as the tab host names it (Robolectric starts no tab content).
	 */
	private static Activity tab(ThousandTable t, Class<? extends Activity> tab) throws Exception {
		// List menu item 3 opens the settings host, and the tab's activity is then built and set
		// up directly.
		t.listMenu(3);
		assertTrue(TestHost.startNext(t.pager).get() instanceof ThousandSettingsHostScreen);
		return Robolectric.buildActivity(tab).setup().get();
	}

	/** Chooses a value of a preference as its dialog does. */
	private static void choose(PreferenceActivity screen, int keyId, String value) {
		Preference preference = screen.findPreference(screen.getString(keyId));
		// Only a value the change listener accepts is stored, in a ListPreference or an
		// EditTextPreference. Idling the main looper then runs whatever the change posted.
		if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value)) {
			if (preference instanceof ListPreference)
				((ListPreference) preference).setValue(value);
			else
				((EditTextPreference) preference).setText(value);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static MenuAdapter undoRedo(ThousandTable t) {
		// The grid under the table holds the menu items, where item 2 undoes and item 3 redoes.
		return (MenuAdapter) ((GridView) t.view(R.id.downGrid)).getAdapter();
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The event's down time and event time are both now, so a view handles each call as a
		// fresh touch at (x, y) in its own coordinates.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/**
	 * The user wins the bidding with the marriages and is asked to give two cards away: 9 of
	 * spades and 9 of clubs came from the talon.
	 */
	static void dealMarriagesToTheTalon(ThousandTable t) throws Exception {
		// The loop stops when the manager reports faze 1 and it is the user's move, which is the
		// first card to give.
		t.dealMarriages();
		t.play(() -> t.manager.getFaze() == 1 && t.isYourMove());
	}

	/** As dealMarriagesToTheTalon, then the 9s given away and the contract kept: the user leads. */
	static ThousandTable dealMarriages() throws Exception {
		// The easiest difficulty is set before opening, so the computers bid below the user's
		// marriages.
		ThousandTable.set(false, R.string.config_key_difficulty_level, "1");
		ThousandTable t = ThousandTable.open();
		dealMarriagesToTheTalon(t);
		// Giving the two 9s and keeping the contract with the left button leaves the user to lead
		// the first trick.
		t.tap(t.card(91));
		t.tap(t.card(92));
		t.press(R.id.leftButton);
		assertTrue(t.isYourMove());
		return t;
	}
}
