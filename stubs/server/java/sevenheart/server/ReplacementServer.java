/*
 * Replacement for the app's backend (not the real one). One JDK HTTP server on 127.0.0.1:80, and the
 * same on HTTPS at 127.0.0.1:443 with the key the javax.net.ssl.keyStore setting names, that
 * answers every host the app uses, routed by path: api.example (the endpoints in Api and the push
 * queue /push/pull), update.example (/api/index/version and the APK), images.example and
 * server.example (image files under the data folder and uploaded portraits), and
 * api.mch.weixin.qq.com (/pay/unifiedorder, a billing stand-in that never completes a payment).
 * State lives in memory, seeded from stubs/server/data/seed.txt.
 */
package sevenheart.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

import sevenheart.server.Store.*;

public class ReplacementServer {
    private final Path data;
    private final Store store;
    private final Api api;
    private final HttpServer http;
    private final HttpsServer https;

    private ReplacementServer(Path data) throws IOException, NoSuchAlgorithmException {
        this.data = data.toAbsolutePath().normalize();
        store = new Store(this.data.resolve("seed.txt"));
        api = new Api(store);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        HttpHandler handler = ex -> {
            try {
                handle(ex);
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", new byte[0]);
            } finally {
                ex.close();
            }
        };
        http.createContext("/", handler);
        https.createContext("/", handler);
    }

    /** Binds 127.0.0.1:80 and :443 with the data from stubs/server/data (relative to the working directory). */
    public static ReplacementServer start() {
        try {
            ReplacementServer server = new ReplacementServer(Paths.get("stubs/server/data"));
            server.http.start();
            server.https.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() { http.stop(0); https.stop(0); }

    // ---------- read access for tests ----------

    /** The SMS code last "sent" to the mobile, or null. */
    public String smsCode(String mobile) {
        synchronized (store) { String[] c = store.codes.get(mobile); return c == null ? null : c[0]; }
    }

    public List<User> users() { synchronized (store) { return new ArrayList<>(store.users); } }
    public List<Order> orders() { synchronized (store) { return new ArrayList<>(store.orders); } }
    public List<Collect> collects() { synchronized (store) { return new ArrayList<>(store.collects); } }
    public List<Coupon> coupons() { synchronized (store) { return new ArrayList<>(store.coupons); } }
    public List<Application> applications() { synchronized (store) { return new ArrayList<>(store.applications); } }
    public List<Feedback> feedback() { synchronized (store) { return new ArrayList<>(store.feedback); } }
    public List<Ride> rides() { synchronized (store) { return new ArrayList<>(store.rides); } }
    public List<Vote> votes() { synchronized (store) { return new ArrayList<>(store.votes); } }
    public List<Comment> comments() { synchronized (store) { return new ArrayList<>(store.comments); } }

    // ---------- routing ----------

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        if (path.equals("/pay/unifiedorder")) {
            send(ex, 200, "text/xml; charset=utf-8", unifiedOrder(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.equals("/api/index/version")) {
            Map<String, String> v = store.settings;
            sendJson(ex, Api.ok(Api.map("version_name", v.get("version_name"), "version_code", Integer.parseInt(v.get("version_code")),
                    "update_log", v.get("update_log"), "download_url", "http://update.example" + v.get("apk_path"))));
            return;
        }
        if (path.equals(store.settings.get("apk_path"))) {
            sendRange(ex, Files.readAllBytes(data.resolve(path.substring(1))));
            return;
        }
        if (path.startsWith("/upload/")) {
            byte[] img;
            synchronized (store) { img = store.uploads.get(path); }
            if (img == null) send(ex, 404, "text/plain", new byte[0]);
            else send(ex, 200, "image/jpeg", img);
            return;
        }
        if (path.startsWith("/img/")) {
            Path file = data.resolve(path.substring(1)).normalize();
            if (!file.startsWith(data.resolve("img")) || !Files.isRegularFile(file)) send(ex, 404, "text/plain", new byte[0]);
            else send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(file));
            return;
        }
        if (!(ex instanceof HttpsExchange) && !path.equals("/push/pull")) { // the API, with passwords and tokens: TLS only
            send(ex, 403, "text/plain", new byte[0]);
            return;
        }
        Map<String, String> params = new HashMap<>();
        Map<String, Upload> files = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) multipart(body, type, params, files);
        else form(new String(body, StandardCharsets.UTF_8), params);
        Map<String, Object> answer;
        synchronized (store) {
            if (path.equals("/push/pull")) {
                List<Object> list = new ArrayList<>();
                for (Push p : store.pushes.getOrDefault(params.getOrDefault("alias", ""), new ArrayList<>()))
                    list.add(Api.map("message", p.message, "extras", p.extras));
                store.pushes.remove(params.getOrDefault("alias", ""));
                answer = Api.ok(list);
            } else {
                answer = api.call(path, new Api.Req(params, files));
            }
        }
        if (answer == null) send(ex, 404, "text/plain", new byte[0]);
        else sendJson(ex, answer);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private static void sendJson(HttpExchange ex, Map<String, Object> answer) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json(answer).getBytes(StandardCharsets.UTF_8));
    }

    /** The APK, whole or from a "Range: bytes=a-[b]" start (416 past the end). */
    private static void sendRange(HttpExchange ex, byte[] file) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String type = "application/vnd.android.package-archive";
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        if (m == null || !m.matches()) { send(ex, 200, type, file); return; }
        long from = Long.parseLong(m.group(1));
        if (from >= file.length) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        int to = m.group(2).isEmpty() ? file.length - 1 : (int) Math.min(file.length - 1, Long.parseLong(m.group(2)));
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
        send(ex, 206, type, Arrays.copyOfRange(file, (int) from, to + 1));
    }

    // ---------- request bodies ----------

    private static void form(String body, Map<String, String> params) {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Minimal multipart/form-data: text parts go to params, parts with a filename to files. */
    private static void multipart(byte[] body, String type, Map<String, String> params, Map<String, Upload> files) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!bm.find()) return;
        String all = "\r\n" + new String(body, StandardCharsets.ISO_8859_1), delim = "\r\n--" + bm.group(1);
        for (int pos = all.indexOf(delim); pos >= 0 && !all.startsWith("--", pos + delim.length()); ) {
            int start = pos + delim.length() + 2, next = all.indexOf(delim, start), headEnd = all.indexOf("\r\n\r\n", start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = all.substring(start, headEnd);
            byte[] content = all.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("(?<![\\w-])name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                if (file.find()) files.put(name.group(1), new Upload(content));
                else params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    // ---------- JSON writer ----------

    static String json(Object v) {
        StringBuilder b = new StringBuilder();
        write(b, v);
        return b.toString();
    }

    private static void write(StringBuilder b, Object v) {
        if (v instanceof Map || v instanceof Collection) {
            boolean isMap = v instanceof Map;
            b.append(isMap ? '{' : '[');
            String sep = "";
            for (Object o : isMap ? ((Map<?, ?>) v).entrySet() : (Collection<?>) v) {
                b.append(sep);
                sep = ",";
                if (isMap) {
                    write(b, String.valueOf(((Map.Entry<?, ?>) o).getKey()));
                    b.append(':');
                    o = ((Map.Entry<?, ?>) o).getValue();
                }
                write(b, o);
            }
            b.append(isMap ? '}' : ']');
        } else if (v == null || v instanceof Number || v instanceof Boolean) {
            b.append(v);
        } else {
            b.append('"');
            for (char c : v.toString().toCharArray())
                b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            b.append('"');
        }
    }

    // ---------- WeChat Pay unified order (billing stand-in) ----------

    /**
     * Checks the fields and the sign (uppercase MD5 of the sorted non-empty "k=v&..." string plus
     * "&key=API_KEY") and answers a prepay id. Nothing is ever paid.
     */
    private String unifiedOrder(String xml) {
        Map<String, String> in = new TreeMap<>();
        Matcher m = Pattern.compile("<(\\w+)>(?:<!\\[CDATA\\[(.*?)]]>|([^<]*))</\\1>", Pattern.DOTALL).matcher(xml);
        while (m.find()) if (!m.group(1).equals("xml")) in.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        Map<String, String> s = store.settings;
        // Only the presence of each field is checked here, so trade_type may be any value and
        // openid is never asked for, while the real unified order requires openid when trade_type
        // is JSAPI. notify_url only has to be non-empty because no payment result is ever posted
        // to it; the real service sends its payment notice to that URL.
        for (String k : new String[]{"appid", "mch_id", "nonce_str", "body", "out_trade_no", "total_fee", "spbill_create_ip", "notify_url", "trade_type", "sign"})
            if (in.getOrDefault(k, "").isEmpty()) return fail("缺少参数" + k);
        if (!in.get("sign").equals(sign(in))) return fail("签名错误");
        // These appid and mch_id mismatches come back with return_code FAIL and nothing else. The
        // real service reports them as business errors instead, with return_code SUCCESS,
        // result_code FAIL and an err_code such as APPID_NOT_EXIST.
        if (!in.get("appid").equals(s.get("wx_app_id"))) return fail("appid不存在");
        if (!in.get("mch_id").equals(s.get("wx_mch_id"))) return fail("商户号mch_id与appid不匹配");
        if (!in.get("total_fee").matches("[1-9]\\d*")) return fail("total_fee格式错误");
        Map<String, String> out = new TreeMap<>();
        out.put("return_code", "SUCCESS");
        out.put("return_msg", "OK");
        out.put("appid", in.get("appid"));
        out.put("mch_id", in.get("mch_id"));
        out.put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
        out.put("result_code", "SUCCESS");
        // The success answer always carries only a prepay_id, whatever trade_type is; the real
        // service also returns code_url for NATIVE orders.
        out.put("prepay_id", "wx" + System.currentTimeMillis() + UUID.randomUUID().toString().substring(0, 8));
        out.put("trade_type", in.get("trade_type"));
        out.put("sign", sign(out));
        System.out.println("[server] unified order " + in.get("out_trade_no") + " " + in.get("total_fee") + " -> " + out.get("prepay_id"));
        return xml(out);
    }

    /**
     * This always signs with MD5 and ignores any sign_type field. The real API also accepts
     * HMAC-SHA256 when sign_type asks for it, so a request signed that way fails here with a sign
     * error.
     */
    private String sign(Map<String, String> fields) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(fields).entrySet())
            if (!e.getKey().equals("sign") && !e.getValue().isEmpty()) b.append(e.getKey()).append('=').append(e.getValue()).append('&');
        b.append("key=").append(store.settings.get("wx_api_key"));
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b.toString().getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02X", x));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String fail(String msg) { return xml(new TreeMap<>(Map.of("return_code", "FAIL", "return_msg", msg))); }

    private static String xml(Map<String, String> fields) {
        StringBuilder b = new StringBuilder("<xml>");
        for (Map.Entry<String, String> e : fields.entrySet())
            b.append('<').append(e.getKey()).append("><![CDATA[").append(e.getValue()).append("]]></").append(e.getKey()).append('>');
        return b.append("</xml>").toString();
    }
}
