package com.zennelia.chinaunicom.wxh.android.provider;

import android.net.Uri;

/**
 * The callrecord table: call records, one row per call.
 */
public class CallRecordProvider extends CallLogTableProvider
{
	
	public static final String AUTHORITY = "com.zennelia.chinaunicom.wxh.android.provider.CallRecordProvider";
	
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
	
	public CallRecordProvider()
	{
		super("callrecord", CONTENT_URI);
	}
}
