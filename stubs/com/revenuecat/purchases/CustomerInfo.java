// Stand-in for the billing SDK's customer info: the entitlements that are active.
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
