/*
 * Pays one order in two steps. initOrder posts a signed XML order on a background task and parses
 * the XML reply into a map. Back on the main thread, a prepay_id in that map goes to sendPayReq,
 * which builds a second signed request and hands it to IWXAPI. Each instance holds one order's
 * description, its amount in yuan and its order number, all set once through getInstance. Both
 * signatures come from getSign, which sorts the keys and appends the API key. A null reply or one
 * without prepay_id ends in a toast.
 */
package m.sevenheart.wx_pay;

import android.app.Activity;
import android.util.Xml;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import m.sevenheart.utils.CkxTrans;
import m.sevenheart.utils.HttpUtil;
import m.sevenheart.utils.MD5Util;
import m.sevenheart.wx_pay.simcpux.Constants;

/**
 * 微信支付：统一下单取得prepay_id，再通过IWXAPI调起支付
 */
public class WxPayUtil {

    /** 统一下单接口 */
    private static final String UNIFIED_ORDER_URL = "http://api.mch.weixin.qq.com/pay/unifiedorder";
    /** 支付结果通知地址 */
    private static final String NOTIFY_URL = "http://api.example/api/pay/wxnotify";

    /**
     * These fields are fixed at construction and read both from the background task
     * (getOrderParams) and from the main thread.
     */
    private IWXAPI msgApi;
    private Activity mActivity;
    private String body;
    private String totalAmount;
    private String orderSn;

    private WxPayUtil(IWXAPI msgApi, Activity activity, String body, String totalAmount, String orderSn) {
        this.msgApi = msgApi;
        this.mActivity = activity;
        this.body = body;
        this.totalAmount = totalAmount;
        this.orderSn = orderSn;
    }

    /**
     * @param totalAmount 订单金额，单位元，例如"12.5"
     */
    public static WxPayUtil getInstance(IWXAPI msgApi, Activity activity, String body, String totalAmount, String orderSn) {
        // Each call returns a new object holding one order.
        return new WxPayUtil(msgApi, activity, body, totalAmount, orderSn);
    }

    /**
     * 统一下单。Runs in the background; on the main thread a prepay_id starts the payment,
     * anything else shows a toast.
     */
    public void initOrder() {
        HttpUtil.postTask(mActivity, new HttpUtil.NetTask<Map<String, String>>() {
            @Override
            public Map<String, String> execute() throws Exception {
                // Runs off the main thread: it builds the signed order, posts it and parses the
                // reply.
                String xml = toXml(getOrderParams());
                return decodeXml(postXml(UNIFIED_ORDER_URL, xml));
            }
        }, new HttpUtil.UiTask<Map<String, String>>() {
            @Override
            public void execute(Map<String, String> result, Exception e) {
                // A missing prepay_id gives null from get, which isNull treats as empty. This
                // includes a reply that carries an error instead of an order, and a null map from
                // a non-200 status.
                if (result == null || CkxTrans.isNull(result.get("prepay_id"))) {
                    Toast.makeText(mActivity, "获取微信支付订单失败", Toast.LENGTH_SHORT).show();
                } else {
                    sendPayReq(result.get("prepay_id"));
                }
            }
        }, true);
    }

    /**
     * 统一下单参数（含签名）
     */
    private Map<String, String> getOrderParams() {
        // 金额从元换算成分
        String total_fee = new BigDecimal(totalAmount).movePointRight(2)
                .setScale(0, RoundingMode.HALF_UP).toPlainString();
        // total_fee above is in fen: "12.5" gives 1250, and "12.345" gives 1234.5, which HALF_UP
        // turns into "1235".
        Map<String, String> params = new HashMap<>();
        params.put("appid", Constants.APP_ID);
        params.put("mch_id", Constants.MCH_ID);
        params.put("nonce_str", getNonceStr());
        params.put("body", body);
        params.put("out_trade_no", orderSn);
        params.put("total_fee", total_fee);
        params.put("spbill_create_ip", "127.0.0.1");
        params.put("notify_url", NOTIFY_URL);
        params.put("trade_type", "APP");
        // The signature is computed before "sign" is put, so it covers exactly the other nine
        // fields. It must stay the last entry added.
        params.put("sign", getSign(params));
        return params;
    }

    /**
     * 调起微信支付
     */
    private void sendPayReq(String prepayId) {
        PayReq req = new PayReq();
        req.appId = Constants.APP_ID;
        req.partnerId = Constants.MCH_ID;
        req.prepayId = prepayId;
        req.packageValue = "Sign=WXPay";
        req.nonceStr = getNonceStr();
        // The timestamp is in seconds, not milliseconds.
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);

        // The signature covers exactly these six lowercase keys, which are named differently from
        // the order step's keys.
        Map<String, String> signParams = new HashMap<>();
        signParams.put("appid", req.appId);
        signParams.put("noncestr", req.nonceStr);
        signParams.put("package", req.packageValue);
        signParams.put("partnerid", req.partnerId);
        signParams.put("prepayid", req.prepayId);
        signParams.put("timestamp", req.timeStamp);
        req.sign = getSign(signParams);

        // The app id is registered with the API before the request is sent.
        msgApi.registerApp(Constants.APP_ID);
        msgApi.sendReq(req);
    }

    /**
     * 签名：参数按键名排序拼成k=v&...&key=API_KEY，取MD5后转大写
     */
    private static String getSign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap orders keys by string order, e.g. appid, body, mch_id, nonce_str. An empty
        // value is still written as "k=&".
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        sb.append("key=").append(Constants.API_KEY);
        // MD5Util gives lowercase hex; the signature uses the uppercase form.
        return MD5Util.getMD5String(sb.toString()).toUpperCase();
    }

    private static String getNonceStr() {
        // A random UUID without its dashes, giving 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String toXml(Map<String, String> params) {
        StringBuilder sb = new StringBuilder("<xml>");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Each entry becomes one child element, in HashMap order. The order does not matter
            // here, because the signature was taken over the sorted map.
            sb.append('<').append(entry.getKey()).append('>')
                    .append(entry.getValue())
                    .append("</").append(entry.getKey()).append('>');
        }
        sb.append("</xml>");
        return sb.toString();
    }

    /**
     * Each element under the root becomes one entry, keyed by its tag.
     */
    private static Map<String, String> decodeXml(String content) throws Exception {
        if (content == null) {
            // The null from postXml on a non-200 status passes through, and the UI step then shows
            // the toast.
            return null;
        }
        Map<String, String> xml = new HashMap<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(content));
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            // The root <xml> element is skipped. nextText reads an element's text and stops on its
            // end tag. A tag seen twice keeps its last value.
            if (event == XmlPullParser.START_TAG && !"xml".equals(parser.getName())) {
                String name = parser.getName();
                xml.put(name, parser.nextText());
            }
            event = parser.next();
        }
        return xml;
    }

    /**
     * POSTs the XML; a non-200 HTTP status gives null.
     */
    private static String postXml(String url, String xml) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(HttpUtil.CONN_TIMEOUT);
        conn.setReadTimeout(HttpUtil.SO_TIMEOUT);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        try {
            OutputStream out = conn.getOutputStream();
            out.write(xml.getBytes("utf-8"));
            out.close();
            // On any status other than 200, the body is never read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            in.close();
            return bos.toString("utf-8");
        } finally {
            // The connection is released on every path, including a thrown exception.
            conn.disconnect();
        }
    }

}
