/*
 * Keeps one Session per Bluetooth connection in a map keyed by id, and treats id 0 as "all
 * sessions". rmi and rmiAndWait serialize a call into bytes and pass them to write, which hands
 * them to each chosen session's BluetoothService. rmiAndWait then polls the sessions' responses
 * maps, which this class only reads and clears, until the reply arrives or a 30 s timer sets
 * cancel. Any failure is passed to sessionFailed, and stopService tears sessions down and resets
 * the mode and in-progress flag once none are left.
 */
package ru.belnotra.cardsdk.client.controller;

import android.app.Dialog;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import ru.belnotra.cardsdk.android.bluetooth.BluetoothService;

/**
 * Allows you to make multiplayer games. You can use RMI (Remote Method Invocation).
 * Contains a description of the session, which is supposed to be separate for each connection.
 */
public abstract class MultiPlayerScreenController {

	private static final String TAG = "MultiPlayerScreenController";

	/**
	 * Values for mpUserMode; 0 means no mode, and stopService restores 0.
	 */
	public static final int MP_CREATE_GAME = 1;
	public static final int MP_JOIN = 2;

	private int mpUserMode = 0;
	
	public boolean muliplayerGameInProgress;

	/**
	 * Message kinds, written as the first byte of each call; RMI_RESPONSE is declared here but
	 * never written by this class.
	 */
	public static final int RMI_AND_WAIT = 0;
	public static final int RMI = 1;
	public static final int RMI_RESPONSE = 3;

	/**
	 * Set by the timeout timer to end the wait loop in rmiAndWait, which resets it at the start of
	 * each call.
	 */
	private boolean cancel = false;
	
	/**
	 * How long rmiAndWait waits for replies, in milliseconds.
	 */
	private long timeOut = 30000;
	
	public static class Session {
		/**
		 * Static counter shared by all sessions, so ids start at 1 and rise by one per Session,
		 * never reaching 0 in normal use.
		 */
		private static int sessionCount = 1;
		
		public int sessionId;

		public int smartId;
		public Profile profile;
		public int num;
		public BluetoothService bluetoothService = null;

		public String mConnectedDeviceName = null;
		public String mConnectedDeviceAddres = null;

		/**
		 * Replies keyed by request id; rmiAndWait removes each entry it takes.
		 */
		public HashMap<Integer, Object> responses = new HashMap<Integer, Object>();

		public Session() {
			sessionId = sessionCount++;
		}
	}

	private HashMap<Integer, Session> sessions = new HashMap<Integer, Session>();

	public HashMap<Integer, Session> getSessions() {
		return sessions;
	}
	
	private HashMap<Integer, Profile> remoteProfiles;

	/**
	 * @return the remoteProfiles
	 */
	public HashMap<Integer, Profile> getRemoteProfiles() {
		return remoteProfiles;
	}

	/**
	 * @param remoteProfiles
	 *            the remoteProfiles to set
	 */
	public void setRemoteProfiles(HashMap<Integer, Profile> remoteProfiles) {
		this.remoteProfiles = remoteProfiles;
	}

	public boolean isMuliplayerGameInProgress() {
		return muliplayerGameInProgress;
	}

	public void setMuliplayerGameInProgress(boolean muliplayerGameInProgress) {
		this.muliplayerGameInProgress = muliplayerGameInProgress;
	}

	/**
	 * Hook to be called from the Activity's onDestroy.
	 */
	public void onDestroyActivity() {
	}

	/**
	 * Hook called when a dialog is created.
	 */
	public void onCreateDialog(int id, Dialog dialog) {
	}

	/**
	 * Returns one reply for a single session, a map of sessionId to reply for id 0, or false if
	 * the session is not found, the wait times out or an error is thrown.
	 */
	public Object rmiAndWait(int sessionId, int mId, Serializable... args) {
		Log.v(TAG, "rmi() mId=" + mId);
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ObjectOutputStream os = new ObjectOutputStream(bo);

			// Request id is the clock in ms cut to 32 bits; replies are matched to this request
			// only by this value.
			int id = (int) System.currentTimeMillis();

			// Wire layout: type byte, request id, method id, then the whole args array as one
			// object.
			os.writeByte(RMI_AND_WAIT);
			os.writeInt(id);
			os.writeInt(mId);
			os.writeObject(args);
			os.flush();
			// flush comes first so the bytes written include everything buffered by the object
			// stream.
			write(sessionId, bo.toByteArray());
			os.close();
			
			// Cleared before the timer starts so a timeout left from an earlier call does not end
			// this wait at once.
			cancel = false;

			
			HashMap<Integer, Object> responses = null;
			// The collecting map exists only in the all-sessions case.
			if(sessionId == 0) responses = new HashMap<Integer, Object>();
			
			Timer timer = new Timer();
			// Runs on the Timer's own thread after timeOut ms and wakes the loop below so it sees
			// cancel at once.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					cancel = true;
					synchronized (MultiPlayerScreenController.this) {
						MultiPlayerScreenController.this.notifyAll();
					}
				}
			}, timeOut);
			
			
			Object response = null;
			
			while (!cancel) {
				if(sessionId == 0) {
					for(Session session: sessions.values()) {
						if (session.responses.containsKey(id)) {
							responses.put(session.sessionId, session.responses.get(id));
							session.responses.remove(id);
						}
					}
					// Done only when every session has replied: with 3 sessions and 2 replies the
					// loop keeps waiting; with no sessions, 0 equals 0 and an empty map returns at
					// once.
					if(sessions.size() == responses.size()) {
						timer.cancel();
						Log.v(TAG, "response ok (multi session)");
						response = responses;
						return response;
					}
				} else {
					Session session = sessions.get(sessionId);
					if(session == null) {
						Log.e(TAG, "session not found " + sessionId);
						// The same false value is returned on timeout and error, so a caller
						// cannot tell them apart by the result.
						response = false;
						timer.cancel();
						return response;
					}
					if (session.responses.containsKey(id)) {
						response = session.responses.get(id);
						session.responses.remove(id);
						timer.cancel();
						Log.v(TAG, "response ok (singl session) " + sessionId);
						return response;
					}
				}
				// Responses are checked again after a notifyAll on this controller, such as the
				// timer's, or after 100 ms: a response that came between the check and the wait
				// is not missed.
				synchronized (this) {
					try {
						wait(100);
					} catch (InterruptedException e) {}
				}
			}// while
			
			// Caught by the handler below, which logs, marks the session failed and returns false.
			throw new IOException("Time out");
		} catch (Throwable ex) {
			Log.e(TAG, "rmiAndWait error sessionId="+ sessionId + " mId=" + mId, ex);
			sessionFailed(sessionId);
			return false;
		}
	}

	/**
	 * Sends the same message layout with type RMI and returns without waiting; errors mark the
	 * session failed.
	 */
	public void rmi(int sessionId, int mId, Serializable... args) {
		try {
			Log.v(TAG, "rmi() mId=" + mId);
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ObjectOutputStream os = new ObjectOutputStream(bo);

			int id = (int) System.currentTimeMillis();

			os.writeByte(RMI);
			os.writeInt(id);
			os.writeInt(mId);
			os.writeObject(args);
			os.flush();
			write(sessionId, bo.toByteArray());
			os.close();
		} catch (Throwable ex) {
			Log.e(TAG, "rmi error", ex);
			sessionFailed(sessionId);
		}
	}
	
	public void prepareMPClient() {
	}

	public int getMpUserMode() {
		return mpUserMode;
	}

	public void setMpUserMode(int mpUserMode) {
		this.mpUserMode = mpUserMode;
	}

	/**
	 * Subclasses build and return the Session for the given id.
	 */
	public abstract Session setupBluetoothService(int sessionId);

	/**
	 * For 0 sends to every session with a service; an unknown id or a session without a service
	 * drops the bytes without error.
	 */
	public void write(int session, byte[] out) {
		if(session == 0) {
			for(Session serverSession: sessions.values()) {
				BluetoothService bluetoothService = serverSession.bluetoothService;
				if (bluetoothService != null) {
					bluetoothService.write(out);
				}
			}
		} else {
			Session serverSession = sessions.get(session);
			if (serverSession != null) {
				BluetoothService bluetoothService = serverSession.bluetoothService;
				if (bluetoothService != null) {
					bluetoothService.write(out);
				}
			}
		}
	}

	/**
	 * True if the given session, or for 0 any session, has a service.
	 */
	public boolean isSetupBluetoothService(int session) {
		if(session == 0) {
			for(Session serverSession: sessions.values()) {
				BluetoothService bluetoothService = serverSession.bluetoothService;
				if (bluetoothService != null) return true;
			}
		} else {
			Session serverSession = sessions.get(session);
			if (serverSession != null) {
				BluetoothService bluetoothService = serverSession.bluetoothService;
				if (bluetoothService != null) return true;
			}
		}
		return false;
	}

	/**
	 * For 0 stops every service and clears all sessions; otherwise removes one, and resets mode
	 * and flag only when it was the last.
	 */
	public void stopService(int session) {
		if(session == 0) {
			setMpUserMode(0);
			setMuliplayerGameInProgress(false);
			
			for(Session serverSession: sessions.values()) {
				BluetoothService bluetoothService = serverSession.bluetoothService;
				if (bluetoothService != null) bluetoothService.stop();
			}
			
			getSessions().clear();
		} else {
			Session serverSession = sessions.get(session);
			if (serverSession != null) {
				BluetoothService bluetoothService = serverSession.bluetoothService;
				if (bluetoothService != null) bluetoothService.stop();
				
				sessions.remove(session);
				if(sessions.size() == 0) {
					setMpUserMode(0);
					setMuliplayerGameInProgress(false);
				}
			}
		}
	}
	
	/**
	 * An unknown id, including 0, or a session without a service does nothing.
	 */
	public void sessionFailed(int sessionId) {
		Session session = sessions.get(sessionId);
		if (session != null && session.bluetoothService != null) {
			session.bluetoothService.connectionFailed();
		}
	}

	/**
	 * For 0 the result comes from the first session with a service in map iteration order; false
	 * when no service is found.
	 */
	public boolean isServiceState(int session, int state) {
		if(session == 0) {
			for(Session serverSession: sessions.values()) {
				BluetoothService bluetoothService = serverSession.bluetoothService;
				if (bluetoothService != null) return bluetoothService.getState() == state;
			}
		} else {
			Session serverSession = sessions.get(session);
			if (serverSession != null) {
				BluetoothService bluetoothService = serverSession.bluetoothService;
				if (bluetoothService != null) return bluetoothService.getState() == state;
			}
		}
		return false;
	}

}
