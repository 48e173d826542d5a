// Stand-in for xUtils 2's HttpUtils (the library isn't served); only download(...) is called.
// A small working replacement: downloads over HttpURLConnection on a background thread into the target file,
// resuming with a Range header when autoResume is set and a partial file exists, and reports to the callback on the
// main thread. The server's 416 (nothing left to send: the file is complete) arrives as onFailure with code 416.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
    // least time between two onLoading calls
    private static final long LOADING_STEP_NS = 200000000L;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** autoRename (take the server's file name) is not done: the app passes false. */
    public HttpHandler<File> download(final String url, final String target, final boolean autoResume,
                                      boolean autoRename, final RequestCallBack<File> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetch(url, new File(target), autoResume, callback);
            }
        }, "xutils-download").start();
        return new HttpHandler<File>();
    }

    private void fetch(String url, final File file, boolean autoResume, final RequestCallBack<File> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        long have = autoResume && file.isFile() ? file.length() : 0;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (have > 0) {
                conn.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL) {
                fail(callback, status, status + " " + conn.getResponseMessage());
                return;
            }
            // 200: the server sent the whole file again
            boolean append = status == HttpURLConnection.HTTP_PARTIAL;
            long current = append ? have : 0;
            long length = conn.getContentLengthLong();
            long total = length < 0 ? -1 : current + length;
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buf = new byte[8192];
                long nextReport = System.nanoTime();
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    current += n;
                    long now = System.nanoTime();
                    if (now - nextReport >= 0) {
                        nextReport = now + LOADING_STEP_NS;
                        loading(callback, total, current);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            loading(callback, total, current);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(new ResponseInfo<File>(file));
                }
            });
        } catch (IOException e) {
            fail(callback, 0, String.valueOf(e));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void loading(final RequestCallBack<File> callback, final long total, final long current) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onLoading(total, current, false);
            }
        });
    }

    private void fail(final RequestCallBack<File> callback, int code, final String msg) {
        final HttpException error = new HttpException(code, msg);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(error, msg);
            }
        });
    }
}
