package ru.belnotra.cardsdk.android.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One Bluetooth RFCOMM connection to one peer: accepted as a server (start) or opened as a client
 * (connect). Everything is reported to the handler given to the constructor:
 * <ul>
 * <li>what 1: state change, arg1 = new state (0 none, 1 listen, 2 connecting, 3 connected);</li>
 * <li>what 2: one message read, arg1 = its length, obj = the byte[] the peer passed to write;</li>
 * <li>what 4: the peer device, data Bundle "device_name" and "device_address", sent just before
 * state 3;</li>
 * <li>what 5: connection error, arg1 0 = failed, 1 = lost.</li>
 * </ul>
 * The stream may split or join writes, so each message goes out as its length (int) followed by
 * its bytes, and is read back whole.
 */
public class BluetoothService {
	private static final String TAG = "BluetoothService";

	// Both ends must use the same service name and UUID.
	private static final String NAME = "CardSdkMultiPlayer";
	private static final UUID MY_UUID = UUID.fromString("5045ab11-e94b-47fe-bbc2-12889ffc5677");

	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_CONNECTION_ERROR = 5;

	private final BluetoothAdapter adapter;
	private final Handler handler;
	private int state = STATE_NONE;

	// At most one of them is set. A thread that finds it is no longer the current one was
	// cancelled and reports nothing.
	private AcceptThread acceptThread;
	private ConnectThread connectThread;
	private ConnectedThread connectedThread;

	public BluetoothService(Context context, Handler handler) {
		this.adapter = BluetoothAdapter.getDefaultAdapter();
		this.handler = handler;
	}

	public synchronized int getState() {
		return state;
	}

	private synchronized void setState(int state) {
		this.state = state;
		handler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	/**
	 * Server side: waits for one peer. Listening stops once it is connected.
	 */
	public synchronized void start() {
		cancelThreads();
		try {
			acceptThread = new AcceptThread(adapter.listenUsingRfcommWithServiceRecord(NAME, MY_UUID));
		} catch (IOException e) {
			Log.e(TAG, "listen failed", e);
			connectionFailed();
			return;
		}
		acceptThread.start();
		setState(STATE_LISTEN);
	}

	/**
	 * Client side: connects to a device that listens with start().
	 */
	public synchronized void connect(BluetoothDevice device) {
		cancelThreads();
		try {
			connectThread = new ConnectThread(device, device.createRfcommSocketToServiceRecord(MY_UUID));
		} catch (IOException e) {
			Log.e(TAG, "create socket failed", e);
			connectionFailed();
			return;
		}
		connectThread.start();
		setState(STATE_CONNECTING);
	}

	/**
	 * Called with the lock held by the thread that got the socket, after it cleared its own field.
	 */
	private void connected(BluetoothSocket socket, BluetoothDevice device) {
		cancelThreads();
		try {
			connectedThread = new ConnectedThread(socket);
		} catch (IOException e) {
			Log.e(TAG, "socket streams failed", e);
			close(socket);
			connectionFailed();
			return;
		}

		Message msg = handler.obtainMessage(MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString("device_name", device.getName());
		bundle.putString("device_address", device.getAddress());
		msg.setData(bundle);
		handler.sendMessage(msg);

		setState(STATE_CONNECTED);
		// Started last, so no read message comes before the two above.
		connectedThread.start();
	}

	/**
	 * Sends one message. It is dropped when not connected.
	 */
	public synchronized void write(byte[] out) {
		if (state != STATE_CONNECTED) {
			return;
		}
		connectedThread.write(out);
	}

	/**
	 * Ends the connection or the listening without reporting an error.
	 */
	public synchronized void stop() {
		cancelThreads();
		setState(STATE_NONE);
	}

	/**
	 * Stops listening. A connection already made is kept.
	 */
	public synchronized void stopAcceptThread() {
		if (acceptThread != null) {
			acceptThread.cancel();
			acceptThread = null;
			setState(STATE_NONE);
		}
	}

	/**
	 * Ends the connection and reports it as failed (what 5, arg1 0). Does not listen again.
	 */
	public synchronized void connectionFailed() {
		connectionError(0);
	}

	private void connectionLost() {
		connectionError(1);
	}

	private void connectionError(int reason) {
		cancelThreads();
		// The error goes first: when it ends the game (stopService), the state message that
		// follows no longer shows the client's "connection failed" dialog as well.
		handler.obtainMessage(MESSAGE_CONNECTION_ERROR, reason, -1).sendToTarget();
		setState(STATE_NONE);
	}

	private void cancelThreads() {
		if (acceptThread != null) {
			acceptThread.cancel();
			acceptThread = null;
		}
		if (connectThread != null) {
			connectThread.cancel();
			connectThread = null;
		}
		if (connectedThread != null) {
			connectedThread.cancel();
			connectedThread = null;
		}
	}

	private static void close(Closeable closeable) {
		try {
			closeable.close();
		} catch (IOException e) {
			Log.e(TAG, "close failed", e);
		}
	}

	private class AcceptThread extends Thread {
		private final BluetoothServerSocket serverSocket;

		AcceptThread(BluetoothServerSocket serverSocket) {
			this.serverSocket = serverSocket;
		}

		@Override
		public void run() {
			BluetoothSocket socket;
			try {
				socket = serverSocket.accept();
			} catch (IOException e) {
				synchronized (BluetoothService.this) {
					if (acceptThread == this) {
						connectionFailed();
					}
				}
				return;
			}
			// One peer per service.
			close(serverSocket);

			synchronized (BluetoothService.this) {
				if (acceptThread != this) {
					close(socket);
					return;
				}
				acceptThread = null;
				connected(socket, socket.getRemoteDevice());
			}
		}

		void cancel() {
			close(serverSocket);
			// Closing alone may not end a blocked accept (Robolectric), an interrupt does.
			interrupt();
		}
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice device;
		private final BluetoothSocket socket;

		ConnectThread(BluetoothDevice device, BluetoothSocket socket) {
			this.device = device;
			this.socket = socket;
		}

		@Override
		public void run() {
			// Discovery slows a connection down.
			adapter.cancelDiscovery();
			try {
				socket.connect();
			} catch (IOException e) {
				synchronized (BluetoothService.this) {
					if (connectThread == this) {
						connectionFailed();
					}
				}
				return;
			}

			synchronized (BluetoothService.this) {
				if (connectThread != this) {
					return;
				}
				connectThread = null;
				connected(socket, device);
			}
		}

		void cancel() {
			close(socket);
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket socket;
		private final DataInputStream in;
		private final DataOutputStream out;
		// Callers write from the UI thread, the game thread and short-lived threads. One
		// long-lived thread keeps the writes in order and off the callers.
		private final ExecutorService writer = Executors.newSingleThreadExecutor();

		ConnectedThread(BluetoothSocket socket) throws IOException {
			this.socket = socket;
			in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		}

		@Override
		public void run() {
			try {
				while (true) {
					byte[] buffer = new byte[in.readInt()];
					in.readFully(buffer);
					handler.obtainMessage(MESSAGE_READ, buffer.length, -1, buffer).sendToTarget();
				}
			} catch (IOException e) {
				synchronized (BluetoothService.this) {
					if (connectedThread == this) {
						connectionLost();
					}
				}
			}
		}

		void write(final byte[] buffer) {
			writer.execute(new Runnable() {
				@Override
				public void run() {
					try {
						out.writeInt(buffer.length);
						out.write(buffer);
						out.flush();
					} catch (IOException e) {
						// A broken connection also ends the read loop, which reports it.
						Log.e(TAG, "write failed", e);
					}
				}
			});
		}

		void cancel() {
			writer.shutdownNow();
			close(socket);
			// Closing alone may not end a blocked read (Robolectric), an interrupt does.
			interrupt();
		}
	}
}
