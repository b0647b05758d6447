package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

/**
 * Stands in for the phone's SMS provider (authority sms), which a host without a phone does not
 * have: content://sms/inbox (type 1) and content://sms, with the columns _id, address, body, date
 * (ms) and type, over rows held in DeviceDatabase.
 * <p>
 * A Robolectric test or run registers it with
 * {@code Robolectric.setupContentProvider(DeviceSmsProvider.class, DeviceSmsProvider.AUTHORITY)}
 * and adds received messages with {@link #addInboxSms}, or by inserting {address, body, date} into
 * {@link #INBOX_URI}.
 */
public class DeviceSmsProvider extends ContentProvider
{
	
	public static final String AUTHORITY = "sms";
	
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
	
	public static final Uri INBOX_URI = Uri.parse("content://" + AUTHORITY + "/inbox");
	
	private static final int ALL = 1;
	private static final int INBOX = 2;
	
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	
	static
	{
		MATCHER.addURI(AUTHORITY, null, ALL);
		MATCHER.addURI(AUTHORITY, "inbox", INBOX);
	}
	
	private DeviceDatabase db;
	
	/**
	 * Adds a received message through the registered provider and returns its _id.
	 */
	public static long addInboxSms(Context context, String address, String body, long date)
	{
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", body);
		values.put("date", date);
		return ContentUris.parseId(context.getContentResolver().insert(INBOX_URI, values));
	}
	
	@Override
	public boolean onCreate()
	{
		db = new DeviceDatabase(getContext());
		return true;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		switch (MATCHER.match(uri))
		{
			case ALL:
				break;
			case INBOX:
				selection = DatabaseUtils.concatenateWhere("type = 1", selection);
				break;
			default:
				throw new IllegalArgumentException("Unknown uri " + uri);
		}
		Cursor cursor = db.getReadableDatabase().query("sms", projection, selection, selectionArgs, null, null,
				sortOrder != null ? sortOrder : "date DESC");
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}
	
	@Override
	public String getType(Uri uri)
	{
		return null;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		ContentValues row = new ContentValues(values);
		if (MATCHER.match(uri) == INBOX)
		{
			row.put("type", 1);
		}
		else if (MATCHER.match(uri) != ALL)
		{
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
		long id = db.getWritableDatabase().insert("sms", null, row);
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		getContext().getContentResolver().notifyChange(INBOX_URI, null);
		return ContentUris.withAppendedId(uri, id);
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException("Not served by the stand-in");
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException("Not served by the stand-in");
	}
}
