// Stand-in for the billing SDK's offering: one lifetime package.
package com.revenuecat.purchases;

public class Offering {
	public Package getLifetime() {
		return new Package();
	}
}
