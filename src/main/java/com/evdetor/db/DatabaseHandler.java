/*
 * Keeps a record of calls in a single SQLite table named recents. onCreate builds the table the
 * first time the helper opens the database file. addRecentCall turns one RecentCall into a row,
 * inserts it and closes the connection again. The version stays at 1, so onUpgrade only runs once
 * that constant is raised.
 */
package com.evdetor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evdetor.model.RecentCall;

/**
 * The app's SQLite database of recent calls: one row per call with its phone number, contact id,
 * duration in seconds and date in milliseconds since the epoch.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "evdetor.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_RECENTS = "recents";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLite fills id by itself, so an insert supplies only the four call columns; date holds
		// epoch milliseconds.
		db.execSQL("CREATE TABLE " + TABLE_RECENTS + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " phone_number TEXT, contact_id INTEGER, duration INTEGER, date INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 1 is the only one: nothing to upgrade.
	}

	public void addRecentCall(RecentCall call) {
		ContentValues values = new ContentValues();
		values.put("phone_number", call.getPhoneNumber());
		values.put("contact_id", call.getContactID());
		values.put("duration", call.getDurationSec());
		// getDate must not be null: getTime is called on it directly, so a call without a date
		// throws before anything is written.
		values.put("date", call.getDate().getTime());
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TABLE_RECENTS, null, values);
		// The connection is closed after every insert, so each call to addRecentCall opens the
		// database again through getWritableDatabase.
		db.close();
	}
}
