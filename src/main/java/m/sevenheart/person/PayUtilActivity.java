/*
 * Shows the order total passed in by the caller and starts a WeChat payment for that order.
 * onCreate reads the amount and order number from the Intent, copies the order number to a static
 * field on WXPayEntryActivity, and then builds the top bar and the payment rows. Only the WeChat
 * row is made visible. The pay button hands the order to WxPayUtil after checking that WeChat is
 * installed.
 */
package m.sevenheart.person;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import m.sevenheart.R;
import m.sevenheart.topbar.TopBarManager;
import m.sevenheart.utils.AppContext;
import m.sevenheart.utils.CkxTrans;
import m.sevenheart.wx_pay.WxPayUtil;
import m.sevenheart.wxapi.WXPayEntryActivity;

/**
 * 支付方式的类
 * 
 */
public class PayUtilActivity extends Activity implements OnClickListener {

	/**
	 * Kept as the raw Intent text; it is parsed only for display and is passed to WxPayUtil
	 * unchanged.
	 */
	private String order_amount;// 订单总金额
	private String order_sn;
	private RelativeLayout zhiFbLayout;
	private RelativeLayout ye_layout;
	private RelativeLayout wx_layout;
	private Activity mActivity;

	private String pay_title = "支付";// 支付的标题名称
	private String pay_body = "支付";// 支付的简要说明
	private TextView moneys;
	private TextView tv_ljpay;
	private RadioButton zfb_arrow;
	private RadioButton wx_arrow;
	private RadioButton ye_arrow;


	// show_pay_type == 1支付宝支付
	// show_pay_type == 2 微信支付
	// show_pay_type == 3余额支付
	private int show_pay_type = 2;

	private TopBarManager mTopBarManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		mActivity = PayUtilActivity.this;
		Intent mintent = getIntent();
		order_amount = mintent.getStringExtra("order_amount");
		order_sn = mintent.getStringExtra("order_sn");
		// The static field is shared across all WXPayEntryActivity instances, so it must hold this
		// order number before any payment starts.
		WXPayEntryActivity.order_sn=order_sn;
		initTopBar();
		initUi();
	}

	/**
	 * 初始化视图
	 */
	private void initUi() {
		zhiFbLayout = (RelativeLayout) findViewById(R.id.zhifub_layout);
		zhiFbLayout.setOnClickListener(this);
		ye_layout = (RelativeLayout) findViewById(R.id.ye_layout);
		ye_layout.setOnClickListener(this);
		wx_layout = (RelativeLayout) findViewById(R.id.wx_layout);
		wx_layout.setOnClickListener(this);
		moneys = (TextView) findViewById(R.id.moneys);
		tv_ljpay = (TextView) findViewById(R.id.tv_ljpay);
		tv_ljpay.setOnClickListener(this);

		zfb_arrow = (RadioButton) findViewById(R.id.zfb_arrow);
		wx_arrow = (RadioButton) findViewById(R.id.wx_arrow);
		ye_arrow = (RadioButton) findViewById(R.id.ye_arrow);

		// Alipay and balance rows are hidden, so the only selection a user can make is WeChat,
		// which matches the default show_pay_type of 2.
		zhiFbLayout.setVisibility(View.GONE);
		ye_layout.setVisibility(View.GONE);
		wx_layout.setVisibility(View.VISIBLE);

		// A non-numeric amount such as "abc" makes Double.valueOf throw, so the display falls back
		// to 0.00 instead of crashing the screen.
		double d_order_amount = 0.00;
		try {
			d_order_amount = Double.valueOf(order_amount);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// The amount is formatted by CkxTrans.dtostr, then shown in enlarged red text with the 元
		// suffix.
		moneys.setText(Html.fromHtml("<font color='#ef3030'><big>"
				+ CkxTrans.dtostr(d_order_amount) + "</big>元</font>"));
	}

	/*---------------------------------------------TopBar--------------------------------------------------*/
	/**
	 * 初始化TopBar
	 */
	private void initTopBar() {
		View view = findViewById(R.id.topbar_pay);

		mTopBarManager = new TopBarManager(view, this);
		mTopBarManager.setLeftImgBg(R.mipmap.fh);
		mTopBarManager.setRightImgVisibile(View.INVISIBLE);
		mTopBarManager.setChannelText(R.string.zfsyt);

		// The back arrow only closes this screen, with no payment started.
		mTopBarManager.setLeftImgOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 点击事件的监听
	 */
	@Override
	public void onClick(View v) {
		// Tapping a row records its code in show_pay_type and checks its radio button while
		// unchecking the other two, so exactly one stays checked.
		switch (v.getId()) {
		case R.id.zhifub_layout:
			show_pay_type = 1;
			zfb_arrow.setChecked(true);
			wx_arrow.setChecked(false);
			ye_arrow.setChecked(false);
			break;
		case R.id.wx_layout:
			show_pay_type = 2;
			zfb_arrow.setChecked(false);
			wx_arrow.setChecked(true);
			ye_arrow.setChecked(false);
			break;
		
		case R.id.ye_layout:
			show_pay_type = 3;
			zfb_arrow.setChecked(false);
			wx_arrow.setChecked(false);
			ye_arrow.setChecked(true);
			break;
			
		// The pay button builds a WeChat order in every case, whatever show_pay_type holds.
		case R.id.tv_ljpay:
			// 微信支付方式
			IWXAPI msgApi = WXAPIFactory.createWXAPI(mActivity, null);
			// The installed check runs first, so an order is never built on a device without
			// WeChat.
			if (!msgApi.isWXAppInstalled()) {
				Toast.makeText(mActivity, "您没有安装微信，暂不能使用微信支付",
						Toast.LENGTH_SHORT).show();
			} else {
				// The description joins the app name, "-Android：" and the order number, for
				// example app "App" with order "A1" gives "App-Android：A1".
				WxPayUtil wxu = WxPayUtil.getInstance(msgApi,
						mActivity, AppContext.getApp_Name(mActivity)
								+ "-Android：" + order_sn, order_amount,
						order_sn);
				wxu.initOrder();
			}
			break;

		default:
			break;
		}
	}

}
