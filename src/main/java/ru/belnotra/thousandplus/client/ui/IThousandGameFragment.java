/*
 * Adds nothing to ThousandGameScreen and only gives that contract another name.
 */
package ru.belnotra.thousandplus.client.ui;

public interface IThousandGameFragment extends ThousandGameScreen
{}
