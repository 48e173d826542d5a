/*
 * Keeps a singleton that holds a Context, builds the image folder path from the project name, and
 * checks whether a set of runtime permissions has been granted.
 */
package m.sevenheart.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

public class MPermissions {
    private static MPermissions instance = null;
    /**
     * Static and set only by the first getInstance call; contexts passed to later calls are
     * ignored.
     */
    private static Context context;
    //拍照Activity返回CODE
    public static final int REQUEST_CODE_PHOTO = 0x1002;
    public static final int REQUEST_CODE_PHOTO1 = 0x1003;

    private MPermissions() {
    }

    private MPermissions(Context ctxt) {
        context = ctxt;
    }

    public static MPermissions getInstance(Context ctxt) {
        if (instance == null) {
            instance = new MPermissions(ctxt);
        }
        return instance;
    }

    /**
     * Builds the path by hand as root + "/" + project name + "/image/", which is a different
     * folder from AppContext's "ImageFile" cache.
     */
    public String getSysImagePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/" + AppContext.getProjectName(context) + "/image/";
    }

    /**
     * 检查权限
     */
    public boolean checkPermissions(String[] permissions) {
        boolean result = true;
        // Before Android 6.0, permissions are granted at install, so true is returned without any
        // check; an empty array also gives true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String s : permissions) {
                if (ContextCompat.checkSelfPermission(context, s) != PackageManager.PERMISSION_GRANTED) {
                    result = false;
                    break;
                }
            }
            return result;
        } else {
            return result;
        }
    }

}
