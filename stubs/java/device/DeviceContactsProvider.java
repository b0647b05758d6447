package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

/**
 * Stands in for the phone's contacts provider (authority com.android.contacts), which a host
 * without a phone does not have. It serves the queries the app makes: Contacts.CONTENT_URI,
 * CommonDataKinds.Phone.CONTENT_URI, a contact's photo (contacts/N/photo) and PhoneLookup, over
 * rows held in DeviceDatabase.
 * <p>
 * A Robolectric test or run registers it with
 * {@code Robolectric.setupContentProvider(DeviceContactsProvider.class, DeviceContactsProvider.AUTHORITY)}
 * and adds rows with {@link #addContact}, or by inserting {display_name, photo} into
 * Contacts.CONTENT_URI and {contact_id, data1} into Phone.CONTENT_URI.
 */
public class DeviceContactsProvider extends ContentProvider
{
	
	public static final String AUTHORITY = ContactsContract.AUTHORITY;
	
	private static final int CONTACTS = 1;
	private static final int CONTACT_PHOTO = 2;
	private static final int PHONES = 3;
	private static final int PHONE_LOOKUP = 4;
	
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	
	static
	{
		MATCHER.addURI(AUTHORITY, "contacts", CONTACTS);
		MATCHER.addURI(AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
		MATCHER.addURI(AUTHORITY, "data/phones", PHONES);
		MATCHER.addURI(AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
	}
	
	private DeviceDatabase db;
	
	/**
	 * Adds a contact with the given numbers through the registered provider and returns its
	 * Contacts._ID. photo may be null (no photo), else it holds encoded image bytes.
	 */
	public static long addContact(Context context, String displayName, byte[] photo, String... numbers)
	{
		ContentValues contact = new ContentValues();
		contact.put("display_name", displayName);
		contact.put("photo", photo);
		long contactId = ContentUris.parseId(context.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, contact));
		for (String number : numbers)
		{
			ContentValues phone = new ContentValues();
			phone.put("contact_id", contactId);
			phone.put("data1", number);
			context.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
		}
		return contactId;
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
		Cursor cursor;
		switch (MATCHER.match(uri))
		{
			case CONTACTS:
				cursor = db.getReadableDatabase().query("contacts_view", projection, selection, selectionArgs, null, null, sortOrder);
				break;
			case PHONES:
				cursor = db.getReadableDatabase().query("phones_view", projection, selection, selectionArgs, null, null, sortOrder);
				break;
			case CONTACT_PHOTO:
				cursor = db.getReadableDatabase().rawQuery("SELECT photo AS " + ContactsContract.Contacts.Photo.PHOTO
						+ " FROM contacts WHERE _id = ? AND photo IS NOT NULL", new String[]{uri.getPathSegments().get(1)});
				break;
			case PHONE_LOOKUP:
				cursor = lookup(uri.getLastPathSegment(), projection);
				break;
			default:
				throw new IllegalArgumentException("Unknown uri " + uri);
		}
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}
	
	// Rows whose number matches as the phone app compares numbers, e.g. "+86 138 0000 0000" and
	// "13800000000". Columns: _id (the contact's), display_name and number, or those asked for.
	private Cursor lookup(String number, String[] projection)
	{
		String[] columns = projection != null ? projection : new String[]{ContactsContract.PhoneLookup._ID,
				ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.NUMBER};
		MatrixCursor result = new MatrixCursor(columns);
		Cursor phones = db.getReadableDatabase().query("phones_view",
				new String[]{"contact_id AS " + ContactsContract.PhoneLookup._ID, "display_name AS " + ContactsContract.PhoneLookup.DISPLAY_NAME,
						"data1 AS " + ContactsContract.PhoneLookup.NUMBER}, null, null, null, null, null);
		try
		{
			while (phones.moveToNext())
			{
				if (PhoneNumberUtils.compare(number, phones.getString(2)))
				{
					Object[] row = new Object[columns.length];
					for (int i = 0; i < columns.length; i++)
					{
						int index = phones.getColumnIndex(columns[i]);
						row[i] = index >= 0 ? phones.getString(index) : null;
					}
					result.addRow(row);
				}
			}
		}
		finally
		{
			phones.close();
		}
		return result;
	}
	
	@Override
	public String getType(Uri uri)
	{
		return null;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		String table;
		switch (MATCHER.match(uri))
		{
			case CONTACTS:
				table = "contacts";
				break;
			case PHONES:
				table = "phones";
				break;
			default:
				throw new IllegalArgumentException("Unknown uri " + uri);
		}
		long id = db.getWritableDatabase().insert(table, null, values);
		notifyChanged();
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
	
	private void notifyChanged()
	{
		getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
		getContext().getContentResolver().notifyChange(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null);
	}
}
