/*
 * Checks for a newer app build and offers it. checkVersion fetches version data from the server,
 * compares its version code with the installed one and reports a status to the caller's listener.
 * showDialog then lets the user start the download service with the new URL. collapseStatusBar
 * closes the notification shade on older systems.
 */
package m.sevenheart.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import java.io.InterruptedIOException;
import java.util.Map;

import m.sevenheart.utils.CkxTrans;
import m.sevenheart.utils.HttpUtil;

/**
 * 版本更新工具类
 */
public class UpdateVersionUtil {

    /**
     * 检测结果回调，状态码见UpdateStatus
     */
    public interface UpdateListener {
        /**
         * versionInfo is set only with YES; every other status passes null.
         */
        void onUpdateReturned(int updateStatus, VersionInfo versionInfo);
    }

    /**
     * 检测新版本。The request runs in the background; the listener is answered on the main thread
     * with YES and the server's VersionInfo, or NO, ERROR or TIMEOUT with null.
     */
    public static void checkVersion(final Activity activity, final UpdateListener updateListener) {
        HttpUtil.postTask(activity, new HttpUtil.NetTask<String>() {
            @Override
            public String execute() throws Exception {
                // A plain GET to the update address; no token or app data is sent.
                return HttpUtil.getRequest(ServerReqAddress.UPDATA_VERSION_REQ);
            }
        }, new HttpUtil.UiTask<String>() {
            @Override
            public void execute(String result, Exception e) {
                // Checked before the general error case, so socket timeouts, which are
                // InterruptedIOException subclasses, report TIMEOUT rather than ERROR.
                if (e instanceof InterruptedIOException) {// 连接或读取超时
                    updateListener.onUpdateReturned(UpdateStatus.TIMEOUT, null);
                    return;
                }
                try {
                    // Any other exception, or an empty body, reports ERROR.
                    if (e != null || CkxTrans.isNull(result)) {
                        updateListener.onUpdateReturned(UpdateStatus.ERROR, null);
                        return;
                    }
                    Map result_map = CkxTrans.getMap(result);
                    // Status is compared as text, so 200 as a number or as a string both pass.
                    if (!"200".equals("" + result_map.get("status"))) {
                        updateListener.onUpdateReturned(UpdateStatus.ERROR, null);
                        return;
                    }
                    // A missing data field throws here; the catch below turns that into ERROR, as
                    // it does for a non-numeric version_code.
                    Map data_map = CkxTrans.getMap(result_map.get("data").toString());
                    VersionInfo versionInfo = new VersionInfo();
                    versionInfo.setversion_name("" + data_map.get("version_name"));
                    versionInfo.setversion_code(Integer.parseInt("" + data_map.get("version_code")));
                    versionInfo.setupdate_log("" + data_map.get("update_log"));
                    versionInfo.setdownload_url("" + data_map.get("download_url"));

                    // 服务器版本号大于本地版本号才算有新版本
                    if (versionInfo.getversion_code() > getVersionCode(activity)) {
                        updateListener.onUpdateReturned(UpdateStatus.YES, versionInfo);
                    } else {
                        updateListener.onUpdateReturned(UpdateStatus.NO, null);
                    }
                } catch (Exception e1) {
                    // A parse or version lookup failure still reaches the listener, as ERROR.
                    e1.printStackTrace();
                    updateListener.onUpdateReturned(UpdateStatus.ERROR, null);
                }
            }
        }, false);
    }

    /**
     * 本地版本号
     */
    private static int getVersionCode(Context context) throws Exception {
        // versionCode is the integer build number of the installed package.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }

    /**
     * 显示新版本对话框，确认后启动下载服务
     */
    public static void showDialog(final Activity activity, final VersionInfo versionInfo) {
        // The title shows the server's version name and the body shows its update log.
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本：" + versionInfo.getversion_name())
                .setMessage(versionInfo.getupdate_log())
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes the URL to the update service as the downloadUrl extra.
                        Intent intent = new Intent(activity, UpdateVersionService.class);
                        intent.putExtra("downloadUrl", versionInfo.getdownload_url());
                        activity.startService(intent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 收起通知栏。From Android 12 on the broadcast is refused (SecurityException) and the system
     * closes the shade itself when an activity starts, so it is sent only below that.
     */
    public static void collapseStatusBar(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

}
