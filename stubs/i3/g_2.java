package i3;

/**
 * A plain stand-in for the R8-renamed Kotlin intrinsics helper: parameter null checks and null-safe
 * equality.
 */
public final class g_2 {

	// a: equality that allows nulls
	public static boolean a(Object first, Object second) {
		return first == null ? second == null : first.equals(second);
	}

	// e: a parameter declared non-null must not be null
	public static void e(Object value, String name) {
		if (value == null) {
			throw new NullPointerException("Parameter specified as non-null is null: " + name);
		}
	}
}
