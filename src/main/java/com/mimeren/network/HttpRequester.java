/*
 * Builder collects a uri, method, entity, headers and keep-alive flag, and build wraps it in a
 * requester. request turns that into an HttpPost or HttpGet, runs it on the shared client and
 * returns the status code with the response entity. The entity stays open until the caller reads
 * or consumes it; HttpUtils.checkResult consumes it on a non-2xx status.
 */
package com.mimeren.network;

import com.task.killer.utils.DolphinHttpClient;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.protocol.HTTP;

/**
 * One HTTP request, built with {@link Builder}: GET, or POST with the entity.
 */
public class HttpRequester {

    /** One client for every request: its pooled connections are shared by the threads. */
    private static final DolphinHttpClient CLIENT = DolphinHttpClient.newInstance();

    /**
     * The builder is kept by reference and read on each request, so changing it after build
     * changes later requests.
     */
    private final Builder mBuilder;

    private HttpRequester(Builder builder) {
        mBuilder = builder;
    }

    public HttpUtils.HttpRequestResult request() throws IOException {
        HttpRequestBase request;
        // Any case of "POST" selects POST; any other method, including null, falls back to GET,
        // and the entity is then ignored.
        if ("POST".equalsIgnoreCase(mBuilder.mMethod)) {
            HttpPost post = new HttpPost(mBuilder.mUri);
            post.setEntity(mBuilder.mEntity);
            request = post;
        } else {
            request = new HttpGet(mBuilder.mUri);
        }
        if (mBuilder.mHeaders != null) {
            // setHeaders replaces all headers with the array. It runs before the close directive,
            // so setHeader then overrides any Connection header in the array.
            request.setHeaders(mBuilder.mHeaders);
        }
        if (!mBuilder.mKeepAlive) {
            request.setHeader(HTTP.CONN_DIRECTIVE, HTTP.CONN_CLOSE);
        }
        // IOExceptions from the client reach the caller.
        HttpResponse response = CLIENT.execute(request);
        return new HttpUtils.HttpRequestResult(response.getStatusLine().getStatusCode(),
                response.getEntity());
    }

    public static class Builder {
        private final String mUri;
        private HttpEntity mEntity;
        private Header[] mHeaders;
        /**
         * Default is a keep-alive GET with no headers or entity.
         */
        private String mMethod = "GET";
        private boolean mKeepAlive = true;

        public Builder(String uri) {
            mUri = uri;
        }

        /**
         * Each setter returns the same builder, so calls chain before build.
         */
        public Builder Entity(HttpEntity entity) {
            mEntity = entity;
            return this;
        }

        public Builder Headers(Header[] headers) {
            mHeaders = headers;
            return this;
        }

        public Builder Method(String method) {
            mMethod = method;
            return this;
        }

        public Builder KeepAlive(boolean keepAlive) {
            mKeepAlive = keepAlive;
            return this;
        }

        public HttpRequester build() {
            return new HttpRequester(this);
        }
    }
}
