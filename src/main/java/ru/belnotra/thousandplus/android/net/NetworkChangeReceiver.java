/*
 * Reacts to a connectivity broadcast by reading the Wi-Fi and mobile network states, then finding
 * the current game's screen controller through the app-wide controller and the configured selected
 * game id. When either network reports connected, that screen controller is told the net is back.
 * If the app controller or the screen controller is missing, the whole process is killed instead.
 */
package ru.belnotra.thousandplus.android.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.util.Log;

import ru.belnotra.cardsdk.client.controller.Controller;
import ru.belnotra.cardsdk.client.controller.GameScreenController;
import ru.belnotra.thousandplus.android.controller.AndroidController;

public class NetworkChangeReceiver extends BroadcastReceiver {
	private static final String TAG_LOG = "NetworkChangeReceiver";

	@Override
	public void onReceive(final Context context, Intent intent) {
		Log.v(TAG_LOG, "onReceive");
		try {
			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			Controller controller = AndroidController.getInstance();

			// With no controller there is nothing to notify, so the process ends at once rather
			// than running on without it.
			if (controller == null) {
				Log.v(TAG_LOG, "controller == null");
				Process.killProcess(Process.myPid());
				return;
			}

			int selGameId = controller.getConfiguration().getSelectedGame();

			GameScreenController gameScreenController = controller.getGameScreenController(selGameId);

			if (gameScreenController == null) {
				Log.v(TAG_LOG, "gameScreenController == null");
				Process.killProcess(Process.myPid());
				return;
			}

			// Only the connected case is forwarded; losing both networks triggers nothing here.
			if (wifi.isConnected() || mobile.isConnected()) {
				gameScreenController.onNetConnected();
			}
		} catch (Throwable t) {
			Log.e(TAG_LOG, "NetworkChangeReceiver error", t);
		}

	}
}
