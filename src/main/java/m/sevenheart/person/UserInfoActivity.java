/*
 * Shows and edits the signed-in user's profile: avatar, phone, nickname, gender and birthday, with
 * starting values read from UserInfoContext. Pending edits are kept in the fields user_nickName,
 * gender and user_birthday. The commit button sends them together through HttpUtil.postTask, and a
 * 200 status writes them back to UserInfoContext and redisplays them. An avatar change runs
 * through a runtime permission request on Android M and later, then a bottom dialog offering
 * camera or gallery, then onActivityResult, a rescale by width, a PNG write to srcPath and an
 * upload whose returned thumbnail URL replaces the stored photo. srcPath is set in onCreate,
 * before any of these steps can run.
 */
package m.sevenheart.person;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.PermissionChecker;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import m.sevenheart.R;
import m.sevenheart.service.SevenHeartService;
import m.sevenheart.topbar.TopBarManager;
import m.sevenheart.utils.AppContext;
import m.sevenheart.utils.CkxTrans;
import m.sevenheart.utils.HttpUtil;
import m.sevenheart.utils.ImageTools;
import m.sevenheart.utils.MPermissions;
import m.sevenheart.utils.UserInfoContext;

/**
 * 修改用户信息界面
 */

public class UserInfoActivity extends Activity implements View.OnClickListener {

    /**
     * Set to this activity in onCreate and used as the Context for toasts, dialogs, stored-profile
     * reads and the HTTP tasks.
     */
    private Activity mActivity;
    private TopBarManager mTopBarManager;
    private SimpleDraweeView circle_touxiang_userInfo;
    private TextView tv_userInfo_user;
    private EditText et_userInfo_nick;
    private TextView et_userInfo_sex;
    private TextView tv_userInfo_birth;
    private Button btn_userInfo_commit;
    private Bitmap photo;
    /**
     * Values sent by updateUserInfo: userInfo seeds all three from the stored profile,
     * selSexDialog changes gender, and the commit branch of onClick reads the nickname and
     * birthday back from their views just before sending.
     */
    private String user_nickName = "";
    private String gender = "0";//1:男 2:女 0:未选择
    private String user_birthday = "";
    /**
     * The one file every avatar is written to and uploaded from; it stays empty until onCreate
     * fills it.
     */
    private String srcPath = "";
    //打开图库请求码
    private static final int IMAGE_REQUEST_CODE = 0;
    //打开相机请求码  
    private static final int CAMERA_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        mActivity = this;
        // The path is the external storage root, then the project-name folder, then
        // image/sh_photo.jpg. saveFile creates the image folder when it is missing, and the camera
        // branch of onActivityResult reads its picture from this path.
        srcPath = Environment.getExternalStorageDirectory().getAbsolutePath()    //获取根目录
                + "/" + AppContext.getProjectName(mActivity) + "/image/sh_photo.jpg";

        // Order matters: both calls look up views in the layout set above, and initView ends by
        // calling userInfo, which fills those views.
        initTopBar();
        initView();
    }

    /**
     * The left icon only finishes the activity, so any edit that has not been committed is
     * dropped.
     */
    private void initTopBar() {
        View view = findViewById(R.id.topbar_userinfo);
        mTopBarManager = new TopBarManager(view, mActivity);
        mTopBarManager.setChannelText(R.string.userinfo);
        mTopBarManager.setLeftImgBg(R.mipmap.order_11);
        mTopBarManager.setLeftImgOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // INVISIBLE hides the right icon but keeps its layout space, so the title does not shift.
        mTopBarManager.setRightImgVisibile(View.INVISIBLE);
    }

    /**
     * The avatar, the gender label, the birthday label and the commit button all use this activity
     * as their listener, and onClick tells them apart by view id. The nickname field has no
     * listener, and its text is read only on commit.
     */
    private void initView() {
        circle_touxiang_userInfo = (SimpleDraweeView) findViewById(R.id.circle_touxiang_userInfo);
        circle_touxiang_userInfo.setOnClickListener(this);
        tv_userInfo_user = (TextView) findViewById(R.id.tv_userInfo_user);
        et_userInfo_nick = (EditText) findViewById(R.id.et_userInfo_nick);
        et_userInfo_sex = (TextView) findViewById(R.id.et_userInfo_sex);
        et_userInfo_sex.setOnClickListener(this);
        tv_userInfo_birth = (TextView) findViewById(R.id.tv_userInfo_birth);
        tv_userInfo_birth.setOnClickListener(this);
        btn_userInfo_commit = (Button) findViewById(R.id.btn_userInfo_commit);
        btn_userInfo_commit.setOnClickListener(this);

        userInfo();
    }

    /**
     * 赋值
     */
    private void userInfo() {
        // After a successful upload, portrait stores img_thumb under "photo", so this shows the
        // most recently uploaded thumbnail.
        circle_touxiang_userInfo.setImageURI(Uri.parse(UserInfoContext.getPhoto(mActivity)));
        tv_userInfo_user.setText(UserInfoContext.getPhone(mActivity));
        user_nickName = UserInfoContext.getUser_Name(mActivity);
        gender = UserInfoContext.getGender(mActivity);
        user_birthday = UserInfoContext.getBirth(mActivity);
        // When the stored nickname is empty, the edit field keeps its layout default.
        if (!"".equals(user_nickName)) {
            et_userInfo_nick.setText(user_nickName);
        }

        // "1" shows 男 and "2" shows 女, while "0" or a value CkxTrans.isNull reports shows 未选择. Any
        // other code leaves the label's layout text as it is, but the gender field keeps that code
        // and it is sent on commit.
        if (!CkxTrans.isNull(gender)) {
            if ("0".equals(gender)) {
                et_userInfo_sex.setText("未选择");
            } else if ("1".equals(gender)) {
                et_userInfo_sex.setText("男");
            } else if ("2".equals(gender)) {
                et_userInfo_sex.setText("女");
            }
        } else {
            et_userInfo_sex.setText("未选择");
        }

        // Either way the label ends up showing text. The literal 0000-00-00 is what the commit
        // branch of onClick compares the label against.
        if (!"0000-00-00".equals(user_birthday)) {
            tv_userInfo_birth.setText(user_birthday);
        } else {
            tv_userInfo_birth.setText("0000-00-00");
        }
    }

    /**
     * 用户信息修改
     */
    private void updateUserInfo() {
        // The map is final so the anonymous task can read it. It captures the four values as they
        // are at call time, so later changes to the fields do not alter this request.
        final Map<String, Object> postValue = new HashMap<>();
        postValue.put("token", UserInfoContext.getToken(mActivity));
        postValue.put("nickname", user_nickName);
        postValue.put("gender", gender);
        postValue.put("birth", user_birthday);
        // The first callback calls addinfo with the map and returns its reply string. The second
        // callback inspects that reply but ignores its exception argument, so a failed call shows
        // only through an empty or null result and the 请求异常 toast.
        HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
            @Override
            public String execute() throws Exception {
                return SevenHeartService.getInstance().addinfo(postValue);
            }
        }, new HttpUtil.UiTask<String>() {

            @Override
            public void execute(String result, Exception e) {
                try {
                    if (!CkxTrans.isNull(result)) {
                        Map result_map = CkxTrans.getMap(result);
                        // The status is turned into a string before comparing, so a numeric 200
                        // and a string "200" both match. A missing status becomes "null" and falls
                        // through to the error toast.
                        if ("200".equals("" + result_map.get("status"))) {
                            Toast.makeText(mActivity, "提交成功", Toast.LENGTH_SHORT).show();
                            //数据改变时，存储新数据
                            //昵称
                            UserInfoContext.setUserInfoForm(mActivity, "user_name", user_nickName);
                            // Each value is stored first and then redisplayed, so the views show
                            // exactly what UserInfoContext now holds.
                            et_userInfo_nick.setText(user_nickName);
                            //性别
                            UserInfoContext.setUserInfoForm(mActivity, "gender", gender);
                            // The same code-to-label mapping as userInfo, applied to the value
                            // just stored.
                            if (!CkxTrans.isNull(UserInfoContext.getGender(mActivity))) {
                                if ("0".equals(UserInfoContext.getGender(mActivity))) {
                                    et_userInfo_sex.setText("未选择");
                                } else if ("1".equals(UserInfoContext.getGender(mActivity))) {
                                    et_userInfo_sex.setText("男");
                                } else if ("2".equals(UserInfoContext.getGender(mActivity))) {
                                    et_userInfo_sex.setText("女");
                                }
                            } else {
                                et_userInfo_sex.setText("未选择");
                            }
                            //生日
                            UserInfoContext.setUserInfoForm(mActivity, "birth", user_birthday);
                            // Only an empty stored birthday falls back to the 0000-00-00 literal
                            // here.
                            if (!"".equals(UserInfoContext.getBirth(mActivity))) {
                                tv_userInfo_birth.setText(UserInfoContext.getBirth(mActivity));

                            } else {
                                tv_userInfo_birth.setText("0000-00-00");
                            }

                        } else {
                            // The server's error field is shown as is; when the field is missing,
                            // the toast reads "null".
                            Toast.makeText(mActivity, "" + result_map.get("error"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mActivity, "请求异常", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e1) {
                    // Parse failures are only logged. No toast appears, and the views keep the
                    // text the user entered.
                    e1.printStackTrace();
                }

            }
        }, true);
    }

    /**
     * 图片选择Dialog
     */
    private void showPhotoDialog() {
        // Cancel, camera and gallery rows come from activity_userinfo_notice, and selSexDialog
        // reuses the same layout.
        final Dialog dialog = new Dialog(mActivity, R.style.myYYDialogTheme);
        View layout = getLayoutInflater().inflate(R.layout.activity_userinfo_notice, null);
        TextView tv_information_cancel = (TextView) layout.findViewById(R.id.tv_information_cancel);
        tv_information_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView tv_information_cam = (TextView) layout.findViewById(R.id.tv_information_cam);
        tv_information_cam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //启动相机
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                //getUriForFile()三个参数（当前Activity, Manifest中provider的android:authorities属性, 输出文件）
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mActivity, getPackageName() + ".fileprovider", new File(MPermissions.getInstance(mActivity).getSysImagePath() + "sh_photo.jpg")));
                // Both permissions are checked again at tap time. If either is missing, the tap
                // does nothing and the dialog stays open. The output URI above goes through
                // FileProvider with the authority "<package>.fileprovider", which has to match a
                // provider declared in the manifest or getUriForFile throws.
                if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(intent, CAMERA_REQUEST_CODE);
                    dialog.dismiss();
                }
            }
        });
        TextView tv_information_at = (TextView) layout.findViewById(R.id.tv_information_at);
        tv_information_at.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开手机中的相册
                Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
                intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"); // 设置文件类型
                // The gallery needs only the storage permission, not the camera one.
                if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
                    dialog.dismiss();
                }
            }
        });
        dialog.setContentView(layout);
        Window dialogWindow = dialog.getWindow();
        // The dialog spans the full width at the bottom of the screen and is as tall as its
        // content; the attributes are applied before show.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;//设置对话框位置
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    /**
     * 性别选择Dialog
     */
    private void selSexDialog() {
        // The camera and gallery rows are relabelled 男 and 女. A choice updates the gender field
        // and the label at once, but nothing is sent until the commit button is pressed.
        final Dialog dialog = new Dialog(mActivity, R.style.myYYDialogTheme);
        View layout = getLayoutInflater().inflate(R.layout.activity_userinfo_notice, null);
        TextView tv_information_cam = (TextView) layout.findViewById(R.id.tv_information_cam);
        tv_information_cam.setText("男");
        tv_information_cam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = "1";
                et_userInfo_sex.setText("男");
                dialog.dismiss();
            }
        });
        TextView tv_information_at = (TextView) layout.findViewById(R.id.tv_information_at);
        tv_information_at.setText("女");
        tv_information_at.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = "2";
                et_userInfo_sex.setText("女");
                dialog.dismiss();
            }
        });

        // Cancel leaves both the gender field and the label unchanged.
        TextView tv_information_cancel = (TextView) layout.findViewById(R.id.tv_information_cancel);
        tv_information_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(layout);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;//设置对话框位置
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //resultCode,监听取消，不返回
        if (resultCode != RESULT_CANCELED) {
            // A canceled result skips the switch and goes straight to the super call. The early
            // returns inside the cases skip that super call as well.
            switch (requestCode) {
                case CAMERA_REQUEST_CODE:
                    if (resultCode == RESULT_OK) {

                        // srcPath lives on external storage, so the picture cannot be read or
                        // written unless that storage is mounted.
                        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            Toast.makeText(mActivity, "SD卡不能用", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        //拿到本地图片地址
                        File file = new File(srcPath);
                        try {
                            // The camera branch reads from srcPath and ignores data.
                            // getBitmapFromUri_photo returns null on any failure, and saveFile
                            // turns that into the failure toast instead of writing a file.
                            Bitmap mBitmap = getBitmapFromUri_photo(Uri.fromFile(file));
                            saveFile(mBitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        //相机有反应返回码，但是没有取消键
                        Toast.makeText(mActivity, "取消上传", Toast.LENGTH_SHORT).show();
                    }
                    break;

                //打开相册
                case IMAGE_REQUEST_CODE:
                    Uri uri;
                    // A null data intent counts as a cancel and is handled before resultCode is
                    // checked.
                    if (data == null) {
                        Toast.makeText(mActivity, "取消上传", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (resultCode == RESULT_OK) {
                        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            Toast.makeText(mActivity, "SD卡不能用", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The picked image's content uri goes to getBitmapFromUri, which may
                        // reload it from a file path.
                        uri = data.getData();
                        try {
                            //得到图片
                            Bitmap mBitmap = getBitmapFromUri(uri);

                            //保存图片
                            saveFile(mBitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Any result code other than OK or canceled ends here.
                        Toast.makeText(mActivity, "照片获取失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 根据Uri转换为Bitmap(相机)
     */
    private Bitmap getBitmapFromUri_photo(Uri uri) {
        // Width bands with traced sizes: 800x600 is divided by 0.5, which doubles it to 1600x1200.
        // 1500x1000 is halved to 750x500. 4000x3000 is quartered to 1000x750. The /2 and /4 use
        // integer division, so 1501 becomes 750.
        Bitmap resizeBmp = null;
        Bitmap BitmapOrg = null;
        try {
            //加载图片
            BitmapOrg = MediaStore.Images.Media.getBitmap(getContentResolver(),
                    uri);
            if (BitmapOrg.getWidth() < 1000) {
                resizeBmp = ImageTools.zoomBitmap(BitmapOrg,
                        BitmapOrg.getWidth() / 0.5, BitmapOrg.getHeight() / 0.5);
            } else if (1000 <= BitmapOrg.getWidth() && BitmapOrg.getWidth() < 2000) {
                resizeBmp = ImageTools.zoomBitmap(BitmapOrg,
                        BitmapOrg.getWidth() / 2, BitmapOrg.getHeight() / 2);
            } else {
                resizeBmp = ImageTools.zoomBitmap(BitmapOrg,
                        BitmapOrg.getWidth() / 4, BitmapOrg.getHeight() / 4);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // resizeBmp stays null when loading or scaling threw.
        return resizeBmp;
    }

    /**
     * 根据Uri转换为Bitmap（相册）
     */
    private Bitmap getBitmapFromUri(Uri uri) {
        Bitmap resizeBmp = null;
        Bitmap BitmapOrg = null;
        try {
            //加载图片
            BitmapOrg = MediaStore.Images.Media.getBitmap(getContentResolver(),
                    uri);
            // Once the uri load succeeds, a second load from the file path that getRealPathFromUri
            // reports replaces it.
            if (BitmapOrg != null && !"".equals(BitmapOrg)) {
                //按真实路径重新加载图片
                try {
                    // createNewFile leaves an existing file untouched and returns false, so the
                    // reload reads the picked image itself.
                    File file = new File(getRealPathFromUri(mActivity, uri));
                    file.createNewFile();
                    BitmapOrg = MediaStore.Images.Media.getBitmap(getContentResolver(),
                            Uri.fromFile(file));
                } catch (Exception e) {
                    // No readable path (newer Android): the image read through the uri stays.
                    e.printStackTrace();
                }
            }
            //如果加载图片的宽度小于1000
            if (BitmapOrg.getWidth() < 1000) {
                resizeBmp = ImageTools.zoomBitmap(BitmapOrg,
                        BitmapOrg.getWidth() / 0.5, BitmapOrg.getHeight() / 0.5);
            } else if (1000 <= BitmapOrg.getWidth() && BitmapOrg.getWidth() < 2000) {
                resizeBmp = ImageTools.zoomBitmap(BitmapOrg,
                        BitmapOrg.getWidth() / 2, BitmapOrg.getHeight() / 2);
            } else {
                resizeBmp = ImageTools.zoomBitmap(BitmapOrg,
                        BitmapOrg.getWidth() / 4, BitmapOrg.getHeight() / 4);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null whenever the first load or the scaling threw.
        return resizeBmp;
    }

    /**
     * 根据Uri获取绝对路径
     */
    public String getRealPathFromUri(Context context, Uri contentUri) {
        // Asks the provider for the DATA column of the uri's row and returns the value in the
        // first row. The finally block closes the cursor even when the query or the lookup throws.
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            // A null cursor or a missing column throws here, and getBitmapFromUri catches that and
            // keeps the image it loaded through the uri.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // The return of moveToFirst is not checked. With no rows, getString throws and the
            // caller's catch takes over.
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 将图片保存到srcPath，并上传头像
     *
     * @throws IOException
     */
    public void saveFile(Bitmap bm) throws IOException {
        // A null bitmap means loading or scaling failed upstream.
        if (bm == null) {
            Toast.makeText(mActivity, "照片获取失败", Toast.LENGTH_SHORT).show();
            return;
        }
        File myfile = new File(srcPath);
        myfile.getParentFile().mkdirs(); // the splash may not have made the image folder yet

        // On first use the file is created here and any error is ignored. An existing file is
        // deleted and recreated.
        if (!myfile.exists()) {
            try {
                myfile.createNewFile();
            } catch (Exception e) {

            }
        } else {
            myfile.delete();
            myfile.createNewFile();
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(myfile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // PNG is lossless and ignores the quality argument, so the bytes are PNG whatever
        // extension srcPath has.
        bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The upload starts only after the stream has been flushed and closed, so the complete
        // file is sent.
        portrait(myfile);

    }

    /**
     * 用户头像上传
     */
    private void portrait(File myfile) {
        // The request carries the token and the File object itself; the service's portrait call
        // receives both.
        Map<String, Object> params = new HashMap<>();
        try {
            params.put("token", UserInfoContext.getToken(mActivity));
            params.put("img", myfile);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
            @Override
            public String execute() throws Exception {
                return SevenHeartService.getInstance().portrait(params);
            }
        }, new HttpUtil.UiTask<String>() {

            @Override
            public void execute(String result, Exception e) {
                try {
                    if (!CkxTrans.isNull(result)) {
                        Map result_map = CkxTrans.getMap(result);
                        // On status 200, data.photo.img_thumb is reached by three nested parses,
                        // each one turning the inner value back into a string first. Non-200
                        // replies and empty results show nothing.
                        if ("200".equals("" + result_map.get("status"))) {
                            Map data_map = CkxTrans.getMap("" + result_map.get("data"));
                            Map photo_map = CkxTrans.getMap("" + data_map.get("photo"));
                            String img_thumb = "" + photo_map.get("img_thumb");
                            // Stored under "photo", the key userInfo reads the next time this
                            // screen opens.
                            UserInfoContext.setUserInfoForm(mActivity, "photo", img_thumb);
                            circle_touxiang_userInfo.setImageURI(Uri.parse(img_thumb));
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    // A reply without data or photo makes a nested parse or lookup fail and lands
                    // here.
                    Toast.makeText(mActivity, "请求服务器失败", Toast.LENGTH_SHORT).show();
                }

            }
        }, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.circle_touxiang_userInfo:	//头像
                // Runtime permissions only exist from Android M onward. On older versions the
                // dialog opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!MPermissions.getInstance(this).checkPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                        // The request code must match the check in onRequestPermissionsResult.
                        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MPermissions.REQUEST_CODE_PHOTO1);
                    } else {
                        showPhotoDialog();
                    }
                } else {
                    showPhotoDialog();
                }
                break;
            case R.id.et_userInfo_sex:	//性别
                selSexDialog();
                break;
            case R.id.tv_userInfo_birth://日期
                Calendar c = Calendar.getInstance();
                // The picker opens at today's date. A chosen date changes only the label, and
                // user_birthday picks it up on commit.
                new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, so index 0 is written as 1, and nothing is
                        // zero-padded, so single-digit months and days appear as one digit.
                        tv_userInfo_birth.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    }
                }
                        , c.get(Calendar.YEAR) // 传入年份
                        , c.get(Calendar.MONTH) // 传入月份
                        , c.get(Calendar.DAY_OF_MONTH) // 传入天数
                ).show();
                break;
            case R.id.btn_userInfo_commit://提交按钮
                // The nickname is trimmed. When CkxTrans.isNull reports the result, the method
                // returns before any request is made.
                user_nickName = et_userInfo_nick.getText().toString().trim();
                if (CkxTrans.isNull(user_nickName)) {
                    Toast.makeText(mActivity, "请输入昵称", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The birthday comes from the label text; gender already holds the value chosen in
                // selSexDialog.
                if (tv_userInfo_birth.getText().toString().equals("0000-00-00")) {
                    user_birthday = "0000-00-00";
                } else {
                    user_birthday = tv_userInfo_birth.getText().toString().trim();
                }

                updateUserInfo();
                break;

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the result for REQUEST_CODE_PHOTO1 can open the photo dialog; any other request
        // code gets the generic permission toast.
        if (requestCode == MPermissions.REQUEST_CODE_PHOTO1) {
            // Grant state is checked again with PermissionChecker instead of reading grantResults,
            // and the dialog opens only if both permissions are granted.
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA) == PermissionChecker.PERMISSION_GRANTED && PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED) {
                showPhotoDialog();
            } else {
                Toast.makeText(mActivity,"请允许相机和存储权限，才能正常使用",Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(mActivity,"请允许应用权限，才能正常使用",Toast.LENGTH_SHORT).show();
        }
    }
}
