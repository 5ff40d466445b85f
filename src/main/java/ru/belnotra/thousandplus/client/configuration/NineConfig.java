/*
 * Reads this game's credit and difficulty from a private store named after the package plus
 * "_preferences_nine".
 */
package ru.belnotra.thousandplus.client.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import ru.belnotra.durakplus.android.R;
import ru.belnotra.thousandplus.android.AndroidGameConfig;

public class NineConfig extends AndroidGameConfig {
  public static final String TAG = "NineConfig";

  private SharedPreferences preferences;
  private Resources res;

  public NineConfig(Context context) {
    super(
      context,
      context.getPackageName() + "_preferences_nine",
      Context.MODE_PRIVATE);

    preferences = getSharedPreferences();
    res = context.getResources();
  }

  public int getCredit() {
    // Both getters parse a stored string, so a stored "50" returns 50. A value that is not a
    // decimal integer makes parseInt throw NumberFormatException.
    return Integer.parseInt(preferences.getString(res.getString(R.string.config_key_credit), res.getString(R.string.def_value_nine_credit)));
  }

  public int getDifficultyLevel() {
    return Integer.parseInt(preferences.getString(res.getString(R.string.config_key_difficulty_level), res.getString(R.string.def_value_nine_difficulty_level)));
  }
}
