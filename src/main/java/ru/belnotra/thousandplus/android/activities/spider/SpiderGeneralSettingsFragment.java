/*
 * Loads the Spider general settings from spider_general_settings XML and makes three list
 * preferences (difficulty level, orientation and anim_move) show their current entry as the
 * summary. Difficulty uses the shared SettingsFragment.PreferenceChangeListener, while orientation
 * and anim_move each use a local listener that finds the display entry for the new value and sets
 * it as the summary.
 */
package ru.belnotra.thousandplus.android.activities.spider;

import android.content.res.Resources;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import ru.belnotra.thousandplus.android.R;
import ru.belnotra.thousandplus.android.activities.SettingsFragment;

public class SpiderGeneralSettingsFragment extends SettingsFragment {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Resources res = getResources();
		final PreferenceManager manager = getPreferenceManager();
		addPreferencesFromResource(R.xml.spider_general_settings);

		final ListPreference diffLevel = (ListPreference) manager
				.findPreference(res
						.getString(R.string.config_key_difficulty_level));
		// The summary starts as the stored choice's entry; getEntry gives null when the stored
		// value is not among the entry values.
		diffLevel.setSummary(diffLevel.getEntry());
		diffLevel.setOnPreferenceChangeListener(new SettingsFragment.PreferenceChangeListener(
				this));

		final ListPreference orientation = (ListPreference) manager
				.findPreference(res.getString(R.string.config_key_orientation));

		Preference.OnPreferenceChangeListener orientationChangeListener = new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// newValue must be one of the entry values; findIndexOfValue gives -1 for any
				// other value.
				int ixValue = orientation.findIndexOfValue((String) newValue);
				CharSequence str = (orientation.getEntries()[ixValue]);
				orientation.setSummary(str);
				// Returning true lets the new value be saved.
				return true;
			}
		};

		String r = (String) orientation.getEntry();
		orientation.setSummary(r);
		orientation
				.setOnPreferenceChangeListener(orientationChangeListener);

		final ListPreference animMove = (ListPreference) manager
				.findPreference(res.getString(R.string.config_key_anim_move));

		Preference.OnPreferenceChangeListener animMoveChangeListener = new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// Same lookup as for orientation: the value's index picks the display entry shown
				// as the summary.
				int ixValue = animMove.findIndexOfValue((String) newValue);
				CharSequence str = (animMove.getEntries()[ixValue]);
				animMove.setSummary(str);
				return true;
			}
		};

		r = (String) animMove.getEntry();
		animMove.setSummary(r);
		animMove
				.setOnPreferenceChangeListener(animMoveChangeListener);

	}
}
