package ru.belnotra.thousandplus.android.activities;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import ru.belnotra.thousandplus.android.R;

/**
 * Tab host for a game's settings. Each tab launches an activity by intent: the game's general
 * settings and appearance.
 */
public abstract class GeneralSettingsHostScreen extends TabActivity
{
	/** @return the activity of the general settings tab */
	protected abstract Class<? extends Activity> getGeneralSettingsScreen();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.settings_tab_screen);
		
		TabHost host = getTabHost();
		final Resources res = getResources();
		host.addTab(host.newTabSpec("general")
				.setIndicator(res.getText(R.string.settings_general_tabindicator),
						res.getDrawable(R.drawable.wrench))
				.setContent(new Intent(this, getGeneralSettingsScreen())));
		
		host.addTab(host.newTabSpec("appearance")
				.setIndicator(res.getText(R.string.settings_appearence_tabindicator), 
						res.getDrawable(R.drawable.palette))
				.setContent(new Intent(this, AppearenceScreen.class)));
	}
}
