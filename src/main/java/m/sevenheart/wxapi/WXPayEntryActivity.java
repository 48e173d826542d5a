/*
 * Shows the outcome of a WeChat payment and offers two ways to leave. onCreate builds the top bar
 * and views, then creates the WeChat API and passes the launching intent to handleIntent, which
 * calls back onResp on this activity. onNewIntent does the same when a new intent reaches an
 * existing instance. onResp turns the payment error code into a text, a top-bar title and a status
 * icon. The buttons open either the order detail for the static order_sn or the main screen.
 */
package m.sevenheart.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import m.sevenheart.MainActivity;
import m.sevenheart.R;
import m.sevenheart.person.OrderListDetailActivity;
import m.sevenheart.topbar.TopBarManager;
import m.sevenheart.utils.CkxTrans;
import m.sevenheart.utils.UserInfoContext;
import m.sevenheart.wx_pay.simcpux.Constants;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler, View.OnClickListener {

    private static final String TAG = "PayEntry";
    private IWXAPI api;
    private TopBarManager mTopBarManager;
    private TextView tv_pay_success;
    Activity mActivity;
    private String status;

     /**
      * Static and never assigned in this class, so the order button sends whatever value other
      * code last stored here, or an empty string if none was stored.
      */
     public static String order_sn = "";
     private Button btn_order;
     private Button btn_exc;
     private TextView tv_paystatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paytips);
        mActivity=this;
        initTopbar();
        initView();
        // The views must already exist at this point, because handling the intent can lead to
        // onResp, which writes into them.
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);

        // The SDK reads the payment result from the intent and reports it through onReq or onResp
        // on this handler.
        api.handleIntent(getIntent(), this);
    }

    private void initTopbar() {
        View view = findViewById(R.id.topbar_home_comorder);
        mTopBarManager = new TopBarManager(view, this);
        mTopBarManager.setLeftImgBg(R.mipmap.fh);
        mTopBarManager.setLeftImgOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right icon stays INVISIBLE rather than GONE, so it still takes up its place in the
        // bar.
        mTopBarManager.setRightImgVisibile(View.INVISIBLE);
        
        
    }
    
     private void initView() {
        tv_paystatus = (TextView) findViewById(R.id.tv_paystatus);
        tv_pay_success = (TextView) findViewById(R.id.tv_pay_success);
        btn_order=(Button)findViewById(R.id.btn_order);
    	btn_order.setOnClickListener(this);
    	btn_exc=(Button)findViewById(R.id.btn_exc);
    	btn_exc.setOnClickListener(this);
    	// The order button is only shown to logged-in users
    	if(CkxTrans.isNull(UserInfoContext.getUser_ID(mActivity))){
    		btn_order.setVisibility(View.GONE);
    	}else{
    		btn_order.setVisibility(View.VISIBLE);
    	}
    }
     
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent makes later getIntent calls return it instead of the one that
        // first started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {  }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
        Log.d(TAG, "onPayFinish, errStr = " + resp.errStr);

        // Only pay responses change the screen; any other response type leaves the layout as
        // inflated.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
        	// Codes 0, -1, -2 and 800 each set the same three views. Any other code changes
        	// nothing, so the screen keeps its layout defaults.
        	if (resp.errCode == 0) {
                 tv_pay_success.setText("支付成功");
                 mTopBarManager.setChannelText("支付成功");
                 tv_paystatus.setBackgroundResource(R.drawable.ndhcg_07);
             } else if (resp.errCode == -1) {
                       tv_pay_success.setText("支付失败");
                       mTopBarManager.setChannelText("支付失败");
                       tv_paystatus.setBackgroundResource(R.drawable.zfsb_01);
             } else if (resp.errCode == -2) {
                     tv_pay_success.setText("取消支付");
                     mTopBarManager.setChannelText("取消支付");
                     tv_paystatus.setBackgroundResource(R.drawable.zfsb_01);
            } else if (resp.errCode == 800) {
                     tv_pay_success.setText("订单已支付");
                     mTopBarManager.setChannelText("订单已支付");
                     tv_paystatus.setBackgroundResource(R.drawable.zfsb_01);
             }
        }
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
    	
    	case R.id.btn_order:
    		 Intent intent_order = new Intent(mActivity, OrderListDetailActivity.class);
	         intent_order.putExtra("order_sn", order_sn);
	         startActivity(intent_order);
	         // Finishing here means pressing back on the order detail skips this result screen.
	         finish();  
    		break;
    	case R.id.btn_exc:
    		 Intent intent=new Intent(mActivity,MainActivity.class);
	         // Unlike the order branch, this one does not finish, so the result screen stays on
	         // the back stack beneath the main screen.
	         startActivity(intent);
    		break;
    	}
		
	}
}
