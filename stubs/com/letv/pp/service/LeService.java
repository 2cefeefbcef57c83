// Stand-in for the LeTV P2P streaming engine (com.letv.pp.service.LeService): starts no engine, only names its local port.
package com.letv.pp.service;

import android.content.Context;

public class LeService {

	/** 本地P2P服务端口，P2PTool 拼入 letv 播放地址 http://127.0.0.1:c/play?... */
	public static int c = 6990;

	public void a(Context context) {
	}

	public void b(Context context) {
	}
}
