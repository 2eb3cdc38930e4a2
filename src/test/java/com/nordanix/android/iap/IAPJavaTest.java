/*
 * Tests send engine events into IAPJava.iapEvent and check both its answers and the callbacks
 * recorded in ShadowIAPJava.CALLS as "layer, event, id" strings. Every test gets a fresh activity,
 * an empty product map and an empty call list, and iapDestroy runs after it. Most tests start with
 * event 4 (IAP_EVENT_INIT). A purchase is event 2, then a wait until SamsungIAP's purchase thread
 * field is null, then event 6 ticks, which deliver the answer.
 */
package com.nordanix.android.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.samsungapps.plasma.PurchasedItemInformation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

// Drives the module as the engine does; the engine's stand-in (ShadowIAPJava) records the callbacks.
@RunWith(RobolectricTestRunner.class)
public class IAPJavaTest
{
	private static final String PRODUCT = "com.nordanix.gunbros.hc_60_ko";
	/**
	 * Answers are compared by position, so this order must match the expected arrays in
	 * statusQueriesAnswerZeroBeforeInitAndTheProviderAfter.
	 */
	private static final int[] QUERIES = { 1, 20, 12, 16, 15, 8, 7, 5, 9 };

	@Before
	public void setUp()
	{
		IAPJava.m_activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The map and the call list are static, so entries left by an earlier test would change
		// sizes and call lists here.
		IAP.m_realToNativeProductIdHash.clear();
		ShadowIAPJava.CALLS.clear();
	}

	@After
	public void tearDown()
	{
		IAPJava.iapDestroy();
	}

	private static int send(int eventId, String id)
	{
		return IAPJava.iapEvent(eventId, 0, id == null ? null : id.getBytes());
	}

	private static int[] queries()
	{
		int[] answers = new int[QUERIES.length];
		for (int idx = 0; idx < QUERIES.length; ++idx)
		{
			answers[idx] = send(QUERIES[idx], null);
		}
		return answers;
	}

	// Buys the product and waits until the billing stand-in has answered on the purchase thread.
	private static void buyAndAwaitAnswer(String product) throws Exception
	{
		send(2, product);
		// Reads the private static field by reflection. The loop polls every 10 ms and fails once
		// 5000 ms of polling have passed without the field turning null.
		Field thread = SamsungIAP.class.getDeclaredField("m_buyProductThread");
		thread.setAccessible(true);
		for (int waited = 0; thread.get(null) != null; waited += 10)
		{
			assertTrue("no billing answer", waited < 5000);
			Thread.sleep(10);
		}
	}

	private static void tick()
	{
		IAPJava.iapEvent(6, 16, null);
	}

	@Test
	public void initMapsEveryKnownProductRealIdToNativeId()
	{
		send(4, null);
		Map<String, String> hash = IAP.m_realToNativeProductIdHash;
		assertEquals(12, hash.size());
		assertEquals(PRODUCT, hash.get("000000053549"));
		for (Map.Entry<String, String> entry : hash.entrySet())
		{
			assertEquals(entry.getKey(), IAP.instance.getRealProductId(entry.getValue()));
		}
	}

	@Test
	public void statusQueriesAnswerZeroBeforeInitAndTheProviderAfter()
	{
		// new int[9] prints as nine zeros, so before init every query must answer 0.
		assertEquals(Arrays.toString(new int[QUERIES.length]), Arrays.toString(queries()));
		send(4, null);
		assertEquals(Arrays.toString(new int[] { 1, 0, 1, 1, 1, 1, 1, -1, 0 }), Arrays.toString(queries()));
	}

	@Test
	public void itemSupportedOnlyForAKnownProduct()
	{
		send(4, null);
		assertEquals(1, send(14, PRODUCT));
		assertEquals(0, send(14, "com.nordanix.gunbros.unknown"));
		assertEquals(0, send(14, null));
	}

	@Test
	public void unpaidAnswerIsReportedAsFailedOnTheNextTick() throws Exception
	{
		send(4, null);
		buyAndAwaitAnswer(PRODUCT);
		// The answer has already arrived, but nothing reaches the engine until a tick. The Plasma
		// class here answers every request with result 1 and no purchase information.
		assertEquals(Collections.emptyList(), ShadowIAPJava.CALLS);
		tick();
		assertEquals(Arrays.asList("4, 0, " + PRODUCT), ShadowIAPJava.CALLS);
		tick();
		// A second tick adds no call, so each answer is reported only once.
		assertEquals(1, ShadowIAPJava.CALLS.size());
	}

	@Test
	public void paidAnswerIsReportedAsBought() throws Exception
	{
		send(4, null);
		buyAndAwaitAnswer(PRODUCT);
		// Comes after the unpaid answer from the purchase thread, so the later paid result (0 with
		// a payment id) is what the tick reports.
		SamsungIAP.instance.onPurchaseItemFinished(0, 0, new PurchasedItemInformation("payment"));
		tick();
		assertEquals(Arrays.asList("2, 1, " + PRODUCT), ShadowIAPJava.CALLS);
	}

	@Test
	public void plasmaFailureAnswersFailThePendingPurchase() throws Exception
	{
		send(4, null);
		buyAndAwaitAnswer(PRODUCT);
		SamsungIAP.instance.onPurchaseItemFinished(0, 0, new PurchasedItemInformation("payment"));
		// A non-zero result from a different listener callback turns the pending paid answer into
		// a failure, once for each of the two callbacks tried.
		SamsungIAP.instance.onPurchaseItemInitialized(0, 1, null);
		tick();
		buyAndAwaitAnswer(PRODUCT);
		SamsungIAP.instance.onPurchaseItemFinished(0, 0, new PurchasedItemInformation("payment"));
		SamsungIAP.instance.onItemInformationListReceived(0, 1, null);
		tick();
		assertEquals(Arrays.asList("4, 0, " + PRODUCT, "4, 0, " + PRODUCT), ShadowIAPJava.CALLS);
	}

	@Test
	public void unknownAndFakeProductsRequestNothing() throws Exception
	{
		send(4, null);
		// The thread must still finish within the wait, even though no callback follows.
		buyAndAwaitAnswer("com.nordanix.gunbros.unknown");
		buyAndAwaitAnswer("fake");
		tick();
		assertEquals(Collections.emptyList(), ShadowIAPJava.CALLS);
	}

	@Test
	public void destroyDropsTheProviderAndLaterEventsAnswerZero() throws Exception
	{
		send(4, null);
		buyAndAwaitAnswer(PRODUCT);
		IAPJava.iapDestroy();
		assertEquals(-1, IAP.getTransactionState());
		assertEquals(Arrays.toString(new int[QUERIES.length]), Arrays.toString(queries()));
		assertEquals(0, send(14, PRODUCT));
		tick();
		assertEquals(Collections.emptyList(), ShadowIAPJava.CALLS);
	}

	@Test
	public void eventNamesAndTheCallersPlaceAreLogged()
	{
		assertEquals("IAP_EVENT_INIT", IAP.eventToString(4));
		assertEquals("UNKNOWN (99)", IAP.eventToString(99));
		send(4, null);
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IAP"))
		{
			// Debug.log writes "class.method:line" under the tag IAP, so this checks that
			// createIAPInstance ran during init.
			logged |= item.msg.startsWith(IAP.class.getName() + ".createIAPInstance:");
		}
		assertTrue(logged);
	}

	@Test
	public void purchaseViewTakesSubviewBoundsAndVisibility()
	{
		// Asserts nothing. It passes as long as bounds and visibility calls for subviews 0 and 1
		// throw no exception.
		IAP.IAPView view = new IAP.IAPView(IAPJava.m_activity);
		for (int subview = 0; subview < 2; ++subview)
		{
			view.setSubviewBounds(subview, 1, 2, 3, 4);
			view.setSubviewVisible(subview, true);
			view.setSubviewVisible(subview, false);
		}
	}
}
