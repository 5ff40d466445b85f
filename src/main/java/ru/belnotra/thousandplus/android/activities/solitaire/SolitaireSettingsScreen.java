/*
 * Builds the solitaire settings screen. onCreate points the preference manager at the solitaire
 * config's preference file, inflates the screen from XML, writes back stored values that have no
 * matching preference, and attaches listeners. Those listeners keep list summaries in step with
 * the chosen entries and turn the save-score checkbox on or off from the scoring list's selected
 * index. The screen controller fetched in onCreate is used again in finish, which restarts the
 * game under one condition and applies the config's sensor flag to the sensor controller.
 */
package ru.belnotra.thousandplus.android.activities.solitaire;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ru.belnotra.cardsdk.client.configuration.Configuration;
import ru.belnotra.cardsdk.client.controller.Controller;
import ru.belnotra.cardsdk.client.controller.SensorController;
import ru.belnotra.cardsdk.game.GameManager;
import ru.belnotra.thousandplus.android.R;
import ru.belnotra.thousandplus.android.activities.SettingsFragment;
import ru.belnotra.thousandplus.android.controller.AndroidController;
import ru.belnotra.thousandplus.android.controller.SolitaireGameScreenController;
import ru.belnotra.thousandplus.client.configuration.SolitaireConfig;

public class SolitaireSettingsScreen extends SettingsFragment {
    private static final String TAG = SolitaireSettingsScreen.class.getSimpleName();

    private Map<String, ?> allSharedPreferences;
    private SolitaireConfig config;
    private HashMap<String, Object> tmpPreferences = new HashMap<String, Object>();
    private SolitaireGameScreenController gameScreenController;
    private Resources res;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate because Android accepts window features only before any
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        Controller controller = AndroidController.getInstance();
        Configuration configuration = controller.getConfiguration();

        res = getResources();

        // The same id picks both the game config and the screen controller, and both results are
        // cast to their solitaire types.
        int selGameId = 2;
        config = (SolitaireConfig) configuration.getGameConfig(selGameId);
        gameScreenController = (SolitaireGameScreenController) controller.getGameScreenController(selGameId);

        PreferenceManager pm = getPreferenceManager();
        // Mode and name must be set before addPreferencesFromResource so the inflated preferences
        // read and write the solitaire file rather than the default one.
        pm.setSharedPreferencesMode(config.getPreferencesMode());
        pm.setSharedPreferencesName(config.getPreferencesName());

        addPreferencesFromResource(R.xml.solitaire_settings);

        // Snapshot of every stored key and value, taken after inflation so that findPreference can
        // match keys against the screen.
        allSharedPreferences = pm.getSharedPreferences().getAll();

        // Borrows an editor from the first stored key that has a preference on this screen. All of
        // them share one file, so any one editor reaches it. If no key matches, the editor stays
        // null and the loop below writes nothing.
        SharedPreferences.Editor editorPreference = null;
        for (String key : allSharedPreferences.keySet()) {
            Preference iPreference = pm.findPreference(key);
            if (iPreference != null) {
                editorPreference = iPreference.getEditor();
                break;
            }
        }

        // Write back stored values whose keys have no preference on this screen
        for (String key: allSharedPreferences.keySet()) {
            Preference iPreference = pm.findPreference(key);
            Object iValue = allSharedPreferences.get(key);
            // Only Boolean, Integer and String values are put back. A stored value of any other
            // type still reaches commit, but nothing is written for it.
            if ((iPreference == null) && (editorPreference != null)) {
                if (iValue instanceof Boolean) {
                    editorPreference.putBoolean(key, (Boolean) iValue);
                } else if (iValue instanceof Integer) {
                    editorPreference.putInt(key, (Integer) iValue);
                } else if (iValue instanceof String) {
                    String value = (String) iValue;
                    editorPreference.putString(key, value);
                }

                editorPreference.commit();
            }
        }

        PreferenceChangeListener preferenceChange = new PreferenceChangeListener(this);

        ListPreference draw = (ListPreference) pm.findPreference(res.getString(R.string.config_key_draw));
        // Shows the label of the current value instead of a fixed summary.
        draw.setSummary(draw.getEntry());
        draw.setOnPreferenceChangeListener(preferenceChange);

        CheckBoxPreference jedi = (CheckBoxPreference) pm.findPreference(res.getString(R.string.config_key_jedi));
        SensorController sensorController = gameScreenController.getSensorController();

        if (sensorController != null) {
            // Jedi can be toggled only when the device reports proximity support, and it is always
            // disabled if there is no sensor controller.
            jedi.setEnabled(sensorController.isSupportProximity());
        } else {
            jedi.setEnabled(false);
        }

        ListPreference scoring = (ListPreference) pm.findPreference(res.getString(R.string.config_key_scoring));
        scoring.setSummary(scoring.getEntry());
        scoring.setOnPreferenceChangeListener(new PreferenceChangeScoring(this));

        // findIndexOfValue gives -1 when the stored value is not among the entries, which also
        // leaves save-score disabled below.
        int ixScoring = scoring.findIndexOfValue(scoring.getValue());

        CheckBoxPreference savescore = (CheckBoxPreference) pm.findPreference(res.getString(R.string.config_key_savescore));
        savescore.setOnPreferenceChangeListener(preferenceChange);
        // Save-score is offered only for the scoring entry at index 2. For example, index 0 or 1
        // disables it.
        savescore.setEnabled(ixScoring == 2);

        CheckBoxPreference timed = (CheckBoxPreference) pm.findPreference(res.getString(R.string.config_key_solitaire_timed));
        timed.setOnPreferenceChangeListener(preferenceChange);

        final ListPreference animMove = (ListPreference) pm.findPreference(res.getString(R.string.config_key_anim_move));
        String animMoveString = (String) animMove.getEntry();
        animMove.setSummary(animMoveString);
        animMove.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Turns the incoming stored value into its display label through its index in the
                // entries. Returning true lets the new value be saved.
                int ixValue = animMove.findIndexOfValue((String) newValue);
                CharSequence str = animMove.getEntries()[ixValue];

                animMove.setSummary(str);
                return true;
            }
        });

        final ListPreference animDealing = (ListPreference) pm.findPreference(res.getString(R.string.config_key_anim_dealing));
        String animDealingString = (String) animDealing.getEntry();
        animDealing.setSummary(animDealingString);
        animDealing.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                int ixValue = animDealing.findIndexOfValue((String) newValue);
                CharSequence str = animDealing.getEntries()[ixValue];

                animDealing.setSummary(str);
                return true;
            }
        });

        final ListPreference orientation = (ListPreference) pm.findPreference(res.getString(R.string.config_key_orientation));
        String orientationString = (String) orientation.getEntry();
        orientation.setSummary(orientationString);
        orientation.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                int ixValue = orientation.findIndexOfValue((String) newValue);
                CharSequence str = orientation.getEntries()[ixValue];

                orientation.setSummary(str);
                return true;
            }
        });
    }

    @Override
    public void finish() {
        Log.v(TAG, "finish");
        // The screen closes first. The restart and the sensor update then act on the game behind
        // it.
        super.finish();

        if (tmpPreferences.size() > 0) {
            gameScreenController.getGameManager().startGame(GameManager.START_TYPE_RESTART);
        }

        SensorController sensorController = gameScreenController.getSensorController();
        if (sensorController != null) {
            // Applies the sensor setting from the config, so a changed sensor preference takes
            // effect when the screen closes.
            sensorController.setEnable(config.isSensor());
        }
    }

    /**
     * Extends the shared listener so that scoring changes also re-evaluate whether save-score is
     * available.
     */
    private final class PreferenceChangeScoring extends PreferenceChangeListener {
        public PreferenceChangeScoring(SettingsFragment sf) {
            super(sf);
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // The base listener decides acceptance. Save-score is re-checked only if it accepted
            // the change.
            boolean res = super.onPreferenceChange(preference, newValue);

            if (res) {
                if (preference != null) {
                    ListPreference li = (ListPreference) preference;
                    // Reads the list's current value, not newValue, to compute the index compared
                    // with 2.
                    int ix = li.findIndexOfValue(li.getValue());

                    // The outer class's res is named explicitly because the local boolean res
                    // shadows it, and the lookup goes through the changed preference's own
                    // manager.
                    CheckBoxPreference savescore = (CheckBoxPreference) preference.getPreferenceManager().findPreference(SolitaireSettingsScreen.this.res.getString(R.string.config_key_savescore));
                    savescore.setEnabled(ix == 2);
                }
            }

            return res;
        }
    }
}
