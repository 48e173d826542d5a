/*
 * Lets a user reset a forgotten password by phone number. Tapping the code label checks the phone
 * field and posts a code request; the submit button checks all four fields and then posts the
 * reset. Both requests go through HttpUtil.postTask: the network task calls SevenHeartService, and
 * the UI task parses the reply with CkxTrans and tests it for status 200. A confirmed code request
 * starts the shared 60-second TimeCount, which locks the code label until it finishes. A confirmed
 * reset closes the screen, and onDestroy cancels the timer and restores the label.
 */
package m.sevenheart.identity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import m.sevenheart.R;
import m.sevenheart.service.SevenHeartService;
import m.sevenheart.topbar.TopBarManager;
import m.sevenheart.utils.CkxTrans;
import m.sevenheart.utils.HttpUtil;

public class FindPasswordActivity extends Activity implements View.OnClickListener {
    Activity mActivity;
    private TopBarManager mTopBarManager;//标题
    /**
     * Countdown that getcode starts and onDestroy cancels; it is created once in onCreate, before
     * any click can reach getcode.
     */
    private TimeCount time;
    EditText edit_identity_findpass_uname;//注册手机号
    EditText et_identity_findpass_yzm;//验证码
    EditText et_identity_findpass_pass;//密码
    EditText et_identity_findpass_relpass;//确认密码
    TextView tv_identity_findpass_yzm;//获取验证码
    private Button btn_identity_findpass_commit;//提交

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity_findpass);
        mActivity = this;
        // 60000 ms in total with a tick every 1000 ms, so the code label counts down for one
        // minute.
        time = new TimeCount(60000, 1000);
        initTopBar();
        initUI();
    }

    /**
     * 初始化组件
     */
    private void initUI() {
        edit_identity_findpass_uname = (EditText) findViewById(R.id.edit_identity_findpass_uname);
        et_identity_findpass_yzm = (EditText) findViewById(R.id.et_identity_findpass_yzm);
        et_identity_findpass_pass = (EditText) findViewById(R.id.et_identity_findpass_pass);
        et_identity_findpass_relpass = (EditText) findViewById(R.id.et_identity_findpass_relpass);
        tv_identity_findpass_yzm = (TextView) findViewById(R.id.tv_identity_findpass_yzm);
        tv_identity_findpass_yzm.setOnClickListener(this);
        btn_identity_findpass_commit = (Button) findViewById(R.id.btn_identity_findpass_commit);
        btn_identity_findpass_commit.setOnClickListener(this);
    }

    /**
     * 顶部标题
     */
    private void initTopBar() {
        View view = (View) findViewById(R.id.topbar_findpassword);
        mTopBarManager = new TopBarManager(view, mActivity);
        mTopBarManager.setChannelText(R.string.newpass);
        mTopBarManager.setLeftImgBg(R.mipmap.fh);
        mTopBarManager.setLeftImgOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left top-bar image closes this screen.
                finish();
            }
        });
        mTopBarManager.setRightImgVisibile(View.INVISIBLE);
    }

    /**
     * 获取验证码
     */
    private void getcode(String mobile) {
        final Map<String, Object> postValue = new HashMap<>();//网络请求参数
        postValue.put("mobile", mobile);
        // Unlike the code request on the login and registration screen, this one also sends flag
        // 1.
        postValue.put("flag", 1);
        HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
            @Override
            public String execute() throws Exception {
                return SevenHeartService.getInstance().getcode(postValue);
            }
        }, new HttpUtil.UiTask<String>() {

            @Override
            public void execute(String result, Exception e) {
                try {
                    if (!CkxTrans.isNull(result)) {
                        Map result_map = CkxTrans.getMap(result);//返回数据转成MAP
                        // Prefixing with "" lets the check pass whether status was parsed as a
                        // number or a string. A missing status becomes the text "null" and falls
                        // to the error toast, which also shows "null" if the reply has no error
                        // entry.
                        if ("200".equals("" + result_map.get("status"))) {
                            // Only a confirmed send starts the countdown, so after a rejected
                            // number the label stays clickable for another try.
                            time.start();
                        } else {
                            Toast.makeText(mActivity, "" + result_map.get("error"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mActivity, "请求异常", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e1) {
                    // A parse failure is only logged here, with no toast and no countdown.
                    e1.printStackTrace();
                }
            }
        }, true);
    }

    /**
     * Posts the phone, the code under the key obj, and both password entries. onClick has already
     * checked that none of them is empty and that the two passwords match.
     */
    private void seekpwd(String mobile, String password, String passwords, String yzm) {
        final Map<String, Object> postValue = new HashMap<>();//网络请求参数
        postValue.put("mobile", mobile);
        postValue.put("obj", yzm);
        postValue.put("password", password);
        postValue.put("passwords", passwords);

        HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
            @Override
            public String execute() throws Exception {
                return SevenHeartService.getInstance().seekpwd(postValue);
            }
        }, new HttpUtil.UiTask<String>() {

            @Override
            public void execute(String result, Exception e) {
                try {
                    if (!CkxTrans.isNull(result)) {
                        Map result_map = CkxTrans.getMap(result);//返回数据转成MAP
                        if ("200".equals("" + result_map.get("status"))) {
                            Toast.makeText(mActivity, "修改成功", Toast.LENGTH_SHORT).show();
                            // The screen finishes only on status 200, so after any rejection the
                            // entered values stay on screen for a retry.
                            finish();
                        } else {
                            Toast.makeText(mActivity, "" + result_map.get("error"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mActivity, "请求异常", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Toast.makeText(mActivity, "请求异常", Toast.LENGTH_SHORT).show();
                }
            }
        }, true);
    }

    //点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_identity_findpass_yzm://获取验证码
                // Only an exactly empty string is rejected; anything else, spaces included, is
                // sent as typed.
                String mobile = edit_identity_findpass_uname.getText().toString();//输入手机号
                if ("".equals(mobile)) {
                    Toast.makeText(mActivity, "请输入手机号码！", Toast.LENGTH_SHORT).show();
                    break;
                }
                getcode(mobile);
                break;
            case R.id.btn_identity_findpass_commit://提交
                String cmobile = edit_identity_findpass_uname.getText().toString();//输入手机号
                String password = et_identity_findpass_pass.getText().toString();//输入密码
                String passwords = et_identity_findpass_relpass.getText().toString();//确认密码
                String yzm = et_identity_findpass_yzm.getText().toString();//验证码

                // The checks run in a fixed order, and the first failure shows its toast and
                // breaks out. For example, an empty password with a non-empty confirmation reports
                // only the missing password.
                if ("".equals(cmobile)) {
                    Toast.makeText(mActivity, "请输入手机号码！", Toast.LENGTH_SHORT).show();
                    break;
                }
                if ("".equals(password)) {
                    Toast.makeText(mActivity, "请输入密码！", Toast.LENGTH_SHORT).show();
                    break;
                }
                if ("".equals(passwords)) {
                    Toast.makeText(mActivity, "请输入确认密码！", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (!password.equals(passwords)) {
                    Toast.makeText(mActivity, "两次密码输入不一致！", Toast.LENGTH_SHORT).show();
                    break;
                }
                if ("".equals(yzm)) {
                    Toast.makeText(mActivity, "请输入验证码！", Toast.LENGTH_SHORT).show();
                    break;
                }
                seekpwd(cmobile, password, passwords, yzm);
                break;
        }
    }


    /**
     * Drives the code label: each tick disables it and shows the whole seconds left, and finishing
     * restores the label text and clickability.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            tv_identity_findpass_yzm.setText("获取验证码");
            tv_identity_findpass_yzm.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            tv_identity_findpass_yzm.setClickable(false);
            // Integer division truncates, so 45300 ms left shows "45S".
            tv_identity_findpass_yzm.setText(millisUntilFinished / 1000 + "S");
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling first stops further ticks, so none can lock the label again after onFinish,
        // called directly, restores its text and clickability; the field is then dropped.
        time.cancel();
        time.onFinish();
        time = null;
        super.onDestroy();
    }
}
