/*
 * Base addresses of the remote service; the last one ends in key=, so callers append a key value
 * to it.
 */
package com.lorvavik.live.data;

public class Address {
	public static final String TELIVISION_WEB_PATH = "http://api.veryhd.net/?s=xml-android_tvout-userid-YOUR_USER_ID-oemid-YOUR_OEM_ID-from-android---";
	public static String TELIVISION_ICON = "http://veryhdupload.qiniudn.com/";
	public static String TELIVISION_HUIBO = "http://api.veryhd.net/api/huibo/huibo.php?key=";
}
