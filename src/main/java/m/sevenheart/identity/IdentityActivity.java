/*
 * Shows the login and registration forms on one screen. Two tab buttons swap which form is visible
 * and set islogin, and the shared commit button reads that flag to choose between login and
 * register. Login posts phone and password, stores the returned profile, token and credentials
 * through UserInfoContext, sets a push alias and closes the screen. Registration posts its form
 * and, on success, saves the credentials and calls login with them, so one button both creates the
 * account and signs in. A code request for the registration form starts a 60-second TimeCount that
 * locks the code label; onDestroy cancels it.
 */
package m.sevenheart.identity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import m.sevenheart.R;
import m.sevenheart.jpush.TagAliasOperatorHelper;
import m.sevenheart.service.SevenHeartService;
import m.sevenheart.utils.CkxTrans;
import m.sevenheart.utils.HttpUtil;
import m.sevenheart.utils.UserInfoContext;

public class IdentityActivity extends Activity implements View.OnClickListener {
    private Activity mActivity;
    private LinearLayout linear_fh;//返回按钮
    private LinearLayout linear_login;//登录
    private LinearLayout linear_identity_login;//登录
    private LinearLayout linear_regist;//注册
    private LinearLayout linear_identity_regist;//注册
    private TextView tv_login;//登录
    private TextView tv_regist;//注册
    private View view_login;//登录阴影
    private View view_regist;//注册阴影
    /**
     * Selects which form the commit button reads. It starts true, so the button logs in until the
     * register tab is tapped, and the two tab handlers keep it in step with the visible form.
     */
    private boolean islogin = true;
    private Button btn_identity_commit;//登录或注册
    private EditText edit_login_uname;//登录账号
    private EditText et_login_pass;//登录密码
    private EditText edit_regist_uname;//注册手机号
    private EditText et_regist_yzm;//注册验证码
    private EditText et_regist_pass;//注册密码
    private EditText et_regist_relpass;//注册确认密码
    private TextView tv_identity_forgetpas;//忘记密码
    private TextView tv_regist_yzm;//注册验证码
    private TimeCount time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity);
        mActivity = this;
        // One minute in one-second ticks for the registration code label.
        time = new TimeCount(60000, 1000);
        initUI();
    }

    /**
     * 初始化组件
     */
    private void initUI() {
        linear_fh = (LinearLayout) findViewById(R.id.linear_fh);
        // Every clickable view registers this activity as its listener, so onClick tells them
        // apart by view id.
        linear_fh.setOnClickListener(this);

        linear_login = (LinearLayout) findViewById(R.id.linear_login);//登录按钮
        linear_login.setOnClickListener(this);
        linear_identity_login = (LinearLayout) findViewById(R.id.linear_identity_login);//登录整体布局
        view_login = (View) findViewById(R.id.view_login);//登录阴影
        tv_login = (TextView) findViewById(R.id.tv_login);//登录按钮颜色
        edit_login_uname = (EditText) findViewById(R.id.edit_login_uname);//输入框登录账号
        et_login_pass = (EditText) findViewById(R.id.et_login_pass);//输入框登录密码


        linear_regist = (LinearLayout) findViewById(R.id.linear_regist);//注册按钮
        linear_regist.setOnClickListener(this);
        linear_identity_regist = (LinearLayout) findViewById(R.id.linear_identity_regist);//注册整体布局
        view_regist = (View) findViewById(R.id.view_regist);//注册阴影
        tv_regist = (TextView) findViewById(R.id.tv_regist);//注册按钮颜色
        tv_regist_yzm = (TextView) findViewById(R.id.tv_regist_yzm);//注册获取验证码按钮
        tv_regist_yzm.setOnClickListener(this);
        edit_regist_uname = (EditText) findViewById(R.id.edit_regist_uname);//输入框注册手机号
        et_regist_pass = (EditText) findViewById(R.id.et_regist_pass);//输入框注册密码
        et_regist_relpass = (EditText) findViewById(R.id.et_regist_relpass);//输入框确认密码
        et_regist_yzm = (EditText) findViewById(R.id.et_regist_yzm);//输入框获取验证码

        btn_identity_commit = (Button) findViewById(R.id.btn_identity_commit);//登录或注册
        btn_identity_commit.setOnClickListener(this);

        tv_identity_forgetpas = (TextView) findViewById(R.id.tv_identity_forgetpas);//忘记密码
        tv_identity_forgetpas.setOnClickListener(this);

        // With the remember flag set, both phone and password are filled in from storage.
        // Otherwise only the stored phone is filled in, and a null or empty phone leaves the field
        // as the layout sets it.
        if (UserInfoContext.GetIsRememberPsw(mActivity)) {
            edit_login_uname.setText(UserInfoContext.getMobile(mActivity));//电话
            et_login_pass.setText(UserInfoContext.getPassword(mActivity));//密码
        } else {
            if (UserInfoContext.getMobile(mActivity) == null || "".equals(UserInfoContext.getMobile(mActivity))) {

            } else {
                edit_login_uname.setText(UserInfoContext.getMobile(mActivity));//电话
            }
        }


        // Returning false lets the keyboard action on the account field keep its default
        // behaviour.
        edit_login_uname.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                return false;
            }
        });
        //点击软键盘确定登陆按钮
        et_login_pass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go key submits. It runs the same empty checks as the commit button and
                // returns true to consume the key when a field is empty, or false once login has
                // been started.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    String account = edit_login_uname.getText().toString();
                    String psw = et_login_pass.getText().toString();
                    if (account.equals("")) {
                        Toast.makeText(mActivity, "请输入登录账号！", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    if (psw.equals("")) {
                        Toast.makeText(mActivity, "请输入密码！", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    login(account, psw);
                }
                return false;
            }


        });
    }

    /**
     * 网络请求 登录
     */
    private void login(final String mobile, final String password) {

        // Both parameters are final because the UI task reuses them to store the credentials after
        // success. register also calls this method with its own values, to sign in straight after
        // the account is created.
        final Map<String, Object> postValue = new HashMap<>();//网络请求参数
        postValue.put("mobile", mobile);
        postValue.put("password", password);
        HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
            @Override
            public String execute() throws Exception {
                return SevenHeartService.getInstance().login(postValue);
            }
        }, new HttpUtil.UiTask<String>() {

            @Override
            public void execute(String result, Exception e) {
                try {
                    if (!CkxTrans.isNull(result)) {
                        Map result_map = CkxTrans.getMap(result);//返回数据转成MAP
                        // Status is compared as text, so 200 passes whether it arrives as a number
                        // or a string; any other status shows the server's error text.
                        if ("200".equals("" + result_map.get("status"))) {
                            // The data entry is parsed again as its own map, and so is its photo
                            // entry. Appending "" turns any absent value into the text "null"
                            // before it is stored; for example, a missing car_number is saved as
                            // "null".
                            Map data_map = CkxTrans.getMap(result_map.get("data").toString());
                            UserInfoContext.setUserInfoForm(mActivity, "user_id", data_map.get("user_id") + "");//用户id
                            UserInfoContext.setUserInfoForm(mActivity, "user_name", data_map.get("user_name") + "");//昵称
                            Map photo = CkxTrans.getMap(data_map.get("photo") + "");
                            UserInfoContext.setUserInfoForm(mActivity, "photo", photo.get("img_thumb") + "");//头像
                            UserInfoContext.setUserInfoForm(mActivity, "phone", data_map.get("phone") + "");//手机号
                            UserInfoContext.setUserInfoForm(mActivity, "gender", data_map.get("gender") + "");//性别
                            UserInfoContext.setUserInfoForm(mActivity, "birth", data_map.get("birth") + "");//生日
                            // The token is read from the top level of the reply, not from data.
                            UserInfoContext.setUserInfoForm(mActivity, "token", result_map.get("token") + "");//token
                            UserInfoContext.setUserInfoForm(mActivity, "car_id", data_map.get("car_id") + "");//车id
                            UserInfoContext.setUserInfoForm(mActivity, "car_number", data_map.get("car_number") + "");//车牌

                            // Every successful login sets the remember flag and stores the typed
                            // phone and password, so initUI fills in both fields the next time
                            // this screen opens.
                            UserInfoContext.setUserInfoForm(mActivity, "IsRememberPsw", true);//是否记住密码
                            UserInfoContext.setUserInfoForm(mActivity, "mobile", mobile);//手机号
                            UserInfoContext.setUserInfoForm(mActivity, "password", password);//密码

                            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            // After the soft keyboard is hidden, the user id is set as the push
                            // alias through TagAliasOperatorHelper with ACTION_SET and its shared
                            // sequence value. This happens before finish closes the screen.
                            TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
                            tagAliasBean.action = TagAliasOperatorHelper.ACTION_SET;
                            tagAliasBean.alias = data_map.get("user_id") + "";
                            tagAliasBean.isAliasAction = true;
                            TagAliasOperatorHelper.getInstance().handleAction(getApplicationContext(), TagAliasOperatorHelper.sequence, tagAliasBean);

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

    /**
     * 网络请求 注册
     */
    private void register(final String mobile, final String password, final String passwords, String yzm) {

        // The code goes under the key obj and both password entries are sent, the same keys the
        // reset request on the find-password screen uses.
        final Map<String, Object> postValue = new HashMap<>();//网络请求参数
        postValue.put("mobile", mobile);
        postValue.put("password", password);
        postValue.put("passwords", passwords);
        postValue.put("obj", yzm);

        HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
            @Override
            public String execute() throws Exception {
                return SevenHeartService.getInstance().register(postValue);
            }
        }, new HttpUtil.UiTask<String>() {

            @Override
            public void execute(String result, Exception e) {
                try {
                    if (!CkxTrans.isNull(result)) {
                        Map result_map = CkxTrans.getMap(result);//返回数据转成MAP
                        if ("200".equals("" + result_map.get("status"))) {
                            // The credentials are saved before the chained login. If that login
                            // then fails, initUI still fills in the phone on the next visit, and
                            // the password too when the remember flag was already set by an
                            // earlier login.
                            UserInfoContext.setUserInfoForm(mActivity, "mobile", mobile);
                            UserInfoContext.setUserInfoForm(mActivity, "password", password);

                            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            // This starts a second postTask. Only that login's success closes the
                            // screen; if it fails, its own toast shows and the form stays open.
                            login(mobile, password);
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

    /**
     * 获取验证码
     */
    private void getcode(String mobile) {
        // Sends only the phone, unlike the find-password request, which adds flag 1. Success
        // starts the countdown, and a parse error is only logged.
        final Map<String, Object> postValue = new HashMap<>();//网络请求参数
        postValue.put("mobile", mobile);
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
                        if ("200".equals("" + result_map.get("status"))) {
                            // From its first tick the countdown makes the label unclickable, which
                            // keeps it from being pressed again for the minute.
                            time.start();
                        } else {
                            Toast.makeText(mActivity, "" + result_map.get("error"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mActivity, "请求异常", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }, true);
    }

    //点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_fh://返回
                finish();
                break;
            case R.id.linear_login://登录
                // The two tab cases mirror each other. The chosen tab gets the highlight colour
                // and its underline view, the other form is set to GONE so it takes no space, and
                // the commit label and islogin change together.
                tv_login.setTextColor(getResources().getColor(R.color.c_fd8238));
                tv_regist.setTextColor(getResources().getColor(R.color.all_3));
                view_login.setVisibility(View.VISIBLE);
                view_regist.setVisibility(View.INVISIBLE);
                linear_identity_login.setVisibility(View.VISIBLE);//显示登录布局
                linear_identity_regist.setVisibility(View.GONE);//隐藏注册布局
                btn_identity_commit.setText("登录");
                islogin = true;
                break;
            case R.id.linear_regist://注册
                tv_login.setTextColor(getResources().getColor(R.color.all_3));
                tv_regist.setTextColor(getResources().getColor(R.color.c_fd8238));
                view_login.setVisibility(View.INVISIBLE);
                view_regist.setVisibility(View.VISIBLE);
                linear_identity_login.setVisibility(View.GONE);//隐藏登录布局
                linear_identity_regist.setVisibility(View.VISIBLE);//显示注册布局
                btn_identity_commit.setText("注册并登陆");
                islogin = false;
                break;
            case R.id.tv_regist_yzm://注册验证码
                // The code is requested for the phone typed in the registration form, not the
                // login account field.
                String mobile_zc = edit_regist_uname.getText().toString();
                if ("".equals(mobile_zc)) {
                    Toast.makeText(mActivity, "请输入手机号码！", Toast.LENGTH_SHORT).show();
                    break;
                }
                getcode(mobile_zc);
                break;
            case R.id.btn_identity_commit://确定登录或注册按钮
                // islogin decides which form's fields are read; the hidden form is ignored even if
                // it has been filled in.
                if (islogin) {
                    String account = edit_login_uname.getText().toString();
                    String psw = et_login_pass.getText().toString();
                    if ("".equals(account)) {
                        Toast.makeText(mActivity, "请输入手机号码！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if ("".equals(psw)) {
                        Toast.makeText(mActivity, "请输入密码！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    login(account, psw);
                } else {
                    String uname = edit_regist_uname.getText().toString();//输入手机号
                    String pws = et_regist_pass.getText().toString();//输入密码
                    String ppws = et_regist_relpass.getText().toString();//确认密码
                    String yzm = et_regist_yzm.getText().toString();//验证码

                    // Same first-failure order as the reset screen: phone, password, confirmation,
                    // match, then code. For example, with mismatched passwords and an empty code,
                    // only the mismatch is reported.
                    if ("".equals(uname)) {
                        Toast.makeText(mActivity, "请输入手机号码！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if ("".equals(pws)) {
                        Toast.makeText(mActivity, "请输入密码！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if ("".equals(ppws)) {
                        Toast.makeText(mActivity, "请输入确认密码！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (!pws.equals(ppws)) {
                        Toast.makeText(mActivity, "两次密码输入不一致！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if ("".equals(yzm)) {
                        Toast.makeText(mActivity, "请输入验证码！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    register(uname, pws, ppws, yzm);
                }
                break;
            case R.id.tv_identity_forgetpas:
                // Opens the reset screen on top of this one. That screen finishes itself after a
                // successful reset, which brings the user back here.
                Intent intent = new Intent(mActivity, FindPasswordActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Unlike the reset screen's timer, this one toggles setEnabled together with clickability on
     * each tick and at finish.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            tv_regist_yzm.setText("获取验证码");
            tv_regist_yzm.setClickable(true);
            tv_regist_yzm.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            tv_regist_yzm.setClickable(false);
            tv_regist_yzm.setEnabled(false);
            // Shows whole seconds by integer division; for example, 30999 ms left shows "30S".
            tv_regist_yzm.setText(millisUntilFinished / 1000 + "S");
        }
    }

    @Override
    protected void onDestroy() {
        // cancel comes first so no later tick can disable the label again after onFinish restores
        // it; the field is then cleared before the activity is destroyed.
        time.cancel();
        time.onFinish();
        time = null;
        super.onDestroy();
    }
}
