/*
 * Answers contact lookups from an in-memory map keyed by the last path segment of the query URI.
 * register uses Robolectric to build the provider under ContactsContract.AUTHORITY, so code that
 * queries that authority in a test reaches it. add stores an id and a display name for each
 * number. Only query does work: the write methods change nothing and return null or zero.
 */
package com.evdetor;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/** A small contacts provider for tests: answers phone lookups for the numbers added to it. */
public class TestContacts extends ContentProvider {
	private final Map<String, Object[]> contacts = new HashMap<String, Object[]>();

	public static TestContacts register() {
		return Robolectric.buildContentProvider(TestContacts.class).create(ContactsContract.AUTHORITY).get();
	}

	public TestContacts add(String number, int id, String name) {
		// A repeated number replaces the earlier entry; returning this lets calls to add be
		// chained after register.
		contacts.put(number, new Object[] {id, name});
		return this;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// The cursor always has the caller's columns and stays empty when the number was never
		// added.
		MatrixCursor cursor = new MatrixCursor(projection);
		Object[] contact = contacts.get(uri.getLastPathSegment());
		if (contact != null) {
			Object[] row = new Object[projection.length];
			for (int i = 0; i < row.length; i++)
				row[i] = projection[i].equals(BaseColumns._ID) ? contact[0] : contact[1];
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
