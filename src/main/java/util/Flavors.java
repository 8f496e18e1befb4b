package util;

/**
 * Build flavors; R.string.config_flavor names the one this build is.
 */
public class Flavors {
	public static final String PRIMARY = "primary";
}
