/*
 * Shows the general preferences from durak_settings: screen orientation and move animation. Each
 * list's summary starts as the label of its current value and is updated to the new label on
 * change. Each listener returns true, so the preference then stores the new value.
 */
package ru.belnotra.thousandplus.android.activities.durak;

import android.content.res.Resources;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import ru.belnotra.thousandplus.android.R;
import ru.belnotra.thousandplus.android.activities.SettingsFragment;

/**
 * Screen the settings of the game.
 */
public class DurakSettingsFragment extends SettingsFragment {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Resources res = getResources();

		PreferenceManager manager = getPreferenceManager();
		addPreferencesFromResource(R.xml.durak_settings);

		final ListPreference orientation = (ListPreference) manager
				.findPreference(res.getString(R.string.config_key_orientation));
		// getEntry gives the label matching the current stored value, which becomes the summary.
		String orientationEntry = (String) orientation.getEntry();
		orientation.setSummary(orientationEntry);
		orientation
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// Looks up the new value's position among the entry values and shows the
						// label at that same position, e.g. index 1 shows entries[1].
						int ixValue = orientation
								.findIndexOfValue((String) newValue);
						CharSequence str = orientation.getEntries()[ixValue];
						orientation.setSummary(str);
						return true;
					}
				});

		final ListPreference animMove = (ListPreference) manager
				.findPreference(res.getString(R.string.config_key_anim_move));
		String animMoveEntry = (String) animMove.getEntry();
		animMove.setSummary(animMoveEntry);
		animMove
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						int ixValue = animMove
								.findIndexOfValue((String) newValue);
						CharSequence str = animMove.getEntries()[ixValue];
						animMove.setSummary(str);
						return true;
					}
				});
	}
}
