/*
 * Turns the controller's screen and dialog requests into Android calls. A screen id is mapped to
 * an activity class, and that activity is started from the activity behind the given screen.
 * showDialog gives each dialog creator a fresh id and stores it in a map. It then posts
 * Activity.showDialog to the UI thread, and createDialog later looks the creator up by that id to
 * build the dialog. dismissDialog posts removeDialog and then drops the creator. The map is
 * guarded by its own lock, because requests can come from other threads while the UI thread reads
 * it.
 */
package ru.belnotra.thousandplus.android.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import ru.belnotra.cardsdk.client.ui.DialogCreator;
import ru.belnotra.cardsdk.client.ui.DisplayManager;
import ru.belnotra.cardsdk.client.ui.ProgressDialogCreator;
import ru.belnotra.cardsdk.client.ui.Screen;
import ru.belnotra.thousandplus.android.activities.durak.DurakGamePager;
import ru.belnotra.thousandplus.android.activities.durak.DurakSettingsHostScreen;
import ru.belnotra.thousandplus.android.activities.freecell.AndroidFreeCellGameScreen;
import ru.belnotra.thousandplus.android.activities.freecell.FreeCellSettingsHostScreen;
import ru.belnotra.thousandplus.android.activities.nine.NineGamePager;
import ru.belnotra.thousandplus.android.activities.nine.NineSettingsHostScreen;
import ru.belnotra.thousandplus.android.activities.solitaire.AndroidSolitaireGameScreen;
import ru.belnotra.thousandplus.android.activities.solitaire.SolitaireSettingsHostScreen;
import ru.belnotra.thousandplus.android.activities.spider.AndroidSpiderGameScreen;
import ru.belnotra.thousandplus.android.activities.spider.SpiderSettingsHostScreen;
import ru.belnotra.thousandplus.android.activities.thousand.ThousandGamePager;
import ru.belnotra.thousandplus.android.activities.thousand.ThousandSettingsHostScreen;
import ru.belnotra.thousandplus.android.controller.AndroidController;

/**
 * Shows the screens as activities and the dialogs as the activities' managed dialogs. A dialog
 * creator is kept under its id until the dialog is dismissed, so the activity can build the dialog
 * again through createDialog.
 */
public class AndroidDisplayManager implements DisplayManager {
	private static final String TAG = "AndroidDisplayManager";

	/**
	 * Maps a dialog id to the creator that builds the dialog. An entry stays from showDialog until
	 * onDismissDialog removes it.
	 */
	private final Map<Integer, DialogCreator> dialogCreators = new HashMap<Integer, DialogCreator>();

	/**
	 * Ids start above the fixed dialog ids of DisplayManager.
	 */
	private int lastDialogId = FIRST_SYNC_DIALOG_ID;

	/**
	 * Set by the screens through setCurrentScreen. loadBrowser and dismissSelectionDialog rely on
	 * it being set.
	 */
	private Screen currentScreen;

	@Override
	public Screen getCurrentScreen() {
		return currentScreen;
	}

	@Override
	public void setCurrentScreen(Screen screen) {
		currentScreen = screen;
	}

	@Override
	public void showScreen(Screen screen, int screenId) throws Exception {
		showScreen(screen, screenId, true);
	}

	@Override
	public void showScreen(Screen screen, int screenId, boolean addToHistory) throws Exception {
		// Requires a screen backed by an Activity; the new screen is started from that activity.
		Activity activity = (Activity) screen.getScreen();
		Intent intent = new Intent(activity, getScreenClass(screenId));
		if (!addToHistory)
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		activity.startActivity(intent);
	}

	/**
	 * Each id maps to exactly one activity class: for example, GAMELOADER_SCREEN_ID maps to
	 * AndroidGameLoaderScreen. An id not listed throws, and the exception reaches the showScreen
	 * caller.
	 */
	private static Class<?> getScreenClass(int screenId) throws Exception {
		switch (screenId) {
			case AndroidController.NINE_SCREEN_ID : return NineGamePager.class;
			case AndroidController.GAMELOADER_SCREEN_ID : return AndroidGameLoaderScreen.class;
			case AndroidController.NINE_SETTINGS_HOST_SCREEN_ID : return NineSettingsHostScreen.class;
			case AndroidController.THOUSAND_SETTINGS_HOST_SCREEN_ID : return ThousandSettingsHostScreen.class;
			case AndroidController.THOUSAND_GAME_PAGER_SCREEN_ID : return ThousandGamePager.class;
			case AndroidController.SOLITAIRE_GAME_PAGER_SCREEN_ID : return AndroidSolitaireGameScreen.class;
			case AndroidController.SOLITAIRE_SETTINGS_HOST_SCREEN_ID : return SolitaireSettingsHostScreen.class;
			case AndroidController.DURAK_GAME_PAGER_SCREEN_ID : return DurakGamePager.class;
			case AndroidController.DURAK_SETTINGS_HOST_SCREEN_ID : return DurakSettingsHostScreen.class;
			case AndroidController.SPIDER_GAME_PAGER_SCREEN_ID : return AndroidSpiderGameScreen.class;
			case AndroidController.SPIDER_SETTINGS_HOST_SCREEN_ID : return SpiderSettingsHostScreen.class;
			case AndroidController.FREECELL_GAME_PAGER_SCREEN_ID : return AndroidFreeCellGameScreen.class;
			case AndroidController.FREECELL_SETTINGS_HOST_SCREEN_ID : return FreeCellSettingsHostScreen.class;
		}
		throw new Exception("Unknown screen id " + screenId);
	}

	@Override
	public void hideScreen(Screen screen) throws Exception {
		screen.finish();
	}

	@SuppressWarnings("deprecation")
	@Override
	public int showDialog(Screen screen, DialogCreator dialogCreator) {
		final int id;
		synchronized (dialogCreators) {
			// Pre-increment, so the first id handed out is FIRST_SYNC_DIALOG_ID + 1, and ids are
			// not reused while the manager lives.
			id = ++lastDialogId;
			dialogCreators.put(id, dialogCreator);
		}
		// The id is returned at once, before the UI thread has shown the dialog, so a caller may
		// dismiss it before it appears.
		final Activity activity = (Activity) screen.getScreen();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					activity.showDialog(id);
				} catch (Throwable e) {
					Log.e(TAG, "showDialog error. id=" + id, e);
				}
			}
		});
		return id;
	}

	public Dialog createDialog(int id, Activity activity) {
		DialogCreator dialogCreator;
		synchronized (dialogCreators) {
			dialogCreator = dialogCreators.get(id);
		}
		// Returns null for an id that was never stored or has already been dismissed.
		return dialogCreator == null ? null : dialogCreator.create(activity);
	}

	/**
	 * Removing an id that is not in the map does nothing.
	 */
	public void onDismissDialog(int id) {
		synchronized (dialogCreators) {
			dialogCreators.remove(id);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void dismissDialog(Screen screen, final int id) {
		final Activity activity = (Activity) screen.getScreen();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Unlike dismissDialog, removeDialog takes an id that is not shown.
					activity.removeDialog(id);
				} catch (Throwable e) {
					Log.e(TAG, "dismissDialog error. id=" + id, e);
				}
				// Runs even when removeDialog threw, so the creator is dropped either way.
				onDismissDialog(id);
			}
		});
	}

	@Override
	public void loadBrowser(String url) {
		((Activity) currentScreen.getScreen()).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	@Override
	public void showMessage(Screen screen, final String message) {
		final Activity activity = (Activity) screen.getScreen();
		// Toasts must be made on the UI thread, and callers may be on other threads.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void toForeground() {
	}

	@Override
	public void toBackground() {
	}

	@Override
	public int showProgressDialog(Screen screen, CharSequence message) {
		return showProgressDialog(screen, message, null, null);
	}

	@Override
	public int showProgressDialog(Screen screen, CharSequence message, String permitLoseText, Runnable permitLoseAction) {
		// A progress dialog is just another managed dialog. It gets an id from showDialog and
		// closes through dismissDialog.
		ProgressDialogCreator dialogCreator = new ProgressDialogCreator();
		dialogCreator.setMessage(message);
		dialogCreator.setIndeterminate(true);
		dialogCreator.setNegativeButton(permitLoseText, permitLoseAction);
		return showDialog(screen, dialogCreator);
	}

	@Override
	public void dismissSelectionDialog(int id) {
		// Removes the dialog from whichever screen is current, not from the screen that showed it.
		dismissDialog(currentScreen, id);
	}
}
