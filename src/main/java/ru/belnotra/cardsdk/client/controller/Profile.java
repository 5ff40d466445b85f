/*
 * Serializable player profile, a map from field keys such as NICK_NAME to values.
 */
package ru.belnotra.cardsdk.client.controller;

import java.io.Serializable;
import java.util.HashMap;

public class Profile implements Serializable {
	private static final long serialVersionUID = -987077780846128679L;
	public static final int NICK_NAME = 0;

	public HashMap<Integer, Object> fields = new HashMap<Integer, Object>(1);
	
}
