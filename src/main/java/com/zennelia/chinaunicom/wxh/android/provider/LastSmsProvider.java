package com.zennelia.chinaunicom.wxh.android.provider;

import android.net.Uri;

/**
 * The lastsms table: the latest SMS with each other party.
 */
public class LastSmsProvider extends CallLogTableProvider
{
	
	public static final String AUTHORITY = "com.zennelia.chinaunicom.wxh.android.provider.LastSmsProvider";
	
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
	
	public LastSmsProvider()
	{
		super("lastsms", CONTENT_URI);
	}
}
