/*
 * Wraps Apache HttpClient for form posts, multipart uploads and GETs, and runs work off the main
 * thread behind an optional progress dialog. postRequest hands off to syncPostRequest, which, like
 * postRequestWithFile, flattens a parameter map into fields and sends a POST, or a GET when the
 * map is null. Both return the UTF-8 body only for status 200 or 201, and return null otherwise,
 * including when the request itself fails. Each call builds a new client with 6-second timeouts.
 * postTask wraps a NetTask and a UiTask in a DWAsyncTask, so the network work runs in the
 * background and its result or exception is delivered on the UI thread.
 */
package m.sevenheart.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import m.sevenheart.R;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

    public static final String code_success = "200";
    public static final String code_loginfail = "-9";
    public static final String serverIp = "server.example";
    /**
     * Both values are in milliseconds (6000 ms) and are applied by getHttpClient as the connect
     * and read timeouts.
     */
    public static final int SO_TIMEOUT = 6 * 1000;
    public static final int CONN_TIMEOUT = 6 * 1000;

    /**
     * 发起请求
     *
     * @param url   地址
     * @param param 参数
     * @return 返回内容
     * @throws Exception
     */
    public static String postRequest(String url, Map<String, Object> param) throws Exception {
        // Logs the URL and the map's toString, then delegates; a null map turns the request into a
        // GET.
        Log.i("HttpUtil", "url =" + url + "---Params=" + param);
        return syncPostRequest(url, param);
    }

    /**
     * 发起带文件请求
     *
     * @param url 地址
     * @param map 参数
     * @return 返回内容
     * @throws Exception
     */
    public static String postRequestWithFile(String url, Map<String, Object> map) throws Exception {
        Log.i("HttpUtil", "url=" + url + "------rawParams=" + map);
        HttpResponse httpResponse = null;
        // Only a null map switches to a plain GET; an empty map still sends a POST with an empty
        // multipart body.
        if (map != null) {
            HttpPost httppost = new HttpPost(url);
            MultipartEntity multipartEntity = new MultipartEntity();
            String key;
            Object oValue;
            for (Iterator<String> iterator = map.keySet().iterator(); iterator.hasNext(); ) {
                key = iterator.next();
                oValue = map.get(key);
                // Null values are skipped, and arrays and Lists add one text part per non-null
                // element under the same key; e.g. "ids" -> [1, null, 3] gives two parts, ids=1
                // and ids=3.
                if (oValue == null) continue;
                if (oValue instanceof Object[]) {
                    for (Object obj : (Object[]) oValue) {
                        if (obj == null) continue;
                        multipartEntity.addPart(key, new StringBody(obj + "", Charset.forName(HTTP.UTF_8)));
                    }
                } else if (oValue instanceof List) {
                    for (Object obj : (List<Object>) oValue) {
                        if (obj == null) continue;
                        multipartEntity.addPart(key, new StringBody(obj + "", Charset.forName(HTTP.UTF_8)));
                    }
                } else {
                    // A string value is treated as a file path only when it contains a slash; it
                    // becomes a file part when CkxTrans reports a non-empty image type, and is
                    // sent as text otherwise.
                    if (oValue.toString().contains("/")) {
                        if (CkxTrans.isImage(CkxTrans.getFileType(oValue.toString()))
                                && !"".equals(CkxTrans.getFileType(oValue.toString()))) {
                            Log.i("HttpUtil", "oValue.toString()---------------=" + oValue.toString());
                            File file = new File(oValue.toString());
                            FileBody fileBody = new FileBody(file);
                            multipartEntity.addPart(key, fileBody);
                        } else {
                            multipartEntity.addPart(key, new StringBody(oValue + "", Charset.forName(HTTP.UTF_8)));
                        }
                    } else {
                        multipartEntity.addPart(key, new StringBody(oValue + "", Charset.forName(HTTP.UTF_8)));
                    }

                }
            }
            httppost.setEntity(multipartEntity);
            try {
                Log.i("HttpUtil", "发送POST请求！");
                // An execute failure is only printed and leaves httpResponse null.
                httpResponse = getHttpClient().execute(httppost);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            HttpGet httpGet = new HttpGet(url);
            try {
                Log.i("HttpUtil", "发送GET请求！");
                httpResponse = getHttpClient().execute(httpGet);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int returnCode = 0;
        try {
            // A null response makes this line throw; the exception is caught, returnCode stays 0,
            // and the method falls through to return null.
            returnCode = httpResponse.getStatusLine().getStatusCode();
            Log.i("HttpUtil", "returnCode---------------=" + returnCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 201 Created counts as success alongside 200; any other status, or a body that fails to
        // read, gives null.
        if (returnCode == HttpStatus.SC_OK || returnCode == HttpStatus.SC_CREATED) {
            try {
                return EntityUtils.toString(httpResponse.getEntity(), "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 发起请求
     *
     * @param url   地址
     * @return 返回内容
     * @throws ClientProtocolException
     * @throws IOException
     */
    public static String getRequest(String url) throws ClientProtocolException, IOException {
        HttpGet get = new HttpGet(url);
        HttpClient client = getHttpClient();
        // Unlike the post methods, network errors propagate to the caller here, and any status
        // other than 200 (including 201) gives null.
        HttpResponse response = client.execute(get);
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            return EntityUtils.toString(response.getEntity(), "utf-8");
        }
        return null;
    }

    private static String syncPostRequest(String url, Map<String, Object> map) throws Exception {
        HttpResponse httpResponse = null;
        if (map != null) {
            HttpPost httppost = new HttpPost(url);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            String key;
            Object oValue;
            // Example: {"name":"a","ids":new Object[]{1,2}} becomes the UTF-8 form body
            // name=a&ids=1&ids=2, with nulls dropped as in the multipart version.
            for (Iterator<String> iterator = map.keySet().iterator(); iterator.hasNext(); ) {
                key = iterator.next();
                oValue = map.get(key);
                if (oValue == null) continue;
                if (oValue instanceof Object[]) {
                    for (Object obj : (Object[]) oValue) {
                        if (obj == null) continue;
                        params.add(new BasicNameValuePair(key, obj + ""));
                    }
                } else if (oValue instanceof List) {
                    for (Object obj : (List<Object>) oValue) {
                        if (obj == null) continue;
                        params.add(new BasicNameValuePair(key, obj + ""));
                    }
                } else {
                    params.add(new BasicNameValuePair(key, oValue + ""));
                }

            }
            httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            try {
                httpResponse = getHttpClient().execute(httppost);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            HttpGet httpGet = new HttpGet(url);
            try {
                httpResponse = getHttpClient().execute(httpGet);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A failed execute leaves httpResponse null, and that case also ends in this catch and
        // returns null.
        try {
            int returnCode = httpResponse.getStatusLine().getStatusCode();
            if (returnCode == HttpStatus.SC_OK || returnCode == HttpStatus.SC_CREATED) {

                return EntityUtils.toString(httpResponse.getEntity(), "utf-8");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A new DefaultHttpClient is built on every call, so no connections or cookies are shared
     * between requests.
     */
    private static HttpClient getHttpClient() {
        HttpClient client = new DefaultHttpClient();
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONN_TIMEOUT);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT);
        return client;
    }

    /**
     * Returns null for a null or empty url. Otherwise it uses its own 30-second timeouts and does
     * no status check, so an error page's body is returned too. readLine drops line terminators
     * and the lines are appended directly, so the result has no line breaks. The reader decodes
     * with the platform default charset rather than UTF-8.
     */
    public static String getStrFromHttp(String url) throws ClientProtocolException, IOException {

        if (url == null || url.equals("")) {
            return null;
        }
        StringBuilder htmlStr = new StringBuilder();
        HttpGet request = new HttpGet(url);
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);//设置请求超时30秒
        HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);  //设置等待数据超时30秒

        HttpClient httpClient = new DefaultHttpClient(httpParams);
        HttpResponse res = httpClient.execute(request);
        BufferedReader reader = new BufferedReader(new InputStreamReader(res.getEntity().getContent()));
        String line = reader.readLine();
        while (line != null) {
            htmlStr.append(line);
            line = reader.readLine();
        }
        reader.close();
        // Shutting down the connection manager releases the connections of this one-off client.
        httpClient.getConnectionManager().shutdown();
        return htmlStr.toString();
    }

    /**
     * Work run on the background thread; whatever it throws is handed to the UiTask instead of
     * propagating.
     */
    public interface NetTask<T> {
        T execute() throws Exception;
    }

    /**
     * Receives the NetTask result and any exception on the UI thread; when the exception is
     * non-null the result is null, because the result variable is never assigned.
     */
    public interface UiTask<T> {
        void execute(T t, Exception exception);
    }

    /**
     * A raw AsyncTask that runs its steps in order: onPreExecute shows the dialog, doInBackground
     * runs netTask, and onPostExecute passes the result and stored exception to uiTask, then
     * dismisses the dialog. The exception field is written on the worker thread and read in
     * onPostExecute, and AsyncTask orders those two steps.
     */
    public static class DWAsyncTask<T> extends AsyncTask {
        private Context context;
        private NetTask netTask;
        private UiTask uiTask;
        private Exception exception;
        private boolean loadMask = false;
        public Dialog proDia = null;

        DWAsyncTask(Context context, NetTask netTask, UiTask uiTask, boolean loadMask) {
            this.context = context;
            this.netTask = netTask;
            this.uiTask = uiTask;
            this.loadMask = loadMask;
        }

        protected Object doInBackground(Object... params) {
            Object result = null;
            try {
                // A null netTask gives a null result with no exception.
                if (netTask != null) result = netTask.execute();
            } catch (Exception e) {
                exception = e;
            }
            return result;
        }

        protected void onCancelled() {
            super.onCancelled();
        }

        protected void onPreExecute() {
            // The dialog is shown only when loadMask is set and a context is given; any failure to
            // show it is swallowed, and the task runs without it.
            if (loadMask && context != null)
                try {
                    proDia = new Dialog(context, R.style.myDialogTheme);
                    proDia.setContentView(R.layout.progressbar);
                    proDia.show();
                    proDia.setCanceledOnTouchOutside(false);
                    // Cancelling the dialog, e.g. with the back key, calls cancel(true), so
                    // AsyncTask calls onCancelled instead of onPostExecute and uiTask is never
                    // called.
                    proDia.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            cancel(true);
                        }
                    });
                } catch (Exception e) {
                }
        }

        protected void onPostExecute(Object result) {
            // uiTask runs before the dialog closes, so anything it shows appears while the dialog
            // is still up; an IllegalArgumentException from dismiss is only logged.
            if (uiTask != null) uiTask.execute(result, exception);
            if (loadMask && proDia != null)
                try {
                    proDia.dismiss();
                } catch (IllegalArgumentException e) {
                    String message = e.getMessage();
                    if (message != null) Log.w("onPostExecute", message);
                }
        }

        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
        }
    }


    public static final String BASE_URL = "http://server.example";

    /**
     * AsyncTask.execute must be called on the main thread, and on its default executor these tasks
     * run one at a time.
     */
    public static <T> void postTask(Context context, NetTask<T> netTask, UiTask<T> uiTask, boolean loadMask) {
        DWAsyncTask task = new DWAsyncTask(context, netTask, uiTask, loadMask);
        task.execute();
    }

}
