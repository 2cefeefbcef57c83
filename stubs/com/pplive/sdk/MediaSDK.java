// Stand-in for the PPLive P2P streaming engine (com.pplive.sdk.MediaSDK): starts and stops nothing.
package com.pplive.sdk;

import android.content.Context;

public class MediaSDK {

	public static void initPplive(Context context) {
	}

	public static void stopP2PEngine() {
	}
}
