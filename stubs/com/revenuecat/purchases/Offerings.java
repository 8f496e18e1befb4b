// Stand-in for the billing SDK's offerings: one current offering.
package com.revenuecat.purchases;

public class Offerings {
	public Offering getCurrent() {
		return new Offering();
	}
}
