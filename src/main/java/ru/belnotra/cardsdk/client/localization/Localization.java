/*
 * Abstracts resource text lookup and the formatting of millisecond timestamps into date and time
 * strings.
 */
package ru.belnotra.cardsdk.client.localization;

public interface Localization {

    CharSequence getText(int resId);

    String getDate(long date);

    String getTime(long date);
}
