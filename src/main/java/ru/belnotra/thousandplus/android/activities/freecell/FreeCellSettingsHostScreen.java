package ru.belnotra.thousandplus.android.activities.freecell;

import android.app.Activity;

import ru.belnotra.thousandplus.android.activities.GeneralSettingsHostScreen;

/**
 * Tab host for FreeCell settings: general settings and appearance.
 */
public class FreeCellSettingsHostScreen extends GeneralSettingsHostScreen
{
	@Override
	protected Class<? extends Activity> getGeneralSettingsScreen()
	{
		return FreeCellGeneralSettingsFragment.class;
	}
}
