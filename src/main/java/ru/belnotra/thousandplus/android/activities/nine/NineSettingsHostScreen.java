/*
 * Hosts the game's settings in two tabs: the first embeds NineSettingsScreen and the second
 * AppearenceScreen, each started from an Intent inside the TabHost. The tab labels come from the
 * shared controller's localization, so they follow the app's chosen language instead of being read
 * straight from Android string resources.
 */
package ru.belnotra.thousandplus.android.activities.nine;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import ru.belnotra.cardsdk.client.controller.Controller;
import ru.belnotra.cardsdk.client.localization.Localization;
import ru.belnotra.thousandplus.android.R;
import ru.belnotra.thousandplus.android.activities.AppearenceScreen;
import ru.belnotra.thousandplus.android.controller.AndroidController;

public class NineSettingsHostScreen extends TabActivity
{
  private static final String TAG = "NineSettingsHostScreen";
  private Localization l10n;

  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The title feature has to be requested before setContentView, because Android refuses window
    // features once content has been set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    setContentView(R.layout.settings_tab_screen);

    Controller controller = AndroidController.getInstance();
    l10n = controller.getLocalization();

    TabHost tabHost = getTabHost();

    Resources res = getResources();

    // Tabs appear in the order of the addTab calls, so settings is the tab that opens first.
    tabHost.addTab(tabHost
        .newTabSpec("settings")
        .setIndicator(l10n.getText(R.string.menu_settings),
            res.getDrawable(R.drawable.wrench))
        .setContent(new Intent(this, NineSettingsScreen.class)));

    tabHost.addTab(tabHost
        .newTabSpec("appearance")
        .setIndicator(l10n.getText(R.string.settings_appearence_tabindicator),
            res.getDrawable(R.drawable.palette))
        .setContent(new Intent(this, AppearenceScreen.class)));
  }
}
