package ru.belnotra.thousandplus.android.game.thousand;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.BooleanSupplier;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.Smart;
import ru.belnotra.thousandplus.android.App;
import ru.belnotra.thousandplus.android.R;
import ru.belnotra.thousandplus.android.TestHost;
import ru.belnotra.thousandplus.android.activities.thousand.ThousandGamePager;
import ru.belnotra.thousandplus.android.controller.AndroidController;
import ru.belnotra.thousandplus.android.controller.ThousandGameScreenController;

/**
 * The Thousand screen as a test drives it: opened from the program's start, its dialogs, cards
 * and menus, and the game thread settled after each step.
 */
final class ThousandTable {

	ActivityController<? extends Activity> pagerController;
	ThousandGamePager pager;
	ThousandGameScreenController controller;
	ThousandGameManager manager;

	/** Sets a Thousand setting (file _preferences_thousand) or, with agreement, a rule. */
	static void set(boolean agreement, int keyId, Object value) {
		Context context = App.i();
		String file = context.getPackageName() + (agreement ? "_preferences_thousand_agreement" : "_preferences_thousand");
		android.content.SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
		String key = context.getString(keyId);
		if (value instanceof Boolean)
			editor.putBoolean(key, (Boolean) value);
		else if (value instanceof Integer)
			editor.putInt(key, (Integer) value);
		else
			editor.putString(key, (String) value);
		editor.commit();
	}

	/** Picks Thousand from the program's start, with cards moving at once. */
	static ThousandTable open() throws Exception {
		set(false, R.string.config_key_anim_move, "0");
		ThousandTable table = new ThousandTable();
		table.pagerController = TestHost.openGame(1);
		table.pager = (ThousandGamePager) table.pagerController.get();
		table.controller = (ThousandGameScreenController) AndroidController.getInstance().getGameScreenController(1);
		table.manager = (ThousandGameManager) table.controller.getGameManager();
		table.settle();
		return table;
	}

	void settle() throws InterruptedException {
		assertTrue("the game thread settles", TestHost.settle(manager));
	}

	ThousandStatus status() {
		return manager.getReferee().getStatus();
	}

	PlayerSmart player(int id) {
		return (PlayerSmart) manager.getSmartsMap().get(id);
	}

	/**
	 * The card of this id (type * 10 + suit).
	 */
	Card card(int id) {
		return manager.getPackOfCards().getCard(id);
	}

	ArrayList<Card> cards(int smartId) {
		return new ArrayList<Card>(manager.getSmartsMap().get(smartId).getCards());
	}

	<T extends View> T view(int id) {
		return (T) pager.findViewById(id);
	}

	String text(String tag) {
		return ((TextView) pager.getMainView().findViewWithTag(tag)).getText().toString();
	}

	/** The game dialog shown on the table, or null. */
	ViewGroup dialog() {
		ViewGroup cont = view(R.id.gameDialogCont);
		return cont.getVisibility() == View.VISIBLE && cont.getChildCount() > 0 ? cont : null;
	}

	String dialogText() {
		return ((TextView) dialog().findViewById(R.id.bodyText)).getText().toString();
	}

	void press(int buttonId) throws InterruptedException {
		dialog().findViewById(buttonId).performClick();
		settle();
	}

	boolean isYourMove() {
		return view(R.id.text_your_move).getVisibility() == View.VISIBLE;
	}

	void tap(Card card) throws InterruptedException {
		((View) card.getTag()).performClick();
		settle();
	}

	/** The first card of the user's hand that the rules let go where the user is asked to put one. */
	Card legalCard() {
		for (Card card : cards(manager.getManualControlSmartId())) {
			Collection<Card> cards = manager.getCardsAvailableForMove(card, new Card());
			if (cards != null && !cards.isEmpty())
				return card;
		}
		throw new AssertionError("no card can be played");
	}

	/**
	 * Plays until done: answers each dialog with its left button (a claim of all tricks with its
	 * right one) and plays the first card the rules allow.
	 */
	void play(BooleanSupplier done) throws InterruptedException {
		String claim = pager.getString(R.string.thousand_game_dialog_allmy);
		for (int step = 0; !done.getAsBoolean(); step++) {
			assertTrue("the game goes on", step < 200);
			if (dialog() != null)
				press(dialogText().equals(claim) ? R.id.rightButton : R.id.leftButton);
			else if (isYourMove())
				tap(legalCard());
			else
				throw new AssertionError("nothing to answer in faze " + manager.getFaze());
		}
	}

	/**
	 * Deals again while the user is asked to bid: the given cards (ids type * 10 + suit) to the
	 * user, West, East and the talon.
	 */
	void deal(int[] user, int[] west, int[] east, int[] talon) {
		int[][] hands = { user, west, east, talon };
		for (int i = 0; i < hands.length; i++) {
			for (int j = 0; j < hands[i].length; j++) {
				Card card = card(hands[i][j]);
				for (Smart smart : manager.getSmartsMap().values())
					if (smart.getCards().contains(card))
						smart.removeCard(card);
				card.setAttr(Card.FLAG_FACE, false);
				manager.getSmartsMap().get(i < 3 ? i + 1 : 4 + j).addCard(card);
				if (i == 3)
					card.setWhere(Card.WIDOWCARD);
			}
		}
		controller.fillCardCont(new ArrayList<Smart>(manager.getSmartsMap().values()), null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The user gets the marriages of hearts and diamonds (and the aces of spades, clubs and
	 * hearts), the computer players no marriage, the talon 9 of spades, 9 of clubs and 10 of hearts.
	 */
	void dealMarriages() {
		deal(new int[] { 134, 124, 144, 133, 123, 141, 142 }, new int[] { 131, 111, 143, 103, 132, 112, 114 },
				new int[] { 101, 121, 113, 93, 102, 122, 94 }, new int[] { 91, 92, 104 });
	}

	/** Clicks an item of the screen menu (the grid on the table). */
	void screenMenu(int itemId) throws InterruptedException {
		GridView grid = view(R.id.downGrid);
		for (int i = 0; i < grid.getCount(); i++)
			if (grid.getItemIdAtPosition(i) == itemId)
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, itemId);
		settle();
	}

	/** Opens the list menu and clicks an item. */
	void listMenu(int itemId) throws InterruptedException {
		controller.showListMenu();
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = find(alert().getWindow().getDecorView(), GridView.class);
		for (int i = 0; i < grid.getCount(); i++)
			if (grid.getItemIdAtPosition(i) == itemId)
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, itemId);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	static AlertDialog alert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
