package device;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stand-in storage for the phone's own contacts and SMS (see DeviceContactsProvider and
 * DeviceSmsProvider): a SQLite database the stand-ins create in the app's data directory.
 */
class DeviceDatabase extends SQLiteOpenHelper
{
	
	static final String NAME = "device.db";
	
	DeviceDatabase(Context context)
	{
		super(context, NAME, null, 1);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE contacts (_id integer primary key autoincrement, display_name text, photo blob)");
		db.execSQL("CREATE TABLE phones (_id integer primary key autoincrement, contact_id integer, data1 text)");
		db.execSQL("CREATE TABLE sms (_id integer primary key autoincrement, address text, body text, date integer, type integer)");
		// The column names are those of ContactsContract.Contacts and CommonDataKinds.Phone.
		db.execSQL("CREATE VIEW contacts_view AS SELECT c._id AS _id, c.display_name AS display_name,"
				+ " (SELECT count(*) > 0 FROM phones p WHERE p.contact_id = c._id) AS has_phone_number FROM contacts c");
		db.execSQL("CREATE VIEW phones_view AS SELECT p._id AS _id, p.contact_id AS contact_id,"
				+ " c.display_name AS display_name, p.data1 AS data1 FROM phones p JOIN contacts c ON c._id = p.contact_id");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
}
