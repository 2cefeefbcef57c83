/*
 * Reads and rewrites a local SQLite table of channels, where each row holds a vid, a name and a
 * url, through one ChannelDB helper per instance. Each lookup opens a readable database, scans
 * rows inside a transaction and closes the database before returning. A lookup gives "" when
 * nothing matches or an exception is caught. The two updateDatabase overloads delete the whole
 * database and then insert the given channels, so the stored rows come only from the most recent
 * update.
 */
package com.lorvavik.live.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorvavik.live.bean.Channel;
import com.lorvavik.live.db.ChannelDB;

import java.util.ArrayList;

public class DataChannelUtilImpl implements DataUtils{
	/**
	 * Helper for the database named "channel", version 1; each method below gets its own
	 * connection from it and closes that connection when done.
	 */
	ChannelDB channelDB = null;
	Context mContext = null;
	
	public DataChannelUtilImpl(Context context){
		mContext = context;
		if(channelDB == null){
			channelDB = new ChannelDB(mContext, "channel", null, 1);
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
	 * Matches vid exactly; if several rows share the vid, the loop keeps the url of the last one,
	 * and with no match the result stays "".
	 */
	public String getChannelUrlById(String id){
		String url = "";
		SQLiteDatabase database = channelDB.getReadableDatabase();
		database.beginTransaction();
		try{
			Cursor c = database.query("channel", null, "vid=?", new String[]{id}
			, null, null, null);
			while(c.moveToNext()){
				url = c.getString(c.getColumnIndex("url"));
			}
			database.setTransactionSuccessful();
			c.close();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.endTransaction();
			database.close();
		}
		return url;
	}
	
	public String getChannelUrlByName(String name){
		return getChannelColumnByName(name, "url");
	}
	
	/** The vid of the row that getChannelUrlByName picks for name, or "". */
	public String getChannelVidByName(String name){
		return getChannelColumnByName(name, "vid");
	}
	
	/**
	 * The match is a substring test over all rows, not an equality test: the first row whose name
	 * contains name wins, so "News" picks "News 1" over "News 10" if "News 1" is read first.
	 * Returns column from that row, or "" if none match or the query throws.
	 */
	private String getChannelColumnByName(String name, String column){
		String value = "";
		SQLiteDatabase database = channelDB.getReadableDatabase();
		database.beginTransaction();
		try{
			Cursor c = database.query("channel", new String[]{"name", column},
					null, null, null, null, null);
			while(c.moveToNext()){
				String tempName = c.getString(c.getColumnIndex("name"));
				if(tempName.contains(name)){
					value = c.getString(c.getColumnIndex(column));
					break;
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
		return value;
	}
	
	/**
	 * Deletes the database file before opening a writable connection, then inserts one row per
	 * channel in a single transaction. If any insert step throws, setTransactionSuccessful is
	 * skipped and endTransaction rolls back every row inserted in this call.
	 */
	public void updateDatabase(ArrayList<Channel> tempChannels){
		if(mContext != null){
			mContext.deleteDatabase("channel");
		}
		int size = tempChannels.size();
		SQLiteDatabase database = channelDB.getWritableDatabase();
		database.beginTransaction();
		try{
			for(int i = 0; i< size; i++){
				Channel c = tempChannels.get(i);
				ContentValues values = new ContentValues();
				values.put("vid", c.vid);
				values.put("name", c.name);
				// Only the first entry of addressInfos is stored as the url; an empty list throws
				// here, which aborts the whole batch.
				values.put("url", c.addressInfos.get(0).url);
				database.insert("channel", null, values);
			}
			database.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.endTransaction();
			database.close();
		}
	}
	
	/**
	 * Behaves like the list overload, but the connection is opened inside try so that a failure to
	 * open it is caught; finally then checks for null before ending the transaction.
	 */
	public void updateDatabase(Channel[] tempChannels){
		if(mContext != null){
			mContext.deleteDatabase("channel");
		}
		int size = tempChannels.length;
		SQLiteDatabase database = null;
		try{
			database = channelDB.getWritableDatabase();
			database.beginTransaction();
			for(int i = 0; i< size; i++){
				Channel c = tempChannels[i];
				ContentValues values = new ContentValues();
				values.put("vid", c.vid);
				values.put("name", c.name);
				values.put("url", c.addressInfos.get(0).url);
				database.insert("channel", null, values);
			}
			database.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(database != null){
				database.endTransaction();
				database.close();
			}
		}
	}

}
