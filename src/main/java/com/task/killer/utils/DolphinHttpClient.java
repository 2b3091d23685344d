package com.task.killer.utils;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * The app's HTTP client: time-outs on connect and read, and a pooled connection manager so one
 * instance can be shared by threads.
 */
public class DolphinHttpClient extends DefaultHttpClient {
	/**
	 * Thirty seconds, in milliseconds.
	 */
	private static final int TIMEOUT = 30 * 1000;

	private DolphinHttpClient(ClientConnectionManager manager, HttpParams params) {
		super(manager, params);
	}

	public static DolphinHttpClient newInstance() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		// The read time-out limits each wait for data, not the whole response.
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		// The pool caps connections per route, so extra concurrent requests to one host wait for a
		// free one.
		return new DolphinHttpClient(new PoolingClientConnectionManager(), params);
	}

	/**
	 * The whole body as text, in the entity's charset or UTF-8.
	 */
	public static String toString(HttpEntity entity) throws IOException, ParseException {
		return EntityUtils.toString(entity, "UTF-8");
	}
}
