// Billing SDK stand-in.
package com.revenuecat.purchases;

public class Offering {
	private String serverDescription;

	public String getServerDescription() {
		// Always null here, unlike the SDK.
		return serverDescription;
	}
}
