/*
 * Lets the user pick a city and hands the choice back to the caller through setResult with result
 * code 2. onCreate reads the current region_name and region_id from the starting intent, shows the
 * current city and sets up the top bar. It then requests the hot and opened city lists for the
 * user's token. When the reply arrives, each list fills a grid, and tapping an entry returns that
 * entry's id and name. The back arrow, the back key and the current-city row all return the values
 * the activity was started with, unchanged.
 */
package m.sevenheart.home.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import m.sevenheart.R;
import m.sevenheart.customviews.NoScrollGridView;
import m.sevenheart.service.SevenHeartService;
import m.sevenheart.topbar.TopBarManager;
import m.sevenheart.utils.CkxTrans;
import m.sevenheart.utils.HttpUtil;
import m.sevenheart.utils.UserInfoContext;

public class SelectAddressActivity extends Activity implements View.OnClickListener {

    /**
     * Both region fields hold what the caller passed in and are returned as they are when the user
     * leaves without picking. Only region_name gets an empty default, so region_id is null when
     * its extra is absent.
     */
    private String region_id = "";
    Activity mActivity;
    private TopBarManager mTopBarManager;
    private TextView city_name;
    private LinearLayout city_linlayout;
    private NoScrollGridView ex_provider;
    private NoScrollGridView city_hot_gv;
    private Intent mback;
    private String region_name;
    List<Map<String, Object>> hot_list;
    List<Map<String, Object>> open_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_selectaddress);
        // mActivity must be set before initUI, which uses it for toasts, and mback must exist
        // before any click handler fills it.
        mActivity = this;
        Intent mintent = getIntent();
        region_name = mintent.getStringExtra("region_name");
        region_id = mintent.getStringExtra("region_id");
        if (region_name == null) {
            region_name = "";
        }
        mback = new Intent();
        initUI();
        initTopBar();
        index_getSelectedRegion();
    }

    private void initTopBar() {
        View view = findViewById(R.id.topbar_selectaddress);
        mTopBarManager = new TopBarManager(view, this);
        mTopBarManager.setRightTvVisibile(View.INVISIBLE);
        mTopBarManager.setLeftImgBg(R.mipmap.fh);
        mTopBarManager.setChannelText(R.string.selectcity);
        mTopBarManager.setLeftImgOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("region_id", region_id);
                intent.putExtra("region_name", region_name);
                mActivity.setResult(2, intent);
                mActivity.finish();
            }
        });
    }

    private void initUI() {
        city_name = (TextView) findViewById(R.id.city_name);

        //判断城市是否为空
        if ("未定位".equals(region_name)) {
            // Both the 未定位 marker and an empty name show the default label along with a toast
            // prompt.
            city_name.setText("默认地区");
            Toast.makeText(mActivity, "请检查网络或者定位权限是否开启", Toast.LENGTH_SHORT).show();
        } else if (region_name == null || "".equals(region_name)) {
            city_name.setText("默认地区");
            Toast.makeText(mActivity, "请检查网络或者定位权限是否开启", Toast.LENGTH_SHORT).show();
        } else {
            // Only the displayed text is trimmed; the returned region_name keeps any surrounding
            // spaces.
            city_name.setText(region_name.trim());
        }
        ex_provider = (NoScrollGridView) findViewById(R.id.ex_provider);
        city_hot_gv = (NoScrollGridView) findViewById(R.id.city_hot_gv);


        city_linlayout = (LinearLayout) findViewById(R.id.city_linlayout);

        city_linlayout.setOnClickListener(this);

    }


    private void index_getSelectedRegion() {
        final Map<String, Object> postValue = new HashMap<String, Object>();
        // The request carries only the user's token. The first task performs the call and the
        // second receives its text result; the second task ignores its error argument.
        postValue.put("token", UserInfoContext.getToken(mActivity));
//加载网络请求数据
        HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
            @Override
            public String execute() throws Exception {
                return SevenHeartService.getInstance().index_getSelectedRegion(postValue);
            }
        }, new HttpUtil.UiTask<String>() {
            @Override
            public void execute(String result, Exception error) {
                try {
                    // A blank result, or a status other than the string 200, shows the same
                    // network-error toast. An exception while parsing is only printed, so any grid
                    // not yet filled stays empty with no toast.
                    if (!CkxTrans.isNull(result)) {
                        Map result_map = CkxTrans.getMap(result);
                        String status = "" + result_map.get("status");
                        if ("200".equals(status)) {
                            // The data field is turned back into a string and parsed again as a
                            // map, whose hot and open entries are each parsed as a list of maps.
                            Map data_map = CkxTrans.getMap("" + result_map.get("data"));
                            // The lists are kept in fields so that the item-click handlers below
                            // can look up the tapped entry by its position.
                            hot_list = CkxTrans.getList1("" + data_map.get("hot"));
                            open_list = CkxTrans.getList1("" + data_map.get("open"));

                            //加载热门城市适配器
                            SimpleAdapter cityHotAdapter = new SimpleAdapter(mActivity, hot_list, R.layout.activity_home_city_list_item, new String[]{"region_name"}, new int[]{R.id.city_name_tx});
                            // SimpleAdapter shows each entry's region_name in city_name_tx.
                            city_hot_gv.setAdapter(cityHotAdapter);
                            city_hot_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Example: tapping the third hot city returns hot_list entry
                                    // 2's region_id and region_name, each turned into a string, so
                                    // a missing key comes back as the text null.
                                    mback.putExtra("region_id", "" + hot_list.get(position).get("region_id"));
                                    mback.putExtra("region_name", "" + hot_list.get(position).get("region_name"));
                                    setResult(2, mback);
                                    mActivity.finish();
                                }
                            });
                            //加载已开通城市适配器
                            SimpleAdapter cityOpenAdapter = new SimpleAdapter(mActivity, open_list, R.layout.activity_home_city_list_item, new String[]{"region_name"}, new int[]{R.id.city_name_tx});
                            ex_provider.setAdapter(cityOpenAdapter);
                            ex_provider.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    mback.putExtra("region_id", "" + open_list.get(position).get("region_id"));
                                    mback.putExtra("region_name", "" + open_list.get(position).get("region_name"));
                                    setResult(2, mback);
                                    mActivity.finish();
                                }
                            });
                        } else {
                            Toast.makeText(mActivity, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mActivity, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }, true);

    }

    // 根据键盘输入进行响应操作
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed, and it returns the starting values; every other key
        // returns false with no handling here.
        boolean flag = false;
        // 如果是返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            flag = true;
            Intent intent = new Intent();
            intent.putExtra("region_id", region_id);
            intent.putExtra("region_name", region_name);
            mActivity.setResult(2, intent);
            mActivity.finish();
        }
        return flag;
    }


    @Override
    public void onClick(View v) {
        // The current-city row is the only view registered with this listener; choosing it returns
        // the values the activity was started with.
        switch (v.getId()) {
            case R.id.city_linlayout:
                mback.putExtra("region_name", region_name);
                mback.putExtra("region_id", region_id);
                setResult(2, mback);
                finish();
                break;
        }
    }
}
