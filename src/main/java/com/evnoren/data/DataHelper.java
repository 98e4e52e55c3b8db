/*
 * Opens the app's SQLite database through SQLiteOpenHelper, as one lazily created shared instance.
 * On first creation it builds the chat history table and the message_tb table.
 */
package com.evnoren.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "mymeng_db";
	public static final int VERSION = 1;

	private static DataHelper instance;

	public static DataHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DataHelper(context);
		}

		return instance;
	}

	public DataHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(ChatHistoryHelper.SQL);
		db.execSQL("CREATE TABLE IF NOT EXISTS message_tb(_id INTEGER,_account VARCHAR,_target_account VARCHAR,_session VARCHAR,_data BLOB,_time INTEGER,_type VARCHAR)");
	}

	/**
	 * At version 1 there is no upgrade step, so raising VERSION alone changes no tables.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
