// Stand-in for the billing SDK's log levels.
package com.revenuecat.purchases;

public enum LogLevel {
	DEBUG
}
