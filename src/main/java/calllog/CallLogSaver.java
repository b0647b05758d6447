/*
 * Records one call or SMS into two tables. The full-history table gains a row unless one with the
 * same callRecordId already exists. The latest-entry table keeps one row per counterpart and is
 * overwritten only by a newer time. The number, the counterpart and, for SMS, the message text are
 * encrypted with the account id before storage. The two methods mirror each other and differ in
 * their getters, providers and the callDuration or msg column.
 */
package calllog;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.telephony.PhoneNumberUtils;

import java.util.Date;

import com.zennelia.chinaunicom.wxh.android.WxhApplication;
import com.zennelia.chinaunicom.wxh.android.provider.CallRecordProvider;
import com.zennelia.chinaunicom.wxh.android.provider.LastCallProvider;
import com.zennelia.chinaunicom.wxh.android.provider.LastSmsProvider;
import com.zennelia.chinaunicom.wxh.android.provider.SmsRecordProvider;

import app.util.AesCrypto;
import app.util.CallSmsSender;
import app.util.DateUtils;
import app.model.AddressInfo;
import app.model.ContentInfo;
import columns.CallRecordColumns;
import columns.LastCallColumns;
import columns.LastSmsColumns;
import columns.SmsRecordColumns;

public class CallLogSaver
{
	
	public void saveCallEntry(Context context, ContentInfo obj)
	{
		WxhApplication app = (WxhApplication) context.getApplicationContext();
		String minorNumber = AesCrypto.encrypt(obj.getCode(), app.getAccountId());
		String otherPart = AesCrypto.encrypt(obj.getType(), app.getAccountId());
		// getDate carries the type: "0" is stored as 10, "1" as 11, and any other value passes
		// through unchanged, so "3" stays 3.
		String callType = "";
		if (obj.getDate().equals("0"))
			callType = "10";
		else if (obj.getDate().equals("1"))
			callType = "11";
		else
			callType = obj.getDate();
		ContentResolver contentResolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		// Normalization runs after otherPart was encrypted, so the stored encrypted value comes
		// from the raw number. The lastcall lookup below uses the normalized plain number.
		obj.setType(PhoneNumberUtils.normalizeNumber(obj.getType()));
		// 保存到callrecord数据库
		Cursor cur = contentResolver.query(CallRecordProvider.CONTENT_URI, CallRecordColumns.PROJECTION,
				"callRecordId=?", new String[]{String.valueOf(obj.getLabel())}, null);
		// A row that already has this callRecordId means the call is logged, so nothing is
		// inserted and repeated saves of the same record add no rows.
		if (!cur.moveToNext())
		{
			values.put("callRecordId", obj.getLabel());
			values.put("minorNumber", minorNumber);
			values.put("otherPart", otherPart);
			values.put("callType", callType);
			values.put("callTime", obj.getTitle());
			values.put("callDuration", obj.getUrl());
			contentResolver.insert(CallRecordProvider.CONTENT_URI, values);
		}
		cur.close();
		
		// A fresh ContentValues keeps the callRecordId key out of the lastcall write, because that
		// table has no such column.
		values = new ContentValues();
		// 保存到lastcall数据库
		cur = contentResolver.query(LastCallProvider.CONTENT_URI, LastCallColumns.PROJECTION,
				"otherPart=? or otherPart=?", new String[]{String.valueOf(obj.getType()), String.valueOf(otherPart)}, null);
		// The lookup matches either the normalized plain number or the encrypted form. Only the
		// first matching row is examined, and its column 0 is used as the _id to update.
		if (cur.moveToNext())
		{
			Date lastdate = DateUtils.parse(cur.getString(cur.getColumnIndex("callTime")), "yyyy-MM-dd HH:mm:ss");
			Date nowdate = DateUtils.parse(obj.getTitle(), "yyyy-MM-dd HH:mm:ss");
			// Both times are parsed with the pattern yyyy-MM-dd HH:mm:ss. The row is replaced only
			// when the stored time is strictly earlier, so an equal or older time leaves it
			// unchanged.
			if (lastdate.before(nowdate))
			{
				values.put("minorNumber", minorNumber);
				values.put("otherPart", otherPart);
				values.put("callType", callType);
				values.put("callTime", obj.getTitle());
				values.put("callDuration", obj.getUrl());
				contentResolver.update(LastCallProvider.CONTENT_URI, values, "_id=" + cur.getString(0), null);
				// 更新到数据库
			}
		}
		else
		{
			values.put("minorNumber", minorNumber);
			values.put("otherPart", otherPart);
			values.put("callType", callType);
			values.put("callTime", obj.getTitle());
			values.put("callDuration", obj.getUrl());
			contentResolver.insert(LastCallProvider.CONTENT_URI, values);
			// 更新到数据库
		}
		cur.close();
	}
	
	/**
	 * Follows the same flow as saveCallEntry. getPhone gives minorNumber, getZip the counterpart,
	 * getProvince the encrypted message, getCity the type, getName the record id and getStreet the
	 * time.
	 */
	public void saveSmsEntry(Context context, AddressInfo obj)
	{
		WxhApplication app = (WxhApplication) context.getApplicationContext();
		String minorNumber = AesCrypto.encrypt(obj.getPhone(), app.getAccountId());
		String otherPart = AesCrypto.encrypt(obj.getZip(), app.getAccountId());
		String msg = AesCrypto.encrypt(obj.getProvince(), app.getAccountId());
		String callType = "";
		if (obj.getCity().equals("0"))
			callType = "10";
		else if (obj.getCity().equals("1"))
			callType = "11";
		else
			callType = obj.getCity();
		ContentResolver contentResolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		obj.setZip(CallSmsSender.normalizeNumber(obj.getZip()));
		// 保存到smsrecord数据库
		Cursor cur = contentResolver.query(SmsRecordProvider.CONTENT_URI, SmsRecordColumns.PROJECTION,
				"callRecordId=?", new String[]{String.valueOf(obj.getName())}, null);
		if (!cur.moveToNext())
		{
			values.put("callRecordId", obj.getName());
			values.put("minorNumber", minorNumber);
			values.put("otherPart", otherPart);
			values.put("callType", callType);
			values.put("callTime", obj.getStreet());
			values.put("msg", msg);
			contentResolver.insert(SmsRecordProvider.CONTENT_URI, values);
		}
		cur.close();
		
		// Reset for the same reason as in saveCallEntry: lastsms has no callRecordId column.
		values = new ContentValues();
		// 保存到lastsms数据库
		cur = contentResolver.query(LastSmsProvider.CONTENT_URI, LastSmsColumns.PROJECTION,
				"otherPart=? or otherPart=?", new String[]{String.valueOf(obj.getZip()), String.valueOf(otherPart)}, null);
		if (cur.moveToNext())
		{
			Date lastdate = DateUtils.parse(cur.getString(cur.getColumnIndex("callTime")), "yyyy-MM-dd HH:mm:ss");
			Date nowdate = DateUtils.parse(obj.getStreet(), "yyyy-MM-dd HH:mm:ss");
			// A strictly later time overwrites the row. An equal or older message leaves lastsms
			// as it is but stays in smsrecord.
			if (lastdate.before(nowdate))
			{
				values.put("minorNumber", minorNumber);
				values.put("otherPart", otherPart);
				values.put("callType", callType);
				values.put("callTime", obj.getStreet());
				values.put("msg", msg);
				contentResolver.update(LastSmsProvider.CONTENT_URI, values, "_id=" + cur.getString(0), null);
			}
		}
		else
		{
			values.put("minorNumber", minorNumber);
			values.put("otherPart", otherPart);
			values.put("callType", callType);
			values.put("callTime", obj.getStreet());
			values.put("msg", msg);
			contentResolver.insert(LastSmsProvider.CONTENT_URI, values);
		}
		cur.close();
	}
}
