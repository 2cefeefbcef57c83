/*
 * Opens the channel database; creating it runs the table statement held in DBConfig, and any
 * version change drops the table and runs creation again, so rows stored before an upgrade are
 * discarded.
 */
package com.lorvavik.live.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorvavik.live.tool.DBConfig;

/**
 * 频道数据库，建表语句见DBConfig
 */
public class ChannelDB extends SQLiteOpenHelper {

	public ChannelDB(Context context, String name, CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DBConfig.CHANNEL_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// DROP IF EXISTS lets the upgrade run even when the table was never created; onCreate then
		// rebuilds it from the same statement used on first install.
		db.execSQL("DROP TABLE IF EXISTS " + DBConfig.CHANNEL_TABLE_NAME);
		onCreate(db);
	}
}
