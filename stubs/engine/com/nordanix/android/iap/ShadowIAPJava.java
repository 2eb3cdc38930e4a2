// Stand-in for the native game engine (the host), which is not rebuilt: a Robolectric shadow of IAPJava
// whose native iapCallbackEvent records and prints each call and answers 1.
package com.nordanix.android.iap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(IAPJava.class)
public class ShadowIAPJava
{
	// Each call as "layer, event, id"; the id is the bytes up to their terminating 0, or none.
	public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

	@Implementation
	protected static int iapCallbackEvent(int greLayer, int eventId, byte[] iapID)
	{
		String id = "none";
		if (iapID != null)
		{
			int end = 0;
			while (end < iapID.length && iapID[end] != 0)
			{
				++end;
			}
			id = new String(iapID, 0, end);
		}
		String call = greLayer + ", " + eventId + ", " + id;
		CALLS.add(call);
		System.out.println("engine: iapCallbackEvent(" + call + ")");
		return 1;
	}
}
