/*
 * Hex color strings for nickname text, shared as constants.
 */
package com.evnoren.utils;

public class Colors {
	public static final String NICKNAME_COLOR = "#689bae";
	public static final String NICKNAME_TITLER_COLOR = "#b800b5";
}
