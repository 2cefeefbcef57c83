/*
 * Returns the one shared DataBaseManger, creating it on the first call; later calls ignore the
 * context passed.
 */
package com.nornevio.db;

import android.content.Context;

public class GetSQliteManger {
	public static DataBaseManger getDataBaseManger(Context context){
		if(Constants.Constant.dataBase != null){
			return Constants.Constant.dataBase;
		}else{
			Constants.Constant.dataBase = new DataBaseManger(context);
		}
		return Constants.Constant.dataBase;	
	}
}
