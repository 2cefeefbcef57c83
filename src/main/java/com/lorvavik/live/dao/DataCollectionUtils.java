/*
 * Keeps a list of channel vids in a SQLite table named "collection", with one row for each add
 * call. add and delete each run one write inside their own transaction and report true when no
 * exception was raised. selectByAll returns the stored vids ordered by id, highest first. Every
 * method opens and closes its own connection.
 */
package com.lorvavik.live.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorvavik.live.db.CollectionDB;

import java.util.ArrayList;

public class DataCollectionUtils implements DataUtils{
	CollectionDB collectionDB = null;
	
	public DataCollectionUtils(Context mContext){
		if(collectionDB == null){
			collectionDB = new CollectionDB(mContext, "collection", null, 1);
		}
	}
	
	@Override
	public void add() {
		
	}

	@Override
	public void update() {
		
	}

	@Override
	public void del() {
		
	}

	@Override
	public void edit() {
		
	}
	
	/**
	 * Returns an empty list rather than null when the table has no rows or the query throws.
	 */
	public ArrayList<String> selectByAll(){
		ArrayList<String> vids = new ArrayList<String>();
		SQLiteDatabase database = collectionDB.getReadableDatabase();
		database.beginTransaction();
		try{
			Cursor c = database.query("collection", new String[]{"vid"}, null, null, null, null, 
					" id desc", null);
			if(c != null){
				while(c.moveToNext()){
					String vid = c.getString(c.getColumnIndex("vid"));
					vids.add(vid);
				}
			}
			database.setTransactionSuccessful();
			c.close();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.endTransaction();
			database.close();
		}
		return vids;
	}
	
	/**
	 * Removes every row with this vid, so all duplicates go at once; returns true even when no row
	 * matched.
	 */
	public boolean delete(String vid){
		boolean success = false;
		SQLiteDatabase database = collectionDB.getWritableDatabase();
		database.beginTransaction();
		try{
			ContentValues values = new ContentValues();
			values.put("vid", vid);
			database.delete("collection", "vid=?", new String[]{vid});
			database.setTransactionSuccessful();
			success = true;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.endTransaction();
			database.close();
		}
		return success;
	}

	/**
	 * No duplicate check, so adding a vid twice stores two rows unless the table schema rejects
	 * it. insert reports errors by returning -1 rather than throwing, so true only means that no
	 * exception occurred.
	 */
	public boolean add(String vid) {
		boolean success = false;
		SQLiteDatabase database = collectionDB.getWritableDatabase();
		database.beginTransaction();
		try{
			ContentValues values = new ContentValues();
			values.put("vid", vid);
			database.insert("collection", null, values);
			database.setTransactionSuccessful();
			success = true;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.endTransaction();
			database.close();
		}
		return success;
	}
}
