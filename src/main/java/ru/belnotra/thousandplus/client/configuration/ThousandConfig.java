/*
 * Reads this game's settings from a private store named after the package plus
 * "_preferences_thousand". Numeric settings are stored as strings and parsed on each call.
 * Switches are stored as booleans and read directly, each with a resource default when the key is
 * missing.
 */
package ru.belnotra.thousandplus.client.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import ru.belnotra.durakplus.android.R;
import ru.belnotra.thousandplus.android.AndroidGameConfig;

public class ThousandConfig extends AndroidGameConfig {
  public static final String TAG = "ThousandConfig";
  private SharedPreferences preferences;
  private Resources res;

  public ThousandConfig(Context context) {
    super(
      context,
      context.getPackageName() + "_preferences_thousand",
      Context.MODE_PRIVATE);
    preferences = getSharedPreferences();
    res = context.getResources();
  }

   /*
    * Уровень сложности
    */
  public int getDifficultyLevel() {
    // A stored "2" returns 2. A string that is not a decimal integer makes parseInt throw
    // NumberFormatException.
    return Integer.parseInt(preferences.getString(res.getString(R.string.config_key_difficulty_level), res.getString(R.string.def_value_thousand_difficulty_level)));
  }

   /*
    * Звук
    */
  public boolean isSound() {
    // Read as a boolean, so no parsing is involved. A missing key yields the bool resource
    // default.
    return preferences.getBoolean(res.getString(R.string.config_key_sound), res.getBoolean(R.bool.def_value_sound));
  }

  public boolean isPagingGameScreen() {
    return preferences.getBoolean(res.getString(R.string.config_key_scrolled_pager), res.getBoolean(R.bool.def_value_scrolled_pager));
  }

   /*
    * Сортировка столбца результатов
    */
    public boolean isSortingScoresheet() {
      return preferences.getBoolean(res.getString(R.string.config_key_thousand_scoresheet_sorting), res.getBoolean(R.bool.def_value_scoresheet_sorting));
    }

   /*
    * Используется ли анимация
    */
  public int getAnimationMove() {
    // Uses its own resource default, parsed the same way as the difficulty level.
    return Integer.parseInt(preferences.getString(res.getString(R.string.config_key_anim_move), res.getString(R.string.def_value_thousand_anim_move)));
  }

   /*
    * Количество игроков
    */
  public int getPlayersSize() {
    // Fixed at 3; unlike the other getters, this one reads nothing from the store.
    return 3;
  }
}
