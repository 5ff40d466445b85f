/*
 * Builds the content of the help dialog as a view with two tabs, help and about. getView reads the
 * raw resource helpId as UTF-8 HTML and puts it in the help tab. The about tab is filled from the
 * localized about_text, with app_name_value replaced by appName and version_value by the
 * customization's version name. Localization and customization are taken at construction from the
 * controller that owns the given game screen controller.
 */
package ru.belnotra.thousandplus.android.activities;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import ru.belnotra.cardsdk.client.controller.Controller;
import ru.belnotra.cardsdk.client.controller.GameScreenController;
import ru.belnotra.cardsdk.client.customization.Customization;
import ru.belnotra.cardsdk.client.localization.Localization;
import ru.belnotra.cardsdk.client.ui.AlertDialogCreator;
import ru.belnotra.thousandplus.android.R;

/**
 * Help dialog. Shows the description of the game and the about text
 *
 */
public final class HelpDialogCreator extends AlertDialogCreator {
	private static final String TAG = "HelpDialogCreator";
	private Localization l10n;
	private Customization customization;
	private GameScreenController gameScreenController;
	/**
	 * Raw resource id of the HTML help page that getView shows.
	 */
	private int helpId;
	private String appName;
	
	
	public HelpDialogCreator(GameScreenController gameScreenController, int helpId, String appName) {
		this.gameScreenController = gameScreenController;
		Controller controller = gameScreenController.getController();
		
		l10n = controller.getLocalization();
		customization = controller.getCustomization();
		this.helpId = helpId;
		this.appName = appName;
	}

	@Override
	public View getView() {
		String htmlString = null;
		// The game screen object is used as the Android Context for resources and inflation, so it
		// must be a Context.
		Context context = (Context) gameScreenController.getGameScreen();
		try (InputStream rawIS = context.getResources().openRawResource(helpId)) {
			byte[] rawb = new byte[rawIS.available()];
			rawIS.read(rawb);
			htmlString = new String(rawb, "utf-8");
		} catch (IOException e) {
			Log.e(TAG, "showHelpScreen open raw resourse error ", e);
			// Fallback page shown in the help tab when the raw resource cannot be opened or read.
			htmlString = "<html><body>File not found</body></html>";
		}
		
		Resources res = context.getResources();
		LayoutInflater mInflater = LayoutInflater.from(context);
		TabHost tabHost = (TabHost) mInflater.inflate(R.layout.help_tab_screen, null);
		// setup() must be called before tabs are added, because this TabHost is inflated directly
		// instead of being hosted by a TabActivity.
		tabHost.setup();
		tabHost.clearAllTabs();
		
		ViewGroup tabContentView = tabHost.getTabContentView();
		// Both layouts are inflated into the tab content view so that each tab spec can point at
		// its container by id through setContent.
		mInflater.inflate(R.layout.about, tabContentView, true);
		mInflater.inflate(R.layout.help, tabContentView, true);

		TextView helpTV = (TextView) tabContentView.findViewById(R.id.help_text);
		helpTV.setText(Html.fromHtml(htmlString));
		
		TabHost.TabSpec tabSpec = tabHost.newTabSpec("help")
		.setIndicator(l10n.getText(R.string.menu_help),
				res.getDrawable(R.drawable.help))
				.setContent(R.id.solit_help_cont);
		tabHost.addTab(tabSpec);

		TextView tv = (TextView) tabContentView.findViewById(R.id.text);
		// The styled about text is turned into an HTML string so its placeholders can be replaced
		// as plain text, then parsed back to styled text.
		String htmlText = Html.toHtml((Spanned)l10n
				.getText(R.string.about_text)).replace("app_name_value", appName);
		tv.setText(Html.fromHtml(htmlText.replace("version_value", customization.getVersionName())));
		
		tabSpec = tabHost.newTabSpec("about")
		.setIndicator(l10n.getText(R.string.menu_about),
				res.getDrawable(R.drawable.about))
				.setContent(R.id.solit_about_cont);
		tabHost.addTab(tabSpec);
		return tabHost;
	}
}
