/*
 * Defines the SQLite schema for call and SMS history. callrecord and smsrecord hold every logged
 * entry, tagged with a callRecordId, while lastcall and lastsms hold one latest entry per
 * otherPart. onCreate builds the four tables and their indexes, and onUpgrade rebuilds everything
 * from scratch.
 */
package calllog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CallLogDbHelper extends SQLiteOpenHelper
{
	
	public CallLogDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db
				.execSQL("CREATE TABLE callrecord (_id integer primary key autoincrement,callRecordId text,minorNumber text,otherPart text,callType integer,"
						+ "callTime text,callDuration integer)");
		db
				.execSQL("CREATE TABLE lastcall (_id integer primary key autoincrement,minorNumber text,otherPart text,callType integer,callTime text,"
						+ "callDuration integer);");
		
		db.execSQL("CREATE TABLE smsrecord (_id integer primary key autoincrement,callRecordId text,minorNumber text,otherPart text,callType integer,"
				+ "callTime text,msg text)");
		db.execSQL("CREATE TABLE lastsms (_id integer primary key autoincrement,minorNumber text,otherPart text,callType integer,callTime text,"
				+ "msg text);");
		// 加索引
		db.execSQL("create index if not exists index_callrecord_callRecordId on callrecord(callRecordId)");
		// Each index matches a column that is queried: callRecordId for the duplicate check before
		// a full record is inserted, and otherPart for finding a counterpart's latest entry.
		db.execSQL("create index if not exists index_lastcall_otherPart on lastcall(otherPart)");
		
		db.execSQL("create index if not exists index_smsrecord_callRecordId on smsrecord(callRecordId)");
		db.execSQL("create index if not exists index_lastsms_otherPart on lastsms(otherPart)");
		
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Every upgrade drops all indexes and tables and then calls onCreate, so all stored
		// history is discarded whatever oldVersion and newVersion are.
		db.execSQL("DROP INDEX IF EXISTS index_callrecord_callRecordId");
		db.execSQL("DROP INDEX IF EXISTS index_lastcall_otherPart");
		db.execSQL("DROP INDEX IF EXISTS index_smsrecord_callRecordId");
		db.execSQL("DROP INDEX IF EXISTS index_lastsms_otherPart");
		
		db.execSQL("DROP TABLE IF EXISTS callrecord");
		db.execSQL("DROP TABLE IF EXISTS lastcall");
		db.execSQL("DROP TABLE IF EXISTS smsrecord");
		db.execSQL("DROP TABLE IF EXISTS lastsms");
		
		onCreate(db);
	}
	
}
