/*
 * Shows the game rules preferences from durag_game_settings and keeps each list's summary set to
 * its chosen label. Changing the sort order resorts cards on the game thread, and editing the name
 * writes it into profile 1 and to the game screen controller. Options a multiplayer client may not
 * change, player count and the round-finish dialog, are disabled for it.
 */
package ru.belnotra.thousandplus.android.activities.durak;

import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.view.Window;

import ru.belnotra.cardsdk.client.controller.GameScreenController;
import ru.belnotra.cardsdk.client.controller.Profile;
import ru.belnotra.thousandplus.android.R;
import ru.belnotra.thousandplus.android.activities.SettingsFragment;

public class DurakGameSettingsScreen extends SettingsFragment {

	private GameScreenController gameScreenController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before the base onCreate, since window features must be set before any content
		// view exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		gameScreenController = getGameScreenController();

		PreferenceManager manager = getPreferenceManager();
		addPreferencesFromResource(R.xml.durag_game_settings);

		// Called after the XML is loaded, so the preferences it works on already exist.
		initPreferences();

		Resources res = getResources();

		final ListPreference sortedCards = (ListPreference) manager.findPreference(res
				.getString(R.string.config_key_sorted_cards));
		// The summary shows the human-readable entry, not the stored value.
		sortedCards.setSummary(sortedCards.getEntry());
		sortedCards
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// Maps the new stored value to its label, e.g. value at index 2 of the
						// entry values shows entries[2]. The value is set here, before resorting,
						// because a returned true only persists it after this listener returns.
						int ixValue = sortedCards
								.findIndexOfValue((String) newValue);
						CharSequence str = sortedCards.getEntries()[ixValue];
						sortedCards.setSummary(str);
						sortedCards.setValueIndex(ixValue);

						gameScreenController.doSortedCardsOnGameThread();

						return true;
					}
				});

		final ListPreference playerSize = (ListPreference) manager
				.findPreference(res.getString(R.string.config_key_player_size));
		playerSize.setSummary(playerSize.getEntry());
		playerSize
				.setOnPreferenceChangeListener(new SettingsFragment.PreferenceChangeListener(this));
		// Multiplayer clients cannot change the player count.
		playerSize.setEnabled(!gameScreenController.isMPClient());

		final EditTextPreference name = (EditTextPreference) manager
				.findPreference(res.getString(R.string.config_key_player_name));
		// Profile 1's field 0 holds the player name, so the edit box starts from the profile
		// rather than from the stored preference.
		final Profile profile = (Profile) gameScreenController.getGameConfig().loadProfile(1);
		name.setText((String) profile.fields.get(0));
		// Caps typed names at the length given by the name_smart_edit_length resource.
		name.getEditText().setFilters(
				new InputFilter[] { new InputFilter.LengthFilter(res
						.getInteger(R.integer.name_smart_edit_length)) });
		name.setSummary(name.getText());
		name.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				name.setSummary((CharSequence) newValue);
				// Field 0 is replaced in the loaded profile, which is pushed back as profile 1,
				// and the manual name is set as well.
				profile.fields.put(0, newValue);
				gameScreenController.setProfile(1, profile);
				gameScreenController.setManualPlayerName((String) newValue);
				return true;
			}
		});

		CheckBoxPreference dialogRoundFinish = (CheckBoxPreference) manager
				.findPreference(res.getString(R.string.config_key_dialog_round_finish));
		dialogRoundFinish.setEnabled(!gameScreenController.isMPClient());
	}

	@Override
	public void finish() {
		super.finish();
	}

}
