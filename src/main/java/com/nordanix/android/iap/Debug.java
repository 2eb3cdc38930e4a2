package com.nordanix.android.iap;

import android.util.Log;

public final class Debug
{
	private static final String TAG = "IAP";
	
	// Writes the caller's place (class, method, line) to the log.
	public static void log()
	{
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		Log.d(TAG, caller.getClassName() + "." + caller.getMethodName() + ":" + caller.getLineNumber());
	}
}
