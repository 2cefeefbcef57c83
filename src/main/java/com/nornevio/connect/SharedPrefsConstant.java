/*
 * Holds one string key, play_id, whose value equals its name.
 */
package com.nornevio.connect;

public class SharedPrefsConstant {
	public static final String play_id = "play_id";
}
