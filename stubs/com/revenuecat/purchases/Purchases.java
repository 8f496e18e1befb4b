// Billing SDK stand-in: there is no store, so the offer answers unpaid; only a test's
// grantEntitlement makes a user premium.
package com.revenuecat.purchases;

import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;

import java.util.HashSet;
import java.util.Set;

public class Purchases {
	static LogLevel logLevel;
	private static Purchases sharedInstance;
	private final Set<String> activeEntitlements = new HashSet<>();

	public static void setLogLevel(LogLevel level) {
		logLevel = level;
	}

	public static void configure(PurchasesConfiguration configuration) {
		sharedInstance = new Purchases();
	}

	public static Purchases getSharedInstance() {
		// Null before configure; the SDK throws instead.
		return sharedInstance;
	}

	public void getCustomerInfo(ReceiveCustomerInfoCallback callback) {
		callback.onReceived(new CustomerInfo(activeEntitlements));
	}

	public void getOfferings(ReceiveOfferingsCallback callback) {
		// Always fails, where the SDK would fetch offerings.
		callback.onError(new PurchasesError("No store here: premium stays unpaid"));
	}

	public void grantEntitlement(String entitlement) {
		activeEntitlements.add(entitlement);
	}
}
