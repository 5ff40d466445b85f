/*
 * Holds fixed strings that describe this build: package name, version, mode and date.
 */
package ru.belnotra.thousandplus.android;

public class BuildInfo {
	public static final String PACKAGE_NAME = "ru.belnotra.durakplus.android";
	public static final String VERSION = "1.67";
	public static final String MODE = "durakplus_free";
	public static final String DATE = "20120328";
}
