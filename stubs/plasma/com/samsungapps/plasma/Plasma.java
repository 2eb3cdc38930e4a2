// Stand-in for Samsung's Plasma billing SDK, which no registry serves: only what SamsungIAP calls.
// A billing service is not rebuilt here: every purchase request is answered as not paid.
package com.samsungapps.plasma;

import android.app.Activity;

public class Plasma
{
	private PlasmaListener m_listener = null;

	public Plasma(String itemGroupId, Activity activity)
	{
	}

	public void setPlasmaListener(PlasmaListener listener)
	{
		m_listener = listener;
	}

	// Answers the request with a non-zero result (not paid) and no purchase information.
	public void requestPurchaseItem(int transactionId, String itemId)
	{
		if (m_listener != null)
		{
			m_listener.onPurchaseItemFinished(transactionId, 1, null);
		}
	}
}
