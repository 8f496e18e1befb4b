// Stand-in for the billing SDK, which is not rebuilt here. There is no store: the one offering's
// purchase always answers unpaid, and only a test's own call to grantEntitlement makes a user premium.
package com.revenuecat.purchases;

import com.revenuecat.purchases.interfaces.PurchaseCallback;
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
		return sharedInstance;
	}

	public void getCustomerInfo(ReceiveCustomerInfoCallback callback) {
		callback.onReceived(new CustomerInfo(new HashSet<>(activeEntitlements)));
	}

	public void getOfferings(ReceiveOfferingsCallback callback) {
		callback.onReceived(new Offerings());
	}

	public void purchase(PurchaseParams params, PurchaseCallback callback) {
		callback.onError(new PurchasesError("Payment not made: unpaid"), false);
	}

	/** For tests only. */
	public void grantEntitlement(String entitlement) {
		activeEntitlements.add(entitlement);
	}
}
