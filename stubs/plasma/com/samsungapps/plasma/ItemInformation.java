// Stand-in for Samsung's Plasma billing SDK, which no registry serves: only what SamsungIAP calls.
package com.samsungapps.plasma;

public class ItemInformation
{
}
