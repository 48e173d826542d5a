/*
 * Shows a splash layout for three seconds, then creates the app's image and apk folders on
 * external storage and hands off to MainActivity, closing itself. Back presses are ignored while
 * the splash is shown.
 */
package m.sevenheart;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;

import java.io.File;

import m.sevenheart.utils.AppContext;

public class WelcomeActivity extends Activity{
    Activity mActivity;
    private final String mPageName="WelcomeActivity";
	private boolean	first;
	private Intent intent;
	private SharedPreferences spn;
	private static final String PREFS_NAME = "prefs";
	private static final String FIRST_START = "first";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
        setContentView(R.layout.activity_wel);
        mActivity = this;

		// splashhandler runs on the main thread after 3000 ms.
		new Handler().postDelayed(new splashhandler(), 3000);
	}


	/**
	 * 在外部存储中创建图片和安装包目录
	 */
	private void initfile() {
		// Both folders sit in a directory named by AppContext.getProjectName under external
		// storage. mkdirs also creates that parent when it is missing, and existing folders are
		// left alone.
		String appImage = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppContext.getProjectName(mActivity) + "/"	+ "image";
		File fileimage = new File(appImage);
		if (!fileimage.exists()) {
			fileimage.mkdirs();
		}
		String appDownload = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppContext.getProjectName(mActivity) + "/"	+ "apk";
		File filedownload = new File(appDownload);
		if (!filedownload.exists()) {
			filedownload.mkdirs();
		}
	}


	class splashhandler implements Runnable {

		public void run() {
			    initfile();
				intent = new Intent();
				    intent.setClass(mActivity, MainActivity.class);
				startActivity(intent);
				// Finishing removes the splash from the back stack, so back from MainActivity does
				// not return here.
				WelcomeActivity.this.finish();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Returning true consumes back, so the splash cannot be closed before the handoff.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
