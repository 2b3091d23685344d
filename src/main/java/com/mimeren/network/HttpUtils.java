package com.mimeren.network;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class HttpUtils {

    /**
     * The answer of one request: its status code and its body.
     */
    public static class HttpRequestResult {
        public final int statusCode;
        public final HttpEntity entity;

        public HttpRequestResult(int statusCode, HttpEntity entity) {
            this.statusCode = statusCode;
            this.entity = entity;
        }
    }

    /**
     * Throws for any status outside 2xx, after releasing the body.
     */
    public static void checkResult(HttpRequestResult result) throws IOException {
        // Any 2xx passes, 204 included. 304 or 404 throws.
        if (result.statusCode < 200 || result.statusCode >= 300) {
            // Release the body before throwing, so its pooled connection is freed.
            consume(result.entity);
            throw new IOException("HTTP status " + result.statusCode);
        }
    }

    /**
     * Reads the rest of the body and closes its stream.
     */
    public static void consume(HttpEntity entity) throws IOException {
        EntityUtils.consume(entity);
    }
}
