/*
 * Lets the user vote for someone by phone number. A tap on the commit button reads the input,
 * rejects it if empty or if CkxTrans.isPhoneLegal fails, and only then posts the token and number
 * to the vote endpoint. The answer is shown only as a toast: a fixed message on status "200",
 * otherwise the server's "error" text.
 */
package m.sevenheart.rentcar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import m.sevenheart.R;
import m.sevenheart.service.SevenHeartService;
import m.sevenheart.topbar.TopBarManager;
import m.sevenheart.utils.CkxTrans;
import m.sevenheart.utils.HttpUtil;
import m.sevenheart.utils.UserInfoContext;

/**
 * The activity is its own click listener; only btn_commit is registered with it, so onClick
 * handles just that id.
 */
public class TPActivity extends Activity implements View.OnClickListener{
    private Activity mActivity;
    private TopBarManager mTopBarManager;
    private EditText et_phone;
    private Button btn_commit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rentcar_tp);
        mActivity = this;
        initUI();
        initTopBar();
    }

    private void initUI(){
        et_phone = (EditText) findViewById(R.id.et_phone);
        btn_commit = (Button) findViewById(R.id.btn_commit);
        btn_commit.setOnClickListener(this);
    }

    /**
     * 顶部导航
     */
    private void initTopBar() {
        View view = findViewById(R.id.topbar_rentcar_tp);
        mTopBarManager = new TopBarManager(view, mActivity);
        mTopBarManager.setChannelText(R.string.tp);
        mTopBarManager.setLeftImgBg(R.mipmap.order_11);
        mTopBarManager.setLeftImgOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTopBarManager.setRightImgVisibile(View.INVISIBLE);
    }

    /**
     * 投票
     */
    private void rentcar_vote(final String phone_vote){
        // The number goes under the key "tel" beside the user token; the network call runs in
        // NetTask and the result is handled in UiTask.
        final Map<String, Object> postValue=new HashMap<>();
        postValue.put("token", UserInfoContext.getToken(mActivity));//用户令牌
        postValue.put("tel",phone_vote);//被投票人手机号
        HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
            @Override
            public String execute() throws Exception {
                return SevenHeartService.getInstance().rentcar_vote(postValue);
            }
        }, new HttpUtil.UiTask<String>() {
            @Override
            public void execute(String result, Exception e) {
                try {
                    // A null or empty result and any exception while parsing both give the same
                    // fixed toast; apart from the toast nothing on screen changes.
                    if(!CkxTrans.isNull(result)){
                        Map result_map=CkxTrans.getMap(result);
                        if("200".equals(result_map.get("status")+"")){
                            Toast.makeText(mActivity,"\u6295\u7968\u6210\u529f",Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(mActivity,result_map.get("error")+"",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(mActivity,"\u8bf7\u6c42\u5f02\u5e38",Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Toast.makeText(mActivity,"\u8bf7\u6c42\u5f02\u5e38",Toast.LENGTH_SHORT).show();
                }
            }
        },false);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_commit://提交
                // The text is taken as typed and passed unchanged to both checks and to the
                // request.
                String phone_vote=et_phone.getText().toString();//被投票的手机号
                // Checks run in order, empty input first and then format, each with its own toast
                // and an early return, so a request is sent only for a non-empty number that
                // passes the format check.
                if(CkxTrans.isNull(phone_vote)){
                    Toast.makeText(mActivity,"\u8bf7\u8f93\u5165\u624b\u673a\u53f7",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!CkxTrans.isPhoneLegal(phone_vote)) {
                    Toast.makeText(mActivity, "\u624b\u673a\u53f7\u683c\u5f0f\u9519\u8bef", Toast.LENGTH_SHORT).show();
                    return;
                }
                rentcar_vote(phone_vote);
                break;
        }
    }
}
