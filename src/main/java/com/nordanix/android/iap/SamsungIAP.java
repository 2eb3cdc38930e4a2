/*
 * Samsung in-app purchase provider built on the Plasma library. buyProduct stores the real product
 * ID in static fields, arms a 60000 timer and starts a looper thread that sends the purchase
 * request. Plasma callbacks then record success (1) or failure (2) in m_purchasingState. tick is
 * called through event 6 with a time delta; while the timer is armed, it checks that state under
 * ITEM_MANAGEMENT_LOCK. It then reports the outcome to native code with the native ID looked up in
 * IAP.m_realToNativeProductIdHash, and disarms the timer. Most of the other interface methods
 * return constants.
 */
package com.nordanix.android.iap;

import android.os.Looper;

import com.samsungapps.plasma.ItemInformation;
import com.samsungapps.plasma.Plasma;
import com.samsungapps.plasma.PlasmaListener;
import com.samsungapps.plasma.PurchaseTicket;
import com.samsungapps.plasma.PurchasedItemInformation;

import java.util.ArrayList;

public final class SamsungIAP implements IAP.IAPObject, PlasmaListener
{
    /**
     * Set by the constructor and cleared by onIAPDestroy.
     */
    public static SamsungIAP instance = null;

	private static Thread m_buyProductThread;
    /**
     * 0 means waiting, 1 means the purchase succeeded and 2 means a callback reported a failure.
     * tick also handles 3, and it reports and resets the state in each case.
     */
    private static int m_purchasingState;
    /**
     * Real product ID of the purchase in progress. It is turned back into the native ID when the
     * outcome is reported.
     */
    private static String m_savedProductId;
    private static int m_purchaseTimeoutTimer;
    private static String m_requestedItemId = "";
    
    private final static Object ITEM_MANAGEMENT_LOCK = new Object();
    
	private  Plasma m_plasma = null;
	
    private int m_transactionId = 0;
    
    public SamsungIAP()
    {
    	// 16435934 marks the purchase timer as disabled
    	m_purchaseTimeoutTimer = 16435934;        
            
        // Constructing a provider makes it the active one in both this class and IAP.
        instance = this;
        
        IAP.instance = instance;
        
        m_plasma = new Plasma("YOUR_ITEM_GROUP_ID", IAPJava.m_activity);
        m_plasma.setPlasmaListener(this);
    }

	@Override
	public final void init() 
	{
		// EMPTY
	}

	@Override
	public final void onIAPDestroy() 
	{
		instance = null;
		m_plasma = null;
	}

	@Override
	public final void tick(int timeDelta)
	{
		// The timer block runs only while a purchase is armed. Each tick subtracts timeDelta, so
		// 60000 minus a delta of 16 leaves 59984. An outcome is reported on the first tick after a
		// callback sets the state.
		synchronized(ITEM_MANAGEMENT_LOCK)
		{
			if (m_purchaseTimeoutTimer != 16435934)
			{
				m_purchaseTimeoutTimer = m_purchaseTimeoutTimer - timeDelta;
				
				if (m_purchasingState == 1)
				{
					// Success goes to native code as layer 2, event 1 with the native ID. All
					// three branches then clear the saved ID, disarm the timer and return the
					// state to 0.
					IAPJava.iapCallbackEventS(2, 1, IAP.m_realToNativeProductIdHash.get(m_savedProductId));
					
			        m_savedProductId = null;
			        m_purchaseTimeoutTimer = 16435934;        
			        m_purchasingState = 0;
				}
				else if (m_purchasingState == 2)
				{
			        // Failure goes to native code as layer 4, event 0.
			        IAPJava.iapCallbackEventS(4, 0, IAP.m_realToNativeProductIdHash.get(m_savedProductId));
			        
			        m_savedProductId = null;
			        m_purchaseTimeoutTimer = 16435934;        
			        m_purchasingState = 0;
				}				
				else if (m_purchasingState == 3)
				{
					IAPJava.iapCallbackEventS(1, 0, IAP.m_realToNativeProductIdHash.get(m_savedProductId));
					
					m_savedProductId = null;
					m_purchaseTimeoutTimer = 16435934;        
					m_purchasingState = 0;
				}
			}
		}
	}

	@Override
	public final void setButtonVisible() 
	{
	}

	@Override
	public final void setButtonCenterXY() 
	{
	}

	@Override
	public final boolean isIAPSupported()
	{
		return true;
	}

	@Override
	public final boolean isSubscriptionSupported()
	{
		return false;
	}

	@Override
	public final boolean isProductValid() 
	{
		return true;
	}

	@Override
	public final boolean isIAPConnected()
	{
		return true;
	}

	@Override
	public final boolean isItemAvailable()
	{
		return true;
	}

	@Override
	public final boolean hasInventoryLoaded()
	{
		return true;
	}

	@Override
	public final void buyProduct(String product)
	{
    	// Unknown products map to an empty ID, so buyProduct does nothing for them.
    	String productId = getRealProductId(product);
        
        if (!productId.equals( "" ))
        {
            IAP.initSingleProduct(product);
                        
            // Only one request thread runs at a time. A second buy while it runs is only logged
            // and then dropped.
            if (m_buyProductThread != null)
            {
            	Debug.log();
            }
            else
            {
                if (!product.equals("fake"))
                {
	               	m_savedProductId = productId;
	             
	               	// Arms the timer and clears any earlier outcome, so tick waits for this
	               	// purchase's callback.
	               	m_purchaseTimeoutTimer = 60000;
	                m_purchasingState = 0;
	                
	                m_buyProductThread = new Thread()
	                {
	                    @Override
	                    public void run()
	                    {
	                    	// Looper.prepare gives this thread a message queue. The field is
	                    	// cleared before Looper.loop because loop does not return until the
	                    	// looper quits, and clearing it lets the next buyProduct start a new
	                    	// thread.
	                    	Looper.prepare();
	                        Debug.log();
	                        
	                    	m_requestedItemId = m_savedProductId;
	                    	// The request ID is post-incremented, so the first purchase uses 0.
	                    	m_plasma.requestPurchaseItem(m_transactionId++,m_requestedItemId);
	                        m_buyProductThread = null;
	                        Looper.loop();
	                    }
	                };
	                
	                m_buyProductThread.start();
                }            
            }
        }
	}
	
	@Override
	public final int getProductType()
	{
		return 1;
	}

	@Override
	public final void querySingleProduct()
	{
	}
	
	/**
	 * Returns 1, which matches the mask stored for every product in IAP_PROVIDER_MASKS.
	 */
	@Override
	public final int getIAPId()
	{
		return 1;
	}
	
	/**
	 * Covers the same twelve native IDs that are keys of IAP_PROVIDER_MASKS. Any other input
	 * returns an empty string.
	 */
	@Override
	public final String getRealProductId(String product) 
	{
		String realId = "";
		
		if (product.equals("com.nordanix.gunbros.COIN_PACKAGE_1_ko"))
		{
			realId = "000000053548";
		}
		else if (product.equals("com.nordanix.gunbros.COIN_PACKAGE_2_ko"))
		{
			realId = "000000053544";
		}
		else if (product.equals("com.nordanix.gunbros.COIN_PACKAGE_3_ko"))
		{
			realId = "000000053550";
		}		
		else if (product.equals("com.nordanix.gunbros.COIN_PACKAGE_4_ko"))
		{
			realId = "000000053541";
		}
		else if (product.equals("com.nordanix.gunbros.COIN_PACKAGE_5_ko"))
		{
			realId = "000000053546";
		}
		else if (product.equals("com.nordanix.gunbros.COIN_PACKAGE_6_ko"))
		{
			realId = "000000053551";
		}
		else if (product.equals("com.nordanix.gunbros.hc_10_ko"))
		{
			realId = "000000053547";
		}
		else if (product.equals("com.nordanix.gunbros.hc_20_ko"))
		{
			realId = "000000053540";
		}
		else if (product.equals("com.nordanix.gunbros.hc_30_ko"))
		{
			realId = "000000053545";
		}
		else if (product.equals("com.nordanix.gunbros.hc_40_ko"))
		{
			realId = "000000053552";
		}
		else if (product.equals("com.nordanix.gunbros.hc_50_ko"))
		{
			realId = "000000053543";
		}
		else if (product.equals("com.nordanix.gunbros.hc_60_ko"))
		{
			realId = "000000053549";
		}
		
		return realId;
	}

	@Override
	public final void restoreUnclaimedItems()
	{
		// EMPTY
	}

	@Override
	public final boolean isGoogleServiceConnected()
	{
		return true;
	}

	@Override
	public final void onPurchaseItemFinished(int requestId, int result, PurchasedItemInformation purchaseInfo)
	{
		// Result 0 is success. Any other result marks a failure for the next tick to report.
		if (result == 0)
		{
			purchaseInfo.getPaymentId();
			
			m_purchasingState = 1;
		}
		else
		{
			m_purchasingState = 2;
		}
	}

	@Override
	public final void onPurchaseItemInitialized(int requestId, int result, PurchaseTicket ticket)
	{		
		// A successful initialisation leaves the state at 0, so tick keeps waiting for
		// onPurchaseItemFinished.
		if (result == 0)
		{
			ticket.getPurchaseId();
		}
		else
		{
			m_purchasingState = 2;
		}
	}

	@Override
	public final void onPurchasedItemInformationListReceived(int requestId, int result, ArrayList<PurchasedItemInformation> purchaseInfoList) 
	{
	}

	@Override
	public final boolean forceAsynchronousPurchaseAward() 
	{
		return false;
	}
	
	@Override
	public final void onItemInformationListReceived(int requestId, int result, ArrayList<ItemInformation> itemList)
	{
		// A failed item list query also ends any armed purchase as a failure.
		if (result != 0)
		{
			m_purchasingState = 2;
		}
	}
}
