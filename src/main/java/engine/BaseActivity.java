/*
 * Activity base that stores the application context statically on creation and calls the
 * subclass's resumeGame on every resume, including the first one after onCreate.
 */
package engine;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

/**
 * The game's activity base: the application context, the log tag, the session key, and
 * resumeGame() each time the activity comes back to the front.
 */
public abstract class BaseActivity extends Activity {

	public static Context appContext;
	public static String TAG = "BaseActivity";
	public static String sessionKey = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context outlives the activity, so keeping it in a static field does not
		// hold on to the activity.
		appContext = getApplicationContext();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeGame();
	}

	public abstract void resumeGame();

	/**
	 * Density-independent pixels to pixels: 50 gives 150 at density 3.
	 */
	public static int dp(Context context, int dp) {
		// Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 is 4.5, which
		// gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public void showMessage(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
