/*
 * Parses server JSON into maps and lists of plain values and formats values for display: empty
 * checks, colors, amounts, coordinates, dates, phone numbers and file extensions. getMap, getList,
 * getList1 and getStringList all pass through toMap and toValue. Nested objects and arrays are
 * flattened to JSON text, and JSON null becomes the text "null", so a field read from one result
 * can be parsed again with getMap or getList and tested with isNull. The class keeps no state
 * apart from the two compiled patterns.
 */
package m.sevenheart.utils;

import android.content.Context;
import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 公共转换工具：JSON 解析、判空、颜色、金额、日期、手机号、文件类型
 */
public class CkxTrans {

    /**
     * Matches exactly 11 characters: "1", one digit from 3 to 9, then nine more digits; a 12-digit
     * or space-padded number fails.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * At least one digit and nothing else, so "" and "-5" do not match.
     */
    private static final Pattern DIGITS = Pattern.compile("^\\d+$");

    /**
     * null、"" 和文字 "null"（服务端字段为空时 ""+v 的结果）都算空；不去空格。
     */
    public static boolean isNull(String str) {
        return str == null || "".equals(str) || "null".equals(str);
    }

    /**
     * JSON 对象转 Map。嵌套的对象/数组以 JSON 文本保存，数字按 JSON 写法保存（200 不会变成 200.0），
     * JSON null 保存为 "null"，所以 ""+v 和 v.toString() 都能再交给 getMap/getList 解析。
     */
    public static Map<String, Object> getMap(String json) throws JSONException {
        return toMap(new JSONObject(json));
    }

    /**
     * JSON 对象数组转 List，元素同 getMap。
     */
    public static List<Map> getList(String json) throws JSONException {
        // An unchecked cast that hands back the same list getList1 built, typed as raw maps.
        return (List) getList1(json);
    }

    /**
     * 同 getList，带泛型，给 SimpleAdapter 用。
     */
    public static List<Map<String, Object>> getList1(String json) throws JSONException {
        // Unlike getStringList there is no isNull check here, so "" goes to the parser and throws
        // JSONException, and so does any element that is not an object. "[]" gives an empty list.
        JSONArray array = new JSONArray(json);
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(toMap(array.getJSONObject(i)));
        }
        return list;
    }

    /**
     * JSON 数组转字符串列表；字段为空（null/""/"null"）时返回空列表。
     */
    public static List<String> getStringList(String json) throws JSONException {
        List<String> list = new ArrayList<>();
        if (isNull(json)) {
            return list;
        }
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            // Every element becomes text, e.g. [1,"a",null,{"k":2}] gives "1", "a", "null" and
            // "{"k":2}".
            list.add(String.valueOf(toValue(array.get(i))));
        }
        return list;
    }

    private static Map<String, Object> toMap(JSONObject obj) throws JSONException {
        // LinkedHashMap keeps the keys in the order keys() returns them.
        Map<String, Object> map = new LinkedHashMap<>();
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(obj.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject || value instanceof JSONArray) {
            return value.toString();
        }
        if (value instanceof Number) {
            return JSONObject.numberToString((Number) value);
        }
        // JSON null is a single sentinel object, so comparing by identity is enough.
        if (value == JSONObject.NULL) {
            return "null";
        }
        // Anything else, such as a string or a boolean, is returned as the parser gave it.
        return value;
    }

    /**
     * "#rrggbb" / "#aarrggbb" 转颜色值
     */
    public static int parseToColor(String color) {
        // Throws IllegalArgumentException for text Color cannot parse.
        return Color.parseColor(color);
    }

    /**
     * 两个数字文本精确相乘，结果为数字文本，如 "120" × "3" 得 "360"
     */
    public static String multiply(String v1, String v2) {
        // Non-numeric text throws NumberFormatException. The result's scale is the sum of the
        // inputs' scales, so "1.50" × "2" gives "3.00", and toPlainString never uses exponent
        // form.
        return new BigDecimal(v1).multiply(new BigDecimal(v2)).toPlainString();
    }

    /**
     * 金额显示：最多两位小数，去掉末尾的 0，如 12.5 显示 12.5，12.0 显示 12
     */
    public static String dtostr(double d) {
        // valueOf goes through Double.toString, so 0.1 stays 0.1. HALF_UP turns 12.345 into 12.35.
        // toPlainString keeps 100 as "100" after stripping, where toString would give "1E+2".
        return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * 经纬度保留 6 位小数
     */
    public static String dtostr6(double d) {
        // Locale.US keeps '.' as the decimal separator on every device, e.g. 30.2741 gives
        // "30.274100".
        return String.format(Locale.US, "%.6f", d);
    }

    public static int dip2px(Context context, int dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 3dp at density
        // 1.5 is 4.5 + 0.5, which gives 5.
        return (int) (dipValue * scale + 0.5f);
    }

    public static String dateToString(Date date, String pattern) {
        // Each call builds its own formatter, because SimpleDateFormat is not thread-safe. It uses
        // the default time zone and locale.
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 当前日期，如 2024年05月01日
     */
    public static String getSysTime_ymd2() {
        return dateToString(new Date(), "yyyy年MM月dd日");
    }

    /**
     * 用车时间显示为 yyyy-MM-dd HH:mm。服务端原样回传的 "yyyy-MM-dd HH:mm" 直接显示；
     * 纯数字按 Unix 秒转换。
     */
    public static String getStrTime_yyc(String timing) {
        // Only all-digit text is treated as seconds; the multiplication by 1000L is done in long
        // arithmetic. null and any other text are returned unchanged.
        if (timing != null && DIGITS.matcher(timing).matches()) {
            return dateToString(new Date(Long.parseLong(timing) * 1000L), "yyyy-MM-dd HH:mm");
        }
        return timing;
    }

    /**
     * 大陆手机号：1 开头，第二位 3-9，共 11 位
     */
    public static boolean isMobileNO(String mobile) {
        // null gives false instead of reaching the matcher.
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /**
     * 投票用的手机号校验，规则同 isMobileNO
     */
    public static boolean isPhoneLegal(String phone) {
        return isMobileNO(phone);
    }

    /**
     * 文件扩展名（不含点），没有时返回 ""
     */
    public static String getFileType(String path) {
        // lastIndexOf gives -1 when there is no '/', so +1 keeps the whole path. A dot in a
        // directory name is ignored: "a.b/c" gives "". "x/pic.JPG" gives "JPG" with its case kept,
        // and "name." gives "".
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        return name.substring(dot + 1);
    }

    public static boolean isImage(String type) {
        // Lower-casing with a fixed locale lets "JPG" match. A null type throws
        // NullPointerException.
        String t = type.toLowerCase(Locale.US);
        return "jpg".equals(t) || "jpeg".equals(t) || "png".equals(t) || "gif".equals(t)
                || "bmp".equals(t) || "webp".equals(t);
    }
}
