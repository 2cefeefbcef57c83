/*
 * Turns pplive and letv play links into URLs served on the local machine, and wraps the MediaSDK
 * start and stop calls so that their exceptions are only printed. Any other scheme is returned
 * unchanged. A null or blank url gives null.
 */
package com.lorvavik.live.tool;

import android.content.Context;
import android.util.Base64;

import com.letv.pp.service.LeService;
import com.pplive.sdk.MediaSDK;

public class P2PTool {
	
	private static final String P2P_RUL="http://localhost:9806/record.m3u8?type=";
	private static final String P2P_LINK="&playlink=";
	
	public static String getPlayP2PUrl(String url) {

		if (url == null || url.trim().equals("")) {
			return null;
		} 
		System.out.println("p2p url=="+url);

		if (url.startsWith("pplive")) {
			try {
				if (url.contains("://")) {
					String[] play_url = url.split("://");
					if (play_url != null && play_url.length >= 2) {

						url = P2P_RUL + play_url[0] + P2P_LINK
								+ play_url[1];
					}
				}

			} catch (Exception e) {
				e.printStackTrace();

			}
		} else if (url.startsWith("letv://")) {
			
			
			try {
				if (url.contains("tv://")) {
					String[] play_url = url.split("tv://");
					if (play_url != null && play_url.length >= 2) {
						String vu = play_url[1];
						vu = vu
								+ "&platid=10&splatid=1015&termid=3&playid=1&play=0&ostype=android&hwtype=C1S&expect=3&format=2&utp=670&m3v=1&mslice=5";
						url = String.format(
								"http://127.0.0.1:%d/play?enc=base64&url=%s&mediatype=m3u8",
								LeService.c,
								Base64.encodeToString(vu.getBytes(), Base64.NO_WRAP));
					}
				}

			} catch (Exception e) {
				e.printStackTrace();

			}
		
		}

		return url;
	}
	
	public static void initPplive(Context context){
		try {
			MediaSDK.initPplive(context);
		} catch (Exception e) {		
			e.printStackTrace();
		}
	}
	
	public static void stopP2PEngine(){
	
		try {
			MediaSDK.stopP2PEngine();
		} catch (Exception e) {		
			e.printStackTrace();
		}
	}

}
