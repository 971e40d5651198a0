package com.calbelia.android.sdk.powapos.common.base;

import android.content.Context;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logging Utility Class
 */
public final class PowaLog {

    /** Logging Callback */
    public interface Callback {

        /**
         * Retrieves log messages
         * @param logTag The tag to use for logging
         * @param string String Message to log
         */
        public void onLog(String logTag, String string);
    }

    /** Callback object */
    private Callback callback;

    /** Context of the activity */
    private Context context;

    /** URL Of the server to send logs to */
    private String serverURL = "";

    /** protected constructor for singleton class */
    protected PowaLog() { }

    /**
     * Logging
     * @param tag tag to use for logging
     * @param message message to log
     */
    public final void log(final String tag, final String message) {
        if (message == null) {
            return;
        }

        // With a server set, every non-null message sends its own HTTP POST before the callback is
        // posted.
        if (!serverURL.equals("")) {
            sendServer(message);
        }

        // Callback to UI thread.
        if (callback != null) {
            // onLog always runs on the main thread, so the callback may touch UI even when log is
            // called from a worker thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    callback.onLog(tag, message);
                }
            });
        }
    }

    /**
     * Singleton instance
     * @return PowaLog object
     */
    public static PowaLog getInstance() {
        if (instance == null) {
            instance = new PowaLog();
        }
        return instance;
    }

    /**
     * Setup the server used for logging.
     * @param context the context of the app
     * @param serverURL the url of the server to log to
     */
    public final void setupServer(Context context, String serverURL) {
        // The context is used by the HTTP post in sendServer. Passing "" for the URL stops server
        // logging.
        this.serverURL = serverURL;
        this.context = context;
    }

    /**
     * Sets up the log callback
     * @param callback the callback object
     */
    public final void setupCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Start/Stop method and native tracing.
     * @param isLogActive boolean if tracing should be enabled/disabled
     */
    public final void setIsLogActive(boolean isLogActive) {
        // log does not read this flag. It only starts or stops Debug method and native tracing,
        // and start and stop calls should be paired.
        this.isLogActive = isLogActive;

        if (isLogActive) {
            Debug.startMethodTracing();
            Debug.startNativeTracing();
        } else {
            Debug.stopMethodTracing();
            Debug.stopNativeTracing();
        }
    }

    /** Singleton Instance */
    private static PowaLog instance;

    /** Is the logging active */
    private boolean isLogActive = true;

    /**
     * Sends a log to the server specified in setupServer
     * @param message the message to send to the server
     */
    private void sendServer(final String message) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            JSONObject json = new JSONObject();
            json.put("log", message);

            // getBytes uses the platform default charset, which is UTF-8 on Android.
            ByteArrayEntity entity = new ByteArrayEntity(json.toString().getBytes());
            // The post is asynchronous, so log returns without waiting. Both success and failure
            // responses are ignored.
            client.post(context, serverURL, entity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                }
            });

        } catch (JSONException e) {
        }
    }
}
