/*
 * Builds a two-tab settings screen for solitaire. One tab runs SolitaireSettingsScreen and the
 * other runs AppearenceScreen, each labelled with localized text and an icon.
 */
package ru.belnotra.thousandplus.android.activities.solitaire;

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

public class SolitaireSettingsHostScreen extends TabActivity {

  private static final String TAG = "SolitaireSettingsHostScreen";

  private Localization l10n;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Must come before setContentView, as window features cannot be requested after content is
    // added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    setContentView(R.layout.settings_tab_screen);

    Controller controller = AndroidController.getInstance();
    // Tab labels are read through the controller's Localization rather than straight from
    // resources.
    l10n = controller.getLocalization();

    TabHost tabHost = getTabHost();
    Resources res = this.getResources();

    tabHost.addTab(tabHost.newTabSpec("settings").setIndicator(l10n.getText(R.string.menu_settings), res.getDrawable(R.drawable.wrench))
        .setContent(new Intent(this, SolitaireSettingsScreen.class)));

    tabHost.addTab(tabHost.newTabSpec("appearance").setIndicator(l10n.getText(R.string.settings_appearence_tabindicator), res.getDrawable(R.drawable.palette))
        .setContent(new Intent(this, AppearenceScreen.class)));

  }

}
