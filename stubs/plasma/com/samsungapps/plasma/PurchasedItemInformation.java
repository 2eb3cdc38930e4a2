// Stand-in for Samsung's Plasma billing SDK, which no registry serves: only what SamsungIAP calls.
package com.samsungapps.plasma;

public class PurchasedItemInformation
{
	private final String m_paymentId;

	public PurchasedItemInformation(String paymentId)
	{
		m_paymentId = paymentId;
	}

	public String getPaymentId()
	{
		return m_paymentId;
	}
}
