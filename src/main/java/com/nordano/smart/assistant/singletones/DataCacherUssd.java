package com.nordano.smart.assistant.singletones;

import android.content.Context;

import com.nordano.smart.assistant.utils.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Same file scheme as DataCacher and the same files directory, so keys used in the two classes
 * must not collide.
 */
public class DataCacherUssd {

	private boolean init = false;
	private File path;

	public static final String NEWUSSD = "custom_ussds";

	private DataCacherUssd() {

	}

	public static DataCacherUssd getInstance() {
		return SingletonHolder.singleton;
	}

	/**
	 * Only the first call sets the path, and later contexts are ignored.
	 */
	public void init(Context context) {
		if (!init) {
			this.path = getCacheUssdDir(context);
			init = true;
		}
	}

	/**
	 * Returns the app's internal files directory as the place to store cache data.
	 */
	private File getCacheUssdDir(Context context) {
		return context.getFilesDir();
	}

	/**
	 * Writes the data to file using the data subtype in the file name
	 */
	public <T> void cacheData(String dataType, String dataSubtype, T data) {
		String filename = composeFilename(dataType, dataSubtype);

		File file = new File(path, filename);
		// Written beside the file and then put in its place, so a failed write keeps the old data.
		File part = new File(path, filename + ".part");
		try (FileOutputStream fs = new FileOutputStream(part)) {
			ObjectOutputStream os = new ObjectOutputStream(fs);

			os.writeObject(data);
			os.close();
			part.renameTo(file);

			DebugLog.e("DataCacherUSSD", "Data written: " + filename);
		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Writes the data to file without a data subtype
	 */
	public <T> void cacheData(String dataType, T data) {
		cacheData(dataType, null, data);
	}

	/**
	 * Reads the data from file using the data subtype in the file name
	 */
	public <T> T getCachedData(String dataType, String dataSubtype) {
		String filename = composeFilename(dataType, dataSubtype);

		File file = new File(path, filename);
		Object result = null;
		try (FileInputStream fis = new FileInputStream(file)) {
			ObjectInputStream ois = new ObjectInputStream(fis);

			result = ois.readObject();
			ois.close();
			DebugLog.v("DataCacherUSSD", "Data read: " + filename);

		} catch (Exception e) {

			e.printStackTrace();
			result = null;
		}

		return (T) result;
	}

	/**
	 * Reads the data from file without a data subtype
	 */
	public <T> T getCachedData(String dataType) {
		return getCachedData(dataType, null);
	}

	/**
	 * NEWUSSD with no subtype gives "custom_ussds.dat".
	 */
	private String composeFilename(String dataType, String dataSubtype) {
		String dataSubtypePart = "";
		if (dataSubtype != null) {
			dataSubtypePart = "_" + dataSubtype;
		}

		return dataType + dataSubtypePart + ".dat";
	}

	private static final class SingletonHolder {
		static final DataCacherUssd singleton = new DataCacherUssd();

	}
}
