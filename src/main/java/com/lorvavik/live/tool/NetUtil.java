/*
 * Reports the network as connected when either Wi-Fi or Ethernet is both connected and available.
 * Any exception counts as not connected. That includes the NullPointerException that follows when
 * getNetworkInfo returns null for a type the device lacks.
 */
package com.lorvavik.live.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

	public static boolean NetIsConnected(Context context) {
		
		return NetUtil.wifiIsConnected(context)||NetUtil.etherNetIsConnected(context);
	}

	/**
	 * Wifi路由是否连接上网络
	 * 
	 * @param context
	 * @return
	 */
	public static boolean wifiIsConnected(Context context) {
		// The flag starts true and is cleared on any failure. It therefore stays true only when
		// the Wi-Fi info is both connected and available.
		boolean is = true;
		try {

			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiNetworkInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (!wifiNetworkInfo.isConnected()
					|| !wifiNetworkInfo.isAvailable()) {
				is = false;
			}
		} catch (Exception e) {
			is = false;
			e.printStackTrace();
		}
		return is;
	}

	/**
	 * 是否有线网络连接
	 * 
	 * @param context
	 * @return
	 */
	public static boolean etherNetIsConnected(Context context) {
		// The flag starts false and is set only when both checks pass. It ends with the same
		// meaning as the Wi-Fi check, even though it starts the opposite way.
		boolean is = false;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo etherNetworkInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
			if (etherNetworkInfo.isConnected() && etherNetworkInfo.isAvailable()) {
				is = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return is;
	}

}
