/*
 * Runs one HTTP GET on a background thread and returns the parsed JSON body as a ServerResponse.
 * doInBackground passes the first parameter map to a RequestSender made with the task's request
 * type. send builds the path from the map, joins it to a fixed base address, runs the request with
 * short timeouts and parses a 200 body into the type chosen for the request type. Errors do not
 * leave send: the empty response made before the request is returned unless parsing succeeds.
 */
package com.nordano.smart.assistant.networking;

import android.os.AsyncTask;

import com.nordano.smart.assistant.utils.DebugLog;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class RequestTask<T> extends AsyncTask<Map<String, String>, Void, ServerResponse<T>> {

    private RequestExecutor.RequestType requestType;

    public RequestTask(RequestExecutor.RequestType requestType) {
        this.requestType = requestType;
    }

    @Override
    protected ServerResponse<T> doInBackground(Map<String, String>... params) {
        // Only the first map is read; the task must be executed with at least one map.
        Map<String, String> paramsMap = params[0];
        RequestSender<T> requestSender = new RequestSender<T>(requestType);
        return requestSender.send(paramsMap);
    }

    class RequestSender<ResultType> {

        private final String TAG = RequestSender.class.getSimpleName();

        private RequestExecutor.RequestType requestType;

        public RequestSender(RequestExecutor.RequestType requestType) {
            this.requestType = requestType;
        }

        public ServerResponse<ResultType> send(Map<String, String> params) {
            String requestURL = paramsToString(params);
            URI requestURI = getURIForParams(requestURL);
            DefaultHttpClient client = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(requestURI);
            
            HttpParams httpParameters = new BasicHttpParams();
            // Connect timeout 3000 ms, read timeout 5000 ms, so an unreachable or silent server
            // fails within a few seconds at each stage.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
            HttpConnectionParams.setSoTimeout(httpParameters, 5000);
            client.setParams(httpParameters);
            
            // Starts empty, so a failed request or a status other than 200 gives a response with
            // no data rather than null.
            ServerResponse<ResultType> serverResponse = new ServerResponse<ResultType>();
            DebugLog.i(TAG, "Request: <" + httpGet.getURI().toString() + ">");
            try {
                Gson gson = new Gson();
                HttpResponse response = client.execute(httpGet);
                StatusLine statusLine = response.getStatusLine();
                // Only a 200 status is parsed. Other statuses, I/O errors and JSON parse errors
                // are logged or printed and are not thrown; the response then has no data.
                if (statusLine.getStatusCode() == 200) {
                    Type resultType = com.nordano.smart.assistant.networking.json.TypeDetector.detectResultTypeOfRequest(requestType);
    
                    Reader reader = new InputStreamReader(response.getEntity().getContent());
                    try {
                        serverResponse = gson.fromJson(reader, resultType);
                    } catch (Exception e) {
                        DebugLog.e(TAG, e.getMessage());
                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return serverResponse;
        }

        /**
         * Builds the path from "url_parameter". "provider_id" is appended only when that value
         * equals the GET_QUERY method name plus a slash, so "codes/" and "7" give "codes/7". A
         * missing key is appended as the text "null".
         */
        private String paramsToString(Map<String, String> params) {
            StringBuilder stringParams = new StringBuilder();
            stringParams.append(params.get("url_parameter"));
            
            if (stringParams.toString().equals(RequestExecutor.RequestType.GET_QUERY.getMethodName()+"/")) {
                stringParams.append(params.get("provider_id"));
            }
            
            return stringParams.toString();
        }

        /**
         * Prefixes the path with the fixed base address; returns null if the result is not a valid
         * URI.
         */
        private URI getURIForParams(String params) {

            StringBuilder url = new StringBuilder();
            url.append("http://api.example/ussdhelper/").append(params);

            URI uri = null;
            try {
                uri = new URI(url.toString());
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return uri;
        }
    }
}
