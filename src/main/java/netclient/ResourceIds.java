/*
 * Looks up resource ids at run time by name and type through the current RankActivity's resources,
 * with one helper per resource type.
 */
package netclient;

import com.gh.jranking.RankActivity;

/**
 * The ranking screens look their resources up by name, through the running RankActivity, so the
 * ids are the ones aapt gave them.
 */
public final class ResourceIds {

	static int find(String name, String type) {
		RankActivity activity = RankActivity.getInstance();
		// A RankActivity instance must exist; getIdentifier returns 0 for a name it does not know.
		return activity.getResources().getIdentifier(name, type, activity.getPackageName());
	}

	public static int getId(String name) {
		return find(name, "id");
	}

	public static int layout(String name) {
		return find(name, "layout");
	}

	public static int getStringId(String name) {
		return find(name, "string");
	}

	public static int array(String name) {
		return find(name, "array");
	}

	public static int menu(String name) {
		return find(name, "menu");
	}

	public static int drawable(String name) {
		return find(name, "drawable");
	}
}
