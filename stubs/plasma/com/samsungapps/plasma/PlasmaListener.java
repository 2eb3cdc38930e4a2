// Stand-in for Samsung's Plasma billing SDK, which no registry serves: only what SamsungIAP calls.
package com.samsungapps.plasma;

import java.util.ArrayList;

public interface PlasmaListener
{
	void onPurchaseItemFinished(int requestId, int result, PurchasedItemInformation purchaseInfo);
	void onPurchaseItemInitialized(int requestId, int result, PurchaseTicket ticket);
	void onPurchasedItemInformationListReceived(int requestId, int result, ArrayList<PurchasedItemInformation> purchaseInfoList);
	void onItemInformationListReceived(int requestId, int result, ArrayList<ItemInformation> itemList);
}
