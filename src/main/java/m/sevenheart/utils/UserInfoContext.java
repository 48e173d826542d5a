/*
 * Stores the user's profile, login and car fields in one private SharedPreferences file, under the
 * key constants declared here. setUserInfoForm writes one value per call. Each getter opens the
 * same file and reads one key, with a default of "" (or false for the remember-password flag).
 * clearData removes every key at once.
 */
package m.sevenheart.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UserInfoContext {

    /**
     * Changing this name points reads at a new, empty file, so every getter returns its default
     * until values are written again.
     */
    public static final String FILE_NAME = "SevenHeaert_UserInfo";
    /**
     * 手机
     */
    public static final String MOBILE = "mobile";
    public static final String GENDER = "gender";
    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "user_name";
    public static final String PHONE = "phone";
    public static final String DATEIN = "dateIn";
    public static final String DATEOUT = "dateOut";
    public static final String TOKEN = "token";
    public static final String PHOTO = "photo";
    public static final String ISREMEMBERPSW = "IsRememberPsw";
    public static final String BIRTH = "birth";
    public static final String PASSWORD = "password";
    public static final String CARID = "car_id";
    public static final String CARNUMBER = "car_number";

    /**
     * Static and reassigned on each write, so it is shared by all callers and only used within a
     * single call.
     */
    private static SharedPreferences.Editor editor;

    public static void setUserInfoForm(Context context, String key, Object value) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        editor = preferences.edit();
        // Only String, Integer and Boolean values are stored; any other type, or null, writes
        // nothing, but commit still runs. A value stored as an Integer or Boolean under a key that
        // a getter reads with getString makes that getter throw ClassCastException.
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        }
        // commit writes synchronously, and its boolean success result is ignored.
        editor.commit();
    }

    public static String getMobile(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        // An absent key returns "", so callers cannot tell an empty stored value from one that was
        // never set; the other string getters below follow the same rule.
        String mobile = preferences.getString(MOBILE, "");
        return mobile;
    }


    public static String getUser_ID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        String user_id = preferences.getString(USER_ID, "");
        return user_id;
    }

    public static String getUser_Name(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        String user_name = preferences.getString(USER_NAME, "");
        return user_name;
    }

    public static String getPhone(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        String phone = preferences.getString(PHONE, "");
        return phone;
    }

    public static String getBirth(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        String birth = preferences.getString(BIRTH, "");
        return birth;
    }

    public static String getGender(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        String gender = preferences.getString(GENDER, "");
        return gender;
    }

    public static String getDatein(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        String datein = preferences.getString(DATEIN, "");
        return datein;
    }

    public static String getDateout(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        String dateout = preferences.getString(DATEOUT, "");
        return dateout;
    }

    public static String getToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        String token = preferences.getString(TOKEN, "");
        return token;

    }



    public static String getPhoto(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        String photo = preferences.getString(PHOTO, "");
        return photo;

    }



    /**
     * Read with getBoolean, so the flag must be written as a Boolean; it is false when absent.
     */
    public static boolean GetIsRememberPsw(Context context) {
        SharedPreferences settings = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        boolean result = settings.getBoolean(ISREMEMBERPSW,
                false);
        return result;
    }


    public static String getPassword(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        String password = preferences.getString(PASSWORD, "");
        return password;
    }

    public static String getCarid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        String carid = preferences.getString(CARID, "");
        return carid;
    }

    public static String getCarnumber(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        String carnumber = preferences.getString(CARNUMBER, "");
        return carnumber;
    }


    /**
     * Removes every key in the file, including the remember-password flag, in one synchronous
     * commit whose result is ignored.
     */
    public static void clearData(Context context) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
