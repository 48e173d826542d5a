/*
 * Shows a feedback screen where the user types an opinion and an optional contact. It posts both
 * with the stored token and reports the server's answer in a toast. onCreate sets mActivity before
 * building the top bar and the form, since both use it as context. Tapping the service phone
 * number opens a confirm dialog that hands the number to the dialer.
 */
package m.sevenheart.saq;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import m.sevenheart.utils.UserInfoContext;

/**
 * 意见反馈
 */
public class SAQActivity extends Activity implements View.OnClickListener {

	private Activity mActivity;
	private EditText et_saq_content,et_saq_phone;
	private Button btn_login_commit;
	private TextView tv_kftel;
	private TopBarManager mTopBarManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_saq);

		// This must come before initTopBar, which passes mActivity to TopBarManager.
		mActivity = this;
		initTopBar();
		initUI();
	}

	// 初始化界面控件
	private void initUI() {
		// 意见
		et_saq_content = (EditText) findViewById(R.id.et_saq_content);
		// 手机
		et_saq_phone = (EditText) findViewById(R.id.et_saq_phone);
		// 提交
		btn_login_commit = (Button) findViewById(R.id.btn_login_commit);
		btn_login_commit.setOnClickListener(this);
		tv_kftel = (TextView) findViewById(R.id.tv_kftel);
		// The same string resource is shown here and dialed later through dialog_tips.
		tv_kftel.setText(getResources().getString(R.string.addmeng_tel));
		tv_kftel.setOnClickListener(this);
	}

	// 初始化标题栏控件
	private void initTopBar() {
		View view = findViewById(R.id.topbar_saq);
		mTopBarManager = new TopBarManager(view, mActivity);
		mTopBarManager.setChannelText(R.string.bottom_bar_03);
		mTopBarManager.setLeftImgBg(R.mipmap.order_11);
		mTopBarManager.setLeftImgOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left image closes the screen.
				finish();
			}
		});
		mTopBarManager.setRightImgVisibile(View.INVISIBLE);
	}

	// 意见反馈
	private void feedback(String content,String contact) {
		// The keys token, content and contact form the request body passed to
		// SevenHeartService.feedback.
		final Map<String, Object> postValue = new HashMap<>();
		postValue.put("token", UserInfoContext.getToken(mActivity));
		postValue.put("content", content);
		postValue.put("contact", contact);
		// HttpUtil.postTask runs the first task for the request, then hands its result, or an
		// exception, to the second task for the UI.
		HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
			@Override
			public String execute() throws Exception {
				return SevenHeartService.getInstance().feedback(postValue);
			}
		}, new HttpUtil.UiTask<String>() {
			@Override
			public void execute(String result, Exception e) {
				try {
					// An empty or null result counts as a failed request.
					if(!CkxTrans.isNull(result)){
						Map result_map = CkxTrans.getMap(result);
						// The status is compared as text, so both the number 200 and the string
						// "200" count as success. Any other status shows the server's error field.
						if ("200".equals(""+result_map.get("status"))) {
							Toast.makeText(mActivity, "提交成功，我们已经收到您的意见！", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(mActivity, ""+result_map.get("error"), Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(mActivity, "请求异常", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e1) {
					// Parsing the result or reading the map may throw; the user then sees the
					// generic failure toast.
					e1.printStackTrace();
					Toast.makeText(mActivity, "请求异常", Toast.LENGTH_SHORT).show();
				}
			}
		}, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_kftel:
			dialog_tips("是否联系客服？",getResources().getString(R.string.addmeng_tel));
			break;
		case R.id.btn_login_commit:
			// Content is required, while contact is sent as typed, even when empty.
			String content = et_saq_content.getText().toString();
			if (CkxTrans.isNull(content)) {
				Toast.makeText(mActivity, "意见不能为空！", Toast.LENGTH_SHORT).show();
				return;
			}
			String contact = et_saq_phone.getText().toString();
			feedback(content,contact);//意见反馈
			break;
		default:
			break;
		}
	}
	/**
	 * Builds a two-button confirm dialog from mxh_com_dialog_doublekey, with msg as its text and
	 * phone as the number to dial.
	 */
	private void dialog_tips(String msg,final String phone) {
		final Dialog dialog = new Dialog(mActivity, R.style.myYYDialogTheme);
		LayoutInflater flater = getLayoutInflater();
		View layout = flater.inflate(R.layout.mxh_com_dialog_doublekey, null);
		TextView edit_msg = (TextView) layout.findViewById(R.id.edit_msg);
		edit_msg.setText(msg);

		TextView dismiss = (TextView) layout.findViewById(R.id.dismiss); //取消
		dismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		TextView commit = (TextView) layout.findViewById(R.id.commit); //确认
		commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call itself.
				Intent phone_intent = new Intent(
						Intent.ACTION_DIAL,
						Uri.parse("tel:"+phone));
				startActivity(phone_intent);
				dialog.dismiss();
			}
		});

		dialog.setContentView(layout);
		dialog.show();
	}
}
