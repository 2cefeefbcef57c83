/*
 * Static settings shared across the app: the default channel picture, the feed and icon URL
 * prefixes, and the external storage root path.
 */
package com.nornevio.connect;

import android.graphics.Bitmap;
import android.os.Environment;

public class StaticParms {

	public static Bitmap default_tv ;
	
		public static final String tvUrl = "http://api.example/?s=xml-android_tvout-userid-830-oemid-";
		public static  String iconUrl = "http://icons.example/live/icon/";
	
	public static final String downAPKPath = Environment.getExternalStorageDirectory()+"/";
	
}
