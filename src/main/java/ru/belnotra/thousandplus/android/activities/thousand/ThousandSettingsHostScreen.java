/*
 * Settings container with three tabs, for general settings, appearance and agreement, each running
 * its own activity. Tab labels come from the controller's localization and icons from drawable
 * resources.
 */
package ru.belnotra.thousandplus.android.activities.thousand;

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

public class ThousandSettingsHostScreen extends TabActivity {

    private Localization l10n;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.settings_tab_screen);

        Controller controller = AndroidController.getInstance();

        // Read once here and used only for the three tab labels.
        l10n = controller.getLocalization();

        TabHost tabHost = getTabHost(); // The activity TabHost
        Resources res = getResources();
        // One Intent variable is reused, but each tab gets its own new Intent, named by its
        // activity class.
        Intent intent;  // Reusable Intent for each tab

        // Initialize a TabSpec for each tab and add it to the TabHost
        intent = new Intent(this, ThousandSettingsScreen.class);
        // The tag strings identify tabs in the TabHost. The first tab added, general settings,
        // shows when the screen opens.
        tabHost.addTab(tabHost.newTabSpec("settings")
                .setIndicator(l10n.getText(R.string.menu_settings), res.getDrawable(R.drawable.wrench))
                .setContent(intent));

        intent = new Intent(this, AppearenceScreen.class);
        tabHost.addTab(tabHost.newTabSpec("appearance")
                .setIndicator(l10n.getText(R.string.settings_appearence_tabindicator), res.getDrawable(R.drawable.palette))
                .setContent(intent));

        intent = new Intent(this, ThousandAgreementScreen.class);
        tabHost.addTab(tabHost.newTabSpec("agreement")
                .setIndicator(l10n.getText(R.string.thousand_settings_agreement_title), res.getDrawable(R.drawable.agreement))
                .setContent(intent));

    }


}
