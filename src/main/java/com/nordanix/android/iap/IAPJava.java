/*
 * Links native game code with the Java purchase layer. Native code calls iapEvent with a numbered
 * event, an int parameter and an optional byte buffer. iapEvent decodes the buffer to a string,
 * dispatches to IAP or the active provider, and returns an int result that defaults to 0. Results
 * going the other way pass through iapCallbackEventS, which encodes a product ID and calls the
 * native iapCallbackEvent.
 */
package com.nordanix.android.iap;

import android.app.Activity;

public class IAPJava
{
	// OS versions
	public final static int ANDROID_OS_1_0 = 1;
	public final static int ANDROID_OS_1_1 = 2;
	public final static int ANDROID_OS_1_5 = 3;
	public final static int ANDROID_OS_1_6 = 4;
	public final static int ANDROID_OS_2_0 = 5;
	public final static int ANDROID_OS_2_0_1 = 6;
	public final static int ANDROID_OS_2_1 = 7;

	public final static int ANDROID_OS_2_2 = 8;
	public final static int ANDROID_OS_2_3 = 9;
	public final static int ANDROID_OS_2_3_3 = 10;
	public final static int ANDROID_OS_3_0 = 11;
	public final static int ANDROID_OS_3_1 = 12;
	
	/**
	 * The provider reads this activity when it is built. iapEvent also reads it in its log line
	 * for every event not excluded from logging.
	 */
	public static Activity m_activity;
	
	public static int iapCallbackEventS(int greLayer, int eventId, String iapId)
	{
		Debug.log();
		int succeeded;
		if (iapId != null)
		{
			Debug.log();
			// Each char is narrowed to one byte, which keeps only its low 8 bits, and a 0
			// terminator is appended. For example, "ab" becomes {0x61, 0x62, 0}.
			char [] arrayChars = iapId.toCharArray();
			byte [] arrayBytes = new byte[arrayChars.length + 1];
			
			for (int idx = 0; idx < arrayChars.length; ++idx)
			{
				arrayBytes[idx] = (byte)arrayChars[idx];
			}
			
			arrayBytes[arrayChars.length] = 0;
			
			succeeded = iapCallbackEvent(greLayer, eventId, arrayBytes);
		}
		else
		{
			Debug.log();
			succeeded = iapCallbackEvent(greLayer, eventId, null);
		}
		
		return succeeded;
	}
	
	public static void iapDestroy()
	{						
		IAP.destroyIAPInstance();
	}
		
	public static int iapEvent(int eventId, int param, byte[] buf)
	{
		String stringParam = null;
		if (buf != null)
		{
			// The buffer is decoded with the platform default charset and then trimmed, which also
			// drops trailing zero bytes such as a terminator.
			stringParam = new String(buf).trim();
		}
		
		int res = 0;
			
		// Events 6, 17, 1 and 20 skip building the log line.
		if (!((eventId == 6) || (eventId == 17) || (eventId == 1) || (eventId == 20)))
		{
			String msg = "Entering IAPJava.iapEvent(" + IAP.eventToString(eventId) + ", " + param + ", " + stringParam + ") m_activity - " + m_activity.toString();
			Debug.log();
		}
				
		switch(eventId)
		{
		case 8:
		{
			if (IAP.instance != null)
			{			
				res = IAP.instance.isProductValid() ? 1 : 0;
			}
			break;	
		}		
		case 12:
		{
			if (IAP.instance != null)
			{
				res = IAP.instance.isIAPConnected() ? 1 : 0;
			}
			break;
		}			
		case 4:
		{
			// Both branches build a fresh provider and call init. Event 4 therefore replaces any
			// existing provider and resets the transaction state to -1.
			if (IAP.instance == null)
            {
         	   IAP.createIAPInstance();
         	   IAP.instance.init();         	   
            }
            else 
            {
         	   IAP.createIAPInstance();
         	   IAP.instance.init();
            }

			break;
		}
		case 14:
		{
			res = IAP.nativeIsItemSupported(stringParam) ? 1 : 0;			
			break;
		}
		case 15:
		{
			res = IAP.hasInventoryLoaded() ? 1 : 0;
			break;
		}		
		case 1:
		{
			res = IAP.isIAPSupported() ? 1 : 0;
			break;
		}
		case 20:
		{
			res = IAP.isSubscriptionSupported() ? 1 : 0;
			break;
		}
		case 16:
		{
			res = IAP.isGoogleServiceConnected() ? 1 : 0;
			break;
		}
		case 2:
		{
			if (IAP.instance == null)
			{
				break;
			}
			IAP.instance.buyProduct(stringParam);
			break;
		}
		case 3:
		{
			if (IAP.instance == null)
			{
				break;
			}
			IAP.instance.restoreUnclaimedItems();
			break;
		}
		case 10:
		{
			if (IAP.instance == null)
			{
				break;
			}
			IAP.instance.setButtonCenterXY();
			break;
		}
		case 11:
		{
			if (IAP.instance == null)
			{
				break;
			}
			IAP.instance.setButtonVisible();
			break;
		}
		
		case 13:
		{
			if (IAP.instance == null)
			{
				break;
			}
			IAP.instance.querySingleProduct();
			break;
		}
		case 5:
		{
			if (IAP.instance == null)
			{
				break;
			}
			// Gives -1 until something changes sm_transactionState, because creating the provider
			// resets it.
			res = IAP.getTransactionState();
			break;
		}
		case 9:
		{
			if (IAP.instance == null)
			{
				break;
			}
			res = IAP.doesIAPHaveButton() ? 1 : 0;
			break;
		}
		case 7:
		{
			if (IAP.instance == null)
			{
				break;
			}
			res = IAP.instance.getProductType();			
			break;
		}
		
		case 6:
		{
			if (IAP.instance == null)
			{
				break;
			}
			IAP.instance.tick(param);
			break;
		}
		case 17:
		{			
			if (IAP.instance == null)
			{
				break;
			}
			IAP.instance.forceAsynchronousPurchaseAward();
			break;
		}
		}
		
		return res;
	}
	
	/**
	 * Implemented in native code. It receives either the null-terminated bytes built by
	 * iapCallbackEventS or null.
	 */
	public static native int iapCallbackEvent(int greLayer, int eventId, byte [] iapID);
}
