/*
 * A started service downloads an APK to a fixed path under external storage and mirrors progress
 * in one status-bar notification. onCreate builds the target file and a notification with a custom
 * RemoteViews layout. Each start command saves the URL in preferences, posts the notification and
 * hands the URL to xUtils. The download callbacks then rewrite that same contentView and post it
 * again under one id, so each update replaces the previous one. On success the service stops
 * itself and opens the installer.
 */
package m.sevenheart.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.apache.http.HttpStatus;

import java.io.File;

import m.sevenheart.R;
import m.sevenheart.utils.AppContext;

/**
 * 版本更新服务
 */
public class UpdateVersionService extends Service {

	private NotificationManager nm;
	private Notification notification;
	private int notificationId = 0;// 通知栏标示

	private File updateFile;
	/**
	 * Static so that getHandler can give out the current task without binding, since onBind
	 * returns null; each new download overwrites it.
	 */
	private static HttpHandler<File> httpHandler;
	private HttpUtils httpUtils;

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		httpUtils = new HttpUtils();
		// The APK file name is fixed, so every download targets the same file under the project
		// folder.
		updateFile = new File(SDCardUtils.getPath() + "/" + AppContext.getProjectName(getApplicationContext()) + "/apk/qixinduanzu.apk");

		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification();

		// 设置通知的图标
		notification.icon = R.mipmap.ic_launcher;
		// 设置通知内容
		notification.tickerText = "开始下载";
		// 设置通知时间
		notification.when = System.currentTimeMillis();

		// 通知的布局文件
		notification.contentView = new RemoteViews(getPackageName(), R.layout.notifycation);

	}

	/**
	 * Holds the first total that onLoading reports, so the percentage base stays put if later
	 * callbacks report a different total.
	 */
	private long initTotal = 0;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String url = intent.getStringExtra("downloadUrl");//apk下载地址
		Log.i("UpdateService", "downloadUrl="+url);
		PreferenceUtils.setString(this, "apkDownloadurl", url);
		nm.notify(notificationId, notification);
		downLoadFile(url);
		// A restart after the process is killed gets the same intent again, never null.
		return START_REDELIVER_INTENT;
	}

	public void downLoadFile(final String url) {
		// The true and false arguments are xUtils' autoResume and autoRename flags, so a partial
		// file at this path is resumed rather than saved under a new name.
		httpHandler = httpUtils.download(url, updateFile.getAbsolutePath(), true, false, new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> response) {
				notification.contentView.setTextViewText(R.id.msg, "下载完成!点击安装");
				nm.notify(notificationId, notification);
				stopSelf();
				UpdateVersionUtil.collapseStatusBar(UpdateVersionService.this);
				Intent intent = ApkUtils.getInstallIntent(updateFile, UpdateVersionService.this);
				startActivity(intent);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Code 0 carries no HTTP status, so it is shown as a network error. Codes other
				// than 0 and 416 post the notification again unchanged.
				if (error.getExceptionCode() == 0) {
					notification.contentView.setTextViewText(R.id.msg, "网络异常！请检查网络设置！");
				} else if (error.getExceptionCode() == HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE) {
					// 文件已完整下载
					notification.contentView.setTextViewText(R.id.msg, "七心短租");
					notification.contentView.setTextViewText(R.id.bartext, "检测到新版本已经下载完成，点击即安装!");
					notification.contentView.setViewVisibility(R.id.progressBar1, View.GONE);
					Intent intent = ApkUtils.getInstallIntent(updateFile, UpdateVersionService.this);
					PendingIntent pendingIntent = PendingIntent.getActivity(UpdateVersionService.this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
					// Assignment replaces any earlier flags; auto-cancel removes the notification
					// once the user taps it to install.
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notification.contentIntent = pendingIntent;
				}
				nm.notify(notificationId, notification);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				if (initTotal == 0) {
					initTotal = total;
				}
				long fileTotal = total;
				if (initTotal != total) {
					fileTotal = initTotal;
				}
				// For example, initTotal 8,000,000 and current 2,000,000 give 25. Integer division
				// rounds down, and the result drives the 0–100 progress bar.
				long percent = 100 * current / fileTotal;
				notification.contentView.setTextViewText(R.id.msg,
						"正在下载：七心短租");
				notification.contentView.setTextViewText(R.id.bartext,
						percent + "%");
				notification.contentView.setProgressBar(R.id.progressBar1,
						100, (int) percent, false);
				nm.notify(notificationId, notification);
			}

			@Override
			public void onStart() {
				notification.contentView.setTextViewText(R.id.msg,
						"开始下载：七心短租");
				nm.notify(notificationId, notification);
			}

		});
	}

	/**
	 * 获取当前下载任务
	 */
	public static HttpHandler<File> getHandler() {
		return httpHandler;
	}

	@Override
	public void onDestroy() {
		nm.cancel(notificationId);
		System.out.println("UpdateVersionService----onDestroy");
		super.onDestroy();
	}

}
