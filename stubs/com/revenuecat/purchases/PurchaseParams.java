// Stand-in for the billing SDK's purchase parameters.
package com.revenuecat.purchases;

import android.app.Activity;

public class PurchaseParams {
	public static class Builder {
		public Builder(Activity activity, Package aPackage) {
		}

		public PurchaseParams build() {
			return new PurchaseParams();
		}
	}
}
