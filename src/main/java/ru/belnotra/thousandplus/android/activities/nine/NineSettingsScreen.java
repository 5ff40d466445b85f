/*
 * Edits the nine game's preferences: orientation, credit, move animation and player name.
 * Preferences are bound to the storage name and mode given by the game's config, and the stored
 * values are snapshotted after loading. Orientation and animation changes only refresh their
 * summaries. A credit change that differs from the snapshot is held in tmpPreferences and must be
 * confirmed through a restart dialog. The name goes straight into the saved profile and the screen
 * controller, and finish restarts the game while a held credit change remains.
 */
package ru.belnotra.thousandplus.android.activities.nine;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.util.Log;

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
import ru.belnotra.thousandplus.android.controller.NineGameScreenController;
import ru.belnotra.thousandplus.client.configuration.NineConfig;

public class NineSettingsScreen extends PreferenceActivity implements Screen
{
  private static final String TAG = NineSettingsScreen.class.getSimpleName();

  private Resources res;

  private NineGameScreenController gameScreenController;

  private Localization l10n;

  private AndroidDisplayManager dm;

  /**
   * Pending credit changes keyed by preference key. While it is non-empty, a later credit change
   * skips the dialog, and finish triggers a restart.
   */
  private HashMap<String, Object> tmpPreferences = new HashMap<String, Object>();
  /**
   * A snapshot of stored values taken once at creation, so credit changes are compared against the
   * value the screen opened with, not against later edits.
   */
  private Map<String, ?> allSharedPreferences;

  @SuppressWarnings("deprecation")
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // Requested before super.onCreate so that no window content exists yet.
    requestWindowFeature(1);

    super.onCreate(savedInstanceState);

    Controller controller = AndroidController.getInstance();

    Configuration configuration = controller.getConfiguration();
    res = getResources();

    // Game id 0 selects both the config and the screen controller used throughout this screen.
    final int selGameId = 0;
    final NineConfig nineConfig =
        (NineConfig) configuration.getGameConfig(selGameId);

    gameScreenController =
        (NineGameScreenController) controller
            .getGameScreenController(selGameId);
    dm = (AndroidDisplayManager) controller.getDisplayManager();
    l10n = controller.getLocalization();

    final PreferenceManager manager = getPreferenceManager();

    // Mode and name must be set before addPreferencesFromResource, so that the inflated
    // preferences read and write that file instead of the default one.
    manager.setSharedPreferencesMode(nineConfig.getPreferencesMode());
    manager.setSharedPreferencesName(nineConfig.getPreferencesName());

    addPreferencesFromResource(R.xml.nine_settings);

    allSharedPreferences =
        manager
            .getSharedPreferences()
            .getAll();

    final ListPreference orientation =
        (ListPreference) manager
            .findPreference(res.getString(R.string.config_key_orientation));
    // The summary shows the label of the stored entry, not its raw value.
    String summary = (String) orientation.getEntry();
    orientation.setSummary(summary);

    orientation
        .setOnPreferenceChangeListener(new OnPreferenceChangeListener()
        {
          @Override
          public boolean onPreferenceChange(Preference preference, Object value)
          {
            int ixValue =
                orientation.findIndexOfValue((String) value);
            final CharSequence str =
                orientation.getEntries()[ixValue];
            orientation.setSummary(str);

            return true;
          }
        });

    final ListPreference credit =
        (ListPreference) manager
            .findPreference(res.getString(R.string.config_key_credit));
    credit.setSummary(credit.getEntry());
    credit
        .setOnPreferenceChangeListener(new OnPreferenceChangeListener()
        {
          @Override
          public boolean onPreferenceChange(Preference preference, Object value)
          {
            final boolean result;
            // Example: the stored credit is A and the user picks B while nothing is pending. B is
            // recorded, the dialog is shown, and false keeps A in place for now. If the user picks
            // A again, it equals the snapshot and is applied directly.
            if (((value.equals(allSharedPreferences.get(preference.getKey()))) == false) &&
                (tmpPreferences.size() == 0))
            {
              tmpPreferences.put(preference.getKey(), value);

              // The anonymous listener passes itself so that the Yes action can call it again.
              showDialogAfteChangeOtions(this, preference, value);

              result = false;
            }
            else
            {

              int ixValue = credit.findIndexOfValue((String) value);
              CharSequence str = credit.getEntries()[ixValue];
              // The value is stored explicitly because the Yes action calls this listener directly
              // and ignores its return value, so returning true alone would not save it.
              credit.setValueIndex(ixValue);

              credit.setSummary(str);

              result = true;
            }

            return result;
          }
        });

    final ListPreference animMove =
        (ListPreference) manager
            .findPreference(res.getString(R.string.config_key_anim_move));
    summary = (String) animMove.getEntry();
    animMove.setSummary(summary);

    animMove
        .setOnPreferenceChangeListener(new OnPreferenceChangeListener()
        {
          @Override
          public boolean onPreferenceChange(Preference preference, Object value)
          {
            int ixValue =
                animMove.findIndexOfValue((String) value);
            final CharSequence str =
                animMove.getEntries()[ixValue];
            animMove.setSummary(str);

            return true;
          }
        });

    final EditTextPreference name =
        (EditTextPreference) manager
            .findPreference(res.getString(R.string.config_key_player_name));
    // Profile 1 holds the player, and field 0 holds the player's name.
    final Profile profile =
        (Profile) gameScreenController
            .getGameConfig()
            .loadProfile(1);
    name.setText((String) profile.fields.get(0));

    // Caps typed input at the configured name length.
    name.getEditText()
        .setFilters(
            new InputFilter[] { new InputFilter.LengthFilter(res
                .getInteger(R.integer.name_smart_edit_length)) });

    name.setSummary(name.getText());
    name.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
    {
      @Override
      public boolean onPreferenceChange(Preference p, Object new_value)
      {
        name.setSummary((CharSequence) new_value);
        // The profile is saved first, and then the controller is given the new name so the running
        // game uses it.
        profile.fields.put(0, new_value);
        gameScreenController
            .getGameConfig()
            .saveProfile(1, profile);

        gameScreenController.setManualPlayerName((String) new_value);

        return true;
      }
    });
  }

  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog result = null;

    // The display manager gets the first chance to build the dialog; the base activity is used
    // only when it returns null.
    if (dm != null)
    {
      result = dm.createDialog(id, this);
    }

    if (result == null)
    {
      result = super.onCreateDialog(id);
    }

    return result;
  }

  @Override
  public Object getScreen()
  {
    return this;
  }

  @Override
  public int getScreenId()
  {
    return 0;
  }

  public void showDialogAfteChangeOtions(
      final OnPreferenceChangeListener listener,
      final Preference preference,
      final Object newValue)
  {
    Runnable yesAction =
        new Runnable()
        {
          @Override
          public void run()
          {
            // Because tmpPreferences now holds the key, this call takes the branch that applies
            // the value.
            listener.onPreferenceChange(preference, newValue);

            if (newValue instanceof String)
            {
              preference
                  .getEditor()
                  .putString(preference.getKey(), (String) newValue);
            }
          }
        };

    Runnable noAction =
        new Runnable()
        {
          @Override
          public void run()
          {
            // Clearing the key lets the next change ask again and keeps finish from restarting the
            // game.
            tmpPreferences.remove(preference.getKey());
          }
        };

    AlertDialogCreator creator = new AlertDialogCreator();
    creator.setMessage(l10n
        .getText(R.string.settings_dialog_confirm_restart));
    creator.setPositiveButton(l10n.getText(R.string.dialog_yes), yesAction);
    creator.setNegativeButton(l10n.getText(R.string.dialog_no), noAction);
    creator.setCancelable(true);

    dm.showDialog(this, creator);
  }

  @Override
  public void finish()
  {
    Log.v(TAG, "finish");

    // tmpPreferences is still non-empty here when a credit change was held and not removed by the
    // No action.
    super.finish();

    // a changed setting that requires a restart starts a new game
    if (tmpPreferences.size() > 0)
      gameScreenController
          .getGameManager()
          .startGame(GameManager.START_TYPE_RESTART);
  }
}
