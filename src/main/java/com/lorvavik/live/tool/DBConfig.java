/*
 * Table and column names, plus the CREATE TABLE statements, for two SQLite tables: channel and
 * collection. Each table has an autoincrement id and a vid, and channel also has name and url.
 */
package com.lorvavik.live.tool;

public class DBConfig {
	
	
	public static final String CHANNEL_TABLE_NAME="channel";
	public static final String CHANNEL_ID="id";
	public static final String CHANNEL_VID="vid";
	public static final String CHANNEL_NAME="name";
	public static final String CHANNEL_URL="url";
	
	/**
	 * The column names inside these statements are written out literally. Changing a CHANNEL_* or
	 * COLLECTION_* name constant therefore does not change the schema the statement creates.
	 */
	public static final String CHANNEL_CREATE="Create  "+
											  "TABLE "+CHANNEL_TABLE_NAME+"( "+
											  "[id] integer PRIMARY KEY AUTOINCREMENT "+
											  ",[vid] nvarchar(20) "+
											  ",[name] nvarchar(20) "+
											  ",[url] nvarchar(20) "+
											  ")";
	
	public static final String COLLECTION_TABLE_NAME="collection";	
	public static final String COLLECTION_ID="id";
	public static final String COLLECTION_VID="vid";
	public static final String COLLECTION_CREATE="Create  "+
										         "TABLE "+
										         COLLECTION_TABLE_NAME+"( "+
										         "[id] integer PRIMARY KEY AUTOINCREMENT "+
										         ",[vid] nvarchar(20) "+
										         ")";
}
