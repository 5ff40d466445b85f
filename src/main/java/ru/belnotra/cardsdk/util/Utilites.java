/*
 * Static helpers for rounding a float to a step, printing a float without ".0", drawing a random
 * int in a range, and splitting and joining separated lists of integers.
 */
package ru.belnotra.cardsdk.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Vector;

public class Utilites {
	private static final String TAG = "cardsdk.util.Utilites";

	public static float round(float data, int format) {
		// Rounds half up to steps of 1/format: round(2.346f, 100) gives 234.6+0.5 = 235.1, cut to
		// 235, then 2.35.
		return (float) (int) (float) (data * format + 0.5) / format;
	}

	public static String getString(float data) {
		// Whole values print without a fraction: 3.0 gives "3", while 3.5 gives "3.5".
		return data % 1 != 0 ? String.valueOf(data) : String.valueOf((int) data);
	}

	public static int rnd(Random random, int min, int max) {
		// Both bounds are included: for min 1, max 6 the remainder lies in -5..5, abs gives 0..5,
		// and adding 1 gives 1..6.
		return java.lang.Math.abs(random.nextInt() % (max + 1 - min)) + min;
	}

	public static String[] split(String str, String sep) throws NullPointerException {
		if (str == null || sep == null) {
			throw new NullPointerException();
		}
		String[] ret;
		Vector<String> v = new Vector<String>();
		int beginIndex = 0;
		// Consecutive separators yield empty strings, a trailing one adds nothing: "1,,2," with
		// "," gives "1", "", "2". An empty input returns one empty string.
		if (str.length() > 0) {
			int endIndex = str.indexOf(sep, beginIndex);
			while (endIndex > -1) {
				v.addElement(str.substring(beginIndex, endIndex));
				beginIndex = endIndex + sep.length();
				endIndex = str.indexOf(sep, beginIndex);
			}
			if (beginIndex < str.length()) {
				v.addElement(str.substring(beginIndex, str.length()));
			}

			ret = new String[v.size()];
			v.copyInto(ret);
		} else {
			ret = new String[] { str };
		}

		return ret;
	}

	public static List<Integer> convertStringToList(String valueStr, String sep) {
		List<Integer> result = new ArrayList<Integer>();
		if (valueStr != null) {
			String[] splitVersions = split(valueStr, sep);
			if (splitVersions != null) {
				// The first bad token ends parsing and the numbers before it are kept: "1,x,3"
				// gives [1], and an empty string gives an empty list.
				try {
					for (int i = 0; i < splitVersions.length; i++) {
						int version = Integer.parseInt(splitVersions[i]);
						result.add(version);
					}
				} catch (NumberFormatException e) {
					Log.e(TAG, "getVersions error", e);
				}
			}
		}
		return result;
	}

	public static String convertListToString(List<Integer> valueInt, String sep) {
		String s;
		if (valueInt == null) {
			s = null;
		} else {
			StringBuilder builder = new StringBuilder();
			int size = valueInt.size();
			for (int i = 0; i < size; i++) {
				builder.append(valueInt.get(i));
				// The separator goes only between items, so [1, 2, 3] gives "1,2,3"; a null list
				// returns null and an empty list returns "".
				if (i + 1 < size) {
					builder.append(sep);
				}
			}
			s = builder.toString();
		}
		return s;
	}
}
