package com.zennelia.chinaunicom.wxh.android.provider;

import android.net.Uri;

/**
 * The smsrecord table: SMS records, one row per message.
 */
public class SmsRecordProvider extends CallLogTableProvider
{
	
	public static final String AUTHORITY = "com.zennelia.chinaunicom.wxh.android.provider.SmsRecordProvider";
	
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
	
	public SmsRecordProvider()
	{
		super("smsrecord", CONTENT_URI);
	}
}
