/*
 * Names the SQLite database, its one table and its columns, gives the CREATE statement built from
 * them, and holds the shared DataBaseManger and open database in the static Constant class.
 */
package com.nornevio.db;

import android.database.sqlite.SQLiteDatabase;

public class Constants {
	 /**
	    * 数据库
	    */
	   public static final String DATABASE_NAME = "zhibo.db";
	   /**
	    *表名
	    */
	   public static final String TABLE_NAME = "zhiboplay";
	   /**
	    * 数据库版本号
	    */
	   public static final int DATABASE_VERSION = 1;  
	   /**
	    * 主键自增ID 
	    */
	   public static final String KEY_AOTO = "_id";
	   /**
	    * 视频ID
	    */
	   public static final String KEY_VID = "vid";
	   /**
	    * 播放ID
	    */
	   public static final String KEY_PLAYID = "playid";
	   /**
	    * 是否收藏
	    */
	   public static final String KEY_ISCOL ="iscol";
	   /**
	    * 创建数据库表
	    */
	   public static final String CREATE_DATABASE =
		   "create table if not exists "+TABLE_NAME+" ("+
		   KEY_AOTO+" integer primary key autoincrement, "+KEY_VID+" text not null, "+KEY_PLAYID +" integer, "+KEY_ISCOL+" integer);";
	   
	   
	   /**
	    * Process-wide holders: GetSQliteManger fills dataBase and the DataBaseManger constructor
	    * fills db, and both stay null until then.
	    */
	   public static class Constant{
		   public static DataBaseManger dataBase = null;
		   public static SQLiteDatabase db = null;
	   }
}
