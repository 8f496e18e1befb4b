// Stand-in for the billing SDK's error.
package com.revenuecat.purchases;

public class PurchasesError {
	private final String message;

	PurchasesError(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
