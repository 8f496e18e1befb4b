// Stand-in for the billing SDK's package: what a purchase buys.
package com.revenuecat.purchases;

public class Package {
}
