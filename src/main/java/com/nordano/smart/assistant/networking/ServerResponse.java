/*
 * Holds one request's results; getData returns a new copy on each call.
 */
package com.nordano.smart.assistant.networking;

import java.util.ArrayList;
import java.util.Collection;

public class ServerResponse<ResultType> {

    /**
     * Starts empty, so getData yields an empty list when nothing was filled in.
     */
    private Collection<ResultType> data = new ArrayList<ResultType>();

    public ArrayList<ResultType> getData() {
        return new ArrayList<ResultType>(data);
    }
}
