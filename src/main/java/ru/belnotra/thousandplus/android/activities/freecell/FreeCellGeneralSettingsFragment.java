/*
 * Shows FreeCell general settings from an XML resource. For the orientation, move-animation and
 * dealing-animation list preferences, the label of the chosen entry is used as the summary, and it
 * is refreshed whenever the value changes.
 */
package ru.belnotra.thousandplus.android.activities.freecell;

import android.content.res.Resources;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import ru.belnotra.thousandplus.android.R;
import ru.belnotra.thousandplus.android.activities.SettingsFragment;

public class FreeCellGeneralSettingsFragment extends SettingsFragment
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        final Resources res = getResources();
        final PreferenceManager manager = getPreferenceManager();
        addPreferencesFromResource(R.xml.freecell_general_settings);
        // The preference is found by the key string resource, so this key must match the key in
        // the XML file.
        final ListPreference orientation = (ListPreference)manager.findPreference(res.getString(R.string.config_key_orientation));
        // getEntry gives the label of the stored value, not the value itself.
        String str = (String)orientation.getEntry();
        orientation.setSummary(str);
        orientation.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				// newValue is the raw entry value. Its index in the values array picks the
				// matching label from the entries array.
				int ixValue = orientation.findIndexOfValue((String)newValue);
				CharSequence str = orientation.getEntries()[ixValue];
				orientation.setSummary(str);
				// Returning true lets the preference store the new value.
				return true;
			}
		});
        
        // The move-animation list follows the same summary pattern as orientation.
        final ListPreference animMove = (ListPreference)manager.findPreference(res.getString(R.string.config_key_anim_move));
        str = (String)animMove.getEntry();
        animMove.setSummary(str);
        animMove.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				int ixValue = animMove.findIndexOfValue((String)newValue);
				CharSequence str = animMove.getEntries()[ixValue];
				animMove.setSummary(str);
				return true;
			}
		});
        
        // The dealing-animation list follows the same summary pattern.
        final ListPreference animDealing = (ListPreference)manager.findPreference(res.getString(R.string.config_key_anim_dealing));
        str = (String)animDealing.getEntry();
        animDealing.setSummary(str);
        animDealing.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				int ixValue = animDealing.findIndexOfValue((String)newValue);
				CharSequence str = animDealing.getEntries()[ixValue];
				animDealing.setSummary(str);
				return true;
			}
		});
	}
}
