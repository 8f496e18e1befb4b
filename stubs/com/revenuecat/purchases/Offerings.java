// Billing SDK stand-in.
package com.revenuecat.purchases;

public class Offerings {
	public Offering getCurrent() {
		return new Offering();
	}
}
