// Stand-in for the billing SDK's entitlement: the stand-in hands out active ones only.
package com.revenuecat.purchases;

public class EntitlementInfo {
	public boolean isActive() {
		return true;
	}
}
