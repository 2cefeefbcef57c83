/*
 * Opens the database named in Constants and creates its table on first use; onUpgrade does
 * nothing, so raising DATABASE_VERSION leaves the existing table unchanged.
 */
package com.nornevio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownLoadDatabase extends SQLiteOpenHelper {
    public DownLoadDatabase(Context context) {
        super(context, Constants.DATABASE_NAME, null, Constants.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Constants.CREATE_DATABASE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
