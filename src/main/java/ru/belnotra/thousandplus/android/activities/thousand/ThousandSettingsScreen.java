/*
 * Preference screen for the Thousand settings, kept in the SharedPreferences file that
 * ThousandConfig names. Each list preference shows its current entry as its summary and updates it
 * on change. A new difficulty level first goes through a confirm dialog; a confirmed or pending
 * level is kept in tmpPreferences, and finish restarts the game when that map is not empty. The
 * player name is written straight to profile 1 and to the screen controller, with no restart.
 */
package ru.belnotra.thousandplus.android.activities.thousand;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

import ru.belnotra.cardsdk.client.configuration.Configuration;
import ru.belnotra.cardsdk.client.controller.Controller;
import ru.belnotra.cardsdk.client.controller.Profile;
import ru.belnotra.cardsdk.client.localization.Localization;
import ru.belnotra.cardsdk.client.ui.AlertDialogCreator;
import ru.belnotra.cardsdk.client.ui.Screen;
import ru.belnotra.cardsdk.game.GameManager;
import ru.belnotra.thousandplus.android.R;
import ru.belnotra.thousandplus.android.activities.AndroidDisplayManager;
import ru.belnotra.thousandplus.android.controller.AndroidController;
import ru.belnotra.thousandplus.android.controller.ThousandGameScreenController;
import ru.belnotra.thousandplus.client.configuration.ThousandConfig;

public class ThousandSettingsScreen extends PreferenceActivity implements Screen {

    private static final String TAG = ThousandSettingsScreen.class.getSimpleName();

    private ThousandConfig thousandConfig;

    private ThousandGameScreenController gameScreenController;
    
    private Resources res;
    
    private Localization l10n;
    
    /**
     * Read once in onCreate, so the difficulty listener compares against the values stored when
     * the screen opened.
     */
    private Map<String, ?> allSharedPreferences;
    
    private AndroidDisplayManager dm;
    
    /**
     * Maps a preference key to its pending value. An entry is added when the confirm dialog opens
     * and removed on No, and a non-empty map makes finish restart the game.
     */
    private HashMap<String, Object> tmpPreferences = new HashMap<String, Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate, since window features must be set before any content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        Controller controller = AndroidController.getInstance();
        Configuration configuration = controller.getConfiguration();
        res = getResources();

        thousandConfig = (ThousandConfig) configuration.getGameConfig(AndroidController.GAME_ID_THOUSAND);
        gameScreenController = (ThousandGameScreenController) controller.getGameScreenController(AndroidController.GAME_ID_THOUSAND);
        dm = (AndroidDisplayManager) controller.getDisplayManager();

        l10n = controller.getLocalization();

        PreferenceManager prefMgr = getPreferenceManager();
        // Name and mode are set before the XML is inflated, so the preferences read and write that
        // file.
        prefMgr.setSharedPreferencesMode(thousandConfig.getPreferencesMode());
        prefMgr.setSharedPreferencesName(thousandConfig.getPreferencesName());

        addPreferencesFromResource(R.xml.thousand_settings);

        SharedPreferences sp = prefMgr.getSharedPreferences();

        allSharedPreferences = sp.getAll();

        final ListPreference diffLevel = (ListPreference) prefMgr.findPreference(res.getString(R.string.config_key_difficulty_level));

        CharSequence levelEntry = diffLevel.getEntry();

        // getEntry gives the label for the stored value, or null when none is stored, which leaves
        // the summary empty.
        diffLevel.setSummary(levelEntry);


        diffLevel.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){

            @Override
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {
                // Returning false leaves the value unchanged while the dialog is open. Example:
                // the stored level is A and the user picks B. B differs and the map is empty, so B
                // is held and the dialog opens. Yes calls this listener again with B, which now
                // takes the else branch because the map holds one entry. A later pick of C, or a
                // pick of the stored A, is accepted at once.
                boolean accepted = false;
                // a changed level needs confirmation first, since it restarts the game
                if (!newValue.equals(allSharedPreferences.get(preference.getKey()))
		                && tmpPreferences.size() == 0)
                {
	                tmpPreferences.put(preference.getKey(), newValue);
                    showDialogAfteChangeOtions(this, preference, newValue);
                }
                else
                {
                    accepted = true;

                    // The chosen value is turned into its position to fetch the display label, and
                    // setValueIndex sets the value.
                    int ixValue = diffLevel.findIndexOfValue(
                            (String) newValue);
                    CharSequence str = diffLevel.getEntries()[ixValue];
                    diffLevel.setValueIndex(ixValue);
                    diffLevel.setSummary(str);
                }
                return accepted;
            }
        });

        final ListPreference animMove = (ListPreference) prefMgr.findPreference(res.getString(R.string.config_key_anim_move));

        CharSequence animMoveEntry = (String) animMove.getEntry();

        animMove.setSummary(animMoveEntry);

        animMove.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){

            @Override
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {
                // Changes to this list and to orientation are accepted at once; only the summary
                // is updated here.
                int ixValue = animMove.findIndexOfValue(
                        (String) newValue);
                CharSequence str = animMove.getEntries()[ixValue];
                animMove.setSummary(str);
                return true;
            }
        });

        final ListPreference orientation = (ListPreference) prefMgr.findPreference(res.getString(R.string.config_key_orientation));

        CharSequence orientationEntry = (String) orientation.getEntry();

        orientation.setSummary(orientationEntry);

        orientation.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){

            @Override
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {
                int ixValue = orientation.findIndexOfValue(
                        (String) newValue);
                CharSequence str = orientation.getEntries()[ixValue];
                orientation.setSummary(str);
                return true;
            }
        });

        final EditTextPreference name = (EditTextPreference) prefMgr.findPreference(res.getString(R.string.config_key_player_name));

        // Field 0 of profile 1 holds the name shown here. Input is capped at the length given by
        // the name_smart_edit_length resource.
        final Profile profile = (Profile) thousandConfig.loadProfile(1);

        name.setText((String) profile.fields.get(0));
        
        name.getEditText().setFilters(new InputFilter[] {new InputFilter.LengthFilter(res.getInteger(R.integer.name_smart_edit_length))});
        
        name.setSummary(name.getText());

        name.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){

            @Override
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {
                // The new name goes into the profile, which is saved, and to the screen controller
                // right away, without the restart path.
                name.setSummary((CharSequence) newValue);

                profile.fields.put(0, newValue);

                thousandConfig.saveProfile(1, profile);
                gameScreenController.setManualPlayerName((String) newValue);

                return true;
            }
        });
    }

    @Override
    public Object getScreen() {
        return this;
    }

    @Override
    public int getScreenId() {
        return 0;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result = null;

        // As in the game pager, the display manager builds dialogs by id and the platform default
        // is the fallback, but no dismiss listener is attached here.
        if (dm != null) result = dm.createDialog(id, this);
        if (result == null)
        {
            result = super.onCreateDialog(id);
        }

        return result;
    }

    /**
     * Shows the restart confirmation through the display manager. Yes re-runs the listener, which
     * now applies the value because tmpPreferences holds an entry, then commits a string value to
     * the preferences file. No removes the pending entry, so the next change asks again.
     */
    public void showDialogAfteChangeOtions(final Preference.OnPreferenceChangeListener listener,
                                           final Preference preference, final Object newValue)
    {
        Runnable yesAction = new Runnable()
        {

            @Override
            public void run()
            {
                listener.onPreferenceChange(preference, newValue);
                if (newValue instanceof String)
                	preference
		                    .getEditor()
		                    .putString(preference.getKey(), (String) newValue)
		                    .commit();
            }

        };

        Runnable noAction = new Runnable()
        {

            @Override
            public void run()
            {
                tmpPreferences.remove(preference.getKey());
            }

        };

        AlertDialogCreator dc = new AlertDialogCreator();
        dc.setMessage(l10n.getText(R.string.settings_dialog_confirm_restart));
        dc.setPositiveButton(l10n.getText(R.string.dialog_yes), yesAction);
        dc.setNegativeButton(l10n.getText(R.string.dialog_no), noAction);
        dc.setCancelable(true);
        dm.showDialog(this, dc);
    }

	@Override
	public void finish()
	{
        Log.v(TAG, "finish");
		super.finish();
		// The paging flag is pushed to the controller on every exit, whether or not anything
		// changed.
		gameScreenController.setPagingGameScreen(thousandConfig.isPagingGameScreen());
		// An entry left in tmpPreferences restarts the game once, however many level changes were
		// accepted.
		if (tmpPreferences.size() > 0)
		{
			gameScreenController.getGameManager().startGame(GameManager.START_TYPE_RESTART);
		}
	}

}
