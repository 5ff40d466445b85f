/*
 * Base preference screen for the selected game's settings. It asks for confirmation before a
 * changed setting takes effect and restarts the game on leaving if a confirmed change is still
 * pending. onCreate points the PreferenceManager at the game's own preference file and snapshots
 * its values. PreferenceChangeListener compares each change against that snapshot and parks the
 * first differing one in tmpPreferences while a yes/no dialog is shown through the display
 * manager. Yes runs the listener again, which now finds the map non-empty and applies the value;
 * No removes the parked entry; onPause restarts the game if an entry remains and then clears the
 * map.
 */
package ru.belnotra.thousandplus.android.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

import ru.belnotra.cardsdk.client.configuration.Configuration;
import ru.belnotra.cardsdk.client.configuration.GameConfig;
import ru.belnotra.cardsdk.client.controller.Controller;
import ru.belnotra.cardsdk.client.controller.GameScreenController;
import ru.belnotra.cardsdk.client.ui.AlertDialogCreator;
import ru.belnotra.cardsdk.client.ui.Screen;
import ru.belnotra.cardsdk.game.GameManager;
import ru.belnotra.thousandplus.android.R;
import ru.belnotra.thousandplus.android.controller.AndroidController;

public abstract class SettingsFragment extends PreferenceActivity implements
		Screen {
	private static final String TAG = "SettingsFragment";
	/**
	 * Snapshot taken in onCreate and not refreshed afterwards, so changes are always compared with
	 * the values the screen opened with.
	 */
	private Map<String, ?> allSharedPreferences;
	private Resources res;
	private AndroidDisplayManager dm;
	private GameScreenController gameScreenController;
	// Changed options waiting for confirmation
	private HashMap<String, Object> tmpPreferences = new HashMap<String, Object>();
	
	public static class PreferenceChangeListener implements Preference.OnPreferenceChangeListener {
		private SettingsFragment settingsFragment;
		public PreferenceChangeListener(SettingsFragment settingsFragment) {
			this.settingsFragment = settingsFragment; 
		}
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			Log.v(TAG, "onPreferenceChange");
			boolean result = true;
			if(preference != null && newValue != null) {
				Map<String, ?> allSharedPreferences = settingsFragment.getAllSharedPreferences();
				if(!newValue.equals(allSharedPreferences.get(preference.getKey()))) {
					Map<String, Object> tmpPreferences = settingsFragment.getTmpPreferences();
					// Only the first pending change opens the dialog; while the map is non-empty,
					// later changes are applied directly. Returning false leaves the preference
					// unchanged until the user answers.
					if(tmpPreferences.size() == 0) {
						tmpPreferences.put(preference.getKey(), newValue);
						settingsFragment.showDialogAfteChangeOtions(this, preference, newValue);
						return false;
					}
				}
				
				// Applies the value to the widget: checked state for a checkbox, and for a list
				// both the selected index and a summary showing the entry's label.
				if(preference instanceof CheckBoxPreference) {
					((CheckBoxPreference)preference).setChecked((Boolean)newValue);
				} else if(preference instanceof ListPreference){
					ListPreference listPreference = (ListPreference) preference;
					String stringValue = (String) newValue;
					CharSequence summaryStr = null;
					// For example, with entry values "1","2","3", the value "2" is found at index
					// 1, and the summary becomes the label at entries[1].
					int index = listPreference.findIndexOfValue(stringValue);
					summaryStr = listPreference.getEntries()[index];
					listPreference.setValueIndex(index);
					listPreference.setSummary(summaryStr);
				}
			}
			return result;
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Controller controller = AndroidController.getInstance();
		Configuration configuration = controller.getConfiguration();
		res = getResources();
		int gameType = configuration.getSelectedGame();
		GameConfig config = configuration.getGameConfig(gameType);
		gameScreenController = controller.getGameScreenController(gameType);
		
		// With no controller for the selected game there is nothing to configure, so the screen
		// closes.
		if(gameScreenController == null) {
			finish();
		} else {
			dm = (AndroidDisplayManager) controller.getDisplayManager();
			
			PreferenceManager preferenceManager = getPreferenceManager();
			// Mode and name are set before getSharedPreferences so that the manager opens the
			// game's own preference file.
			preferenceManager.setSharedPreferencesMode(config.getPreferencesMode());
			preferenceManager.setSharedPreferencesName(config.getPreferencesName());
			
			SharedPreferences sharedPreferences = preferenceManager.getSharedPreferences();
			
			// Save all options
			allSharedPreferences = sharedPreferences.getAll();
		}
	}

	/**
	 * Writes back the stored values whose keys have no Preference on this screen, using the editor
	 * borrowed from the first key that does have one. If no stored key matches a preference,
	 * nothing is written; each write is committed on its own.
	 */
	public void initPreferences() {
		PreferenceManager preferenceManager = getPreferenceManager();
		SharedPreferences sharedPreferences = preferenceManager.getSharedPreferences();
		Map<String, ?> allSharedPreferences = sharedPreferences.getAll();
		SharedPreferences.Editor prefEdit = null;
		
		// Find editor
		for(String key : allSharedPreferences.keySet()) {
			Preference preference = preferenceManager.findPreference(key);
			if(preference != null) {
				prefEdit = preference.getEditor();
				break;
			}
		}

		// Set all options
		for(String key : allSharedPreferences.keySet()) {
			Preference preference = preferenceManager.findPreference(key);
			Object value = allSharedPreferences.get(key);
			if(preference == null && prefEdit != null) {
				if(value instanceof Boolean) {
					prefEdit.putBoolean(key, (Boolean) value);
				} else if (value instanceof Integer){
					prefEdit.putInt(key, (Integer) value);
				} else if (value instanceof String){
					prefEdit.putString(key, (String) value);
				}
				prefEdit.commit();
			}
		}
	}

	public Map<String, Object> getTmpPreferences() {
		return tmpPreferences;
	}

	public Map<String, ?> getAllSharedPreferences() {
		return allSharedPreferences;
	}
	
	public GameScreenController getGameScreenController() {
		return gameScreenController;
	}

	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog result = null;
		// Dialogs are created by the display manager; the dismiss listener is attached only to
		// those, and other ids fall back to the activity's own handling.
		if (dm != null) {
			result = dm.createDialog(dialogId, this);
		}
		if (result != null) {
			result.setOnDismissListener(new DismissDialogListener(dialogId));
		} else {
			result = super.onCreateDialog(dialogId);
		}

		return result;
	}

	private final class DismissDialogListener implements
			DialogInterface.OnDismissListener {
		int id;

		public DismissDialogListener(int id) {
			this.id = id;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			Log.v(TAG, "onDismiss dialog");
			try {
				// Removing the dialog drops the cached instance, so the next show for this id
				// builds a new one through onCreateDialog.
				removeDialog(id);
				dm.onDismissDialog(id);
			} catch(Throwable e) {
				Log.e(TAG, "onDismiss dialog error. id=" + id);
			}
		}

	}

	@Override
	public Object getScreen() {
		return this;
	}

	@Override
	public int getScreenId() {
		return 0;
	}

	public void showDialogAfteChangeOtions(final Preference.OnPreferenceChangeListener listener,
			final Preference preference, final Object newValue) {
		Runnable yesAction = new Runnable() {
			@Override
			public void run() {
				// Runs the listener again while the parked entry is still present, so it takes the
				// apply branch instead of opening another dialog; string values are also written
				// and committed through the preference's editor.
				listener.onPreferenceChange(preference, newValue);
				if (newValue instanceof String) {
					SharedPreferences.Editor edit = preference.getEditor();
					edit.putString(preference.getKey(), (String) newValue);
					edit.commit();
				}
			}
		};
		Runnable noAction = new Runnable() {
			@Override
			public void run() {
				// No: the entry is dropped, so leaving the screen will not restart the game and
				// the next change asks again. The preference keeps its old value because the first
				// call returned false.
				tmpPreferences.remove(preference.getKey());
			}
		};
		AlertDialogCreator adc = new AlertDialogCreator();
		adc.setMessage(res.getText(R.string.settings_dialog_confirm_restart));
		adc.setPositiveButton(res.getText(R.string.dialog_yes),
				yesAction);
		adc.setNegativeButton(res.getText(R.string.dialog_no),
				noAction);
		adc.setCancelable(true);
		
		dm.showDialog(this, adc);
	}
	
	@Override
	public void onPause() {
		Log.v(TAG, "onPause");
		super.onPause();

		if (tmpPreferences.size() > 0) {
			// Any entry still in tmpPreferences restarts the game when leaving the settings, once.
			getGameScreenController().getGameManager().startGame(GameManager.START_TYPE_RESTART);
			tmpPreferences.clear();
		}
	}
}
