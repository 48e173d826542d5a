/*
 * Shows a pull-to-refresh, paged list of rooms for the user's region, filtered by price order and
 * type. onCreate builds the views and starts a one-shot location fix. The location callback
 * resolves a region name, and index_region sends that name to the server to get a region_id.
 * index_index then loads a page into temp_list, which is the same list the HomeAdapter displays. A
 * refresh, a filter pick from either popup, or a region returned by SelectAddressActivity clears
 * the list, sets page back to 1 and reloads; scrolling to the last row appends the next page. Both
 * filter popups are stored in MainActivity's static sp_popupwindow, so only one of them is tracked
 * at a time.
 */
package m.sevenheart.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import m.sevenheart.MainActivity;
import m.sevenheart.R;
import m.sevenheart.home.adapter.HomeAdapter;
import m.sevenheart.home.adapter.PopoupAdapter;
import m.sevenheart.home.address.SelectAddressActivity;
import m.sevenheart.service.SevenHeartService;
import m.sevenheart.update.UpdateStatus;
import m.sevenheart.update.UpdateVersionUtil;
import m.sevenheart.update.VersionInfo;
import m.sevenheart.utils.CkxTrans;
import m.sevenheart.utils.HttpUtil;
import m.sevenheart.utils.ListDivider;

public class HomeActivity extends Activity implements View.OnClickListener {

    private Activity mActivity;
    private TextView tv_price_radio, tv_fx_radio, tv_address_name;
    private RelativeLayout rl_price_radio, rl_fx_radio, rl_xl_radio;
    private ListView lv_pop_left;
    private SwipeRefreshLayout srl_home;
    private RecyclerView rv_home_pro;
    private LinearLayoutManager layoutManager;
    private HomeAdapter proAdapter;
    private PopoupAdapter popoupAdapter;
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;
    private LinearLayout linear_address;
    /**
     * HomeAdapter is given this list instance in initUI, so it is only changed in place with clear
     * and addAll; assigning a new list here would leave the adapter showing the old one.
     */
    private ArrayList<Map> temp_list = new ArrayList<>();
    /**
     * price is "0" or "1", set by the price popup; type holds the type_id picked in the type popup
     * and stays empty until a pick. Both are sent unchanged with every index_index request.
     */
    private String price = "0", type = "";
    /**
     * type_list stays null until an index_index answer carries a "type" key, and
     * inithPopupWindowView hands the adapter whatever it holds at that moment. price_order_list is
     * refilled in place by getData.
     */
    private List<Map> price_order_list = new ArrayList<>(), type_list;
    /**
     * One-based page number. It goes up before each load-more request and back down when a request
     * fails, so a failed request can be retried for the same page.
     */
    private int page = 1;
    /**
     * Set true when a load-more request starts. It is cleared by a failure or by a page that holds
     * items, which stops onScrolled from sending a second request for the same list end.
     */
    private boolean isLoading;
    /**
     * region_id stays empty until index_region succeeds or SelectAddressActivity returns one;
     * region_name is also passed to SelectAddressActivity.
     */
    private String region_name = "默认地区", region_id = "";
    private View layout_nodata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mActivity = this;
        // initUI must run before location starts, because the location callback writes to
        // tv_address_name and index_index uses proAdapter, srl_home and layout_nodata.
        initUI();
        initLoction();
        UpdateVersionUtil.checkVersion(mActivity, new UpdateVersionUtil.UpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, VersionInfo versionInfo) {
                switch (updateStatus) {
                    // Only YES shows the update dialog; every other status is ignored.
                    case UpdateStatus.YES: // 有新版本
                        UpdateVersionUtil.showDialog(mActivity, versionInfo);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void initUI() {
        layout_nodata = findViewById(R.id.layout_nodata);
        tv_price_radio = (TextView) findViewById(R.id.tv_price_radio);
        tv_fx_radio = (TextView) findViewById(R.id.tv_fx_radio);
        tv_address_name = (TextView) findViewById(R.id.tv_address_name);

        linear_address = (LinearLayout) findViewById(R.id.linear_address);
        linear_address.setOnClickListener(this);
        rl_price_radio = (RelativeLayout) findViewById(R.id.rl_price_radio);
        rl_price_radio.setOnClickListener(this);
        rl_fx_radio = (RelativeLayout) findViewById(R.id.rl_fx_radio);
        rl_fx_radio.setOnClickListener(this);
        rl_xl_radio = (RelativeLayout) findViewById(R.id.rl_xl_radio);
        rl_xl_radio.setOnClickListener(this);

        srl_home = (SwipeRefreshLayout) findViewById(R.id.srl_home);
        srl_home.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The list is cleared and the adapter notified before the reload, so the old rows
                // are not shown while page 1 is being fetched.
                temp_list.clear();
                proAdapter.notifyDataSetChanged();
                page = 1;
                index_index();
            }
        });

        rv_home_pro = (RecyclerView) findViewById(R.id.rv_homelist);

        layoutManager = new LinearLayoutManager(mActivity);
        rv_home_pro.setLayoutManager(layoutManager);
        ListDivider dividerItemDecoration = new ListDivider(mActivity, LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDivider(R.drawable.recycleview_driver);
        rv_home_pro.addItemDecoration(dividerItemDecoration);

        proAdapter = new HomeAdapter(mActivity, temp_list);
        rv_home_pro.setAdapter(proAdapter);

        proAdapter.setBtnOnClickListener(new HomeAdapter.OnBtnOnclickListener() {
            @Override
            public void onBtnOnClick(View view, int position) {
                Intent intent = new Intent(mActivity, GoodDetailActivity.class);
                // Adding "" turns whatever object the map holds under room_id into a String extra
                // for the detail screen.
                intent.putExtra("room_id", temp_list.get(position).get("room_id") + "");
                startActivity(intent);
            }
        });

        rv_home_pro.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Glide loading is paused while the list is dragged or settling and resumed when
                // it comes to rest, so images are not fetched for rows that scroll straight past.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE: // 空闲状态
                        try {
                            if (mActivity != null) {
                                Glide.with(mActivity).resumeRequests();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING: // 滚动状态
                        try {
                            if (mActivity != null) {
                                Glide.with(mActivity).pauseRequests();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING: // 惯性状态
                        try {
                            if (mActivity != null) {
                                Glide.with(mActivity).pauseRequests();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (proAdapter != null) {
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    // Load-more fires when the last row is visible. For example, with 20 items the
                    // last visible position is 19, and 19 + 1 == 20 starts a request for the next
                    // page.
                    if (lastVisibleItemPosition + 1 == proAdapter.getItemCount()) {
                        boolean isRefreshing = srl_home.isRefreshing();
                        if (isRefreshing) {
                            return; // nothing to page while the list reloads
                        } else {
                            // onScrolled fires many times while the last row stays on screen; the
                            // isLoading flag lets only the first of those calls raise page and
                            // send a request.
                            if (!isLoading) {
                                isLoading = true;
                                page++;
                                index_index();
                            }
                        }
                    }
                }
            }
        });
    }

    private void initLoction() {
        // Asks for one high-accuracy fix with address details, so the district and city fields are
        // filled; mock locations are turned off.
        mLocationClient = new AMapLocationClient(this);
        mLocationClient.setLocationListener(mLocationListener);
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setOnceLocation(true);
        mLocationOption.setWifiActiveScan(true);
        mLocationOption.setMockEnable(false);
        mLocationOption.setInterval(2000);
        mLocationClient.setLocationOption(mLocationOption);
        // 超时时间
        mLocationOption.setHttpTimeOut(20000);
        // 不使用缓存
        mLocationOption.setLocationCacheEnable(false);

        mLocationClient.startLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location client together with the activity.
        mLocationClient.onDestroy();
    }

    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                // An error code of 0 means the fix succeeded.
                if (amapLocation.getErrorCode() == 0) {//定位成功
                    //定位成功回调信息，设置相关消息
                    region_name = amapLocation.getDistrict();
                    if (CkxTrans.isNull(amapLocation.getDistrict())) {
                        region_name = amapLocation.getCity();
                        if (CkxTrans.isNull(amapLocation.getCity())) {
                            region_name = "默认地区";
                            tv_address_name.setText("定位失败");
                        } else {
                            if ("市".equals(region_name.substring(region_name.length() - 1, region_name.length()))) {
                                region_name = region_name.substring(0, region_name.length() - 1);
                            }
                            tv_address_name.setText(region_name);
                        }
                    } else {
                        tv_address_name.setText(region_name);
                    }
                    // index_region is called even when the name fell back to the default, so the
                    // server is still asked for a region_id.
                    index_region(region_name);
                } else {
                    //定位失败
                    Log.e("LocationTag", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                    region_name = "默认地区";
                    tv_address_name.setText(region_name);
                    // When the fix fails, index_region is skipped and the first page loads with
                    // whatever region_id is already set, which is empty at start.
                    index_index();
                }
            }
        }
    };

    /**
     * 区域id
     *
     * @param region_name
     */
    private void index_region(final String region_name) {
        // index_region looks up the region_id for the given name. Only a "200" status stores the
        // id and goes on to index_index; any other status or an empty result just shows a toast,
        // and no list is loaded.
        Map<String, Object> postValue = new HashMap<>();
        postValue.put("region_name", region_name);

        // The UiTask below receives the request's result string; an empty result is handled as a
        // failed request.
        HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
            public String execute() throws Exception {
                return SevenHeartService.getInstance().index_region(postValue);
            }
        }, new HttpUtil.UiTask<String>() {
            public void execute(String result, Exception excep) {
                try {
                    if (!CkxTrans.isNull(result)) {
                        Map result_map = CkxTrans.getMap(result);
                        if ("200".equals(result_map.get("status") + "")) {
                            // The "data" value is parsed again as its own JSON map, because it
                            // arrives as nested JSON.
                            Map data_map = CkxTrans.getMap(result_map.get("data").toString());
                            region_id = data_map.get("region_id").toString();
                            index_index();
                        } else {
                            Toast.makeText(mActivity, result_map.get("error") + "", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mActivity, "请求异常", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, true);
    }

    /**
     * index_index requests one page for the current price, type, page and region_id. A success
     * appends items to temp_list, while a failure undoes the page increment and clears isLoading.
     */
    private void index_index() {
        Map<String, Object> postValue = new HashMap<>();
        postValue.put("price", price);
        postValue.put("type", type);
        postValue.put("page", page);
        postValue.put("region_id", region_id);


        HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
            public String execute() throws Exception {
                return SevenHeartService.getInstance().index_index(postValue);
            }
        }, new HttpUtil.UiTask<String>() {
            public void execute(String result, Exception excep) {
                try {
                    if (!CkxTrans.isNull(result)) {
                        Map result_map = CkxTrans.getMap(result);
                        if ("200".equals(result_map.get("status") + "")) {
                            List<Map> data_list = CkxTrans.getList(result_map.get("data").toString());
                            // The type list is refreshed from each answer that carries it, and the
                            // type popup reads it from here.
                            if (result_map.containsKey("type")) {
                                type_list = CkxTrans.getList(result_map.get("type").toString());

                            }
                            // Of the answers with status 200, only a page that brings items clears
                            // isLoading. After an empty page, scrolling to the end sends no further
                            // requests until a refresh or filter change resets the list.
                            if (data_list.size() > 0) {
                                temp_list.addAll(data_list);
                                isLoading = false;
                            }
                            // The empty-state layout depends on the whole accumulated list, not on
                            // this page alone, so an empty later page leaves the rows that are
                            // already shown in place.
                            if (temp_list.size() > 0) {
                                layout_nodata.setVisibility(View.GONE);
                                rv_home_pro.setVisibility(View.VISIBLE);
                            } else {
                                layout_nodata.setVisibility(View.VISIBLE);
                                rv_home_pro.setVisibility(View.GONE);
                            }
                            proAdapter.notifyDataSetChanged();
                            srl_home.setRefreshing(false);
                        } else {
                            Toast.makeText(mActivity, result_map.get("error") + "", Toast.LENGTH_SHORT).show();
                            srl_home.setRefreshing(false);
                            isLoading = false;
                            // Undoes the increment from onScrolled. For example, a load-more from
                            // page 3 asks for 4, and a failure sets page back to 3, so the next
                            // scroll asks for 4 again. After a failed refresh, page drops from 1
                            // to 0, and the next scroll asks for page 1.
                            page--;
                        }
                    } else {
                        Toast.makeText(mActivity, "请求异常", Toast.LENGTH_SHORT).show();
                        srl_home.setRefreshing(false);
                        isLoading = false;
                        page--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mActivity, "请求异常", Toast.LENGTH_SHORT).show();
                    srl_home.setRefreshing(false);
                    isLoading = false;
                    page--;
                }
            }
        }, true);
    }

    /**
     * Builds the type filter popup from type_list; rl_fx_radio clicks open it.
     */
    public void inithPopupWindowView() {// 获取自定义布局文件的视图
        View customView = LayoutInflater.from(mActivity).inflate(
                R.layout.activity_popuwindow, null, false);
        // 创建PopupWindow实例
        MainActivity.sp_popupwindow = new PopupWindow(customView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // 点击其他地方消失
        customView.setOnTouchListener(new View.OnTouchListener() {
            // Any touch on the popup's content dismisses it and clears the shared field. Returning
            // false leaves the touch unconsumed.
            public boolean onTouch(View v, MotionEvent event) {
                if (MainActivity.sp_popupwindow != null
                        && MainActivity.sp_popupwindow.isShowing()) {
                    MainActivity.sp_popupwindow.dismiss();
                    MainActivity.sp_popupwindow = null;
                }
                return false;
            }
        });

        // 设置每个子布局的事件
        lv_pop_left = (ListView) customView.findViewById(R.id.lv_pop_left);
        popoupAdapter = new PopoupAdapter(mActivity, type_list);
        lv_pop_left.setAdapter(popoupAdapter);
        popoupAdapter.setListener(new PopoupAdapter.ItemElement3Listener() {


            @Override
            public void delOnClick(int position) {
                // The chosen type_id becomes the filter and its type_name becomes the tab label;
                // then the list restarts from page 1.
                type = type_list.get(position).get("type_id") + "";
                tv_fx_radio.setText(type_list.get(position).get("type_name") + "");
                temp_list.clear();
                proAdapter.notifyDataSetChanged();
                page = 1;
                index_index();
                if (MainActivity.sp_popupwindow != null) {
                    MainActivity.sp_popupwindow.dismiss();
                }
            }
        });

    }

    /**
     * Builds the price-order popup from the two fixed entries that getData returns; rl_price_radio
     * clicks open it.
     */
    public void initmPopupWindowView() {// 获取自定义布局文件的视图
        View customView = LayoutInflater.from(mActivity).inflate(
                R.layout.activity_popuwindow, null, false);
        // 创建PopupWindow实例
        MainActivity.sp_popupwindow = new PopupWindow(customView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // 点击其他地方消失
        customView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (MainActivity.sp_popupwindow != null
                        && MainActivity.sp_popupwindow.isShowing()) {
                    MainActivity.sp_popupwindow.dismiss();
                    MainActivity.sp_popupwindow = null;
                }
                return false;
            }
        });

        // 设置每个子布局的事件
        lv_pop_left = (ListView) customView.findViewById(R.id.lv_pop_left);
        popoupAdapter = new PopoupAdapter(mActivity, getData());
        lv_pop_left.setAdapter(popoupAdapter);
        popoupAdapter.setListener(new PopoupAdapter.ItemElement3Listener() {

            @Override
            public void delOnClick(int position) {
                // Position 0 sends price "0" and position 1 sends "1"; any other position leaves
                // price as it was, and getData only supplies two entries.
                if (position == 0) {
                    price = "0";
                } else if (position == 1) {
                    price = "1";
                }
                // price_order_list is the same list instance the adapter shows, so the position indexes
                // the label that was tapped.
                tv_price_radio.setText(price_order_list.get(position).get("type_name") + "");
                if (MainActivity.sp_popupwindow != null) {
                    MainActivity.sp_popupwindow.dismiss();
                }
                temp_list.clear();
                proAdapter.notifyDataSetChanged();
                page = 1;
                index_index();
            }
        });


    }

    /**
     * getData clears and refills the same list instance each time a popup opens, so the list
     * always holds two entries: type_id "0" (low to high) and "1" (high to low).
     */
    private List<Map> getData() {
        if (price_order_list != null) {
            price_order_list.clear();
        }

        Map<String, Object> low_to_high = new HashMap<>();
        low_to_high.put("type_id", "0");
        low_to_high.put("type_name", "由低到高");
        price_order_list.add(low_to_high);

        Map<String, Object> high_to_low = new HashMap<>();
        high_to_low.put("type_id", "1");
        high_to_low.put("type_name", "由高到低");
        price_order_list.add(high_to_low);


        return price_order_list;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The chosen region comes back through onActivityResult, which acts on result code 2.
            case R.id.linear_address:
                Intent select_intent = new Intent(mActivity, SelectAddressActivity.class);
                select_intent.putExtra("region_name", region_name);
                select_intent.putExtra("region_id", region_id);
                startActivityForResult(select_intent, 1);
                break;

            // The click closes any popup that is showing, even the other one; otherwise it builds
            // a new price popup and shows it 5 pixels below the tapped view.
            case R.id.rl_price_radio:
                if (MainActivity.sp_popupwindow != null
                        && MainActivity.sp_popupwindow.isShowing()) {
                    MainActivity.sp_popupwindow.dismiss();
                } else {
                    initmPopupWindowView();
                    // 将mPopupWindow作为parent的下方弹出
                    MainActivity.sp_popupwindow.showAsDropDown(v, 0, 5);
                }
                break;
            case R.id.rl_fx_radio:

                if (MainActivity.sp_popupwindow != null
                        && MainActivity.sp_popupwindow.isShowing()) {
                    MainActivity.sp_popupwindow.dismiss();
                } else {
                    // 初始化自定义的布局
                    inithPopupWindowView();
                    // 将mPopupWindow作为parent的下方弹出
                    MainActivity.sp_popupwindow.showAsDropDown(v, 0, 5);
                }

                break;
            default:
                break;
        }
    }

    //回传数据的处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This switch checks resultCode, not requestCode; only 2 is handled. The try block also
        // catches the NullPointerException raised when data is null.
        switch (resultCode) {
            case 2:

                try {
                    region_name = data.getStringExtra("region_name");
                    region_id = data.getStringExtra("region_id");
                    // region_id is set to "" when missing, so the request never sends null. The
                    // label is only updated when a name came back, but region_name takes the
                    // returned value either way.
                    if (CkxTrans.isNull(region_id)) {
                        region_id = "";
                    }
                    if (!CkxTrans.isNull(region_name)) {
                        tv_address_name.setText(region_name);
                    }
                    if (MainActivity.sp_popupwindow != null) {
                        MainActivity.sp_popupwindow.dismiss();
                    }
                    temp_list.clear();
                    proAdapter.notifyDataSetChanged();
                    page = 1;
                    index_index();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;


        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When this activity is embedded in a parent activity, it handles no keys and returns
        // false, leaving them to the parent.
        if (getParent() != null) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
