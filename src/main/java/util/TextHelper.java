/*
 * Null, empty and whitespace-only text all count as empty.
 */
package util;

public class TextHelper {
	public static boolean isEmpty(String text) {
		return text == null || text.trim().isEmpty();
	}
}
