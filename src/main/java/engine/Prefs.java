/*
 * Static reader for integers in the private preferences file named prefs.
 */
package engine;

import android.content.Context;

/**
 * Numbers kept in the app's preferences.
 */
public class Prefs {

	/**
	 * The number saved under key, 0 when none is.
	 */
	public static int getInt(Context context, int key) {
		// The numeric key's decimal string is the preference name, and a missing entry gives 0.
		return context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt(String.valueOf(key), 0);
	}
}
