/*
 * Builds the app's core services once per initializer, in this order: localization, customization,
 * configuration, then the controller from all three plus an activities factory. init runs this
 * only until it has succeeded, and the synchronized methods keep concurrent callers from building
 * it twice.
 */
package ru.belnotra.thousandplus.android;

import android.app.Activity;
import android.content.Context;

import ru.belnotra.cardsdk.client.customization.Customization;
import ru.belnotra.cardsdk.client.localization.AndroidLocalization;
import ru.belnotra.cardsdk.client.localization.Localization;
import ru.belnotra.thousandplus.android.activities.AndroidActivitiesFactory;
import ru.belnotra.thousandplus.android.controller.AndroidController;

public class AppInitializer {
	public static final String TAG_LOG = "AppInitializer";
	
	private AndroidController controller;
	private Localization localization;
	private Customization customization;
	private AndroidConfiguration configuration;
	/**
	 * Set after the first successful init, so later calls return at once.
	 */
	private boolean initialized = false;
	private Context context;
	
	
	public AppInitializer(Context context) {
		this.context = context;
	}
	
	public AndroidController getController() {
		return controller;
	}
	
	public Localization getLocalization() {
		return localization;
	}
	
	public AndroidConfiguration getConfiguration() {
		return configuration;
	}
	
	
	public Customization getCustomization() {
		return customization;
	}
	
	public synchronized void init() {
		init(null);
	}
	
	public synchronized void init(Activity activity) {
		if (initialized) {
			return;
		}
		
		initController();
		
		initialized = true;
	}
	
	public synchronized void initController() {
		// The null check makes repeated calls return without rebuilding anything. The order
		// matters because the controller takes the other three objects.
		if (controller == null) {
			localization = AndroidLocalization.getInstance(context);
			
			
			customization = AndroidCustomization.initCustomization(context);
			configuration = AndroidConfiguration.getInstance(context, customization);
			controller = AndroidController.getInstance(context, new AndroidActivitiesFactory(), configuration, customization, localization);
		}
	}
}
