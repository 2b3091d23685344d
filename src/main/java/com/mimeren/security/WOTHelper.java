/*
 * Looks up a reputation for a URL's host, first in the local database through DataManager and
 * otherwise through the WOT web API on a single background thread. getReputationAsync either
 * answers the listener at once from the database or queues a Task. start lazily creates the one
 * WorkingThread, which takes tasks one at a time, calls getReputation to request, parse and store
 * the result, and then notifies every listener waiting on that host. All state is static and
 * shared, including the queue, the HTTP client and the context, so the context from the most
 * recent getReputationAsync call is the one used for database writes.
 */
package com.mimeren.security;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.task.killer.database.DataManager;
import com.task.killer.utils.DolphinHttpClient;
import com.task.killer.utils.Log;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

public class WOTHelper {

    private static final String TAG = WOTHelper.class.getSimpleName();

    /**
     * Overwritten on every getReputationAsync call and read by getReputation for its database
     * insert.
     */
    private static Context  mContext;

    /**
     * The API base can be overridden with the system property wot.api.url; otherwise the public
     * endpoint is used.
     */
    private static final String WOT_API_URL = System.getProperty("wot.api.url", "https://api.mywot.com/");
    private static final String WOT_VERSION = "0.4";
    private static final String WOT_PUBLIC_LINK_JSON = "public_link_json";
    private static final String WOT_PUBLIC_QUERY2 = "public_query2";
    private static final String WOT_PARAM_HOSTS = "hosts";
    private static final String WOT_PARAM_TARGET = "target";
    private static final String WOT_PARAM_CALLBACK = "callback";
    private static final String WOT_PARAM_URL = "url";

    /**
     * Set to true once, when the worker is created, and serves as the worker's loop condition.
     */
    private static boolean mStarted;
    private static DolphinHttpClient sHttpClient = DolphinHttpClient.newInstance(); 
    

    // 任务序列
    private static BlockingQueue<Task> mTaskBlockQueue = new LinkedBlockingQueue<Task>();

    /**
     * Created at most once, under the class lock in start, and never reset in this class, so later
     * calls reuse the same worker.
     */
    private static Thread mWorkingThread;

    // 以host为键的查询结果缓存
    private static HashMap<String, WOTReputationInfo> sCache = new HashMap<String, WOTReputationInfo>();

    /**
     * 查询异步接口
     * 
     * @param url
     * @param listener
     * @param context
     */
    public static void getReputationAsync(String url, WOTListener listener, Context context) {

        // Stored before any branch runs, so even a database hit replaces the shared context.
        mContext = context;
        
        // getHost returns null for a url without a protocol, such as "example.com"; only a null
        // url, not a null host, takes the else branch below.
        String host = getHost(url);
        
        if (url != null) {
            // 先查本地数据库，没有结果时通知队列执行查询任务
            WOTReputationInfo result = DataManager.getInstance(mContext).queryWotReputationInfoByHost(host);
            if (result != null) {
                if (listener != null) {
                    listener.onResult(result);
                }
            } else {
                // Calling start is harmless once the worker exists. offer on an unbounded
                // LinkedBlockingQueue always succeeds, so its return value can be ignored.
                start();

                Task task = new Task(host, listener);
                mTaskBlockQueue.offer(task);
                
            }
        } else {
            if (listener != null) {
                listener.onResult(null);
            }
        }

    }

    /**
     * The class lock stops two callers from creating two workers, and mStarted is set before the
     * thread starts so its loop condition is already true on entry.
     */
    private static void start() {
        synchronized (WOTHelper.class) {
            if (mWorkingThread == null) {
                mStarted = true;
                mWorkingThread = new WorkingThread();
                mWorkingThread.start();
            }
        }

    }

    /**
     * 创建线程来请求网络获取WOT信息
     */
    private static class WorkingThread extends Thread {

        @Override
        public void run() {
            // take blocks while the queue is empty, so the worker waits instead of spinning.
            while (mStarted) {

                try {
                    Task task = mTaskBlockQueue.take();
                    String host = task.mHost;
                    WOTReputationInfo result = null;

                    // A null or empty host skips the network, but its listeners are still called,
                    // with null.
                    if (!TextUtils.isEmpty(host)) {
                        result = getReputation(host);
                    }

                    if (result != null) {
                        sCache.put(host, result);
                    }

                    // Tasks still waiting in the queue for the same host are pulled out, and their
                    // listeners get this result, so one request serves them all. Tasks with a null
                    // host are merged with each other.
                    List<WOTListener> listeners = mergeDuplicateTask(task);
                    notifyResult(listeners, result);
                } catch (Exception e) {
                    Log.e(e);
                }
            }
        }

        /**
         * Merge the task with same host
         * 
         * @param task
         * @return
         */
        private List<WOTListener> mergeDuplicateTask(Task task) {

            List<WOTListener> listeners = new ArrayList<WOTListener>();
            // A listener may be null, as getReputationAsync queues it unchecked; notifyResult
            // skips it.
            listeners.add(task.mListener);

            // The LinkedBlockingQueue iterator is weakly consistent and supports remove. A task
            // offered while this loop runs may be missed, and it is then handled later as a task
            // of its own.
            Iterator<Task> iterator = mTaskBlockQueue.iterator();
            while (iterator.hasNext()) {
                Task t = iterator.next();
                // TextUtils.equals treats two nulls as equal, which is why tasks with a null host
                // merge with each other.
                if (TextUtils.equals(t.mHost, task.mHost)) {
                    iterator.remove();
                    listeners.add(t.mListener);
                }
            }
            return listeners;
        }

        /**
         * Listeners run on the worker thread, so a slow listener delays every task queued after
         * it.
         */
        private void notifyResult(List<WOTListener> listeners, WOTReputationInfo result) {
            for (WOTListener listener : listeners) {
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        }

    }


    /**
     * Blocking call that returns null when the request fails, the status is not 200, the body is
     * empty, the JSON is invalid or parsing yields nothing. A non-null result is also written to
     * the database using mContext, which only getReputationAsync sets.
     */
    public static WOTReputationInfo getReputation(String hostName) {
        WOTReputationInfo result = null;
        String response = request(hostName);
        // request turns network failures and non-200 replies into null, so both end up here as an
        // empty response.
        if (!TextUtils.isEmpty(response)) {
            try {
                Log.d(TAG, "host: " + hostName);
                Log.d(TAG, "result: " + response);
                result = WOTReputationInfo.parse(new JSONObject(response), hostName);

                if (result != null) {
                    Log.d(TAG, "insert database : ");
                    // 把查询返回结果存到本地数据库
                    DataManager.getInstance(mContext).insertWotItem(hostName, result);
                }
                
            } catch (JSONException e) {
                Log.e(e);
            }

        }

        return result;
    }

    /**
     * 查询多个目标地址的WOT
     * 
     * @param hostName
     * @return
     */
    private static String request(String hostName) {
        String result = null;

        // https://api.mywot.com/[VERSION]/[METHOD]?PARAMETERS
        HttpGet httpGet = new HttpGet(buildRequestUrl(hostName));
        try {
            HttpResponse response = sHttpClient.execute(httpGet);
            // Only a 200 reply has its entity read; any other status returns null without reading
            // the body.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                result = DolphinHttpClient.toString(response.getEntity());
            }
        } catch (ClientProtocolException e) {
            Log.d(TAG, "ClientProtocolException");
            Log.e(e);
        } catch (ParseException e) {
            Log.d(TAG, "ParseException");
            Log.e(e);
        } catch (IOException e) {
            Log.d(TAG, "IOException");
            Log.e(e);
        }
        return result;
    }
    
    /**
     * 查询单个目标地址的WOT
     * 
     * @param hostName
     * @return
     */
    private static String requestOneTarget(String hostName) {
        String result = null;

        // https://api.mywot.com/public_query2?target=[...]
        HttpGet httpGet = new HttpGet(buildOneTargetRequestUrl(hostName));
        try {
            HttpResponse response = sHttpClient.execute(httpGet);
            // Uses the same status check and failure handling as request; only the URL it builds
            // differs.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                result = DolphinHttpClient.toString(response.getEntity());
            }
        } catch (ClientProtocolException e) {
            Log.d(TAG, "ClientProtocolException");
            Log.e(e);
        } catch (ParseException e) {
            Log.d(TAG, "ParseException");
            Log.e(e);
        } catch (IOException e) {
            Log.d(TAG, "IOException");
            Log.e(e);
        }
        return result;
    }

    

    /**
     * 构造查询请求的url
     */
    private static String buildRequestUrl(String hostName) {
        // https://api.mywot.com/0.4/public_link_json?hosts=[...]
        String host = hostName + "/";
        Uri.Builder builder = Uri.parse(WOT_API_URL).buildUpon();
        builder.appendPath(WOT_VERSION);
        builder.appendPath(WOT_PUBLIC_LINK_JSON);
        builder.appendQueryParameter(WOT_PARAM_HOSTS, host);

        Log.d(TAG, "wot : url:" + builder.toString());
        return builder.toString();
    }

    /**
     * 构造单个目标地址查询请求的url
     */
    private static String buildOneTargetRequestUrl(String hostName) {
        // https://api.mywot.com/public_query2?target=[...]
        Uri.Builder builder = Uri.parse(WOT_API_URL).buildUpon();
        builder.appendPath(WOT_PUBLIC_QUERY2);
        builder.appendQueryParameter(WOT_PARAM_TARGET, hostName);

        Log.d(TAG, "wot : url:" + builder.toString());
        return builder.toString();
    }

    
    /**
     * Pairs a host, which may be null, with the listener waiting for it; the listener may also be
     * null.
     */
    private static class Task {
        public String mHost;
        public WOTListener mListener;

        public Task(String host, WOTListener listener) {
            this.mHost = host;
            this.mListener = listener;
        }
    }

    
    /**
     * Receives null when the url was null or the lookup failed. It runs on the caller's thread for
     * a database hit or a null url, and on the worker thread otherwise.
     */
    public interface WOTListener {
        public void onResult(WOTReputationInfo info);
    }
    
    /**
     * 获取url中的host，url无效时返回null
     * 
     * @param inputUri
     * @return
     */
    public static String getHost(String inputUri) {
        try {
            URL url = new URL(inputUri);
            return url.getHost();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    
    
}
