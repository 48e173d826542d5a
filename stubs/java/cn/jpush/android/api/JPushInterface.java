// Stand-in for the JPush client SDK's JPushInterface (a push service that can't be had here).
// A small working replacement: once initialised with an alias set, a daemon thread pulls that alias's queue from the
// replacement server (POST http://api.example/push/pull, form alias=...) about every second and broadcasts each message
// to the app's own package as a JPush custom message on the main thread.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static final String TAG = "JPush";
    private static final String PULL_URL = "http://api.example/push/pull";
    private static final long POLL_INTERVAL_MS = 1000;
    // the alias outlives the process, as the push service keeps it
    private static final String PREFS = "jpush_standin";

    private static boolean debugMode;
    private static volatile Context appContext;
    private static volatile String alias;
    private static Thread poller;

    public static void setDebugMode(boolean on) {
        debugMode = on;
    }

    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext();
        alias = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("alias", null);
        startPoller();
    }

    /** Sets (replaces) the alias; from the next pull on, that alias's queue is delivered. */
    public static synchronized void setAlias(Context context, int sequence, String newAlias) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putString("alias", newAlias).apply();
        alias = newAlias;
        if (debugMode) {
            Log.d(TAG, "alias set: " + newAlias + " (sequence " + sequence + ")");
        }
    }

    private static void startPoller() {
        if (poller != null) {
            return;
        }
        poller = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(POLL_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                    Context context = appContext;
                    String a = alias;
                    if (context == null || a == null || a.length() == 0) {
                        continue;
                    }
                    try {
                        // pull on a turn given by the app's main thread only, so an app whose main thread no
                        // longer runs (an ended Robolectric test's) takes no other app's messages off the server
                        final CountDownLatch turn = new CountDownLatch(1);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                turn.countDown();
                            }
                        });
                        if (turn.await(POLL_INTERVAL_MS, TimeUnit.MILLISECONDS)) {
                            pull(context, a);
                        }
                    } catch (Exception e) {
                        // server down or a bad answer: try again next tick
                    }
                }
            }
        }, "jpush-pull");
        poller.setDaemon(true);
        poller.start();
    }

    private static void pull(final Context context, String a) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(PULL_URL).openConnection();
        try {
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(("alias=" + URLEncoder.encode(a, "UTF-8")).getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() != 200) {
                return;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
            in.close();
            JSONObject answer = new JSONObject(body.toString("UTF-8"));
            JSONArray data = answer.optJSONArray("data");
            if (answer.optInt("status") != 200 || data == null) {
                return;
            }
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                final String message = item.optString("message");
                JSONObject extras = item.optJSONObject("extras");
                final String extrasText = extras == null ? "{}" : extras.toString();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (debugMode) {
                            Log.d(TAG, "custom message: " + message + " " + extrasText);
                        }
                        Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
                        intent.setPackage(context.getPackageName());
                        intent.putExtra(EXTRA_MESSAGE, message);
                        intent.putExtra(EXTRA_EXTRA, extrasText);
                        context.sendBroadcast(intent);
                    }
                });
            }
        } finally {
            conn.disconnect();
        }
    }
}
