/*
 * Stores the rule options of the thousand game in a private SharedPreferences file named after the
 * app package plus a fixed suffix. The constructor reads default boolean and integer values from
 * resources into two maps keyed by the resolved key strings. It then writes only the defaults
 * whose keys are missing from the store. getBool and getInt turn a string resource id into its key
 * and return the stored value, falling back to the map default and then to false or 0.
 */
package ru.belnotra.thousandplus.android.game.thousand;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.util.HashMap;
import java.util.Set;

import ru.belnotra.cardsdk.client.configuration.GamePreferences;
import ru.belnotra.thousandplus.android.R;

public class Agreement extends GamePreferences {
    private SharedPreferences preferences;
    private Resources res;

    /**
     * Keys are the key strings from resources, not resource ids, so lookups must go through
     * getKeyStr first; if two key resources resolve to the same string, the later put replaces the
     * earlier one.
     */
    private HashMap<String, Boolean> defBoolList = new HashMap<String, Boolean>();
    private HashMap<String, Integer> defIntList = new HashMap<String, Integer>();

    public Agreement(Context context) {
        // The package name prefix gives each installed app package its own file, and MODE_PRIVATE
        // keeps it readable only by this app.
        super(context.getPackageName() + "_preferences_thousand_agreement", Context.MODE_PRIVATE);
        preferences = context.getSharedPreferences(getPreferencesName(), getPreferencesMode());
        res = context.getResources();

        defBoolList.put(res.getString(R.string.config_key_thousand_limits1), res.getBoolean(R.bool.def_value_thousand_limits1));
        defBoolList.put(res.getString(R.string.config_key_thousand_limits2), res.getBoolean(R.bool.def_value_thousand_limits2));
        defBoolList.put(res.getString(R.string.config_key_thousand_limits3), res.getBoolean(R.bool.def_value_thousand_limits3));
        defBoolList.put(res.getString(R.string.config_key_thousand_limits4), res.getBoolean(R.bool.def_value_thousand_limits4));

        defBoolList.put(res.getString(R.string.config_key_thousand_painting1), res.getBoolean(R.bool.def_value_thousand_painting1));
        defBoolList.put(res.getString(R.string.config_key_thousand_painting2), res.getBoolean(R.bool.def_value_thousand_painting2));
        defBoolList.put(res.getString(R.string.config_key_thousand_painting3), res.getBoolean(R.bool.def_value_thousand_painting3));
        defBoolList.put(res.getString(R.string.config_key_thousand_painting4), res.getBoolean(R.bool.def_value_thousand_painting4));
        defBoolList.put(res.getString(R.string.config_key_thousand_painting5), res.getBoolean(R.bool.def_value_thousand_painting5));
        defBoolList.put(res.getString(R.string.config_key_thousand_painting6), res.getBoolean(R.bool.def_value_thousand_painting6));
        defBoolList.put(res.getString(R.string.config_key_thousand_painting7), res.getBoolean(R.bool.def_value_thousand_painting7));

        defBoolList.put(res.getString(R.string.config_key_thousand_fines1), res.getBoolean(R.bool.def_value_thousand_fines1));
        defBoolList.put(res.getString(R.string.config_key_thousand_fines2), res.getBoolean(R.bool.def_value_thousand_fines2));
        defBoolList.put(res.getString(R.string.config_key_thousand_fines3), res.getBoolean(R.bool.def_value_thousand_fines3));
        defBoolList.put(res.getString(R.string.config_key_thousand_fines4), res.getBoolean(R.bool.def_value_thousand_fines4));
        defBoolList.put(res.getString(R.string.config_key_thousand_fines5), res.getBoolean(R.bool.def_value_thousand_fines5));

        defBoolList.put(res.getString(R.string.config_key_thousand_dark1), res.getBoolean(R.bool.def_value_thousand_dark1));
        defBoolList.put(res.getString(R.string.config_key_thousand_dark2), res.getBoolean(R.bool.def_value_thousand_dark2));

        defBoolList.put(res.getString(R.string.config_key_thousand_retake1), res.getBoolean(R.bool.def_value_thousand_retake1));
        defBoolList.put(res.getString(R.string.config_key_thousand_retake2), res.getBoolean(R.bool.def_value_thousand_retake2));
        defBoolList.put(res.getString(R.string.config_key_thousand_retake3), res.getBoolean(R.bool.def_value_thousand_retake3));
        defBoolList.put(res.getString(R.string.config_key_thousand_retake4), res.getBoolean(R.bool.def_value_thousand_retake4));
        defBoolList.put(res.getString(R.string.config_key_thousand_retake5), res.getBoolean(R.bool.def_value_thousand_retake5));

        defBoolList.put(res.getString(R.string.config_key_thousand_trumps1), res.getBoolean(R.bool.def_value_thousand_trumps1));
        defBoolList.put(res.getString(R.string.config_key_thousand_trumps2), res.getBoolean(R.bool.def_value_thousand_trumps2));
        defBoolList.put(res.getString(R.string.config_key_thousand_trumps3), res.getBoolean(R.bool.def_value_thousand_trumps3));

        // Integer defaults are kept apart from booleans because they are written with putInt and
        // read with getInt.
        defIntList.put(res.getString(R.string.config_key_thousand_fines1_int), res.getInteger(R.integer.def_value_thousand_fines1_int));
        defIntList.put(res.getString(R.string.config_key_thousand_fines2_int), res.getInteger(R.integer.def_value_thousand_fines2_int));

        defIntList.put(res.getString(R.string.config_key_thousand_retake1_int), res.getInteger(R.integer.def_value_thousand_retake1_int));
        defIntList.put(res.getString(R.string.config_key_thousand_retake2_int), res.getInteger(R.integer.def_value_thousand_retake2_int));

        // Only keys absent from the store get a default, so values the user has already saved
        // survive, and keys added to these maps later are filled in on the next construction.
        SharedPreferences.Editor editor = preferences.edit();
        Set<String> keys = defBoolList.keySet();
        for (String key : keys) {
            if (!preferences.contains(key)) {
                editor.putBoolean(key, defBoolList.get(key));
            }
        }
        keys = defIntList.keySet();
        for (String key : keys) {
            if (!preferences.contains(key)) {
                editor.putInt(key, defIntList.get(key));
            }
        }
        // commit writes synchronously on the calling thread before the constructor returns.
        editor.commit();
    }

    @Override
    public SharedPreferences getSharedPreferences() {
        return preferences;
    }

    /**
     * Lookup order: stored value, then this key's default from defBoolList, then false. Example:
     * an id whose key was never stored and is not in the map returns false; getString throws
     * Resources.NotFoundException for an id with no string.
     */
    public boolean getBool(int res) {
        String key = getKeyStr(res);

        boolean defValue = false;
        if (defBoolList.containsKey(key)) {
            defValue = defBoolList.get(key);
        }
        return preferences.getBoolean(key, defValue);
    }

    /**
     * Same lookup order as getBool but for integers, with 0 as the last fallback.
     */
    public int getInt(int res) {
        String key = getKeyStr(res);

        int defValue = 0;
        if (defIntList.containsKey(key)) {
            defValue = defIntList.get(key);
        }
        return preferences.getInt(key, defValue);
    }

    public String getKeyStr(int res) {
        // this.res is needed because the parameter named res hides the Resources field.
        return this.res.getString(res);
    }

}
