// Stand-in for Samsung's Plasma billing SDK, which no registry serves: only what SamsungIAP calls.
package com.samsungapps.plasma;

public class PurchaseTicket
{
	private final String m_purchaseId;

	public PurchaseTicket(String purchaseId)
	{
		m_purchaseId = purchaseId;
	}

	public String getPurchaseId()
	{
		return m_purchaseId;
	}
}
