/*
 * Receives broadcasts, but onReceive has an empty body, so no intent it receives has any effect.
 */
package com.lorvavik.live.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WexinBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {	
	}
}
