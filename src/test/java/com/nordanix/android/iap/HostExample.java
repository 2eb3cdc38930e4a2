package com.nordanix.android.iap;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Does the native engine's part, and no more: init, the status queries, then for each product
// (-Dproducts=a,b) is-supported, buy and ticks until the engine hears the outcome, then destroy.
@RunWith(RobolectricTestRunner.class)
public class HostExample
{
	private static int send(int eventId, int param, String id)
	{
		int answer = IAPJava.iapEvent(eventId, param, id == null ? null : id.getBytes());
		System.out.println(IAP.eventToString(eventId) + (id == null ? "" : " " + id) + " -> " + answer);
		return answer;
	}

	@Test
	public void run() throws InterruptedException
	{
		IAPJava.m_activity = Robolectric.buildActivity(Activity.class).setup().get();
		send(4, 0, null);
		for (int eventId : new int[] { 1, 20, 12, 16, 15, 8, 7, 5, 9 })
		{
			send(eventId, 0, null);
		}
		for (String product : System.getProperty("products", "com.nordanix.gunbros.COIN_PACKAGE_1_ko").split(","))
		{
			send(14, 0, product);
			int heard = ShadowIAPJava.CALLS.size();
			send(2, 0, product);
			// The engine ticks every frame; the billing answer is reported on the tick after it arrives.
			for (int waited = 0; waited < 5000 && ShadowIAPJava.CALLS.size() == heard; waited += 20)
			{
				Thread.sleep(20);
				IAPJava.iapEvent(6, 20, null);
			}
			System.out.println(ShadowIAPJava.CALLS.size() == heard ? "no answer for " + product : "answered " + product);
		}
		IAPJava.iapDestroy();
		System.out.println("destroyed; " + IAP.eventToString(1) + " -> " + IAPJava.iapEvent(1, 0, null));
	}
}
