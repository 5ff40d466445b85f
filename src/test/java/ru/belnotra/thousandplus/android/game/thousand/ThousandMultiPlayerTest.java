package ru.belnotra.thousandplus.android.game.thousand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import ru.belnotra.cardsdk.client.controller.Profile;
import ru.belnotra.cardsdk.client.ui.ListMenuItem;
import ru.belnotra.cardsdk.game.Card;
import ru.belnotra.cardsdk.game.Smart;
import ru.belnotra.thousandplus.android.R;
import ru.belnotra.thousandplus.android.TestHost;
import ru.belnotra.thousandplus.android.activities.DeviceListActivity;
import ru.belnotra.thousandplus.android.multiplayer.Peer;

/**
 * Thousand over Bluetooth from the program's start: the app creates a game or joins one, and the
 * other device is a scripted peer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Peer.Adapter.class)
public class ThousandMultiPlayerTest {

	private BluetoothDevice peerDevice;

	private ThousandTable t;

	@After
	public void endProcess() {
		TestHost.endProcess();
	}

	/** Thousand with Bluetooth on; the multiplayer item of the list menu and create (1) or join (2). */
	private AlertDialog open(int mode) throws Exception {
		peerDevice = Peer.enable();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(peerDevice));
		t = ThousandTable.open();
		t.listMenu(7);
		ListView list = (ListView) ThousandTable.alert().findViewById(android.R.id.list);
		list.performItemClick(null, mode - 1, list.getItemIdAtPosition(mode - 1));
		shadowOf(Looper.getMainLooper()).idle();
		return ThousandTable.alert();
	}

	private static List<String> rows(AlertDialog room) {
		ListView list = (ListView) room.findViewById(android.R.id.list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			rows.add(((ListMenuItem) list.getItemAtPosition(i)).getDisplayName().toString());
		return rows;
	}

	/** Creates a game that the peer joins, and plays it: the peer has seat 2. */
	private Peer hostGame() throws Exception {
		final AlertDialog room = open(1);
		Peer peer = new Peer(1, "Peer");
		Peer.connect(Peer.listening(t.controller.getMultiPlayerController()), peerDevice);
		peer.service.connect(peerDevice);
		Peer.until(() -> room.findViewById(R.id.leftButton).isEnabled());
		room.findViewById(R.id.leftButton).performClick();
		return peer;
	}

	@Test
	public void createListsTheSeatsThePeerFillsOneAndPlayStartsTheGameWithIt() throws Exception {
		AlertDialog room = open(1);
		assertEquals(Arrays.asList("1. Table (this device)", "2. open seat", "3. open seat"), rows(room));
		assertFalse(room.findViewById(R.id.leftButton).isEnabled());

		Peer peer = new Peer(1, "Peer");
		Peer.connect(Peer.listening(t.controller.getMultiPlayerController()), peerDevice);
		peer.service.connect(peerDevice);
		Peer.until(() -> room.findViewById(R.id.leftButton).isEnabled());
		assertEquals(Arrays.asList("1. Table (this device)", "2. Peer phone", "3. open seat"), rows(room));

		room.findViewById(R.id.leftButton).performClick();
		assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(peer.await(0)));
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
		Peer peer = new Peer(1, "Host");
		peer.service.start();
		open(2);
		ShadowActivity.IntentForResult request = shadowOf(t.pager).getNextStartedActivityForResult();
		Activity devices = Robolectric.buildActivity(DeviceListActivity.class, request.intent).setup().get();
		ListView list = (ListView) devices.findViewById(R.id.deviceList);
		assertEquals(1, list.getCount());
		devices.findViewById(R.id.scanButton).performClick();
		assertFalse(devices.findViewById(R.id.scanButton).isEnabled());
		BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
		devices.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
		devices.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getCount());
		assertTrue(devices.findViewById(R.id.scanButton).isEnabled());
		list.performItemClick(null, 0, 0);
		assertTrue(devices.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(devices).getResultCode());
		Intent chosen = shadowOf(devices).getResultIntent();
		assertEquals(Peer.ADDRESS, chosen.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));

		Peer.connect(peer.service, peerDevice);
		shadowOf(t.pager).receiveResult(request.intent, Activity.RESULT_OK, chosen);
		ArrayList<Smart> table = new ArrayList<Smart>(t.manager.getSmartsMap().values());
		Peer.until(() -> t.controller.getMultiPlayerController().isServiceState(0, 3));
		peer.send(0, 1, 2, 3);
		HashMap<Integer, Profile> profiles = new HashMap<Integer, Profile>();
		for (int id = 1; id <= 3; id++) {
			profiles.put(id, new Profile());
			profiles.get(id).fields.put(Profile.NICK_NAME, id == 1 ? "Host" : id == 2 ? "Guest" : "East");
		}
		peer.send(5, profiles);
		peer.send(1, table);
		Peer.until(() -> "Host".equals(t.text("namePlayer_2")));
		t.settle();

		assertEquals("Guest", t.text("namePlayer_0"));
		assertEquals(7, t.cards(2).size());
		for (Card card : t.cards(2))
			assertEquals(t.view(R.id.view_card_players_south), ((View) card.getTag()).getParent());
		t.controller.showListMenu();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Thousand (client)", shadowOf(ThousandTable.alert()).getTitle());
	}
}
