package com.nordano.smart.assistant.networking;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Passes the data of a parsed reply to a subclass.
 */
public abstract class ResponseHandler<T> {

    /**
     * response must not be null. A fresh copy of the data list is passed on.
     */
    public final void processResult(ServerResponse<T> response) {
        ArrayList<T> result = response.getData();
        if (result != null) {
            onResultObtained(result);
        }
    }

    protected abstract Activity getPendingActivity();

    protected abstract void onResultObtained(ArrayList<T> result);
}
