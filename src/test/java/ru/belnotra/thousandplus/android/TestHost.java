package ru.belnotra.thousandplus.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import ru.belnotra.cardsdk.client.customization.Customization;
import ru.belnotra.cardsdk.client.localization.AndroidLocalization;
import ru.belnotra.cardsdk.game.GameManager;
import ru.belnotra.thousandplus.android.activities.AndroidGameLoaderScreen;
import ru.belnotra.thousandplus.android.controller.AndroidController;

/**
 * The host's part in the tests: the app's start, the picker, the main looper and the game thread.
 */
public final class TestHost {

	private TestHost() {
	}

	/**
	 * Ends the test's process: stops the game threads and drops the process-wide singletons, so
	 * that the next test's App builds its own, as a new process does. Call it after each test.
	 */
	public static void endProcess() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof GameManager.GameThread)
				((GameManager.GameThread) thread).cancelGameThread();
		}
		AndroidController.dispose();
		AndroidConfiguration.dispose();
		AndroidLocalization.dispose();
		Customization.dispose();
	}

	/**
	 * Within a test: the app's process ends and a new one starts (its App is created again);
	 * what the app saved stays.
	 */
	public static void restartProcess() {
		endProcess();
		ReflectionHelpers.setField(App.i(), "appInitializer", null);
		App.i().onCreate();
	}

	/** Starts the launcher, as the user does. */
	public static ActivityController<AndroidGameLoaderScreen> launch() {
		ActivityController<AndroidGameLoaderScreen> loader = Robolectric.buildActivity(AndroidGameLoaderScreen.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return loader;
	}

	/**
	 * Starts the launcher and picks the game in the picker, or lets the launcher open the last
	 * chosen game; then starts the activity the launcher asked for and lets it settle.
	 */
	public static ActivityController<? extends Activity> openGame(int gameId) throws Exception {
		Activity loader = launch().get();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		if (picker != null && picker.isShowing()) {
			ListView list = (ListView) picker.findViewById(android.R.id.list);
			for (int i = 0; i < list.getCount(); i++) {
				if (list.getItemIdAtPosition(i) == gameId)
					list.performItemClick(list.getAdapter().getView(i, null, list), i, gameId);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		return startNext(loader);
	}

	/** Starts the activity that the given one asked for, as the system does. */
	@SuppressWarnings("unchecked")
	public static ActivityController<? extends Activity> startNext(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> next = Robolectric.buildActivity(cls, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return next;
	}

	/**
	 * Runs the main looper, its clock included (animations, timers), until the game thread has
	 * nothing queued and waits for the next faze, or until timeout has passed in real time (the
	 * game thread may wait for the user to answer a dialog). Returns true when it settled.
	 */
	public static boolean settle(GameManager gameManager, Duration timeout) throws InterruptedException {
		int quiet = 0;
		long end = System.nanoTime() + timeout.toNanos();
		while (System.nanoTime() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(2);
			quiet = isWaitingForFaze(gameManager) ? quiet + 1 : 0;
			if (quiet == 3) {
				shadowOf(Looper.getMainLooper()).idle();
				return true;
			}
		}
		return false;
	}

	public static boolean settle(GameManager gameManager) throws InterruptedException {
		return settle(gameManager, Duration.ofSeconds(30));
	}

	private static boolean isWaitingForFaze(GameManager gameManager) {
		Thread thread = gameManager.getGameThread();
		if (thread == null || !thread.isAlive())
			return gameManager.getStackFaze().isEmpty();
		if (thread.getState() != Thread.State.WAITING || !gameManager.getStackFaze().isEmpty())
			return false;
		for (StackTraceElement frame : thread.getStackTrace()) {
			if (frame.getClassName().endsWith("AnimateAction"))
				return false;
		}
		return true;
	}
}
