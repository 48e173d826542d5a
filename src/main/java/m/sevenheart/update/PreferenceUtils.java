/*
 * Writes a string into the app's default shared preferences; commit saves it to disk before
 * returning, blocking the calling thread.
 */
package m.sevenheart.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 版本更新用到的本地存储
 */
public class PreferenceUtils {

    public static void setString(Context context, String key, String value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putString(key, value).commit();
    }

}
