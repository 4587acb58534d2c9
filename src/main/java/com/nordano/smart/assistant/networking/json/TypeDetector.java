/*
 * Maps a request type to the generic collection Type that Gson needs to decode that request's
 * JSON; JsonFromAssets calls it before parsing.
 */
package com.nordano.smart.assistant.networking.json;

import com.nordano.smart.assistant.networking.RequestExecutor;
import com.nordano.smart.assistant.networking.models.Provider;
import com.nordano.smart.assistant.networking.models.Query;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collection;

public class TypeDetector {
	/**
	 * Маппер типов запросов к типам возвращаемых элементов
	 * @param requestType - тип запроса
	 * @return - тип возвращаемых элементов
	 */
	public static Type detectResultTypeOfRequest(RequestExecutor.RequestType requestType) {
		Type entityType = null;
		switch (requestType) {
			case GET_PROVIDER_LIST:
				// The anonymous TypeToken subclass keeps the element type Provider, which erasure
				// would otherwise drop from Collection.
				entityType = new TypeToken<Collection<Provider>>() {}.getType();
				break;
			case GET_QUERY:
				entityType = new TypeToken<Collection<Query>>() {}.getType();
				break;
			// Any other request type leaves the result null.
			default:
				break;
		}
		return entityType;
	}
}
