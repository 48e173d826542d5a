/*
 * Lets the user pick a province, then a city, then a district, fetching each list from
 * SevenHeartService, and returns the picks to the caller. The top bar title also marks the current
 * stage. It starts at the province stage, and the city and county handlers change it only after
 * their list is shown, so each tap is read against the list on screen. Each tap stores a region_id
 * in s_intent and extends area_name. The district tap sets result code 1 with pro_position,
 * city_pos, dis_pos and area_name, then finishes.
 */
package m.sevenheart.addmeng;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import m.sevenheart.R;
import m.sevenheart.addmeng.adapter.SelectCollAddressAdapter;
import m.sevenheart.service.SevenHeartService;
import m.sevenheart.topbar.TopBarManager;
import m.sevenheart.utils.CkxTrans;
import m.sevenheart.utils.HttpUtil;
import m.sevenheart.utils.UserInfoContext;

public class SelectProCollectAddress extends Activity {

    private TopBarManager mTopBarManager;
    Activity mActivity;

    private ListView select_lv;
    private SelectCollAddressAdapter cityAdapter;
    /**
     * Holds the last list fetched for each level. A tap's position indexes whichever list matches
     * the current stage.
     */
    protected List<Map> list_map_address_p, list_map_address_c, list_map_address_d;
    /**
     * Readable path built across taps. For example, province A, city B and district C give
     * "A-B-C".
     */
    StringBuilder area_name = new StringBuilder();
    /**
     * Created on the first tap and reused, so the region ids from earlier levels are still in it
     * when the district tap returns it.
     */
    Intent s_intent;
    protected String parent_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mxh_activity_person_address_address_select);
        mActivity = this;

        initUI();
        initTopBar();

        // The province request starts after initTopBar, so mTopBarManager and the stage title
        // exist before any list item can be tapped.
        province();

    }

    private void initUI() {
        select_lv = (ListView) findViewById(R.id.select_lv);
        select_lv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (s_intent == null) {
                    s_intent = new Intent();
                }
                // The stage comes from the title text, so these literals must match the ones set
                // in initTopBar, city() and county().
                if ("选择省".equals(mTopBarManager.getChannelText())) {
                    // Clearing this field does not change select_lv, which keeps showing the
                    // current list until the next response sets a new adapter.
                    cityAdapter = null;
                    // The province name starts the text with no separator. The later levels
                    // prepend "-". A second tap before the city list arrives starts the text again.
                    area_name.setLength(0);
                    area_name.append(list_map_address_p.get(position).get("region_name").toString());
                    s_intent.putExtra("pro_position", list_map_address_p.get(position).get("region_id").toString());
                    city(list_map_address_p.get(position).get("region_id").toString());

                } else if ("选择市".equals(mTopBarManager.getChannelText())) {
                    cityAdapter = null;
                    // Without this cut, re-tapping a city before the district list arrives would
                    // stack names. With "A-B" and a new tap on C, the text is cut at the first "-"
                    // to "A" and then becomes "A-C".
                    if (area_name.indexOf("-") >= 0) area_name.setLength(area_name.indexOf("-"));
                    area_name.append("-").append(list_map_address_c.get(position).get("region_name").toString());
                    s_intent.putExtra("city_pos", list_map_address_c.get(position).get("region_id").toString());
                    county(list_map_address_c.get(position).get("region_id").toString());

                } else if ("选择区".equals(mTopBarManager.getChannelText())) {
                    // District is the last level, so its name is appended without any cut and the
                    // activity closes straight away.
                    s_intent.putExtra("dis_pos", list_map_address_d.get(position).get("region_id").toString());
                    area_name.append("-").append(list_map_address_d.get(position).get("region_name").toString());
                    s_intent.putExtra("area_name", area_name.toString());
                    // Result code 1 is the value that NewAMActivity_Add's onActivityResult
                    // switches on, and these extra keys must match the names it reads.
                    mActivity.setResult(1, s_intent);
                    finish();

                }
            }
        });
    }


    /**
     * Fetches the province list using only the token. On status 200 it shows the list but leaves
     * the title alone, because the province stage is already set.
     */
    private void province() {
        final Map<String, Object> postValue = new HashMap<String, Object>();
        postValue.put("token", UserInfoContext.getToken(mActivity));

        HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
            @Override
            public String execute() throws Exception {
                return SevenHeartService.getInstance().province(postValue);
            }
        }, new HttpUtil.UiTask<String>() {
            @Override
            public void execute(String result, Exception e) {
                try {
                    if (!CkxTrans.isNull(result)) {
                        Map result_map = CkxTrans.getMap(result);
                        if ("200".equals("" + result_map.get("status"))) {
                            list_map_address_p = CkxTrans.getList("" + result_map.get("data"));
                            cityAdapter = new SelectCollAddressAdapter(mActivity, list_map_address_p, 1);
                            select_lv.setAdapter(cityAdapter);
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

    private void city(String region_id) {
        final Map<String, Object> postValue = new HashMap<String, Object>();
        postValue.put("token", UserInfoContext.getToken(mActivity));
        postValue.put("region_id", region_id);

        HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
            @Override
            public String execute() throws Exception {
                return SevenHeartService.getInstance().city(postValue);
            }
        }, new HttpUtil.UiTask<String>() {
            @Override
            public void execute(String result, Exception e) {
                try {
                    if (!CkxTrans.isNull(result)) {
                        Map result_map = CkxTrans.getMap(result);
                        if ("200".equals("" + result_map.get("status"))) {
                            // The list is stored before it is shown, so positions tapped from now
                            // on resolve against the city entries.
                            list_map_address_c = CkxTrans.getList("" + result_map.get("data"));
                            cityAdapter = new SelectCollAddressAdapter(mActivity, list_map_address_c, 2);
                            select_lv.setAdapter(cityAdapter);
                            // Setting the title here, after the list is shown, moves the stage to
                            // city. If the request fails, the stage stays on province and the next
                            // tap is again treated as a province.
                            mTopBarManager.setChannelText("选择市");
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

    private void county(String region_id) {
        final Map<String, Object> postValue = new HashMap<String, Object>();
        postValue.put("token", UserInfoContext.getToken(mActivity));
        postValue.put("region_id", region_id);

        HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
            @Override
            public String execute() throws Exception {
                return SevenHeartService.getInstance().county(postValue);
            }
        }, new HttpUtil.UiTask<String>() {
            @Override
            public void execute(String result, Exception e) {
                try {
                    if (!CkxTrans.isNull(result)) {
                        Map result_map = CkxTrans.getMap(result);
                        if ("200".equals("" + result_map.get("status"))) {
                            list_map_address_d = CkxTrans.getList("" + result_map.get("data"));
                            cityAdapter = new SelectCollAddressAdapter(mActivity, list_map_address_d, 3);
                            select_lv.setAdapter(cityAdapter);
                            // Moves the stage to district only once the district list is shown.
                            // Until then, taps still count as city picks.
                            mTopBarManager.setChannelText("选择区");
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

    /**
     * 初始化顶部TopBar
     */
    private void initTopBar() {
        View view = findViewById(R.id.topbar_selectaddress);
        mTopBarManager = new TopBarManager(view, this);

        mTopBarManager.setLeftImgBg(R.mipmap.order_11);
        mTopBarManager.setRightImgVisibile(View.INVISIBLE);
        mTopBarManager.setLeftImgOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Sets the initial stage. The back image finishes without setting a result, so the caller
        // keeps its previous region.
        mTopBarManager.setChannelText("选择省");
    }


}
