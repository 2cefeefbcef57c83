/*
 * Writes and reads strings in the app's private "setting" preferences file; putValue uses commit,
 * which writes synchronously, so a getValue right after it sees the new value.
 */
package com.nornevio.connect;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 在 SharedPreferences 中存取字符串。
 */
public class SharedPrefsUtil {
	private static final String SETTING = "setting";

	public static void putValue(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(SETTING,
				Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Returns defValue when the key has never been written.
	 */
	public static String getValue(Context context, String key, String defValue) {
		return context.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
				.getString(key, defValue);
	}
}
