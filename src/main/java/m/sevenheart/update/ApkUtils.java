package m.sevenheart.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 安装包工具类
 */
public class ApkUtils {

    /**
     * 安装apk的Intent。The file is shared through the app's FileProvider, so its folder must be
     * listed in the provider's paths. The new-task flag lets a Service start it.
     */
    public static Intent getInstallIntent(File file, Context context) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

}
