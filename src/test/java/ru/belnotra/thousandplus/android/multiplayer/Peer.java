package ru.belnotra.thousandplus.android.multiplayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import ru.belnotra.cardsdk.android.bluetooth.BluetoothService;
import ru.belnotra.cardsdk.client.controller.MultiPlayerScreenController;
import ru.belnotra.cardsdk.client.controller.Profile;
import ru.belnotra.thousandplus.android.App;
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
	}

	/** Bluetooth on, with this device's name and address; the peer's device has a name too. */
	public static BluetoothDevice enable() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setAddress("AA:BB:CC:DD:EE:FF");
		adapter.setName("Table");
		BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setName("Peer phone");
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

	/** The arguments of the app's last request with this method id so far, or null. */
	public Object[] last(int mId) {
		for (int i = calls.size() - 1; i >= 0; i--) {
			if ((Integer) calls.get(i)[0] == mId)
				return (Object[]) calls.get(i)[1];
		}
		return null;
	}
}
