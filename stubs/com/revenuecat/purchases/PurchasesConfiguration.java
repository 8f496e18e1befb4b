// Stand-in for the billing SDK's configuration: the stand-in needs none of it.
package com.revenuecat.purchases;

import android.content.Context;

public class PurchasesConfiguration {
	public static class Builder {
		public Builder(Context context, String apiKey) {
		}

		public PurchasesConfiguration build() {
			return new PurchasesConfiguration();
		}
	}
}
