package m.sevenheart.map;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import m.sevenheart.SHApplication;

/**
 * 拨打电话工具类
 */
public class PhoneCallUtils {
    /**
     * Application base context, not an Activity, so starting an activity from it needs the
     * new-task flag set below.
     */
    private static Context mContext = SHApplication.getIntance().getBaseContext();

    /**
     * 拨打电话直接播出
     *
     * @param phoneNum
     */
    public static void call(String phoneNum) {
        // A null or empty number does nothing: no intent is built and nothing is dialed.
        if (!TextUtils.isEmpty(phoneNum)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            Uri data = Uri.parse("tel:" + phoneNum);
            intent.setData(data);
            //这里的flag必须设置，否则报错
            //android.util.AndroidRuntimeException: Calling startActivity() from outside of an Activity context requires the FLAG_ACTIVITY_NEW_TASK flag. Is this really what you want?
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }


}
