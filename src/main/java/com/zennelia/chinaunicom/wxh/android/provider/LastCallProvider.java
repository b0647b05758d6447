package com.zennelia.chinaunicom.wxh.android.provider;

import android.net.Uri;

/**
 * The lastcall table: the latest call with each other party.
 */
public class LastCallProvider extends CallLogTableProvider
{
	
	public static final String AUTHORITY = "com.zennelia.chinaunicom.wxh.android.provider.LastCallProvider";
	
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
	
	public LastCallProvider()
	{
		super("lastcall", CONTENT_URI);
	}
}
