/*
 * Provides Android-specific customization: ad support from a boolean resource, the version code
 * and name from the package manager, and per-game customizations built lazily. initCustomization
 * installs one instance as the global Customization the first time it is called and returns that
 * global afterwards. getGameCustom checks the superclass store before creating a new customization
 * and storing it there.
 */
package ru.belnotra.thousandplus.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;

import ru.belnotra.cardsdk.client.customization.Customization;
import ru.belnotra.cardsdk.client.customization.GameCustom;
import ru.belnotra.thousandplus.android.controller.AndroidController;
import ru.belnotra.thousandplus.client.customization.DurakCustom;
import ru.belnotra.thousandplus.client.customization.NineCustom;
import ru.belnotra.thousandplus.client.customization.ThousandCustom;

public class AndroidCustomization extends Customization {
	private static final String TAG = "AndroidCustomization";
	public static final String APPLICATION_NAME = "Thousand+";
	protected final String SUPPORT_EMAIL_ADDRESS = "support@mail.example";
	
	protected Resources res;
	private Context context;

	
	private AndroidCustomization(Context context) {
		this.context = context;
		res = context.getResources();
	}
	
	/**
	 * Later calls ignore their context. The cast requires that any instance installed earlier by
	 * other code is an AndroidCustomization; otherwise it throws ClassCastException.
	 */
	public static AndroidCustomization initCustomization(Context context) {
		if (Customization.getInstance() == null) {
			Customization.setInstance(new AndroidCustomization(context));
		}
		
		return (AndroidCustomization)Customization.getInstance();
	}
	
	@Override
	public boolean isSupportAds() {
		return res.getBoolean(R.bool.support_ad);
	}

	@Override
	public int getVersion() {
		// Stays 1 when the package cannot be found; in that case the error is only logged.
		int version = 1;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			version = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		
		return version;
	}

	@Override
	public String getVersionName() {
		// Falls back to "1" in the same way that getVersion falls back to 1.
		String versionName = "1";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		
		return versionName;
	}
	
	@Override
	public GameCustom getGameCustom(int gameId) {
		GameCustom gameCustom = super.getGameCustom(gameId);
		
		// Only nine, thousand and durak have custom classes; any other id stores null and returns
		// it.
		if (gameCustom == null) {
			switch (gameId) {
			case AndroidController.GAME_ID_NINE:
				gameCustom = new NineCustom(context, this);
				break;
				
			case AndroidController.GAME_ID_THOUSAND:
				gameCustom = new ThousandCustom(context, this);
				break;
				
			case AndroidController.GAME_ID_DURAK:
				gameCustom = new DurakCustom(context, this);
				break;
			}
			
			super.putGameCustom(gameId, gameCustom);
		}
		
		return gameCustom;
	}
}
