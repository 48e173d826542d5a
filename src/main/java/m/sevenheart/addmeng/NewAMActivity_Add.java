/*
 * Collects an application (name, phone, region, street address, remarks) and posts it through
 * SevenHeartService.apply. Tapping the region row starts SelectProCollectAddress for a result.
 * onActivityResult then stores the three region ids in fields and shows the combined name. Save
 * checks the fields in a fixed order and calls apply only if every required one passes. apply's
 * handler closes the screen on status 200 and shows the server's error otherwise.
 */
package m.sevenheart.addmeng;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class NewAMActivity_Add extends Activity implements OnClickListener {

    private TopBarManager mTopBarManager;
    private Activity mActivity;

    private LinearLayout address_linear_selpro;
    private TextView address_tv_pro;
    private EditText edit_xxaddress;
    private Button address_btn_save;

    private EditText cedit_name, cedit_phone;
    private EditText edit_bz;

    private String is_default = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newam_add);

        mActivity = this;

        initTopBar();
        initUI();
    }

    /**
     * 初始化顶部TopBar
     */
    private void initTopBar() {
        View view = findViewById(R.id.topbar_addaddress);
        mTopBarManager = new TopBarManager(view, mActivity);

        mTopBarManager.setLeftImgBg(R.mipmap.order_11);
        mTopBarManager.setLeftImgOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTopBarManager.setRightImgVisibile(View.VISIBLE);
        mTopBarManager.setChannelText(R.string.zxjm);
    }

    private void initUI() {
        cedit_name = (EditText) findViewById(R.id.cedit_name);
        cedit_phone = (EditText) findViewById(R.id.cedit_phone);
        edit_bz = (EditText) findViewById(R.id.edit_bz);

        address_linear_selpro = (LinearLayout) findViewById(R.id.address_linear_selpro);
        address_linear_selpro.setOnClickListener(this);
        address_tv_pro = (TextView) findViewById(R.id.address_tv_pro);
        edit_xxaddress = (EditText) findViewById(R.id.edit_xxaddress);
        address_btn_save = (Button) findViewById(R.id.address_btn_save);
        address_btn_save.setOnClickListener(this);
    }


    private String address_id;
    /**
     * These region ids are set only by onActivityResult. All three stay null until a selection
     * returns, and a null province blocks submission.
     */
    private String province, city, district;

    /**
     * Packs the form into the request map along with the stored token. district is sent under the
     * key county, and bz under remarks.
     */
    private void apply(String name, String phone, String xxaddress, String bz) {

        final Map<String, Object> postValue = new HashMap<String, Object>();
        postValue.put("token", UserInfoContext.getToken(mActivity));
        postValue.put("name", name);
        postValue.put("tel", phone);
        postValue.put("province", province);
        postValue.put("city", city);
        postValue.put("county", district);
        postValue.put("address", xxaddress);
        postValue.put("remarks", bz);

        // NetTask makes the service call, and UiTask receives its result string together with any
        // exception. The handler looks only at the string, so an empty result and a parsing
        // exception both end in the same generic toast.
        HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
            @Override
            public String execute() throws Exception {
                return SevenHeartService.getInstance().apply(postValue);
            }
        }, new HttpUtil.UiTask<String>() {
            @Override
            public void execute(String result, Exception e) {
                try {
                    if (!CkxTrans.isNull(result)) {
                        Map result_map = CkxTrans.getMap(result);
                        // Prefixing "" makes the check pass whether status parses as the number
                        // 200 or the string "200". A missing status becomes "null" and falls to
                        // the error toast.
                        if ("200".equals("" + result_map.get("status"))) {
                            Toast.makeText(mActivity, "提交成功", Toast.LENGTH_SHORT).show();
                            // Finishing on success returns to NewAMActivity. On any failure the
                            // form stays open with its input, ready for another try.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.address_linear_selpro:
                Intent intent = new Intent(mActivity, SelectProCollectAddress.class);
                startActivityForResult(intent, 1);
                break;

            case R.id.address_btn_save:
                // All four fields are read before any check. The checks run in this order: name,
                // phone, region, street address. The first failure shows its toast and breaks out
                // of the switch without sending. Only an exactly empty string fails, so text made
                // of spaces passes, and remarks are optional.
                String name = cedit_name.getText().toString();
                String phone = cedit_phone.getText().toString();
                String xxaddress = edit_xxaddress.getText().toString();
                String bz = edit_bz.getText().toString();

                if ("".equals(name)) {
                    Toast.makeText(mActivity, "请输入姓名！", Toast.LENGTH_SHORT).show();
                    break;
                }
                if ("".equals(phone)) {
                    Toast.makeText(mActivity, "请输入手机号！", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Only province is checked, because the selector returns province, city and
                // district together in one result.
                if (CkxTrans.isNull(province)) {
                    Toast.makeText(mActivity, "请选择地区！", Toast.LENGTH_SHORT).show();
                    break;
                }
                if ("".equals(xxaddress)) {
                    Toast.makeText(mActivity, "请输入详细地址！", Toast.LENGTH_SHORT).show();
                    break;
                }

                apply(name, phone, xxaddress, bz);

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on resultCode, not requestCode, because SelectProCollectAddress sets 1 only
        // after a district tap. Backing out of the selector returns RESULT_CANCELED, which hits
        // default and keeps any earlier selection.
        switch (resultCode) {
            case 1:
                province = data.getStringExtra("pro_position");
                city = data.getStringExtra("city_pos");
                district = data.getStringExtra("dis_pos");
                address_tv_pro.setText(data.getStringExtra("area_name"));
                break;

            default:
                break;
        }
    }
}
