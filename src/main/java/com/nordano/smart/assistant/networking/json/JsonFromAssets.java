/*
 * Reads a JSON file from the app's assets and decodes it with Gson into a list, asking
 * TypeDetector for the collection type that matches the request type. An I/O or parse failure is
 * logged and swallowed, so callers get back an ArrayList that is never null, empty when nothing
 * could be read.
 */
package com.nordano.smart.assistant.networking.json;

import android.content.Context;

import com.nordano.smart.assistant.networking.RequestExecutor;
import com.nordano.smart.assistant.utils.DebugLog;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

public class JsonFromAssets<ResultType> {
	public static final String TAG = JsonFromAssets.class.getSimpleName();

	public ArrayList<ResultType> readJson(RequestExecutor.RequestType requestType, Context context, String pathToJson) {
		Gson gsonDecoder = new Gson();
	    Type entityType = TypeDetector.detectResultTypeOfRequest(requestType);
		Collection<ResultType> response = null;

		try (InputStream inputStream = context.getAssets().open(pathToJson);
				Reader reader = new InputStreamReader(inputStream)) {
			// Gson decodes into whatever Collection type TypeDetector returned, so the element
			// class follows from the request type and not from ResultType.
			response = gsonDecoder.fromJson(reader, entityType);
		} catch (IOException | JsonParseException e) {
			// A missing or malformed file leaves the list empty.
			DebugLog.e(TAG, e.getMessage());
		}

		// unreadable or empty asset yields an empty list
		if (response == null) {
			return new ArrayList<ResultType>();
		}
		// Copied into a fresh ArrayList because Gson hands back a Collection whose concrete class
		// is not fixed here.
		return new ArrayList<ResultType>(response);
	}

}
