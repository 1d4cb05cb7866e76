/*
 * Reads and writes one serialized PlayerData object in the app's private files directory. open
 * must come before load or save, which otherwise throw because file is null.
 */
package misc;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.gh.touchfish.PlayerData;

/**
 * The player's data in a file of the app named by the game id, kept across starts. load and save
 * work between open and close.
 */
public class SaveStore {

	Context context;
	String name;
	File file;

	public SaveStore(Context context, String gameId) {
		this.context = context;
		this.name = gameId;
	}

	public void open() {
		file = new File(context.getFilesDir(), name);
	}

	public void close() {
		file = null;
	}

	/**
	 * The saved data, or null when none is saved.
	 */
	public PlayerData load() throws Exception {
		// A missing file means nothing has been saved yet and gives null; read or cast failures
		// propagate to the caller.
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
		try {
			return (PlayerData) in.readObject();
		} finally {
			// finally closes the stream whether readObject returns or throws.
			in.close();
		}
	}

	public void save(PlayerData data) {
		try {
			// Each save replaces the whole file; a failure, such as data that is not Serializable,
			// is logged rather than thrown.
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(data);
			out.close();
		} catch (Exception e) {
			android.util.Log.e("SaveStore", "not saved", e);
		}
	}
}
