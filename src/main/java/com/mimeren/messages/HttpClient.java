/*
 * Sends requests to the push server. Every URL is BASE_URL plus one of the path constants. The
 * POST helper form-encodes its parameters as UTF-8 and adds an Authorization header holding the
 * hex SHA-1 of that encoded body. The GET helper appends the same form encoding to the URL as a
 * query string and logs the resulting path.
 */
package com.mimeren.messages;

import com.task.killer.utils.DolphinHttpClient;
import com.task.killer.utils.Log;
import com.task.killer.utils.SecurityUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

class HttpClient {

    private HttpClient() {
    }

    private static final String TAG = "HttpClient";

    /**
     * Only changes the log text for the first GET made in this process. It is shared by every
     * caller.
     */
    private static boolean mIsFirst = true;

    /**
     * Read once when the class loads. A system property can override it, and otherwise the default
     * is used.
     */
    static final String BASE_URL = System.getProperty("push.server.url", "http://push.example/notification/android");

    static final String UNREGISTER_PATH = "/unregister.json";

    static final String REGISTER_PATH = "/register.json";

    static final String MESSAGE_PATH = "/message.json";

    /**
     * @param action
     *            Path of URL.
     * @param params
     *            Parameters of request.
     */
    public static HttpResponse makePostRequestWithAuthorization(String action,
            List<NameValuePair> params) throws Exception {
        DefaultHttpClient httpclient = new DefaultHttpClient();

        URI uri = new URI(BASE_URL + action);
        HttpPost httppost = new HttpPost(uri);

        // The header is derived from the encoded body itself, so the entity must be built before
        // the hash is computed. Any change to the parameters changes the header.
        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
        httppost.setEntity(entity);
        httppost.setHeader("Authorization", computeAuthorization(entity));

        return httpclient.execute(httppost);
    }

    // Hex-encoded SHA-1 of the form body
    private static String computeAuthorization(UrlEncodedFormEntity entry) {
        // Reads as many bytes as the stream reports available, then hashes them with SHA-1 and
        // hex-encodes the digest. An IOException is swallowed, and the request then carries the
        // initial value.
        String auth = "";

        try {
            InputStream content = entry.getContent();
            byte[] bytes = new byte[content.available()];
            content.read(bytes);

            byte[] hash = SecurityUtil.sha1Hash(bytes);
            auth = SecurityUtil.toHexString(hash);
        } catch (IOException e) {
            // ignored
        }

        return auth;
    }

    /**
     * @param action
     *            Path of URL.
     * @param pairs
     *            Parameters of request.
     */
    public static HttpResponse makeGetRequest(String action, List<NameValuePair> pairs)
            throws Exception {
        DefaultHttpClient httpclient = DolphinHttpClient.newInstance();

        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pairs, "UTF-8");
        // The parameters are form-encoded exactly as they would be for a POST body, then placed
        // after "?" in the request URI.
        String param = DolphinHttpClient.toString(entity);

        URI uri = new URI(BASE_URL + action + "?" + param);
        if (mIsFirst) {
            Log.d(TAG, "first request path:" + uri.toString());
        } else {
            Log.d(TAG, "request path:" + uri.toString());
        }
        // Cleared after the first GET, so every later request logs under the plain "request path"
        // label.
        mIsFirst = false;

        HttpGet httpget = new HttpGet(uri);
        return httpclient.execute(httpget);
    }

}
