package ru.belnotra.thousandplus.android.activities.thousand;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Window;

import ru.belnotra.thousandplus.android.R;
import ru.belnotra.thousandplus.android.game.thousand.Agreement;

/**
 * The agreement tab: the rules of Thousand, kept in the agreement's own preferences file, where
 * the game reads them. The numbers are stored as ints, as Agreement reads them; their fields
 * therefore do not store anything themselves.
 */
public class ThousandAgreementScreen extends PreferenceActivity {

	private static final int[] NUMBER_KEYS = { R.string.config_key_thousand_fines1_int,
			R.string.config_key_thousand_fines2_int, R.string.config_key_thousand_retake1_int,
			R.string.config_key_thousand_retake2_int };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		// Writes the defaults of the rules not stored yet.
		final Agreement agreement = new Agreement(this);

		PreferenceManager prefMgr = getPreferenceManager();
		prefMgr.setSharedPreferencesMode(agreement.getPreferencesMode());
		prefMgr.setSharedPreferencesName(agreement.getPreferencesName());

		addPreferencesFromResource(R.xml.thousand_agreement);

		for (int keyId : NUMBER_KEYS) {
			final EditTextPreference number = (EditTextPreference) prefMgr.findPreference(getString(keyId));
			number.setText(String.valueOf(agreement.getInt(keyId)));
			number.setSummary(number.getText());
			number.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					try {
						int value = Integer.parseInt((String) newValue);
						agreement.getSharedPreferences().edit().putInt(preference.getKey(), value).commit();
						number.setText(String.valueOf(value));
						number.setSummary(number.getText());
					} catch (NumberFormatException e) {
						// Not a number: the stored value stays.
					}
					return false;
				}
			});
		}
	}

}
