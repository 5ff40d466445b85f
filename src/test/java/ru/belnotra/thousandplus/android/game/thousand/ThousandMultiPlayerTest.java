/*
 * Checks Thousand over Bluetooth by driving the screen through ThousandTable, while a scripted
 * Peer plays the other device through the shadow adapter installed by Config. Most tests call
 * open() first, so peerDevice, t and mp are set before menu, host and join use them. The flows
 * checked are creating a room, joining one, cards and dialog answers passing both ways, cancelling
 * a room, losing the link, and Bluetooth being off or missing. On each device the table is rotated
 * so that the device's own seat shows in namePlayer_0.
 */
package ru.belnotra.thousandplus.android.game.thousand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import ru.belnotra.cardsdk.android.bluetooth.BluetoothService;
import ru.belnotra.cardsdk.client.controller.MultiPlayerScreenController;
import ru.belnotra.cardsdk.client.controller.Profile;
import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.GameDialog;
import ru.belnotra.cardsdk.game.Smart;
import ru.belnotra.thousandplus.android.R;
import ru.belnotra.thousandplus.android.TestHost;
import ru.belnotra.thousandplus.android.multiplayer.Peer;

/**
 * Thousand over Bluetooth from the program's start: the app creates a game or joins one; the
 * other device is a scripted peer. Seat 1 is the server's user, seat 2 the client's, 3 the computer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Peer.Adapter.class)
public class ThousandMultiPlayerTest {

	/**
	 * The paired device from Peer.enable, handed to join, accept and dropLink so the peer's
	 * traffic comes from this device.
	 */
	private BluetoothDevice peerDevice;

	private ThousandTable t;

	private MultiPlayerScreenController mp;

	@After
	public void endProcess() {
		// Runs after every test: the peer is ended through mp before the host process ends, with
		// mp as the test last set it.
		Peer.end(mp);
		TestHost.endProcess();
	}

	/** Thousand with Bluetooth on, the peer's device paired. */
	private void open() throws Exception {
		// Enabling comes before the table opens, so the screen starts with Bluetooth on and the
		// peer paired; the Bluetooth-off test skips open() for that reason.
		peerDevice = Peer.enable();
		t = ThousandTable.open();
		mp = t.controller.getMultiPlayerController();
	}

	/** The multiplayer item of the list menu, then create (1) or join (2); the dialog shown then. */
	private AlertDialog menu(int mode) throws Exception {
		t.listMenu(7);
		return Peer.choose(mode);
	}

	/** Creates a game that the peer joins with seat 2, and plays it. */
	private Peer host() throws Exception {
		// With true, the peer's join also starts the game; the first test passes false and then
		// clicks Play itself.
		Peer peer = Peer.join(1, mp, menu(1), peerDevice, true);
		// The game thread must finish dealing before a test reads hands or dialogs.
		t.settle();
		return peer;
	}

	/** Joins the peer's game: seat 2 of 3, and the table is the deal the app had. */
	private Peer join() throws Exception {
		Peer peer = Peer.create(1);
		menu(2);
		// The app's own players are handed to accept, so the peer's server offers this deal with
		// seat 2 for the app and the names Host, Guest and East.
		ArrayList<Smart> table = new ArrayList<Smart>(t.manager.getSmartsMap().values());
		peer.accept(t.pager, mp, peerDevice, 2, table, "Host", "Guest", "East");
		// On the client, seat 1 shows in namePlayer_2, so Host appearing there means the server's
		// table has arrived.
		Peer.until(() -> "Host".equals(t.text("namePlayer_2")));
		return peer;
	}

	@Test
	public void createListsTheSeatsThePeerFillsOneAndPlayStartsTheGameWithIt() throws Exception {
		open();
		AlertDialog room = menu(1);
		// Before anyone joins, only seat 1 is filled, and Play (the left button) stays disabled.
		assertEquals(Arrays.asList("1. Table (this device)", "2. open seat", "3. open seat"), Peer.rows(room));
		assertFalse(room.findViewById(R.id.leftButton).isEnabled());

		Peer peer = Peer.join(1, mp, room, peerDevice, false);
		assertEquals(Arrays.asList("1. Table (this device)", "2. Peer phone", "3. open seat"), Peer.rows(room));

		room.findViewById(R.id.leftButton).performClick();
		// Message 0 to the peer carries 2 and 3 at positions 1 and 2; position 0 is not checked.
		assertEquals(Arrays.asList(2, 3), Arrays.asList(peer.await(0)).subList(1, 3));
		@SuppressWarnings("unchecked")
		HashMap<Integer, Profile> profiles = (HashMap<Integer, Profile>) peer.await(5)[0];
		assertEquals("Peer", profiles.get(2).fields.get(Profile.NICK_NAME));
		assertEquals("You", profiles.get(1).fields.get(Profile.NICK_NAME));
		t.settle();
		assertEquals("Peer", t.text("namePlayer_1"));
		assertEquals("You", t.text("namePlayer_0"));
	}

	@Test
	public void joinConnectsToTheDeviceChosenInTheListAndShowsTheServersTableAsAClient() throws Exception {
		open();
		join();
		t.settle();
		assertEquals("Guest", t.text("namePlayer_0"));
		assertEquals("East", t.text("namePlayer_1"));
		// Seat 2 is this client's user, so its 7 cards lie in the south container as the device's
		// own hand.
		assertEquals(7, t.cards(2).size());
		for (Card card : t.cards(2))
			assertEquals(t.view(R.id.view_card_players_south), ((View) card.getTag()).getParent());
		t.controller.showListMenu();
		shadowOf(Looper.getMainLooper()).idle();
		// The list menu's title names the client role.
		assertEquals("Thousand (client)", shadowOf(ThousandTable.alert()).getTitle());
	}

	/**
	 * The server's user passes his bids and plays the first card allowed; the peer does the same
	 * for seat 2, from what the server asks it, until a card of each has gone to the table.
	 */
	@Test
	public void cardsAndDialogAnswersGoBothWaysWithTheAppAsServer() throws Exception {
		open();
		Peer peer = host();
		String bid = t.pager.getString(R.string.thousand_game_dialog_thender_text);
		String claim = t.pager.getString(R.string.thousand_game_dialog_allmy);
		boolean userPlayed = false;
		boolean peerPlayed = false;
		boolean peerAnswered = false;
		// Loops until the user has played, the peer has played and the peer has answered a dialog;
		// the cap of 100 steps fails the test instead of hanging it.
		for (int step = 0; !userPlayed || !peerPlayed || !peerAnswered; step++) {
			assertTrue("the game goes on", step < 100);
			// Only a dialog with a visible left button is asked of this user; a bid or a claim of
			// all tricks is refused with the right button.
			if (t.dialog() != null && t.dialog().findViewById(R.id.leftButton).getVisibility() == View.VISIBLE) {
				t.press(t.dialogText().equals(bid) || t.dialogText().equals(claim) ? R.id.rightButton : R.id.leftButton);
			} else if (t.isYourMove()) {
				Card card = t.legalCard();
				t.tap(card);
				// The server relays seat 1's move to the peer, and the first card in its list at
				// position 2 must be the one tapped.
				Object[] relocate = peer.awaitMove(1);
				assertEquals(card.getId(), ((Card) ((List<?>) relocate[2]).get(0)).getId());
				userPlayed = true;
			} else if (peerPlays(peer)) {
				peerPlayed = true;
			} else {
				// seat 2 is asked in a dialog: a bid or a claim is refused, anything else is answered OK
				GameDialog dialog = (GameDialog) peer.last(1002)[0];
				assertEquals(2, dialog.getClass().getField("smartId").getInt(dialog));
				// The call count is taken before answering, so the wait below ends only once the
				// server has sent something more.
				int calls = peer.calls.size();
				// The after-down-cards dialog is answered with -1, seat 2 and its current bid; any
				// other dialog with -2 for ids 1 and 9 and -1 otherwise.
				if (dialog instanceof ThousandGameDialog.DialogAfteDownCards)
					peer.send(1009, -1, 2, ((ThousandGameDialog.DialogAfteDownCards) dialog).currentTenderValue);
				else
					peer.send(1009, dialog.getId() == 1 || dialog.getId() == 9 ? -2 : -1);
				Peer.until(() -> peer.calls.size() > calls);
				t.settle();
				peerAnswered = true;
			}
		}
	}

	/** When the server waits for a card of seat 2, the peer plays the first one allowed. */
	private boolean peerPlays(Peer peer) throws Exception {
		for (Card card : t.cards(2)) {
			// The empty target is filled by getCardsAvailableForMove, and its whose is the
			// destination sent in message 3 and expected back in the move.
			Card target = new Card();
			List<Card> cards = t.manager.getCardsAvailableForMove(card, target);
			if (cards != null && !cards.isEmpty()) {
				peer.send(3, 2, target.getWhose(), new ArrayList<Card>(cards));
				Object[] move = peer.awaitMove(2);
				assertEquals(target.getWhose(), move[1]);
				assertEquals(card.getId(), ((Card) ((List<?>) move[2]).get(0)).getId());
				t.settle();
				return true;
			}
		}
		// No card of seat 2 can move now.
		return false;
	}

	@Test
	public void theClientsCardAndDialogAnswerReachTheServerAndTheServersCardTheClient() throws Exception {
		open();
		Peer peer = join();
		// seat 2 takes the talon and is asked to give a card away
		for (int home = 4; home <= 6; home++)
			peer.send(2, home, 2, t.cards(home));
		ThousandStatus status = new ThousandStatus();
		status.playerIdMove = 2;
		// Message 1000 with playerIdMove 2 hands the turn to this client.
		peer.send(1000, 2, 1, status);
		Peer.until(() -> !t.controller.isLockScreen() && t.cards(2).size() == 10);

		Card card = t.legalCard();
		t.tap(card);
		// The client sends message 3 from seat 2; position 1 is the home whose hand now holds the
		// given card, and the screen locks afterwards.
		Object[] move = peer.await(3);
		assertEquals(2, move[0]);
		assertEquals(card.getId(), ((Card) ((List<?>) move[2]).get(0)).getId());
		assertTrue(t.cards((Integer) move[1]).contains(card));
		assertTrue(t.controller.isLockScreen());

		Card east = t.cards(1).get(0);
		// Message 2 from the server moves East's first card to home 4 on this client.
		peer.send(2, 1, 4, new ArrayList<Card>(Collections.singletonList(east)));
		Peer.until(() -> t.cards(4).contains(east));

		// With the bid at 100 and a step of 5, the left button bids 105, which returns as message
		// 1009 with -1, seat 2 and 105.
		ThousandGameDialog.DialogTenderWidow dialog = new ThousandGameDialog.DialogTenderWidow();
		dialog.smartId = 2;
		dialog.currentTenderValue = 100;
		dialog.maxTenderValue = 200;
		dialog.step = 5;
		peer.send(1002, dialog);
		Peer.until(() -> t.dialog() != null);
		t.press(R.id.leftButton);
		assertEquals(Arrays.asList(-1, 2, 105), Arrays.asList(peer.await(1009)));
	}

	@Test
	public void cancellingTheWaitingRoomStopsListeningAndALostLinkStartsALocalGame() throws Exception {
		open();
		AlertDialog room = menu(1);
		// The listening service is taken before the room is cancelled, so its state can be read
		// afterwards.
		BluetoothService listening = Peer.listening(mp);
		room.findViewById(R.id.rightButton).performClick();
		// Cancelling must end every accept thread.
		Peer.until(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(thread -> thread.getClass().getName().endsWith("AcceptThread")));
		assertEquals(0, listening.getState());
		assertTrue(mp.getSessions().isEmpty());

		host();
		assertTrue(t.controller.isMPServer());
		// Once the link drops, the app stops being the server, announces the lost peer and goes on
		// locally: seat 2 turns to computer control as West, still with its 7 cards.
		Peer.dropLink(peerDevice);
		Peer.until(() -> !t.controller.isMPServer());
		t.settle();
		assertEquals(t.pager.getString(R.string.mp_connection_lost) + " Peer phone", ShadowToast.getTextOfLatestToast());
		assertEquals(t.pager.getString(R.string.mp_dialog_connection_error), shadowOf(ThousandTable.alert()).getMessage());
		assertTrue(t.player(2).isSmartControl());
		assertEquals("West", t.text("namePlayer_1"));
		assertTrue(t.manager.isGameInProgress());
		assertEquals(7, t.cards(2).size());
	}

	@Test
	public void bluetoothOffIsAskedToBeEnabledAndMissingBluetoothIsToldOf() throws Exception {
		// Without open(), Peer.enable is never called, so the adapter is off and the menu asks for
		// Bluetooth to be enabled.
		t = ThousandTable.open();
		mp = t.controller.getMultiPlayerController();
		menu(1);
		ShadowActivity.IntentForResult request = shadowOf(t.pager).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
		// A refusal leaves with a toast and no session.
		shadowOf(t.pager).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertEquals(t.pager.getString(R.string.bluetooth_not_enabled_leaving), ShadowToast.getTextOfLatestToast());
		assertTrue(mp.getSessions().isEmpty());

		menu(1);
		request = shadowOf(t.pager).getNextStartedActivityForResult();
		// Allowing Bluetooth opens the room with its three seat rows; the right button then closes
		// it.
		shadowOf(t.pager).receiveResult(request.intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, Peer.rows(ThousandTable.alert()).size());
		ThousandTable.alert().findViewById(R.id.rightButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// With no adapter supported, the menu only shows a toast.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		menu(1);
		assertEquals(t.pager.getString(R.string.bluetooth_is_not_available), ShadowToast.getTextOfLatestToast());
	}
}
