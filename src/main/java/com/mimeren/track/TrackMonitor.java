/*
 * Queues analytics events into a local database and uploads them in gzip-compressed batches on a
 * timer. put() hands a task to the TaskQueue that turns a parameter map into a query string and
 * inserts a row with a random id. start() arms a Handler timer whose runnable, when rows exist,
 * enqueues postTrack() on the same queue. postTrack() reads up to MAX_COUNT rows, groups them by
 * type and posts each group to the URI DolphinTracker gives for that type. A group's rows are
 * deleted only after its post succeeds, so failed groups are retried on a later tick; stop()
 * cancels the timer and stops the queue.
 */
package com.mimeren.track;

import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.mimeren.network.HttpRequester;
import com.mimeren.network.HttpUtils;
import com.task.killer.utils.Log;
import com.task.killer.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

public class TrackMonitor {

    private static final String TAG = "TrackMonitor";

    /**
     * The maximum number of data to send each time;
     */
    private static final int MAX_COUNT = 100;

    private static final String ENCODING_GZIP = "gzip";
    /**
     * Sent with every upload: the body is gzip data, and the server is asked to close the
     * connection after responding.
     */
    private static Header[] HEADERS = {
            new BasicHeader("Connection", "Close"),
            new BasicHeader("Content-Encoding", ENCODING_GZIP) };

    private TaskQueue mTaskQueue = null;
    private Handler mHandler;
    private boolean mStarted;

    public TrackMonitor(TaskQueue taskQueue) {
        mTaskQueue = taskQueue;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so start() must be called on a thread
     * that has one, and each tick runs on that thread; the first tick fires after one interval,
     * not at once.
     */
    public synchronized void start() {
        if (!mStarted) {
            mHandler = new Handler();
            mStarted = true;
            mHandler.postDelayed(mSendReportRunnable, DolphinTracker.getInstance().getInterval());
        }
    }

    public synchronized void stop() {
        if (mStarted) {
            if (mTaskQueue != null) {
                mTaskQueue.stop();
            }
            mHandler.removeCallbacks(mSendReportRunnable);
            mStarted = false;
        }
    }

    /**
     * Defers all work to the TaskQueue, so the caller's thread does no string building or database
     * insert. Each call yields one row with a fresh random UUID as _id, so identical events are
     * stored as separate rows. queryParams is read when the task runs, not when put() is called,
     * so changes made to the map in between reach the stored content.
     */
    public void put(final String type, final HashMap<String, String> queryParams) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                String content = getQueryString(queryParams);
                List<BasicNameValuePair> valueList = new ArrayList<BasicNameValuePair>();
                valueList.add(new BasicNameValuePair("_id",
                        UUID.randomUUID().toString()));
                valueList.add(new BasicNameValuePair("type", type));
                valueList.add(new BasicNameValuePair("content", content));

                DolphinTrackDbHelper.getInstance().insert(valueList);
            }
        };

        mTaskQueue.put(r);
    }

    /**
     * Builds key=value pairs joined by '&' and URI-encodes both sides; only the values of cat, act
     * and label first pass through StringUtils.getUrlVerifiedStr. Pair order follows HashMap
     * iteration and is not fixed; for example, {act=play, cat=video} can give
     * "act=play&cat=video".
     */
    private String getQueryString(HashMap<String, String> queryParams) {
        StringBuilder query = new StringBuilder();
        for (String key : queryParams.keySet()) {
            String value = queryParams.get(key);
            String verifiedValue = value;

            if (key.equals("cat") || key.equals("act")
                    || key.equals("label")) {
                verifiedValue = StringUtils.getUrlVerifiedStr(value);
            }
            query.append(Uri.encode(key));
            query.append('=');
            query.append(Uri.encode(verifiedValue));
            query.append('&');
        }
        // Drops the trailing '&' left by the loop; the length check stops an empty map, which
        // gives "", from calling deleteCharAt(-1).
        if (query.length() > 0) {
            query.deleteCharAt(query.length() - 1);
        }
        return query.toString();
    }

    /**
     * A null cursor counts as empty, so a failed query skips the upload for that tick instead of
     * enqueuing one.
     */
    private boolean isDbEmpty() {
        boolean result = true;
        Cursor cursor = DolphinTrackDbHelper.getInstance().selectAll(MAX_COUNT);
        if (cursor == null) {
            Log.e(TAG, "cursor is null");
        } else {
            result = (cursor.getCount() == 0);
            cursor.close();
        }
        return result;
    }

    private void sendReport() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                postTrack();
            }
        };

        mTaskQueue.put(r);
    }

    /**
     * Runs on the TaskQueue. Deleting per type group only after that group's request returns true
     * means a failure for one type keeps its rows, while other types are still removed.
     */
    private void postTrack() {
        Cursor cursor = DolphinTrackDbHelper.getInstance().selectAll(MAX_COUNT);
        if (cursor == null) {
            Log.e(TAG, "cursor is null");
        } else {
            HashMap<String, ArrayList<DolphinTrackInfo>> trackInfosHashMap = parse(cursor);
            cursor.close();

            for (ArrayList<DolphinTrackInfo> trackInfos : trackInfosHashMap.values()) {
                StringBuilder builder = new StringBuilder();
                String uri = null;
                for (DolphinTrackInfo trackInfo : trackInfos) {
                    // Every entry in a group has the same type, so the URI taken from the last one
                    // serves the whole group.
                    uri = DolphinTracker.getInstance().getUri(trackInfo.getType());
                    builder.append(trackInfo.getContent());
                    // Each row's query string becomes one CRLF-terminated line; for example, two
                    // rows give "a=1\r\nb=2\r\n".
                    builder.append("\r\n");
                }
                if (request(uri, builder.toString())) {
                    DolphinTrackDbHelper.getInstance().delete(trackInfos);
                }
            }
        }
    }

    /**
     * Resetting to before the first row makes moveToNext() visit every row even if the cursor was
     * moved earlier; each list keeps the cursor's row order.
     */
    private HashMap<String, ArrayList<DolphinTrackInfo>> parse(Cursor cursor) {
        initIndex(cursor);
        cursor.moveToPosition(-1);
        HashMap<String, ArrayList<DolphinTrackInfo>> trackInfosHashMap = new HashMap<String, ArrayList<DolphinTrackInfo>>();
        while (cursor.moveToNext()) {
            String id = cursor.getString(sIndexId);
            String type = cursor.getString(sIndexType);
            String content = cursor.getString(sIndexContent);

            DolphinTrackInfo trackInfo = new DolphinTrackInfo(id, type, content);
            if (trackInfosHashMap.containsKey(type)) {
                trackInfosHashMap.get(type).add(trackInfo);
            } else {
                ArrayList<DolphinTrackInfo> trackInfos = new ArrayList<DolphinTrackInfo>();
                trackInfos.add(trackInfo);
                trackInfosHashMap.put(type, trackInfos);
            }
        }
        return trackInfosHashMap;
    }

    /**
     * Column indexes are looked up from the first cursor parsed and reused for every later one,
     * which relies on selectAll returning the same column layout each time.
     */
    private static boolean sIndexInited = false;
    private static int sIndexId;
    private static int sIndexType;
    private static int sIndexContent;

    private static void initIndex(Cursor cursor) {
        if (!sIndexInited) {
            sIndexInited = true;
            sIndexId = cursor.getColumnIndex("_id");
            sIndexType = cursor.getColumnIndex("type");
            sIndexContent = cursor.getColumnIndex("content");
        }
    }

    /**
     * Returns true only when compression and the POST both finish without throwing; any exception
     * is logged and becomes false, which leaves the rows in the database.
     */
    private boolean request(String uri, String postContent) {
        boolean result = false;
        byte[] data;
        try {

            data = getGZIPData(postContent);

            postToUri(uri, new ByteArrayEntity(data));
            result = true;
        } catch (IOException e) {
            Log.e(TAG, e);
        } catch (Exception e) {
            Log.e(TAG, e);
        }

        return result;
    }

    private byte[] getGZIPData(String content) throws IOException {
        ByteArrayOutputStream arrayOutputStream = null;
        GZIPOutputStream gzipOutputStream = null;
        byte[] byteArray = null;

        try {
            arrayOutputStream = new ByteArrayOutputStream();
            gzipOutputStream = new GZIPOutputStream(arrayOutputStream);
            gzipOutputStream.write(content.getBytes("UTF-8"));
            // finish() writes the gzip trailer into the buffer; reading the bytes before it would
            // give an incomplete stream.
            gzipOutputStream.finish();
            byteArray = arrayOutputStream.toByteArray();
        } catch (Exception e) {
            Log.e(TAG, e);
        } finally {
            if (gzipOutputStream != null) {
                gzipOutputStream.close();
            }
            if (arrayOutputStream != null) {
                arrayOutputStream.close();
            }
        }
        return byteArray;
    }

    private void postToUri(String uri, HttpEntity entity) throws IOException {
        Log.d(TAG, "post to url %s", uri);

        HttpRequester httpRequester = new HttpRequester.Builder(uri).Entity(entity)
                .Headers(HEADERS).Method("POST").KeepAlive(false).build();
        HttpUtils.HttpRequestResult result = httpRequester.request();
        // If checkResult throws, the exception reaches request() and the whole batch counts as
        // failed.
        HttpUtils.checkResult(result);
        HttpUtils.consume(result.entity);
    }

    /**
     * Timer body, run on the Handler's thread; only the emptiness query runs here, and the upload
     * itself is handed to the TaskQueue.
     */
    private Runnable mSendReportRunnable = new Runnable() {

        @Override
        public void run() {
            // Reposts itself every interval until stop(), even when nothing is sent. mStarted is
            // checked because a run may already be dispatched when stop() is called.
            if (mStarted && !isDbEmpty()) {
                sendReport();
            }
            synchronized (TrackMonitor.this) {
                if (mStarted) {
                    mHandler.postDelayed(this, DolphinTracker.getInstance().getInterval());
                }
            }
        }
    };
}
