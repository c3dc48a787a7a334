/*
 * Names the SQLite file, its version and two tables, and gives the CREATE TABLE statement for
 * each. DaoCenter hands these statements to RootDao when it opens the database.
 */
package com.velrotro.party_rocker_android.dao;

public class DBContent {
	
	public static final String DB_NAME = "PartyRocker.db";
	
	public static final int DB_VERSION = 1;
	
	public static final String PLAYFOLDER_TABLE = "playFoldertable";

	public static final String MP3_TABLE = "mp3table";
	
	/**
	 * Both tables key rows by an autoincrement sqlId, which the DAOs use for insert results,
	 * lookups and deletes.
	 */
	public static final String MP3_CREATE = " create table " + MP3_TABLE
			+ " ( sqlId integer primary key autoincrement, "
			+ " playlistId integer(20), " + "albumName varchar(80), "
			+ "singerName varchar(80), " + "url varchar(80), "
			+ "name varchar(80), " + "pictureID integer(20), "
			+ "duration varchar(20))";
			
	

	/**
	 * playListName is stored as an integer, matching PlayFolder's int field.
	 */
	public static final String PLAYFOLDER_CREATE = " create table "
			+ PLAYFOLDER_TABLE + " ( sqlId integer primary key autoincrement, "
			+ " playListName integer(20)" + ")";




}
