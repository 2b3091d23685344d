/*
 * Stand-in for the tracking server (tracker.example), on 127.0.0.1. It accepts
 * POST track/pvs.gif, track/webzines.gif and track/dvs.gif, un-gzips the body when it is sent
 * with Content-Encoding gzip, and keeps and prints its lines; any other path gets 404.
 */
package com.mimeren.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class TrackServer {
    public static final String PROPERTY = "track.server.url";
    private static final List<String> PATHS = Arrays.asList("/track/pvs.gif", "/track/webzines.gif", "/track/dvs.gif");
    private static TrackServer sInstance;

    private final HttpServer mServer;
    private final Map<String, List<String>> mLines = new HashMap<String, List<String>>();

    /** Starts the server once and points the app at it through the system property. */
    public static synchronized TrackServer start() throws IOException {
        if (sInstance == null) {
            sInstance = new TrackServer();
        }
        System.setProperty(PROPERTY, sInstance.url());
        return sInstance;
    }

    private TrackServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /** The lines received on a path such as "/track/pvs.gif". */
    public synchronized List<String> lines(String path) {
        return new ArrayList<String>(mLines.getOrDefault(path, new ArrayList<String>()));
    }

    public synchronized void clear() {
        mLines.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = HttpURLConnection.HTTP_NOT_FOUND;
        if ("POST".equals(exchange.getRequestMethod()) && PATHS.contains(path)) {
            InputStream in = exchange.getRequestBody();
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                for (String line : body.split("\r\n")) {
                    if (!line.isEmpty()) {
                        mLines.computeIfAbsent(path, k -> new ArrayList<String>()).add(line);
                        System.out.println("TrackServer " + path + ": " + line);
                    }
                }
            }
            status = HttpURLConnection.HTTP_OK;
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    /** java com.mimeren.stubs.TrackServer */
    public static void main(String[] args) throws Exception {
        System.out.println("tracking server at " + start().url());
    }
}
