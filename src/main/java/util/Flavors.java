package util;

// R.string.config_flavor names this build's flavor.
public class Flavors {
	public static final String PRIMARY = "primary";
}
