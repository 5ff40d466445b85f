/*
 * Plays Durak as one of two Bluetooth players, with the Peer helper acting as the other device. It
 * reuses a DurakGameTest instance for opening the screen, arranging deals, tapping and settling,
 * and uses Peer to pair, create or join a session, send numbered messages and await the app's. The
 * tests cover the waiting room, the client view, moves both ways with the app as server and as
 * client, and a lost link. Peer.until is used before reading state that arrives from the other
 * side.
 */
package ru.belnotra.thousandplus.android.game.durak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ru.belnotra.cardsdk.client.controller.MultiPlayerScreenController;
import ru.belnotra.cardsdk.client.controller.Profile;
import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.Smart;
import ru.belnotra.thousandplus.android.R;
import ru.belnotra.thousandplus.android.TestHost;
import ru.belnotra.thousandplus.android.controller.DurakGameScreenController;
import ru.belnotra.thousandplus.android.multiplayer.Peer;

/**
 * Durak for two over Bluetooth from the program's start: the app creates a game or joins one;
 * the other device is a scripted peer with seat 2.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Peer.Adapter.class)
public class DurakMultiPlayerTest {

	/**
	 * This instance is built by hand, not by JUnit, so its Before and After methods never run on
	 * their own. open calls roundDialogOff, and endProcess here ends the process.
	 */
	private final DurakGameTest d = new DurakGameTest();

	private BluetoothDevice peerDevice;

	private MultiPlayerScreenController mp;

	@After
	public void endProcess() {
		Peer.end(mp);
		TestHost.endProcess();
	}

	/** Durak with Bluetooth on, the peer's device paired. */
	private void open() throws Exception {
		// The peer's paired device, passed later to join, accept and dropLink.
		peerDevice = Peer.enable();
		d.roundDialogOff();
		d.open();
		// Read after d.open, since the controller field is set there.
		mp = d.c.getMultiPlayerController();
	}

	/** The multiplayer item of the list menu, then create (1) or join (2); the dialog shown then. */
	private AlertDialog menu(int mode) throws Exception {
		d.listMenu(7);
		return Peer.choose(mode);
	}

	/** Creates a game that the peer joins, and plays it. */
	private Peer host() throws Exception {
		// Game id 3 as in d.open; the peer fills seat 2 of the room dialog.
		Peer peer = Peer.join(3, mp, menu(1), peerDevice, true);
		d.settle();
		return peer;
	}

	/** Joins the peer's game: seat 2 of 2, and the table is a deal the app had, with the table rows empty. */
	private Peer join() throws Exception {
		// The app's own deal is arranged before joining, and the peer hands it back as the table.
		d.arrange(1, 2, "6s4 14s4", "", "", "7s1 8s2 9s3 10s1 11s2 12s3", "7s3 8s4 9s1 10s2 11s3 13s1");
		Peer peer = Peer.create(3);
		menu(2);
		// Seat 2 of 2, with the app's smarts, the host's name and the client's name.
		peer.accept(d.pager, mp, peerDevice, 2, new ArrayList<Smart>(d.m.getSmartsMap().values()), "Host", "Guest");
		// The join counts as done once column 2 shows the host's name.
		Peer.until(() -> "Host".equals(name(2)));
		return peer;
	}

	/** The name on the bar of a column. */
	private String name(int column) {
		// Column 0 is this device's own bar.
		return ((TextView) d.c.getGameScreen().getMainView().findViewWithTag("namePlayer_" + column)).getText().toString();
	}

	private boolean isYourMove() {
		return d.c.getGameScreen().getMainView().findViewById(R.id.fazePlayer_0).getVisibility() == View.VISIBLE;
	}

	/** The first card of a hand the rules let go to the table now, or null. */
	private Card playable(int smartId) {
		// Hand order decides which legal card is returned.
		for (Card card : d.smart(smartId).getCards()) {
			List<Card> cards = d.m.getCardsAvailableForMove(card, new Card());
			if (cards != null && !cards.isEmpty())
				return card;
		}
		return null;
	}

	@Test
	public void createListsTheSeatThePeerFillsItAndPlayStartsTheGameWithIt() throws Exception {
		open();
		AlertDialog room = menu(1);
		// Only this device and one open seat are listed, and start stays disabled while a seat is
		// open.
		assertEquals(Arrays.asList("1. Table (this device)", "2. open seat"), Peer.rows(room));
		assertFalse(room.findViewById(R.id.leftButton).isEnabled());

		Peer peer = Peer.join(3, mp, room, peerDevice, false);
		// The joined peer's device name fills seat 2.
		assertEquals(Arrays.asList("1. Table (this device)", "2. Peer phone"), Peer.rows(room));

		room.findViewById(R.id.leftButton).performClick();
		// Pressing start sends message 0 to the peer; its elements 1 and 2 are both 2.
		assertEquals(Arrays.asList(2, 2), Arrays.asList(peer.await(0)).subList(1, 3));
		@SuppressWarnings("unchecked")
		HashMap<Integer, Profile> profiles = (HashMap<Integer, Profile>) peer.await(5)[0];
		assertEquals("Peer", profiles.get(2).fields.get(Profile.NICK_NAME));
		d.settle();
		assertEquals("Peer", name(2));
		assertEquals("You", name(0));
		// Seat 2 is now played from the peer, and the deal has run as in a local game.
		assertTrue(d.smart(2).isRemoteControl());
		assertEquals(6, d.smart(2).getCardsSize() + d.smart(5).getCardsSize());
	}

	@Test
	public void joinConnectsToTheChosenDeviceAndShowsTheServersTableAsAClient() throws Exception {
		open();
		join();
		d.settle();
		assertEquals("Guest", name(0));
		Card card = d.smart(2).getFirstCard();
		// The client's own hand is smart 2, shown face up in the bottom container for player 0.
		assertEquals(d.pager.findViewById(R.id.cardsContPlayer_0), ((View) card.getTag()).getParent());
		assertTrue(card.isAttr(Card.FLAG_FACE));
		d.screenMenu(3);
		// The list menu title marks this device as client.
		assertEquals("Durak (client)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	/** The peer's card, Pass and Take reach the server, the user's card the peer. */
	@Test
	public void cardsAndTheButtonGoBothWaysWithTheAppAsServer() throws Exception {
		open();
		Peer peer = host();
		// The peer (2) attacks the user.
		d.arrange(2, 1, "6s4 14s4", "", "", "8s1 9s2 10s3", "7s1 11s2 12s3");
		assertEquals(1, d.m.getFaze());
		// Message 3 moves cards, here from player 2 to table row 5.
		peer.send(3, 2, 5, new ArrayList<Card>(Collections.singletonList(d.card("7s1"))));
		Peer.until(() -> isYourMove());
		d.settle();
		assertTrue(d.smart(5).getCards().contains(d.card("7s1")));

		d.tap("8s1");
		// The user's beat reaches the peer as a move of player 1 to row 6 with the card 8s1.
		Object[] relocate = peer.awaitMove(1);
		assertEquals(Arrays.asList(1, 6), Arrays.asList(relocate).subList(0, 2));
		assertEquals(d.card("8s1").getId(), ((Card) ((List<?>) relocate[2]).get(0)).getId());

		// Pass: the bout is over, the user beat off and leads
		peer.send(1010, 2);
		Peer.until(() -> d.smart(8).getCards().contains(d.card("8s1")));
		d.settle();
		// After the beat-off the user attacks.
		assertEquals(1, d.status().playerIdAttack);

		// Take: the user may add a card
		d.tap("9s2");
		peer.send(1010, 2);
		Peer.until(() -> isYourMove());
		d.settle();
		// The same message 1010 now comes from the defender, so the server records the take
		// response and offers OK.
		assertEquals(PlayerSmart.PASS, ((PlayerSmart) d.smart(2)).getResponseCode());
		assertEquals(d.pager.getString(R.string.durak_onscreenmenu_ok), d.screenItem(0).getDisplayName());
	}

	@Test
	public void theClientsCardAndButtonReachTheServerAndTheServersCardTheClient() throws Exception {
		open();
		Peer peer = join();
		DurakStatus status = new DurakStatus();
		status.playerIdAttack = 2;
		status.playerIdStruggle = 1;
		status.suitTrump = 4;
		// Message 1005 gives the client the player list and a status: seat 2 attacks, 1 defends,
		// hearts are trump.
		peer.send(1005, new ArrayList<Integer>(Arrays.asList(1, 2)), status);
		// Message 1000 hands the move to seat 2 and unlocks the screen.
		peer.send(1000, 2, 1, true);
		Peer.until(() -> !d.c.isLockScreen());

		// Any card the rules allow, taken from the hand of the arranged deal.
		Card card = playable(2);
		d.tap(card.getType() + "s" + card.getSuit());
		// The server receives message 3 as a move of seat 2 to row 5, and the screen locks until
		// the server answers.
		assertEquals(Arrays.asList(2, 5), Arrays.asList(peer.await(3)).subList(0, 2));
		assertTrue(d.smart(5).getCards().contains(card));
		assertTrue(d.c.isLockScreen());

		Card defence = d.smart(1).getFirstCard();
		// The server's defence card arrives as a move of player 1 to row 6.
		peer.send(2, 1, 6, new ArrayList<Card>(Collections.singletonList(defence)));
		Peer.until(() -> d.smart(6).getCards().contains(defence));

		// Message 1001 carries the server's Pass button, then 1000 gives the move back to seat 2.
		peer.send(1001, 2, DurakGameScreenController.SCR_MENU_PASS_ID);
		peer.send(1000, 2, 1, true);
		Peer.until(() -> d.screenItem(0).isVisible() && !d.c.isLockScreen());
		d.screenMenu(0);
		// The client's own button reaches the server as 1010 from seat 2.
		assertEquals(Arrays.asList(2), Arrays.asList(peer.await(1010)));
	}

	@Test
	public void cancellingTheWaitingRoomStopsListeningAndALostLinkStartsALocalGame() throws Exception {
		open();
		// The right button cancels the room.
		menu(1).findViewById(R.id.rightButton).performClick();
		// Waits until no thread whose class name ends in AcceptThread is left.
		Peer.until(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(thread -> thread.getClass().getName().endsWith("AcceptThread")));
		assertTrue(mp.getSessions().isEmpty());

		host();
		// Breaking the link makes the app leave the server role.
		Peer.dropLink(peerDevice);
		Peer.until(() -> !d.c.isMPServer());
		d.settle();
		assertEquals(d.pager.getString(R.string.mp_connection_lost) + " Peer phone", ShadowToast.getTextOfLatestToast());
		assertEquals(d.pager.getString(R.string.mp_dialog_connection_error),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Seat 2 returns to the computer under its local name, and the game goes on.
		assertTrue(d.smart(2).isSmartControl());
		assertEquals("Alex", name(2));
		assertTrue(d.m.isGameInProgress());
	}
}
