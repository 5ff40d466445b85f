/*
 * Implements Localization on top of an Android Context: text comes from the context's resources,
 * and dates and times are formatted with android.text.format.DateFormat. One shared instance is
 * created lazily and kept until dispose clears it.
 */
package ru.belnotra.cardsdk.client.localization;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

public class AndroidLocalization implements Localization {

    private static AndroidLocalization instance = null;

    private Context context;

    private AndroidLocalization(Context context) {
        this.context = context;
    }

    /**
     * The context from the first call is kept. Later calls return the cached instance and ignore
     * their argument until dispose runs.
     */
    public static AndroidLocalization getInstance(Context context) {
        if (AndroidLocalization.instance == null) {
            AndroidLocalization.instance = new AndroidLocalization(context);
        }
        return AndroidLocalization.instance;
    }

    public static void dispose() {
        AndroidLocalization.instance = null;
    }

    @Override
    public CharSequence getText(int resId) {
        return this.context.getText(resId);
    }

    @SuppressWarnings("deprecation")
    @Override
    public String getDate(long date) {
        return DateFormat.format("d.MM.yy", new Date(date)).toString();
    }

    @Override
    public String getTime(long date) {
        CharSequence val;
        // Picks the 24-hour or 12-hour pattern from the device setting that the stored context
        // reports.
        if (DateFormat.is24HourFormat(this.context)) {
            val = DateFormat.format("kk:mm", new Date(date));
        } else {
            val = DateFormat.format("h:mmaa", new Date(date));
        }
        return val.toString();
    }
}
