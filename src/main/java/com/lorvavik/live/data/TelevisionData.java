/*
 * Process-wide holder of television and channel data: getInstant creates the single instance on
 * its first call and returns that same object on every later call. Its public collections are
 * shared by every caller that holds the instance.
 */
package com.lorvavik.live.data;

import com.lorvavik.live.bean.Channel;
import com.lorvavik.live.bean.Television;

import java.util.ArrayList;
import java.util.HashMap;

public class TelevisionData {
	private static TelevisionData data = null;
	public ArrayList<Television> televisions = new ArrayList<Television>();
	public HashMap<String, Channel> channels = new HashMap<String, Channel>();
	public HashMap<String, Channel> numChannels = new HashMap<String, Channel>();
	
	private TelevisionData(){
		
	}
	
	public static TelevisionData getInstant(){
		if(data == null){
			data = new TelevisionData();
		}
		return data;
	}
}
