package ru.belnotra.thousandplus.android.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import ru.belnotra.cardsdk.android.bluetooth.BluetoothService;
import ru.belnotra.cardsdk.client.controller.MultiPlayerScreenController;
import ru.belnotra.cardsdk.client.controller.Profile;
import ru.belnotra.cardsdk.client.ui.ListMenuItem;
import ru.belnotra.cardsdk.game.Smart;
import ru.belnotra.thousandplus.android.App;
import ru.belnotra.thousandplus.android.R;
import ru.belnotra.thousandplus.android.activities.DeviceListActivity;
import ru.belnotra.thousandplus.android.controller.AndroidController;

/**
 * The other device in a network game: one session with a BluetoothService of its own, whose
 * handler runs on the main looper. It sends with the app's own rmi and answers each request that
 * waits for a reply: the start (method 0) with this version, the game id and its profile, the
 * others with true. Every request of the app is kept in calls, in order.
 */
public final class Peer extends MultiPlayerScreenController {

	/** The peer's device as the app sees it. */
	public static final String ADDRESS = "00:11:22:33:44:55";

	/** {method id, arguments} of each request the app sent. */
	public final List<Object[]> calls = new ArrayList<Object[]>();

	public final BluetoothService service;

	private final int gameId;

	private final Profile profile = new Profile();

	private int seen;

	private static final List<Peer> peers = new ArrayList<Peer>();

	/** Records the server sockets the app and the peer listen on. */
	@Implements(BluetoothAdapter.class)
	public static class Adapter extends ShadowBluetoothAdapter {
		static BluetoothServerSocket last;

		@Implementation
		@Override
		protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid)
				throws java.io.IOException {
			return last = super.listenUsingRfcommWithServiceRecord(name, uuid);
		}
	}

	public Peer(int gameId, String nickName) {
		this.gameId = gameId;
		profile.fields.put(Profile.NICK_NAME, nickName);
		service = setupBluetoothService(0).bluetoothService;
		peers.add(this);
	}

	/** The process ends: the app's connections and the peers' end with it. */
	public static void end(MultiPlayerScreenController app) {
		if (app != null)
			app.stopService(0);
		for (Peer peer : peers)
			peer.stopService(0);
		peers.clear();
	}

	/** Bluetooth on, with this device's name and address; the peer's device is paired. */
	public static BluetoothDevice enable() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setAddress("AA:BB:CC:DD:EE:FF");
		adapter.setName("Table");
		BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setName("Peer phone");
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		return device;
	}

	@Override
	public Session setupBluetoothService(int num) {
		Session session = new Session();
		session.bluetoothService = new BluetoothService(App.i(), new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 2)
					read((byte[]) msg.obj);
			}
		});
		getSessions().put(session.sessionId, session);
		return session;
	}

	/**
	 * The device from connects to the service that listens on the last server socket: the socket
	 * it accepts and the socket every device opens here (the one a connect uses) are crossed.
	 * Holding the accepting service keeps it from taking its socket's streams before that.
	 */
	public static void connect(BluetoothService listening, BluetoothDevice from) throws Exception {
		BluetoothSocket opened = from.createRfcommSocketToServiceRecord(UUID.randomUUID());
		synchronized (listening) {
			BluetoothSocket accepted = shadowOf(Adapter.last).deviceConnected(from);
			shadowOf(accepted).setOutputStream(shadowOf(opened).getInputStreamFeeder());
			shadowOf(opened).setOutputStream(shadowOf(accepted).getInputStreamFeeder());
		}
	}

	/** The app's service that listens for a player. */
	public static BluetoothService listening(MultiPlayerScreenController app) {
		for (Session session : app.getSessions().values()) {
			if (session.bluetoothService.getState() == 1)
				return session.bluetoothService;
		}
		throw new AssertionError("nobody listens");
	}

	/** The link drops: what either side reads ends. */
	public static void dropLink(BluetoothDevice device) throws Exception {
		BluetoothSocket opened = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
		opened.getOutputStream().close();
		shadowOf(opened).getInputStreamFeeder().close();
	}

	private void read(byte[] frame) {
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(frame));
			byte op = in.readByte();
			int id = in.readInt();
			if (op == RMI_RESPONSE)
				return;
			int mId = in.readInt();
			calls.add(new Object[] { mId, in.readObject() });
			if (op == RMI_AND_WAIT) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(bytes);
				out.writeByte(RMI_RESPONSE);
				out.writeInt(id);
				out.writeObject(mId == 0 ? new Object[] {
						AndroidController.getInstance().getCustomization().getVersion(), gameId, profile } : true);
				out.close();
				service.write(bytes.toByteArray());
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** In the multiplayer dialog: create (1) or join (2); the dialog shown then. */
	public static AlertDialog choose(int mode) {
		ListView list = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.list);
		list.performItemClick(null, mode - 1, list.getItemIdAtPosition(mode - 1));
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The rows of the waiting room. */
	public static List<String> rows(AlertDialog room) {
		ListView list = (ListView) room.findViewById(android.R.id.list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			rows.add(((ListMenuItem) list.getItemAtPosition(i)).getDisplayName().toString());
		return rows;
	}

	/** The app created a game (room is its waiting room): the peer connects to it; then Play, if play. */
	public static Peer join(int gameId, MultiPlayerScreenController app, AlertDialog room, BluetoothDevice device,
			boolean play) throws Exception {
		Peer peer = new Peer(gameId, "Peer");
		connect(listening(app), device);
		peer.service.connect(device);
		until(() -> room.findViewById(R.id.leftButton).isEnabled());
		if (play)
			room.findViewById(R.id.leftButton).performClick();
		return peer;
	}

	/** The peer creates a game and listens. */
	public static Peer create(int gameId) {
		Peer peer = new Peer(gameId, "Host");
		peer.service.start();
		return peer;
	}

	/**
	 * The app chose join (on screen): its device list shows the peer (paired) and, after a scan,
	 * another device found; the peer is chosen in it, and the app connects. Then the peer starts
	 * the game: the app's seat and the player count, the profiles (names by seat) and the table.
	 */
	public void accept(Activity screen, MultiPlayerScreenController app, BluetoothDevice device, int seat,
			ArrayList<Smart> table, String... names) throws Exception {
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		Activity devices = Robolectric.buildActivity(DeviceListActivity.class, request.intent).setup().get();
		ListView list = (ListView) devices.findViewById(R.id.deviceList);
		View scan = devices.findViewById(R.id.scanButton);
		scan.performClick();
		assertFalse(scan.isEnabled());
		BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
		shadowOf(other).setName("Other phone");
		devices.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
		devices.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		devices.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Peer phone\n" + ADDRESS, "Other phone\n00:11:22:33:44:66"),
				Arrays.asList(list.getItemAtPosition(0), list.getItemAtPosition(1)));
		assertEquals(2, list.getCount());
		assertTrue(scan.isEnabled());
		list.performItemClick(null, 0, 0);
		assertTrue(devices.isFinishing());
		Intent chosen = shadowOf(devices).getResultIntent();
		assertEquals(ADDRESS, chosen.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
		connect(service, device);
		shadowOf(screen).receiveResult(request.intent, shadowOf(devices).getResultCode(), chosen);
		until(() -> app.isServiceState(0, 3));
		send(0, 1, seat, names.length);
		HashMap<Integer, Profile> profiles = new HashMap<Integer, Profile>();
		for (int id = 1; id <= names.length; id++) {
			profiles.put(id, new Profile());
			profiles.get(id).fields.put(Profile.NICK_NAME, names[id - 1]);
		}
		send(5, profiles);
		send(1, table);
	}

	/** Sends a request to the app, as the server does. */
	public void send(int mId, Serializable... args) {
		rmi(0, mId, args);
	}

	/** Runs the main looper, its clock included, until done, for at most 30 s. */
	public static void until(BooleanSupplier done) throws InterruptedException {
		long end = System.nanoTime() + Duration.ofSeconds(30).toNanos();
		while (!done.getAsBoolean()) {
			assertTrue("in time", System.nanoTime() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(2);
		}
	}

	/** The arguments of the app's next request with this method id; the ones before it are passed. */
	public Object[] await(final int mId) throws InterruptedException {
		until(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				while (seen < calls.size()) {
					if ((Integer) calls.get(seen++)[0] == mId)
						return true;
				}
				return false;
			}
		});
		return (Object[]) calls.get(seen - 1)[1];
	}

	/** The next cards the app moves (method 2) from the smart src: {src, target, cards}. */
	public Object[] awaitMove(int src) throws InterruptedException {
		Object[] move;
		do
			move = await(2);
		while (!move[0].equals(src));
		return move;
	}

	/** The arguments of the app's last request with this method id so far, or null. */
	public Object[] last(int mId) {
		for (int i = calls.size() - 1; i >= 0; i--) {
			if ((Integer) calls.get(i)[0] == mId)
				return (Object[]) calls.get(i)[1];
		}
		return null;
	}
}
