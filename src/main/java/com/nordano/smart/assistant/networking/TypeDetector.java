/*
 * Maps a request type to the Gson type of its response: a ServerResponse of Provider arrays for
 * the provider list, and of Query arrays for queries.
 */
package com.nordano.smart.assistant.networking;

import com.nordano.smart.assistant.networking.models.Provider;
import com.nordano.smart.assistant.networking.models.Query;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class TypeDetector {
    public static Type detectResultTypeOfRequest(RequestExecutor.RequestType requestType) {
        Type resultType = null;
        // A type with no case here returns null.
        switch (requestType) {
            case GET_PROVIDER_LIST:
                // The anonymous subclass keeps the generic arguments, so Gson can read them at
                // runtime.
                resultType = new TypeToken<ServerResponse<Provider[]>>() {
                }.getType();
                break;

            case GET_QUERY:
                resultType = new TypeToken<ServerResponse<Query[]>>() {
                }.getType();
                break;

            default:
                break;
        }
        return resultType;
    }
}
