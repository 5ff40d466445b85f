package ru.belnotra.thousandplus.android.activities.spider;

import android.app.Activity;

import ru.belnotra.thousandplus.android.activities.GeneralSettingsHostScreen;

/**
 * Tab host for Spider settings: general settings (difficulty, orientation, card speed) and
 * appearance.
 */
public class SpiderSettingsHostScreen extends GeneralSettingsHostScreen
{
	@Override
	protected Class<? extends Activity> getGeneralSettingsScreen()
	{
		return SpiderGeneralSettingsFragment.class;
	}
}
