/*
 * Checks the update flow on the room list tab. When the server offers a newer version, confirming
 * the dialog starts UpdateVersionService. Running that service downloads the apk byte for byte to
 * external storage, then starts the install and fills the notification. Starting it again on the
 * complete file leaves the install to the notification's tap. When the server reports the same
 * version, no dialog and no service appear. The private helpers open the tab, check install
 * intents and read the notification's RemoteViews.
 */
package m.sevenheart.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import m.sevenheart.AppTest;
import m.sevenheart.MainActivity;
import m.sevenheart.R;
import m.sevenheart.utils.HttpUtil;

public class VersionUpdateTest extends AppTest {

    @Test
    public void newerVersionDownloadsThenInstalls() throws Exception {
        openRoomList();
        // Opening the room list asks the server for its version, and the answer 1.1.0 brings up
        // the dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本：1.1.0", shadowOf(dialog).getTitle().toString());
        assertEquals("1. 新增司机排行榜；2. 修复已知问题", shadowOf(dialog).getMessage().toString());
        // The positive button starts the download service.
        click(dialog.getWindow().getDecorView(), android.R.id.button1);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateVersionService.class.getName(), start.getComponent().getClassName());
        drain();

        // Running the service downloads the file and then starts the install, as the content URI
        // checked below.
        Robolectric.buildService(UpdateVersionService.class, start).create().startCommand(0, 1);
        assertInstalls(started());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/apk/qixinduanzu.apk")),
                Files.readAllBytes(Paths.get(Environment.getExternalStorageDirectory().getPath(), "SevenHeart/apk/qixinduanzu.apk")));
        // The finished download leaves the notification at 100% with a tap-to-install message.
        View view = notificationView();
        assertEquals("下载完成!点击安装", text(view, R.id.msg));
        assertEquals("100%", text(view, R.id.bartext));
        assertEquals(100, ((ProgressBar) view.findViewById(R.id.progressBar1)).getProgress());

        // Started again on the complete file: the server answers 416, the notification offers the install.
        // A restart after the process is killed hands the same intent again (a sticky restart would give null).
        assertEquals(Service.START_REDELIVER_INTENT, Robolectric.buildService(UpdateVersionService.class).create().get().onStartCommand(start, 0, 2));
        waitFor(() -> "检测到新版本已经下载完成，点击即安装!".equals(text(notificationView(), R.id.bartext)));
        assertEquals(View.GONE, notificationView().findViewById(R.id.progressBar1).getVisibility());
        PendingIntent tap = notification().contentIntent;
        assertInstalls(shadowOf(tap).getSavedIntent());
        assertTrue(shadowOf(tap).isImmutable()); // Android 12+ refuses one without a mutability flag (targetSdk 34)
        // The second start doesn't launch the installer itself.
        assertNull(nextStarted());
    }

    @Test
    public void sameVersionShowsNothing() {
        Map<String, String> settings = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "store"), "settings");
        // Sets the server's stored version code to 1 through reflection, so its answer is no newer
        // than the app.
        settings.put("version_code", "1");
        Activity home = openRoomList();
        // Requests run one after another: once this one is answered, the version answer has been handled.
        boolean[] done = new boolean[1];
        // An empty task queued behind the version request.
        HttpUtil.postTask(home, () -> "", (result, e) -> done[0] = true, false);
        waitFor(() -> done[0]);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /** The room list is MainActivity's first tab. */
    private static Activity openRoomList() {
        MainActivity main = open(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.main_bottombar)).getChildAt(0).performClick();
        return main.getLocalActivityManager().getActivity("0");
    }

    private static void assertInstalls(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The apk is offered through the app's file provider under the apk path, not as a file
        // path.
        assertEquals("content://m.sevenheart.fileprovider/apk/qixinduanzu.apk", intent.getDataString());
    }

    private static Notification notification() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    /**
     * Inflates the notification's RemoteViews into a throwaway parent so that its texts and
     * progress can be read.
     */
    private static View notificationView() {
        Context app = RuntimeEnvironment.getApplication();
        return notification().contentView.apply(app, new FrameLayout(app));
    }
}
