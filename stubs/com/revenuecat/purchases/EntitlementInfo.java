// Billing SDK stand-in.
package com.revenuecat.purchases;

public class EntitlementInfo {
	public boolean isActive() {
		return true;
	}
}
