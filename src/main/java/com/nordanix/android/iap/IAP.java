/*
 * Holds the single active purchase provider and the static tables that describe products for the
 * native game layer. createIAPInstance builds a SamsungIAP, then fills m_realToNativeProductIdHash
 * by asking that provider for the real ID of every key in IAP_PROVIDER_MASKS, so the map is
 * rebuilt with each new provider. The static query helpers return false when no provider exists
 * instead of delegating. IAPView keeps drawing state and eventToString names event codes for
 * logging, while IAPObject is the contract a provider implements.
 */
package com.nordanix.android.iap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import java.util.Enumeration;
import java.util.Hashtable;

public final class IAP
{
	/**
	 * The active provider is null before createIAPInstance and after destroyIAPInstance. The query
	 * helpers below check for that null, while initSingleProduct assumes it is set.
	 */
	public static IAPObject instance = null;
	/**
	 * Keys are native product IDs. Each value is a bit mask that nativeIsItemSupported ANDs with a
	 * provider's getIAPId() to decide whether that provider sells the product.
	 */
	public static final Hashtable<String, Long> IAP_PROVIDER_MASKS = new SettingsHash<String, Long>();

	// Every known native product ID, with the mask bit of the providers that sell it (Samsung: 1).
	static
	{
		IAP_PROVIDER_MASKS.put("com.nordanix.gunbros.COIN_PACKAGE_1_ko", 1L);
		IAP_PROVIDER_MASKS.put("com.nordanix.gunbros.COIN_PACKAGE_2_ko", 1L);
		IAP_PROVIDER_MASKS.put("com.nordanix.gunbros.COIN_PACKAGE_3_ko", 1L);
		IAP_PROVIDER_MASKS.put("com.nordanix.gunbros.COIN_PACKAGE_4_ko", 1L);
		IAP_PROVIDER_MASKS.put("com.nordanix.gunbros.COIN_PACKAGE_5_ko", 1L);
		IAP_PROVIDER_MASKS.put("com.nordanix.gunbros.COIN_PACKAGE_6_ko", 1L);
		IAP_PROVIDER_MASKS.put("com.nordanix.gunbros.hc_10_ko", 1L);
		IAP_PROVIDER_MASKS.put("com.nordanix.gunbros.hc_20_ko", 1L);
		IAP_PROVIDER_MASKS.put("com.nordanix.gunbros.hc_30_ko", 1L);
		IAP_PROVIDER_MASKS.put("com.nordanix.gunbros.hc_40_ko", 1L);
		IAP_PROVIDER_MASKS.put("com.nordanix.gunbros.hc_50_ko", 1L);
		IAP_PROVIDER_MASKS.put("com.nordanix.gunbros.hc_60_ko", 1L);
	}
	
	/**
	 * Reset to -1 on both create and destroy, and getTransactionState returns it unchanged.
	 */
	public static int sm_transactionState = -1;
	
	// Maps real product IDs to native product IDs, for usage by every iap provider instance.
	public static Hashtable<String, String> m_realToNativeProductIdHash = new Hashtable<String, String>();
	
	private static Thread m_getDataFromServerThread = null;
	
	private static String JSON_PROPERTY_GAME = "game";
	private static String JSON_PROPERTY_MARKET = "market";
	private static String JSON_PROPERTY_PRODUCTS = "products";
	private static String JSON_PROPERTY_PRODUCTS_PRODUCT = "product";
	private static String JSON_PROPERTY_PRODUCTS_PRICE = "price_us";
	private static String JSON_PROPERTY_PRODUCTS_NAME = "name";
		
	public static final class SettingsHash<K, V> extends Hashtable<K, V>
	{
	}
	
	public static int getTransactionState()
	{
		return sm_transactionState;
	}
	
	public static boolean isIAPSupported()
	{
		return instance == null ? false : instance.isIAPSupported();
	}
	
	public static boolean isSubscriptionSupported()
	{
		return instance == null ? false : instance.isSubscriptionSupported();
	}
	
	public static void createIAPInstance()
	{
		// The field is cleared before construction. The SamsungIAP constructor also writes
		// IAP.instance itself, and the assignment below sets it again to the same object.
		instance = null;
		sm_transactionState = -1;
		
		Debug.log();
		instance = new SamsungIAP();
		
		// Map the real ID of every known product to its native ID.
		Enumeration<String> products = IAP_PROVIDER_MASKS.keys();
		
        // Must run after the provider exists, because initSingleProduct calls
        // instance.getRealProductId for each key.
        while (products.hasMoreElements())
        {
        	String product = products.nextElement();
        	initSingleProduct(product);
        }
	}
	
	public static void destroyIAPInstance()
	{
		sm_transactionState = -1;
		
		// onIAPDestroy runs before the reference is dropped so the provider can clear its own
		// fields. m_realToNativeProductIdHash is kept and gets refilled by the next
		// createIAPInstance.
		if (instance != null)
		{
			instance.onIAPDestroy();
		}
		
		instance = null;
		m_getDataFromServerThread = null;
	}    
	
	/**
	 * Adds one real-to-native mapping and overwrites any earlier entry under the same real ID. The
	 * caller must have created the provider first.
	 */
	public static void initSingleProduct(String product)
	{
    	String realId = instance.getRealProductId(product);
    	
    	m_realToNativeProductIdHash.put(realId, product);
    	
    	Debug.log();
	}
	
	public static boolean hasInventoryLoaded()
	{
		return instance == null ? false : instance.hasInventoryLoaded();
	}
		
	public static boolean isGoogleServiceConnected()
	{
		return instance != null ? instance.isGoogleServiceConnected() : false;
	}			
	
	public static boolean nativeIsItemSupported(String nativeID)
	{
		if (nativeID == null)
		{
			return false;
		}

		boolean isSupported = false;
		// Worked case: a known ID has mask 1 and the Samsung provider's getIAPId() is 1, so 1 & 1
		// = 1 and the product counts as sold by it. An unknown ID yields a null mask and the
		// result stays false.
		Long providerMask = IAP_PROVIDER_MASKS.get(nativeID);
		final IAPObject iap = instance;
		if ((providerMask != null) && (iap != null))
		{			
			isSupported = (providerMask.longValue() & iap.getIAPId()) != 0;
		}		
						
		// Reached with true only after the mask test passed, so iap is non-null here.
		if (isSupported)
		{
			isSupported = iap.isItemAvailable();
		}
		
		return isSupported;		
	}	
	
	/**
	 * Names the event codes used by IAPJava.iapEvent for logging. Codes with no case, such as 15,
	 * 16 or 17, produce a string like UNKNOWN (15).
	 */
	public static String eventToString(int event)
	{
		String returnString;
		
		switch (event)
		{
			
			case 4:
				returnString = "IAP_EVENT_INIT";
				break;
			case 1:
				returnString = "IAP_EVENT_IS_IAP_SUPPORTED";
				break;
			case 6:
				returnString = "IAP_EVENT_TICK";
				break;	
			case 2:
				returnString = "IAP_EVENT_BUY_PRODUCT";
				break;
			case 3:
				returnString = "IAP_EVENT_RESTORE_UNCLAIMED_ITEMS";
				break;
			case 5:
				returnString = "IAP_EVENT_GET_TRANSACTION_STATE";
				break;
			case 7:
				returnString = "IAP_EVENT_GET_PRODUCT_TYPE";
				break;	
			case 8:
				returnString = "IAP_EVENT_IS_PRODUCT_VALID";
				break;	
			case 9:
				returnString = "IAP_EVENT_DOES_IAP_HAVE_BUTTON";
				break;	
			case 10:
				returnString = "IAP_EVENT_SET_BUTTON_CENTER_XY";
				break;
			case 11:
				returnString = "IAP_EVENT_SET_BUTTON_VISIBLE";
				break;
			case 12:
				returnString = "IAP_EVENT_IS_IAP_CONNECTED";
				break;
			case 13:
				returnString = "IAP_EVENT_QUERY_SINGLE_PRODUCT";
				break;
			case 18:
				returnString = "IAP_EVENT_REQUEST_PRODUCT_DATA";
				break;	
			case 19:
				returnString = "IAP_EVENT_INIT_PUBLIC_KEY";
				break;
			case 20:		
				returnString = "IAP_EVENT_IS_SUBS_SUPPORTED";
				break;	
			case 14:		
				returnString = "IAP_EVENT_IS_ITEM_SUPPORTED";
				break;	
				
			case 101:
				returnString = "IAP_EVENT_REQUEST_ITEM_REAL_PRODUCT_ID";
				break;
				
			case 102:
				returnString = "IAP_EVENT_REQUEST_ITEM_PRODUCT_NAME";
				break;
				
			case 103:
				returnString = "IAP_EVENT_REQUEST_ITEM_PRODUCT_DESCRIPTION";
				break;
				
			case 104:
				returnString = "IAP_EVENT_REQUEST_ITEM_PRODUCT_PRICE";
				break;
				
			case 105:
				returnString = "IAP_EVENT_REQUEST_ITEM_CURRENCY_SYMBOL";
				break;					
			default:
				returnString = "UNKNOWN (" + event + ")";
				break;
		}
	
		return returnString;	
	}
	
	/**
	 * A view that keeps drawing state only: it sets up paints and dialog bounds, tracks the
	 * visibility of up to two subviews, and draws nothing.
	 */
	public static class IAPView extends View
	{
		private int FONT_SIZE = 18;		
		private int ROUND_RECT_STROKE_WIDTH = 6;
		private int DIALOG_WIDTH = 280;
		private int DIALOG_HEIGHT = 150;
		private int BUTTON_WIDTH = 60;
		private int BUTTON_HEIGHT = 40;
		private int BUTTON_BOTTOM_MARGIN = 12;
		private int BUTTON_CENTER_MARGIN = 24;
		
		private Paint m_textPaint = null;
		private Paint m_roundRectOuterPaint = null;
		private Paint m_roundRectInnerPaint = null;
		
		private int m_dialogTimer = 0;
		private long m_lastTickTime = 0;
		
		private RectF m_innerRectBounds = new RectF();
		private RectF m_outerRectBounds = new RectF();		
		private Rect m_buttonPositiveRectBounds = new Rect();
		private Rect m_buttonNegativeRectBounds = new Rect();
		private Rect m_buttonNeutralRectBounds = new Rect();
		
		private int m_dialogType = 0;
		/**
		 * Bit n is set while subview n is visible, so subview 1 visible on its own gives a mask of
		 * 2.
		 */
		private int m_subviewMask = 0;
		/**
		 * There are two slots, so 0 and 1 are the only valid subview indexes. Each slot starts at
		 * the -1 sentinel bounds set in the constructor.
		 */
		private Rect [] m_subviewRects = new Rect[2];
		
		public IAPView(Context context)
		{
			super(context);
	
			for (int idx = 0; idx < m_subviewRects.length; ++idx)
			{
				m_subviewRects[idx] = new Rect(-1, -1, -1, -1);
			}
			
	        m_textPaint = new Paint();
	        
	        m_textPaint.setAntiAlias(true);
	        m_textPaint.setFilterBitmap(true);	        
	        m_textPaint.setTextSize(FONT_SIZE);
	        // Colours are ARGB, so the 0xc0 alpha makes the text and both rectangle paints partly
	        // transparent.
	        m_textPaint.setColor(0xc0ffffff);
	        m_textPaint.setTextAlign(Paint.Align.CENTER);
	        m_textPaint.setFakeBoldText(true);
			
			m_roundRectOuterPaint = new Paint();
			
			m_roundRectOuterPaint.setAntiAlias(true);
			m_roundRectOuterPaint.setStrokeWidth(ROUND_RECT_STROKE_WIDTH);
			m_roundRectOuterPaint.setColor(0xc01ba038);		
			
			m_roundRectInnerPaint = new Paint();
			
			m_roundRectInnerPaint.setAntiAlias(true);
			m_roundRectInnerPaint.setStrokeWidth(ROUND_RECT_STROKE_WIDTH);
			m_roundRectInnerPaint.setColor(0xc02bff59);
		}

		@Override
		public void onDraw(Canvas canvas)
		{
		}
		
		@Override
		public void onWindowVisibilityChanged(int visibility)
		{
			super.onWindowVisibilityChanged(visibility);
			
			// INVISIBLE restarts the dialog timer and VISIBLE stamps the current time as the tick
			// base. GONE changes neither.
			if (visibility == View.INVISIBLE)
			{
				m_dialogTimer = 0;
			}
			else if (visibility == View.VISIBLE)
			{
				m_lastTickTime = System.currentTimeMillis();
			}
		}
		
		/**
		 * whichSubview indexes m_subviewRects, so any value outside 0..1 throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public void setSubviewBounds(int whichSubview, int left, int top, int right, int bottom)
		{
			m_subviewRects[whichSubview].left = left;
			m_subviewRects[whichSubview].top = top;
			m_subviewRects[whichSubview].right = right;
			m_subviewRects[whichSubview].bottom = bottom;
		}
		
		public void setSubviewVisible(int whichSubview, boolean visible)
		{
			if (visible)
			{
				m_subviewMask |= 1 << whichSubview;
			}
			else
			{
				// Hiding clears the subview's bit and resets its bounds to the -1 sentinel, so a
				// hidden subview keeps no old rectangle.
				m_subviewMask &= ~(1 << whichSubview);
				setSubviewBounds(whichSubview, -1, -1, -1, -1);
			}
		}
	}	
	
	/**
	 * Returns false in every case, so event 9 reports 0 whenever a provider exists.
	 */
	public static boolean doesIAPHaveButton()
	{
		return false;
	}	
	
	/**
	 * Contract for a purchase provider. IAPJava.iapEvent forwards most numbered events to one of
	 * these methods on IAP.instance.
	 */
	public interface IAPObject
	{
		void init();
		void onIAPDestroy();
		void setButtonCenterXY();
		void setButtonVisible();
		void tick(int timeDelta);
		void buyProduct(String productName);
		int getProductType();
		void querySingleProduct();
		int getIAPId();
		String getRealProductId(String product);
		void restoreUnclaimedItems();
		boolean isIAPSupported();
		boolean isSubscriptionSupported();
		boolean isIAPConnected();
		boolean hasInventoryLoaded();
		boolean isGoogleServiceConnected();
		boolean isProductValid();
		boolean isItemAvailable();
		boolean forceAsynchronousPurchaseAward();
	}
}
