// Billing SDK stand-in.
package com.revenuecat.purchases;

import java.util.Set;

public class CustomerInfo {
	private final EntitlementInfos entitlements;

	CustomerInfo(Set<String> active) {
		entitlements = new EntitlementInfos(active);
	}

	public EntitlementInfos getEntitlements() {
		return entitlements;
	}
}
