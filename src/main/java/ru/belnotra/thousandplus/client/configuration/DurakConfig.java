/*
 * Reads this game's settings from a store whose name is the package name plus
 * "_preferences_durak", opened with MODE_PRIVATE. Numeric settings are kept as strings and parsed
 * on every read. When a key is absent, the getter falls back to a string resource.
 */
package ru.belnotra.thousandplus.client.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import ru.belnotra.durakplus.android.R;
import ru.belnotra.thousandplus.android.AndroidGameConfig;

public class DurakConfig extends AndroidGameConfig {
  public static final String TAG = "DurakConfig";
  private SharedPreferences preferences;
  private Resources res;

  public DurakConfig(Context context) {
    super(
      context,
      context.getPackageName() + "_preferences_durak",
      Context.MODE_PRIVATE);
    preferences = getSharedPreferences();
    res = context.getResources();
  }

  public int getDifficultyLevel() {
    // A stored "2" yields 2. If the stored or default string is not a decimal integer, parseInt
    // throws NumberFormatException.
    return Integer.parseInt(preferences.getString(res.getString(R.string.config_key_difficulty_level), res.getString(R.string.def_value_thousand_difficulty_level)));
  }

  public int getPlayersSize() {
    return Integer.parseInt(preferences.getString(res.getString(R.string.config_key_player_size),
                            res.getString(R.string.def_value_durak_player_size)));
  }

  public int getOrderSortedCards() {
    return Integer.parseInt(preferences.getString(res.getString(R.string.config_key_sorted_cards), res.getString(R.string.def_value_durak_sorted_cards)));
  }
}
