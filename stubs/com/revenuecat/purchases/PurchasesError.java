// Billing SDK stand-in.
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
