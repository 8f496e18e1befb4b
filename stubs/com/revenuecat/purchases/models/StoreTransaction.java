// Stand-in for the billing SDK's transaction: the stand-in makes none.
package com.revenuecat.purchases.models;

public class StoreTransaction {
}
