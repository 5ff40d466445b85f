/*
 * Reads this game's animation setting from a private store named after the package plus
 * "_preferences_freecell".
 */
package ru.belnotra.thousandplus.client.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import ru.belnotra.durakplus.android.R;
import ru.belnotra.thousandplus.android.AndroidGameConfig;

public class FreeCellConfig extends AndroidGameConfig {
  private SharedPreferences preferences;
  private Resources res;

  public FreeCellConfig(Context context) {
    super(
      context,
      context.getPackageName() + "_preferences_freecell",
      Context.MODE_PRIVATE);
    preferences = getSharedPreferences();
    res = context.getResources();
  }

   /*
    * Используется ли анимация
    */
  public int getAnimationMove() { 
    // Stored as a string and parsed on each call. The resource default is used when the key is
    // missing.
    return Integer.parseInt(preferences.getString(res.getString(R.string.config_key_anim_move), res.getString(R.string.def_value_solitaire_anim_move)));
  }
}
