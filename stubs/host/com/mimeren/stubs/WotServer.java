/*
 * Stand-in for the site-reputation API (api.mywot.com), on 127.0.0.1. It answers
 * GET /0.4/public_link_json?hosts=a.com/b.com/ from the ratings table it is given (rate(), or
 * load() of a file with lines "host r0 c0 r1 c1 r2 c2 r4 c4"), as
 * {"a.com":{"target":"a.com","0":[r0,c0],"1":[r1,c1],"2":[r2,c2],"4":[r4,c4]}};
 * an unrated host is left out, so a lone unrated host gets {}.
 */
package com.mimeren.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WotServer {
    public static final String PROPERTY = "wot.api.url";
    private static final String[] KEYS = {"0", "1", "2", "4"};
    private static WotServer sInstance;

    private final HttpServer mServer;
    private final Map<String, int[]> mRatings = new HashMap<String, int[]>();
    private final List<String> mQueries = new ArrayList<String>();

    /** Starts the server once and points the app at it through the system property. */
    public static synchronized WotServer start() throws IOException {
        if (sInstance == null) {
            sInstance = new WotServer();
        }
        System.setProperty(PROPERTY, sInstance.url());
        return sInstance;
    }

    private WotServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/0.4/public_link_json", this::handle);
        mServer.start();
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /** Reputation and confidence for each of the keys 0, 1, 2 and 4, in that order. */
    public synchronized void rate(String host, int... values) {
        mRatings.put(host, values);
    }

    public void load(File table) throws IOException {
        for (String line : Files.readAllLines(table.toPath())) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length == 9) {
                int[] values = new int[8];
                for (int i = 0; i < 8; i++) {
                    values[i] = Integer.parseInt(fields[i + 1]);
                }
                rate(fields[0], values);
            }
        }
    }

    /** The hosts parameter of each request, in order. */
    public synchronized List<String> queries() {
        return new ArrayList<String>(mQueries);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String hosts = PushServer.parseQuery(exchange.getRequestURI().getRawQuery()).getOrDefault("hosts", "");
        JSONObject answer = new JSONObject();
        synchronized (this) {
            mQueries.add(hosts);
            try {
                for (String host : hosts.split("/")) {
                    int[] values = mRatings.get(host);
                    if (values != null) {
                        JSONObject rating = new JSONObject().put("target", host);
                        for (int i = 0; i < KEYS.length; i++) {
                            rating.put(KEYS[i], new JSONArray().put(values[2 * i]).put(values[2 * i + 1]));
                        }
                        answer.put(host, rating);
                    }
                }
            } catch (Exception e) {
                System.err.println("WotServer: " + e);
            }
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** java com.mimeren.stubs.WotServer [ratings.txt] */
    public static void main(String[] args) throws Exception {
        WotServer server = start();
        if (args.length > 0) {
            server.load(new File(args[0]));
        }
        System.out.println("reputation server at " + server.url());
    }
}
