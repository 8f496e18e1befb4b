// Billing SDK stand-in.
package com.revenuecat.purchases;

public enum LogLevel {
	DEBUG
}
