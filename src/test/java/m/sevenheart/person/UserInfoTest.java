/*
 * Tests profile editing in UserInfoActivity. Text fields and pickers are changed and submitted,
 * then compared with the server's user record and with the app's shared preferences. Gallery and
 * NewGallery are content providers registered under the media authority, so the activity's image
 * pick resolves to a PNG the test wrote. Gallery.picked is static state that a test sets before it
 * registers the provider. openGallery taps through to the pick intent, and the test then delivers
 * the result itself with receiveResult; a successful upload shows up in the server's photo path,
 * the stored photo URL and Fresco's cache.
 */
package m.sevenheart.person;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import m.sevenheart.AppTest;
import m.sevenheart.MainActivity;
import m.sevenheart.R;
import m.sevenheart.WelcomeActivity;
import m.sevenheart.utils.UserInfoContext;
import sevenheart.server.Store;

/** Edit profile (UserInfoActivity, opened from Me's avatar): fields and the avatar from the gallery. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real PNG bytes and Fresco images
public class UserInfoTest extends AppTest {

    /** The system gallery's media store, for the one picked image: its file path and its bytes. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so that the provider instance Robolectric builds sees the file the test wrote.
         */
        static File picked;

        @Override public boolean onCreate() { return true; }

        /**
         * Answers any query, whatever the uri or projection, with one row holding the picked
         * file's path in the DATA column.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picked.getPath()});
            return cursor;
        }

        /**
         * Serves the picked file read-only for any uri, for callers that open a stream rather than
         * read DATA.
         */
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(picked, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * Writes store nothing: insert returns null, and delete and update report zero rows.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /** A newer media store: no file path behind the picked image. */
    public static class NewGallery extends Gallery {
        /**
         * Returns one row whose DATA value is null, so no file path is offered.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{null});
            return cursor;
        }
    }

    /** Starts the app (the splash makes its image folder), logs in, taps Me, then the avatar there. */
    private UserInfoActivity openFromMe() {
        open(WelcomeActivity.class);
        // Three seconds covers the splash, which then starts MainActivity; nextStarted picks up
        // that intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        MainActivity main = open(MainActivity.class, nextStarted());
        login("13800000001", "123456");
        ((ViewGroup) main.findViewById(R.id.main_bottombar)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(main.getLocalActivityManager().getCurrentActivity(), R.id.person_img);
        return open(UserInfoActivity.class, nextStarted());
    }

    /** Taps the avatar, then 相册 in its bottom dialog: the gallery is asked for an image. */
    private static Intent openGallery(UserInfoActivity info) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a phone
        // Both permissions are granted up front so that tapping the avatar does not stop at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(info, R.id.circle_touxiang_userInfo);
        click(dialog().getWindow().getDecorView(), R.id.tv_information_at);
        // The pick is started for a result, and the returned intent is the one receiveResult must
        // be given back.
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        return pick.intent;
    }

    private Store.User me() {
        return server.users().get(0);
    }

    private static String stored(String key) {
        // Reads the app's preferences file directly; a missing key gives an empty string.
        return RuntimeEnvironment.getApplication().getSharedPreferences("SevenHeaert_UserInfo", 0).getString(key, "");
    }

    @Test
    public void editNicknameGenderBirthday() {
        UserInfoActivity info = openFromMe();
        assertEquals("13800000001", text(info, R.id.tv_userInfo_user));
        assertEquals("小七", text(info, R.id.et_userInfo_nick));
        assertEquals("女", text(info, R.id.et_userInfo_sex));
        assertEquals("1995-06-18", text(info, R.id.tv_userInfo_birth));

        type(info, R.id.et_userInfo_nick, "七七");
        click(info, R.id.et_userInfo_sex);
        View sheet = dialog().getWindow().getDecorView();
        assertEquals("男", text(sheet, R.id.tv_information_cam));
        click(sheet, R.id.tv_information_cam);
        assertEquals("男", text(info, R.id.et_userInfo_sex));
        click(info, R.id.tv_userInfo_birth);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // DatePicker months are zero-based, so 2 is March; the screen shows 2000-3-5 unpadded
        // while the server stores 2000-03-05.
        picker.updateDate(2000, 2, 5);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE), android.R.id.button1);
        assertEquals("2000-3-5", text(info, R.id.tv_userInfo_birth));

        click(info, R.id.btn_userInfo_commit);
        waitFor(() -> "提交成功".equals(toast()));
        assertEquals("七七", me().name);
        // Choosing 男 is sent to the server as gender "1".
        assertEquals("1", me().gender);
        assertEquals("2000-03-05", me().birth);
        assertEquals("七七", stored("user_name"));
        assertEquals("1", stored("gender"));
        assertEquals("2000-3-5", stored("birth"));
    }

    @Test
    public void avatarFromGalleryIsUploadedAndShown() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/pick.png");
        file.getParentFile().mkdirs();
        // A solid 40x30 bitmap compressed to PNG gives the gallery real image bytes.
        Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.picked = file;
        Robolectric.buildContentProvider(Gallery.class).create("media");

        UserInfoActivity info = openFromMe();
        Intent pick = openGallery(info);
        // Hands the activity the gallery's answer as if the user had picked media item 7.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        // Only the prefix of the uploaded name is fixed, so the test waits on startsWith.
        waitFor(() -> me().photo.startsWith("/upload/portrait_1_"));
        // The app stores the full URL: the image host followed by the server's relative photo
        // path.
        String url = "http://images.example" + me().photo;
        waitFor(() -> url.equals(UserInfoContext.getPhoto(info)));
        waitFor(() -> Fresco.getImagePipeline().isInBitmapMemoryCache(Uri.parse(url)));
    }

    @Test
    public void avatarWithoutPathOrImageFolderIsUploaded() {
        Robolectric.buildContentProvider(NewGallery.class).create("media");
        login("13800000001", "123456");
        UserInfoActivity info = open(UserInfoActivity.class); // no splash yet: no image folder
        Intent pick = openGallery(info);
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        waitFor(() -> me().photo.startsWith("/upload/portrait_1_"));
    }

    @Test
    public void emptyNicknameAndCancelledPickChangeNothing() {
        UserInfoActivity info = openFromMe();
        type(info, R.id.et_userInfo_nick, "  ");
        click(info, R.id.btn_userInfo_commit);
        assertEquals("请输入昵称", toast());
        // A RESULT_OK with null data is treated as a cancelled pick.
        shadowOf(info).receiveResult(openGallery(info), Activity.RESULT_OK, null);
        assertEquals("取消上传", toast());
        // The pause gives any stray submit or upload time to reach the server before the test
        // checks that nothing changed.
        pass(300);
        assertEquals("小七", me().name);
        assertEquals("/img/avatar.png", me().photo);
    }
}
