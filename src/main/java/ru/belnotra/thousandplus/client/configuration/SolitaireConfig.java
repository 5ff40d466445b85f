/*
 * Reads solitaire settings from a private store named after the package plus
 * "_preferences_solitaire". The constructor first writes resource defaults for the save-score and
 * timed keys when they are missing. The getters then either parse stored strings or read booleans
 * directly, each falling back to a resource default.
 */
package ru.belnotra.thousandplus.client.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.util.HashMap;

import ru.belnotra.durakplus.android.R;
import ru.belnotra.thousandplus.android.AndroidGameConfig;

public class SolitaireConfig extends AndroidGameConfig {
    private HashMap<String, Boolean> defBoolList = new HashMap<String, Boolean>();
    private SharedPreferences preferences;
    private Resources res;

    /**
     * Names for the integers 0, 1 and 2, for comparing with the parsed result of getScoring.
     */
    public static final int SCORING_NO = 0;
    public static final int SCORING_STANDART = 1;
    public static final int SCORING_VEGAS = 2;

    public SolitaireConfig(Context context) {
      super(
        context,
        context.getPackageName() + "_preferences_solitaire",
        Context.MODE_PRIVATE);
        preferences = getSharedPreferences();
        res = context.getResources();
        defBoolList.put(res.getString(R.string.config_key_savescore), res.getBoolean(R.bool.def_value_solitaire_savescore));
        defBoolList.put(res.getString(R.string.config_key_solitaire_timed), res.getBoolean(R.bool.def_value_solitaire_timed));
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : defBoolList.keySet()) {
            // Only absent keys are written, so a value already saved is kept. commit writes
            // synchronously before the constructor returns.
            if (!preferences.contains(key)) editor.putBoolean(key, defBoolList.get(key));
        }
        editor.commit();
    }

    @Override
    public int getDifficultyLevel() {
        // Always 0; no stored difficulty is read here.
        return 0;
    }

    public int getScoring() {
        return Integer.parseInt(preferences.getString(res.getString(R.string.config_key_scoring), res.getString(R.string.def_value_solitaire_scoring)));
    }

    public int getTakeCard() {
        return Integer.parseInt(preferences.getString(res.getString(R.string.config_key_draw), res.getString(R.string.def_value_solitaire_draw)));
    }

    public boolean isCountTime() {
        return preferences.getBoolean(res.getString(R.string.config_key_solitaire_timed), res.getBoolean(R.bool.def_value_solitaire_timed));
    }

    public boolean isScoreSaved() {
        return preferences.getBoolean(res.getString(R.string.config_key_savescore), res.getBoolean(R.bool.def_value_solitaire_savescore));
    }

    public boolean isSensor() {
        // The constructor does not seed the jedi key, so until the key is saved this read returns
        // the resource default.
        return preferences.getBoolean(res.getString(R.string.config_key_jedi), res.getBoolean(R.bool.def_value_solitaire_jedi));
    }

   /*
    * Используется ли анимация
    */
    public int getAnimationMove() {
        return Integer.parseInt(preferences.getString(res.getString(R.string.config_key_anim_move), res.getString(R.string.def_value_solitaire_anim_move)));
    }    
}
