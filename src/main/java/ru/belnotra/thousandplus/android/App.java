package ru.belnotra.thousandplus.android;

import android.app.Application;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * The application. It holds the initializer of the shared controller and the size class of the
 * display that prefixes the card image names.
 */
public class App extends Application {
	public final boolean DEBUG = BuildConfig.DEBUG;

	private static App instance;

	private AppInitializer appInitializer;

	/**
	 * "sw" and the smallest width of the display in dp; this default holds until setupDisplay.
	 */
	private String sw = "sw320";

	public static App i() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Screens opened straight from a restored process find the controller already built.
		getAppInitializer().init();
	}

	public synchronized AppInitializer getAppInitializer() {
		if (appInitializer == null)
			appInitializer = new AppInitializer(this);
		return appInitializer;
	}

	public void setupDisplay(Display display) {
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		sw = "sw" + (int) (Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density);
	}

	public String getSw() {
		return sw;
	}
}
