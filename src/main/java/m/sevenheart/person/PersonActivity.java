/*
 * Profile screen: it shows the stored avatar and user name and routes each menu row to its screen
 * or to a call-support dialog. Logout runs as a chain of server calls. The confirm dialog first
 * calls status_userstatus. Depending on the reply, that either blocks logout, asks whether to stop
 * an active car call (rentcar_stopcalling), or goes straight to logout. logout clears the stored
 * user fields and reopens MainActivity. Every request sends the stored token and treats a status
 * of "200" as success. Any other status toasts the server's error text, and an empty reply toasts
 * a generic failure.
 */
package m.sevenheart.person;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.Map;

import m.sevenheart.MainActivity;
import m.sevenheart.R;
import m.sevenheart.SHApplication;
import m.sevenheart.identity.FindPasswordActivity;
import m.sevenheart.rentcar.RentCarActivity;
import m.sevenheart.service.SevenHeartService;
import m.sevenheart.utils.CkxTrans;
import m.sevenheart.utils.HttpUtil;
import m.sevenheart.utils.UserInfoContext;

public class PersonActivity extends Activity implements OnClickListener {
	
	private Activity mActivity;
	private SimpleDraweeView person_img;
	private TextView tv_person_uname;
	private LinearLayout linear_mycoll;
	private LinearLayout linear_yhq;//优惠券
	private LinearLayout linear_order;
	private LinearLayout linear_kfcenter;
	private LinearLayout linear_updatepass;
	private Button btn_logout_commit;
	private Dialog logout_dialog;
	/**
	 * Taken from the application object, so it is the one handler the app shares. It is signalled
	 * only after an active call is stopped.
	 */
	private RentCarActivity.MyHandler shHandler;
	private SHApplication mAPP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person);
		
		mActivity=PersonActivity.this;
		mAPP=(SHApplication) getApplicationContext();
		shHandler=mAPP.getHandler();
		initUI();
	}
	/**
	 * Reread each time the screen returns to the front, so profile changes stored while it was
	 * hidden appear without recreating it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		person_img.setImageURI(Uri.parse(UserInfoContext.getPhoto(mActivity)));
		tv_person_uname.setText(UserInfoContext.getUser_Name(mActivity));
	}
	private void initUI(){
		person_img=(SimpleDraweeView) findViewById(R.id.person_img);
		person_img.setOnClickListener(this);
		tv_person_uname=(TextView) findViewById(R.id.tv_person_uname);
		
		btn_logout_commit=(Button) findViewById(R.id.btn_logout_commit);
		btn_logout_commit.setOnClickListener(this);
		
		linear_mycoll=(LinearLayout) findViewById(R.id.linear_mycoll);
		linear_mycoll.setOnClickListener(this);
		linear_yhq=(LinearLayout) findViewById(R.id.linear_yhq);
		linear_yhq.setOnClickListener(this);
		linear_order=(LinearLayout) findViewById(R.id.linear_order);
		linear_order.setOnClickListener(this);
		linear_kfcenter=(LinearLayout) findViewById(R.id.linear_kfcenter);
		linear_kfcenter.setOnClickListener(this);
		linear_updatepass=(LinearLayout) findViewById(R.id.linear_updatepass);
		linear_updatepass.setOnClickListener(this);
		
	}
	/**
	 * Final step of the logout chain. On success it closes the confirm dialog, clears every stored
	 * user field, and opens MainActivity.
	 */
	private void logout(){
		final Map<String,Object> postValue = new HashMap<String, Object>();
		postValue.put("token",UserInfoContext.getToken(mActivity));
		HttpUtil.postTask(mActivity,new  HttpUtil.NetTask<String>() {
			@Override
			public String execute() throws Exception {
				//请求后台获取结果
				return SevenHeartService.getInstance().logout(postValue);
			}
		},new HttpUtil.UiTask<String>() {
			@Override
			public void execute(String result, Exception ex) {
				try {
					if(!CkxTrans.isNull(result)){
						Map<String, Object> result_map = CkxTrans.getMap(result);
						// The status is compared as text, so an integer 200 and the string "200"
						// both match, and a missing status becomes "null" and fails.
						if("200".equals(""+result_map.get("status"))){
							logout_dialog.dismiss();
							// Remember-password is switched off along with the cleared password
							// and token, so no stored credentials remain after logout.
							UserInfoContext.setUserInfoForm(mActivity, "IsRememberPsw", false);
							UserInfoContext.setUserInfoForm(mActivity, "user_id", "");
							UserInfoContext.setUserInfoForm(mActivity, "user_name", "");
							UserInfoContext.setUserInfoForm(mActivity, "photo", "");
							UserInfoContext.setUserInfoForm(mActivity, "phone", "");
							UserInfoContext.setUserInfoForm(mActivity, "mobile", "");
							UserInfoContext.setUserInfoForm(mActivity, "password", "");
							UserInfoContext.setUserInfoForm(mActivity, "token", "");
							Intent intent = new Intent(mActivity,MainActivity.class);
							// Extra "status" 0 is passed to MainActivity on each logout.
							intent.putExtra("status", 0);
							startActivity(intent);
						}else{
							Toast.makeText(mActivity,""+result_map.get("error"), Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(mActivity,"请求异常", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		},true);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.person_img:
			Intent intent_userinfo=new Intent(mActivity, UserInfoActivity.class);
			startActivity(intent_userinfo);
			break;
		case R.id.linear_yhq:
			Intent intent_yhq=new Intent(mActivity, YHQActivity.class);
			startActivity(intent_yhq);
			break;
		case R.id.linear_order:
			Intent intent_orderlist=new Intent(mActivity, OrderListActivity.class);
			startActivity(intent_orderlist);
			break;
		case R.id.linear_mycoll:
			Intent intent_coll=new Intent(mActivity, CollectActivity.class);
			startActivity(intent_coll);
			break;
		case R.id.linear_kfcenter:

			// The support number comes from a string resource and is shown in a confirm dialog
			// before any dial.
			dialog_tips("是否联系客服？", getResources().getString(R.string.addmeng_tel));
			
			break;
		case R.id.linear_updatepass:
			Intent intent=new Intent(mActivity,FindPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_logout_commit:
			// Kept in a field rather than a local because logout and dialog_tips_user dismiss this
			// same dialog later in the chain.
			logout_dialog=new Dialog(mActivity,R.style.myYYDialogTheme);
			View layout=getLayoutInflater().inflate(R.layout.activity_dialog_doublekey, null);
			TextView edit_msg=(TextView) layout.findViewById(R.id.edit_msg);
			edit_msg.setText("确认要退出登录吗？");
			TextView dismiss=(TextView) layout.findViewById(R.id.dismiss);
			dismiss.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						logout_dialog.dismiss();
					}
			});
			TextView commit=(TextView) layout.findViewById(R.id.commit);
			commit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Confirming does not log out directly; it first asks the server whether
					// logging out is allowed now.
					status_userstatus();
				}
			});
			logout_dialog.setContentView(layout);
			logout_dialog.show();
			break;
		}
	}
	/**
	 * Generic two-button prompt: cancel just closes it, confirm opens the dialer for the given
	 * number.
	 */
	private void dialog_tips(String msg,final String phone){
		final Dialog dialog=new Dialog(mActivity,R.style.myYYDialogTheme);
		View layout=getLayoutInflater().inflate(R.layout.mxh_com_dialog_doublekey, null);
		TextView edit_msg=(TextView) layout.findViewById(R.id.edit_msg);
		edit_msg.setText(msg);
		TextView dismiss=(TextView) layout.findViewById(R.id.dismiss);
		dismiss.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView commit=(TextView) layout.findViewById(R.id.commit);
		commit.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only fills in the number in the dialer; the user still has to place
				// the call.
				Intent phone_intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone)); 
				startActivity(phone_intent); 
				dialog.dismiss();
			}
		});
		dialog.setContentView(layout);
		dialog.show();
	}

	/**
	 * Decides how logout proceeds from the reply's data map. If the reply has neither a
	 * "chauffeur" nor a "user" key, nothing happens and the confirm dialog stays open.
	 */
	private void status_userstatus(){
		final Map<String,Object> postValue = new HashMap<String, Object>();
		postValue.put("token",UserInfoContext.getToken(mActivity));
		HttpUtil.postTask(mActivity,new  HttpUtil.NetTask<String>() {
			@Override
			public String execute() throws Exception {
				//请求后台获取结果
				return SevenHeartService.getInstance().status_userstatus(postValue);
			}
		},new HttpUtil.UiTask<String>() {
			@Override
			public void execute(String result, Exception ex) {
				try {
					if(!CkxTrans.isNull(result)){
						Map<String, Object> result_map = CkxTrans.getMap(result);
						if("200".equals(""+result_map.get("status"))){
							Map<String, Object> data_map = CkxTrans.getMap(""+result_map.get("data"));

							// For a driver, chauffeur "2" blocks logout with a toast; any other
							// value logs out.
							if(data_map.containsKey("chauffeur")){
								String chauffeur=""+data_map.get("chauffeur");
								if("2".equals(chauffeur)){
									Toast.makeText(mActivity, "还有未完成订单哦，完成后再退出登录！", Toast.LENGTH_SHORT).show();
								}else{
									logout();
								}
							}else if(data_map.containsKey("user")){
								// For a rider, user "1" triggers a prompt to stop calling a car
								// first; any other value logs out.
								String user=""+data_map.get("user");
								if("1".equals(user)){

									dialog_tips_user();

								}else{
									logout();
								}
							}
						}else{
							Toast.makeText(mActivity,""+result_map.get("error"), Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(mActivity,"请求异常", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		},false);
	}

	/**
	 * Warns that logging out drops the active car call. Cancelling here abandons the whole logout,
	 * and confirming stops the call first.
	 */
	private void dialog_tips_user(){
		final Dialog dialog=new Dialog(mActivity,R.style.myYYDialogTheme);
		View layout=getLayoutInflater().inflate(R.layout.mxh_com_dialog_doublekey, null);
		TextView edit_msg=(TextView) layout.findViewById(R.id.edit_msg);
		edit_msg.setText("您现在正在叫车中，退出登录后不能保持叫车状态，是否退出？");
		TextView dismiss=(TextView) layout.findViewById(R.id.dismiss);
		dismiss.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both dialogs are closed so that no step of the logout chain is left on screen.
				dialog.dismiss();
				logout_dialog.dismiss();
			}
		});
		TextView commit=(TextView) layout.findViewById(R.id.commit);
		commit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rentcar_stopcalling(dialog);
			}
		});
		dialog.setContentView(layout);
		dialog.show();
	}

	/**
	 * Stops the active car call on the server, then continues to logout.
	 */
	private void rentcar_stopcalling(final Dialog dialog){
		final Map<String,Object> postValue = new HashMap<String, Object>();
		postValue.put("token",UserInfoContext.getToken(mActivity));
		HttpUtil.postTask(mActivity,new  HttpUtil.NetTask<String>() {
			@Override
			public String execute() throws Exception {
				//请求后台获取结果
				return SevenHeartService.getInstance().rentcar_stopcalling(postValue);
			}
		},new HttpUtil.UiTask<String>() {
			@Override
			public void execute(String result, Exception ex) {
				try {
					if(!CkxTrans.isNull(result)){
						Map<String, Object> result_map = CkxTrans.getMap(result);
						if("200".equals(""+result_map.get("status"))){
							// The order is message 5 to the shared handler, then closing this
							// prompt, then logout. A failed stop toasts the error and keeps the
							// user logged in.
							shHandler.sendEmptyMessage(5);
							dialog.dismiss();
							logout();
						}else{
							Toast.makeText(mActivity,""+result_map.get("error"), Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(mActivity,"请求异常", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		},false);
	}
}
