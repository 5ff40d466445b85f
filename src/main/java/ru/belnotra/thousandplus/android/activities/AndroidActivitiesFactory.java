/*
 * Supplies the controller with a display manager, creating a new AndroidDisplayManager on each
 * call.
 */
package ru.belnotra.thousandplus.android.activities;

import ru.belnotra.cardsdk.client.controller.ControllerDataFactory;
import ru.belnotra.cardsdk.client.ui.DisplayManager;

public final class AndroidActivitiesFactory extends ControllerDataFactory {

	@Override
	public DisplayManager getDisplayManager() {
		return new AndroidDisplayManager();
	}

}
