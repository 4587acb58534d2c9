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
 * Singleton that serialises objects to files in the app's files directory, one file per type and
 * subtype.
 */
public class DataCacher {

	private boolean init = false;
	private File path;
	
	public static final String USSDS = "fav_ussds";
	

	private DataCacher() {

	}

	public static DataCacher getInstance() {
		return SingletonHolder.singleton;
	}

	/**
	 * Only the first call sets the path. Later contexts are ignored, and reads or writes before
	 * init use a null parent directory.
	 */
	public void init(Context context) {
		if (!init) {
			this.path = getCacheDir(context);
			init = true;
		}
	}

	/**
	 * Returns the app's internal files directory as the place to store cache data.
	 */
	private File getCacheDir(Context context) {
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

			DebugLog.v("DataCacher", "Data written path: " + path);
			DebugLog.v("DataCacher", "Data written: " + filename);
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
			DebugLog.v("DataCacher", "Data read: " + filename);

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
	 * ("fav_ussds", null) gives "fav_ussds.dat". ("a", "b") gives "a_b.dat".
	 */
	private String composeFilename(String dataType, String dataSubtype) {
		String dataSubtypePart = "";
		if (dataSubtype != null) {
			dataSubtypePart = "_" + dataSubtype;
		}

		return dataType + dataSubtypePart + ".dat";
	}

	private static final class SingletonHolder {
		static final DataCacher singleton = new DataCacher();
	}
}
