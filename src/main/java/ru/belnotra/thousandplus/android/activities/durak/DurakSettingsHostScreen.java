/*
 * Settings window made of three tabs, general, game and appearance, each embedding its own
 * activity: DurakSettingsFragment, DurakGameSettingsScreen and AppearenceScreen.
 */
package ru.belnotra.thousandplus.android.activities.durak;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import ru.belnotra.thousandplus.android.R;
import ru.belnotra.thousandplus.android.activities.AppearenceScreen;

public class DurakSettingsHostScreen extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.settings_tab_screen);

		TabHost tabHost = getTabHost();

		Resources res = getResources();

		// Each tab has a tag string, a label with an icon, and an Intent whose activity is
		// launched inside the tab when it is shown.
		TabHost.TabSpec tabSpec = tabHost
				.newTabSpec("general")
				.setIndicator(res.getText(R.string.settings_general_tabindicator),
						res.getDrawable(R.drawable.wrench))
						.setContent(new Intent(this, DurakSettingsFragment.class));

		tabHost.addTab(tabSpec);

		tabSpec = tabHost
				.newTabSpec("game")
				.setIndicator(res.getText(R.string.settings_game_tabindicator),
						res.getDrawable(R.drawable.agreement))
				.setContent(new Intent(this, DurakGameSettingsScreen.class));

		tabHost.addTab(tabSpec);

		tabSpec = tabHost
				.newTabSpec("appearance")
				.setIndicator(
						res.getText(R.string.settings_appearence_tabindicator),
						res.getDrawable(R.drawable.palette))
				.setContent(new Intent(this, AppearenceScreen.class));

		tabHost.addTab(tabSpec);
	}
}
