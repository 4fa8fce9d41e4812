/*
 * Stand-in for the Facebook SDK (com.facebook): a Graph API request over plain HTTP
 * (HttpURLConnection, in an AsyncTask; the callback runs on the main looper). The URL is
 * <base>/<api version>/<graph path>, the base taken from the system property facebook.graph.url
 * (default https://graph.facebook.com); the parameters and access_token go in the query (GET) or
 * as a form body (POST). A JSON "error" object or an HTTP error status becomes the response's error.
 */
package com.facebook;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private static final String TAG = "GraphRequest";

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing here; the SDK's executeAsync returns the task it starts.
     */
    public void executeAsync() {
        new AsyncTask<Void, Void, GraphResponse>() {
            @Override
            protected GraphResponse doInBackground(Void... params) {
                return executeAndWait();
            }

            @Override
            protected void onPostExecute(GraphResponse response) {
                callback.onCompleted(response);
            }
        }.execute();
    }

    private GraphResponse executeAndWait() {
        // Only the given parameters and the token go out; the SDK also adds its own sdk and format
        // parameters.
        StringBuilder query = new StringBuilder();
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                appendParameter(query, key, String.valueOf(parameters.get(key)));
            }
        }
        if (accessToken != null) {
            appendParameter(query, "access_token", accessToken.getToken());
        }
        // The facebook.graph.url property can redirect the base only in this stub; the SDK's host
        // does not come from that property.
        String base = System.getProperty("facebook.graph.url", "https://graph.facebook.com").replaceAll("/+$", "");
        String version = FacebookSdk.getGraphApiVersion();
        String url = base + "/" + (version == null ? "" : version + "/") + graphPath.replaceAll("^/+", "");
        Log.i(TAG, httpMethod + " " + url + " " + query);

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(httpMethod == HttpMethod.GET && query.length() > 0 ? url + "?" + query : url).openConnection();
            connection.setRequestMethod(httpMethod.name());
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            if (httpMethod == HttpMethod.POST) {
                connection.setDoOutput(true);
                // A POST sends a URL-encoded form here, where the SDK sends multipart form data.
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(query.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            String body = read(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
            Log.i(TAG, status + " " + body);
            return toResponse(status, body);
        } catch (IOException e) {
            Log.i(TAG, "request failed: " + e);
            return new GraphResponse(null, new FacebookRequestError(-1, e.toString()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static GraphResponse toResponse(int status, String body) {
        JSONObject json = null;
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            // not a JSON object: judged by the status below
        }
        JSONObject error = json == null ? null : json.optJSONObject("error");
        if (error != null) {
            return new GraphResponse(null, new FacebookRequestError(error.optInt("code", status), error.optString("message")));
        }
        if (status >= 400) {
            return new GraphResponse(null, new FacebookRequestError(status, "HTTP " + status));
        }
        if (json == null) {
            return new GraphResponse(null, new FacebookRequestError(-1, "Not a JSON object: " + body));
        }
        return new GraphResponse(json, null);
    }

    private static void appendParameter(StringBuilder query, String key, String value) {
        try {
            query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
