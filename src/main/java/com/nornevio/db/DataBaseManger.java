/*
 * Reads and writes the single table from Constants, where each row is found by a video id string
 * and holds a play id and a 0/1 iscol flag. The constructor opens the database through
 * DownLoadDatabase only while the static Constant.db is null, so all instances then share that one
 * connection, and an instance must exist before any other call. insertdata and upCollect check
 * isdb before inserting, so through them each vid gets at most one row.
 */
package com.nornevio.db;

import static com.nornevio.db.Constants.KEY_ISCOL;
import static com.nornevio.db.Constants.KEY_PLAYID;
import static com.nornevio.db.Constants.KEY_VID;
import static com.nornevio.db.Constants.TABLE_NAME;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.nornevio.db.Constants.Constant;

import java.util.ArrayList;

public class DataBaseManger {
	public DataBaseManger(Context context){
		if(Constant.db == null){
			DownLoadDatabase download = new DownLoadDatabase(context);
			Constants.Constant.db = download.getWritableDatabase();
		}
	}
	/**
	 * 插入数据
	 */
	public long insertdata(DBInfo dbinfo){
		// Returns 0 without writing when the vid already exists; otherwise it returns the value
		// from insert, the new row id or -1 on failure.
		long id = 0;
		boolean isdb = isdb(dbinfo.getVid());
		if(!isdb){
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_VID,dbinfo.getVid());
			initialValues.put(KEY_PLAYID,dbinfo.getPlayid());
			// Booleans are stored as integers: true becomes 1 and false 0.
			int iscol =0;
			if(dbinfo.isIscol()==true){
				iscol=1;
			}
			initialValues.put(KEY_ISCOL,iscol);
			id = Constant.db.insert(TABLE_NAME,null,initialValues);		
		}	
		return id;
	}
	/**
	 * 判断数据库有些为vid记录
	 */
	public boolean isdb(String vid){
		Cursor cursor = queryThroughVideoid(vid);
		boolean isdbh=false;
		if(cursor != null){
			// Any matching row makes this true; a null cursor or no rows leaves it false.
			while (cursor.moveToNext()) {
				isdbh=true;
			}
			cursor.close();
		}
		return isdbh;
	}
	
	
	/**
	 * Inserts a row with both playid and iscol when vid is absent; for an existing row it updates
	 * only one column, playid when isplayid is true and iscol otherwise. Example: upCollect("v1",
	 * 5, true, true) on an existing v1 row sets playid to 5 and leaves its flag as it was.
	 */
	public   int upCollect(String vid,int playid,boolean iscol,boolean isplayid){
		int count = 0;
		boolean isdb = isdb(vid);
		if(!isdb){
			//插入数据
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_VID,vid);
			initialValues.put(KEY_PLAYID,playid);
			int iscols=0;
			if(iscol == true){
				iscols=1;
			}
			initialValues.put(KEY_ISCOL, iscols);
			Constant.db.insert(TABLE_NAME,null,initialValues);
		}else{
			//更新数据
			ContentValues initialValues1 = new ContentValues();
			if(isplayid == true){
				initialValues1.put(KEY_PLAYID,playid);
			}else{
				int iscols=0;
				if(iscol == true){
					iscols=1;
				}
				initialValues1.put(KEY_ISCOL, iscols);
			}				
			Constant.db.update(TABLE_NAME,initialValues1,KEY_VID+" =?",new String[]{vid});	
		}
		return count;
	}
	
	public ArrayList<DBInfo> queryDBInfoList(){
		ArrayList<DBInfo> dbinfo_list = new ArrayList<DBInfo>() ;
		Cursor cursor = queryALL();
		if(cursor != null){
			while (cursor.moveToNext()) {
				DBInfo dbinfo = new DBInfo();
				dbinfo.setVid(cursor.getString(cursor.getColumnIndex(KEY_VID)));
				dbinfo.setPlayid(cursor.getInt(cursor.getColumnIndex(KEY_PLAYID)));
				// Any non-zero value reads as true.
				int iscol = cursor.getInt(cursor.getColumnIndex(KEY_ISCOL));
				if(iscol==0){
					dbinfo.setIscol(false);
				}else{
					dbinfo.setIscol(true);
				}	
				dbinfo_list.add(dbinfo);
			}
			cursor.close();

		}
		return dbinfo_list;
	}
	public boolean isCollect(String vid){
		Cursor cursor = queryThroughVideoid(vid);
		boolean isdbh=false;
		if(cursor != null){
			// With several rows for one vid, the last row read decides; no row gives false.
			while (cursor.moveToNext()) {
				int iscol = cursor.getInt(cursor.getColumnIndex(KEY_ISCOL));
				if(iscol==0){
					isdbh=false;
				}else{
					isdbh=true;
				}		
			}
			cursor.close();
		}
		return isdbh;
	}
	
   /**
    * 通过视频ID查询记录
    */
	public  Cursor queryThroughVideoid(String vid){
		return Constant.db.query(TABLE_NAME, null, KEY_VID+" =?", new String[]{vid}, null, null, null);
	}
	/**
	 * 查询所有数据
	 */
	public  Cursor queryALL(){
		return Constant.db.query(TABLE_NAME, null, null, null, null, null, null);
	}
	
}
