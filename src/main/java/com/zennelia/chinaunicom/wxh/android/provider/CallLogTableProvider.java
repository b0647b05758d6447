/*
 * Serves one table of a shared SQLite file through a ContentProvider: each subclass passes its
 * table name and uri, and all of them open the same database by name and version. Queries register
 * for change notifications on that uri, and insert, update and delete go straight to the database
 * and then notify it. The uri passed to each call does not pick rows; selection and its arguments
 * do.
 */
package com.zennelia.chinaunicom.wxh.android.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import calllog.CallLogDbHelper;

/**
 * One table of the app's own call and SMS store (calllog.db, see CallLogDbHelper). Only the
 * whole-table uri is served. Every write notifies that uri, so CursorLoaders on it reload.
 */
abstract class CallLogTableProvider extends ContentProvider
{
	
	/**
	 * Every subclass opens this same file, so raising DB_VERSION upgrades it for all the tables at
	 * once.
	 */
	static final String DB_NAME = "calllog.db";
	
	static final int DB_VERSION = 1;
	
	private final String table;
	
	private final Uri contentUri;
	
	private CallLogDbHelper dbHelper;
	
	CallLogTableProvider(String table, Uri contentUri)
	{
		this.table = table;
		this.contentUri = contentUri;
	}
	
	@Override
	public boolean onCreate()
	{
		dbHelper = new CallLogDbHelper(getContext(), DB_NAME, null, DB_VERSION);
		return true;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		Cursor cursor = dbHelper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
		// Registering on contentUri rather than the request uri matches the uri that every write
		// below notifies.
		cursor.setNotificationUri(getContext().getContentResolver(), contentUri);
		return cursor;
	}
	
	@Override
	public String getType(Uri uri)
	{
		// For the callrecord table this gives "vnd.android.cursor.dir/callrecord".
		return ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + table;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		// SQLiteDatabase.insert returns -1 when the row is not inserted; that value is appended to
		// the caller's uri as is, and observers are notified either way.
		long rowId = dbHelper.getWritableDatabase().insert(table, null, values);
		getContext().getContentResolver().notifyChange(contentUri, null);
		return ContentUris.withAppendedId(uri, rowId);
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		int count = dbHelper.getWritableDatabase().delete(table, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(contentUri, null);
		return count;
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		int count = dbHelper.getWritableDatabase().update(table, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(contentUri, null);
		return count;
	}
}
