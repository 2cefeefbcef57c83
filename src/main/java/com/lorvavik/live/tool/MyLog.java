/*
 * Sends info and warning messages to android.util.Log under one fixed tag, "LiveTV".
 */
package com.lorvavik.live.tool;

import android.util.Log;

/**
 * 日志工具，统一使用同一个TAG输出
 */
public class MyLog {

	private static final String TAG = "LiveTV";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void w(String msg) {
		Log.w(TAG, msg);
	}
}
