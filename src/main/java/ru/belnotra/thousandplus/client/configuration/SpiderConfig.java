/*
 * Reads spider settings from a private store named after the package plus "_preferences_sdider".
 * The constructor seeds the difficulty key with its resource default when the key is absent. The
 * getters parse stored strings to int.
 */
package ru.belnotra.thousandplus.client.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.util.HashMap;

import ru.belnotra.durakplus.android.R;
import ru.belnotra.thousandplus.android.AndroidGameConfig;

public class SpiderConfig extends AndroidGameConfig {
    private HashMap<String, String> defStringList = new HashMap<String, String>();
    private SharedPreferences preferences;
    private Resources res;

    public SpiderConfig(Context context) {
      super(
        context,
        context.getPackageName() + "_preferences_sdider",
        Context.MODE_PRIVATE);
        preferences = getSharedPreferences();
        res = context.getResources();
        String def = res.getString(R.string.def_value_spider_difficulty_level);
        defStringList.put(res.getString(R.string.config_key_difficulty_level), def);

        SharedPreferences.Editor editor = preferences.edit();
        for (String key : defStringList.keySet()) {
            // Existing values are left alone; the default is written only while the key is absent.
            if (!preferences.contains(key)) editor.putString(key, defStringList.get(key));
        }
        editor.commit();
    }

    @Override
    public int getDifficultyLevel() {
        // Because the constructor seeds the key, this fallback is used only if the key is absent
        // anyway. A stored "3" returns 3, and a non-numeric string makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(preferences.getString(res.getString(R.string.config_key_difficulty_level), res.getString(R.string.def_value_spider_difficulty_level)));
    }

   /*
    * Используется ли анимация
    */
    public int getAnimationMove() {
        // Parsed from a stored string on each call, with the resource default used when the key is
        // missing.
        return Integer.parseInt(preferences.getString(res.getString(R.string.config_key_anim_move), res.getString(R.string.def_value_solitaire_anim_move)));
    }    
}
