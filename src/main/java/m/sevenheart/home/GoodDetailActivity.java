/*
 * Shows one rental room fetched from the backend, and lets the user favorite it, phone, pick dates
 * or go on to order confirmation. onCreate reads room_id from the launching intent, blanks the
 * stored check-in and check-out dates, sets up the AMap view and binds the widgets. Every onResume
 * clears the service list and calls room_index, whose UI callback fills the text, banner, map
 * marker and service grid. The lifecycle callbacks forward to MapView so the map follows the
 * activity. onClick routes taps: favoriting goes through collect_add, which falls back to
 * collect_del on a duplicate, and both booking buttons pass the fetched fields to
 * OrderSureActivity.
 */
package m.sevenheart.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.bumptech.glide.Glide;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.jude.rollviewpager.hintview.IconHintView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import m.sevenheart.R;
import m.sevenheart.customviews.NoScrollGridView;
import m.sevenheart.home.adapter.Good_8GridAdapter;
import m.sevenheart.home.adapter.InfoWinAdapter;
import m.sevenheart.identity.IdentityActivity;
import m.sevenheart.map.MapContainer;
import m.sevenheart.rili.RiLiActivity;
import m.sevenheart.service.SevenHeartService;
import m.sevenheart.utils.CkxTrans;
import m.sevenheart.utils.HttpUtil;
import m.sevenheart.utils.UserInfoContext;

/**
 * Fields such as price, room_name and tel stay null until the first room_index response arrives,
 * and onClick reads whatever they hold at tap time.
 */
public class GoodDetailActivity extends Activity implements View.OnClickListener, AMap.OnMapClickListener, AMap.OnMarkerClickListener {
    private LinearLayout linear_coll;//收藏
    private LinearLayout linear_seldate;//选择时间
    /**
     * Replaced wholesale by each room_index response. Each entry is a map read for "img_thumb"
     * (banner and order page) and "img_original"; the banner adapter indexes it by position, and
     * getCount returns its size.
     */
    public List<Map> img_list = new ArrayList<>();
    private LinearLayout linear_fh;//返回
    private ImageView img_coll;//收藏
    private LinearLayout linear_tel;//拨打电话
    private TextView tv_rz_yk;//立即预定
    private TextView tv_rz_hy;//我是会员
    private NoScrollGridView nogv_cat;//8个图标
    private TextView tv_rz_tips;//入住状态提示
    private TextView tv_home_tips;//房间状态
    private TextView tv_home_name;//名称
    private TextView tv_home_scj;//市场价
    private TextView tv_home_hyj;//会员价
    private TextView tv_home_adess;//家的名称
    private TextView tv_good_adess;//家的地址
    /**
     * One map per service with keys "name" and "status". onResume clears it before refetching, so
     * repeated resumes do not stack duplicate grid items.
     */
    private List<Map> cat_list = new ArrayList<>();//8个图标数组
    private RollPagerView rollPagerView;
    private String price;
    private String room_name;
    private String tel;
    private String vip_price;
    private String room_number;
    private String address;
    private String check_in_num;
    private String type_name;
    private String company;
    /**
     * Rebuilt from the service text on every response; its length sets how many grid items are
     * added.
     */
    private String[] service_arr;
    /**
     * Overwritten in onCreate by the "room_id" intent extra. It is sent with every request and
     * forwarded to RiLiActivity and OrderSureActivity.
     */
    private String room_id = "";
    private Activity mActivity;
    private Good_8GridAdapter mAdapter;
    private MapView mMapView;
    //AMap是地图对象
    private AMap aMap;
    private InfoWinAdapter adapter;
    /**
     * Last marker the user tapped, or null until one is tapped. onMapClick hides its info window.
     */
    private Marker oldMarker;

    @SuppressWarnings("static-access")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_detail);
        mActivity = GoodDetailActivity.this;
        // Blanking both stored dates on every creation means the booking buttons refuse to
        // continue until the date picker stores a check-out date again.
        room_id = getIntent().getStringExtra("room_id");
        UserInfoContext.setUserInfoForm(mActivity, "dateIn", "");//默认的入住时间
        UserInfoContext.setUserInfoForm(mActivity, "dateOut", "");//默认的退租时间

        mMapView = findViewById(R.id.map);
        // MapView needs its own onCreate with the saved state before getMap returns a usable map.
        mMapView.onCreate(savedInstanceState);
        // On a fresh activity the field is always null here, so this branch runs every time
        // onCreate does.
        if (aMap == null) {
            aMap = mMapView.getMap();
            aMap.setOnMapClickListener(this);
        }
        aMap.setOnMarkerClickListener(this);
        // Info windows opened later, including the one shown by marker.showInfoWindow in
        // room_index, are built by this adapter.
        adapter = new InfoWinAdapter(mActivity);
        aMap.setInfoWindowAdapter(adapter);

        initUI();
    }


    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        // Runs after onCreate and again whenever the user returns, for example from the login or
        // date screens, so status and favorite state are refetched each time.
        cat_list.clear();
        room_index();//房间详情
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    //初始化UI
    private void initUI() {
        ScrollView good_detail_scrollview = findViewById(R.id.good_detail_scrollview);
        MapContainer map_container = findViewById(R.id.map_container);
        // MapContainer is handed the ScrollView that encloses it.
        map_container.setScrollView(good_detail_scrollview);

        tv_rz_yk = findViewById(R.id.tv_rz_yk);
        tv_rz_yk.setOnClickListener(this);
        tv_rz_hy = findViewById(R.id.tv_rz_hy);
        tv_rz_hy.setOnClickListener(this);
        tv_rz_tips = findViewById(R.id.tv_rz_tips);
        tv_rz_tips.setOnClickListener(this);
        linear_seldate = findViewById(R.id.linear_seldate);
        linear_seldate.setOnClickListener(this);
        linear_fh = findViewById(R.id.linear_fh);
        linear_fh.setOnClickListener(this);
        img_coll = findViewById(R.id.img_coll);
        linear_coll = findViewById(R.id.linear_coll);
        linear_coll.setOnClickListener(this);
        linear_tel = findViewById(R.id.linear_tel);
        linear_tel.setOnClickListener(this);
        tv_home_tips = findViewById(R.id.tv_home_tips);
        tv_home_adess = findViewById(R.id.tv_home_adess);
        tv_home_name = findViewById(R.id.tv_home_name);
        tv_good_adess = findViewById(R.id.tv_good_adess);
        tv_home_scj = findViewById(R.id.tv_home_scj);
        tv_home_hyj = findViewById(R.id.tv_home_hyj);
        nogv_cat = findViewById(R.id.nogv_cat);
        rollPagerView = findViewById(R.id.roll_view_pager);
    }

    /**
     * Called from room_index after img_list has been replaced. A new adapter is installed each
     * time so the pager reflects the latest list: 3000 ms between slides, 500 ms per transition,
     * with selected and unselected dot icons.
     */
    private void rollPagerViewSet() {
        //设置播放时间间隔
        rollPagerView.setPlayDelay(3000);
        rollPagerView.setAnimationDurtion(500);
        rollPagerView.setHintView(new IconHintView(this, R.mipmap.roll_sel, R.mipmap.roll_unsel));
        rollPagerView.setAdapter(new rollViewpagerAdapter());
    }

    //banner adapter
    private class rollViewpagerAdapter extends StaticPagerAdapter {
        @Override
        public View getView(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setAdjustViewBounds(true);
            // The "" + prefix turns a missing key into the text "null" rather than throwing.
            String img_thumb = "" + img_list.get(position).get("img_thumb");
            String img_original = "" + img_list.get(position).get("img_original");
            Glide.with(mActivity).load(("http://images.example" + img_thumb)).into(imageView);

            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

        @Override
        public int getCount() {
            return img_list.size();
        }
    }


    @Override
    public void onMapClick(LatLng latLng) {
        // Only a marker the user has tapped is hidden. The marker opened automatically after
        // loading stays visible on map taps until it has been tapped once.
        if (null != oldMarker) {
            oldMarker.hideInfoWindow();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Remembered so the next map tap can hide this marker's info window; returning false below
        // keeps AMap's default info-window behavior.
        oldMarker = marker;

        //返回 true 表示接受事件、 false 表示不接受，则会继续执行默认的事件
        return false;
    }


    /**
     * 房间详情
     *
     */
    private void room_index() {
        // Posts room_id and the stored token. NetTask performs the SevenHeartService call, and
        // UiTask receives its string result and updates every view on the page.
        final Map<String, Object> postValue = new HashMap<>();
        postValue.put("room_id", room_id);
        postValue.put("token", UserInfoContext.getToken(mActivity));
        HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
            @Override
            public String execute() throws Exception {

                return SevenHeartService.getInstance().room_index(postValue);
            }
        }, new HttpUtil.UiTask<String>() {
            @Override
            public void execute(String result, Exception e) {
                try {
                    // An empty result shows the generic request-failure toast.
                    if (!CkxTrans.isNull(result)) {
                        Map result_map = CkxTrans.getMap(result);
                        // The status is compared as text, so a numeric 200 and a string "200" both
                        // count as success.
                        if ("200".equals("" + result_map.get("status"))) {
                            Map data_map = CkxTrans.getMap(result_map.get("data").toString());
                            room_name = "" + data_map.get("room_name");//房间名
                            tel = "" + data_map.get("tel");//电话
                            price = "" + data_map.get("price");//原价
                            vip_price = "" + data_map.get("vip_price");//会员价
                            String service = "" + data_map.get("service");//服务
                            String status = "" + data_map.get("status");//状态
                            String longs = "" + data_map.get("longs");//经度
                            String lat = "" + data_map.get("lat");//纬度
                            String lock_date = "" + data_map.get("lock_date");//锁房日期
                            String rent_date = "" + data_map.get("rent_date");//出租日期
                            // rent_date is itself a JSON object, parsed again to get the rented
                            // check-in and check-out times shown for status "2".
                            Map rent_date_map = CkxTrans.getMap(rent_date);
                            String check_in_time = "" + rent_date_map.get("check_in_time");//入住日期
                            String check_out_time = "" + rent_date_map.get("check_out_time");//退租日期
                            CkxTrans.getStringList(lock_date);
                            // ASCII commas are tried before full-width ones, so a mixed string
                            // splits only on the ASCII commas. Without a separator the text is a
                            // single service, or none when it is empty.
                            if (service.contains(",")) {//当后台返回的服务数据是以逗号分割
                                // Example: "wifi,tv" gives {"wifi","tv"}. Pieces are not trimmed,
                                // and split drops trailing empty strings, so "wifi,tv," still
                                // gives two items.
                                service_arr = service.split(",");
                            } else if (service.contains("，")) {//当后台返回的服务数据是以全角逗号分割
                                service_arr = service.split("，");
                            } else {
                                service_arr = CkxTrans.isNull(service) ? new String[0] : new String[]{service};
                            }
                            address = "" + data_map.get("address");//地址
                            room_number = "" + data_map.get("room_number");//房间号
                            type_name = "" + data_map.get("type_name");//房间类型
                            company = "" + data_map.get("company");//公寓名
                            String img = "" + data_map.get("img");//图片组
                            String collect = "" + data_map.get("collect");//1-已收藏
                            // Replacing the list here is what the banner adapter and the booking
                            // buttons later read.
                            img_list = CkxTrans.getList(img);
                            check_in_num = "" + data_map.get("check_in_num");// 入住人数


                            tv_home_adess.setText(room_name);//家的名称
                            tv_good_adess.setText(address);//家的地址
                            // Example: type_name "Double" and check_in_num "2" give "Double-宜住2人".
                            tv_home_name.setText(type_name + "-宜住" + check_in_num + "人");//名称
                            // fromHtml renders the price in the given font color, e.g. price 199
                            // shows as the label followed by a colored ¥199.
                            tv_home_scj.setText(Html.fromHtml("市场价：<font color='#fd8238'>" + "¥" + price + "</font>"));//市场价
                            tv_home_hyj.setText(Html.fromHtml("会员价：<font color='#fd8238'>" + "¥" + vip_price + "</font>"));//会员价
                            // Status "0" and "3" leave booking available, "1" and "2" hide the
                            // date picker and both booking buttons. Any other value leaves the
                            // visibilities from the layout or the previous response untouched.
                            if ("0".equals(status)) {
                                tv_home_tips.setVisibility(View.GONE);//房间状态
                                tv_rz_tips.setVisibility(View.GONE);//入住
                                linear_seldate.setVisibility(View.VISIBLE);//修改日期显示
                                tv_rz_yk.setVisibility(View.VISIBLE);//预定按钮
                                tv_rz_hy.setVisibility(View.VISIBLE);//会员预定按钮

                            } else if ("1".equals(status)) {
                                tv_home_tips.setText("维修中");
                                tv_home_tips.setVisibility(View.VISIBLE);//房间状态
                                tv_rz_tips.setVisibility(View.VISIBLE);//入住
                                tv_rz_tips.setText("房间维修中");
                                linear_seldate.setVisibility(View.GONE);//修改日期显示
                                tv_rz_yk.setVisibility(View.GONE);//预定按钮
                                tv_rz_hy.setVisibility(View.GONE);//会员预定按钮

                            } else if ("2".equals(status)) {
                                tv_home_tips.setText("已出租");
                                tv_home_tips.setVisibility(View.VISIBLE);//房间状态
                                tv_rz_tips.setVisibility(View.VISIBLE);//入住
                                // Without a check-in time only a generic rented notice is shown;
                                // otherwise, for times A and B the text becomes "已出租日期：A至B 12:00".
                                if (CkxTrans.isNull(check_in_time)) {//入住成功日期
                                    tv_rz_tips.setText("房间已出租");
                                } else {
                                    tv_rz_tips.setText("已出租日期：" + check_in_time + "至" + check_out_time + " 12:00");
                                }
                                linear_seldate.setVisibility(View.GONE);//修改日期显示
                                tv_rz_yk.setVisibility(View.GONE);//预定按钮
                                tv_rz_hy.setVisibility(View.GONE);//会员预定按钮
                            } else if ("3".equals(status)) {
                                tv_home_tips.setText("打扫中");
                                tv_home_tips.setVisibility(View.VISIBLE);//房间状态
                                tv_rz_tips.setVisibility(View.GONE);//入住
                                linear_seldate.setVisibility(View.VISIBLE);//修改日期显示
                                tv_rz_yk.setVisibility(View.VISIBLE);//预定按钮
                                tv_rz_hy.setVisibility(View.VISIBLE);//会员预定按钮
                            }

                            // Only "1" marks the heart selected; any other value, including a
                            // missing key, shows it unselected.
                            if ("1".equals(collect)) {
                                img_coll.setSelected(true);//已收藏
                            } else {
                                img_coll.setSelected(false);//未收藏
                            }


                            // LatLng takes latitude first. A missing or non-numeric value makes
                            // Double.valueOf throw, and the catch below then skips the marker,
                            // camera move, banner and service grid that follow.
                            final LatLng latLng = new LatLng(Double.valueOf(lat), Double.valueOf(longs));
                            Marker marker = aMap.addMarker(new MarkerOptions()
                                    .position(latLng)
                                    .title(room_name)
                                    .snippet(address));
                            marker.showInfoWindow();
                            //地图放大缩小
                            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f));//前面为经纬度，后面为级别 （非100%放大）

                            rollPagerViewSet();//轮播图

                            // Each service becomes one grid item with "status" set to 1.
                            for (int i = 0; i < service_arr.length; i++) {
                                Map map = new HashMap();
                                map.put("name", service_arr[i]);
                                map.put("status", 1);
                                cat_list.add(map);
                            }
                            // A new adapter is built over cat_list on each response; the list was
                            // cleared in onResume, so it holds only this response's services.
                            mAdapter = new Good_8GridAdapter(mActivity, cat_list);
                            nogv_cat.setAdapter(mAdapter);
                        } else {
                            // Status "-9" sends the user to IdentityActivity; any other failure
                            // shows the server's error text.
                            if ("-9".equals("" + result_map.get("status"))) {
                                Intent intent = new Intent(mActivity, IdentityActivity.class);             //身份信息识别主界面
                                startActivity(intent);
                            } else {
                                Toast.makeText(mActivity, "" + result_map.get("error"), Toast.LENGTH_SHORT).show();
                            }

                        }

                    } else {
                        Toast.makeText(mActivity, "请求异常", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e1) {
                    // Failures while parsing or updating views are only printed, so the page may
                    // be left partly filled.
                    e1.printStackTrace();
                }
            }
        }, true);
    }

    /**
     * 拨打电话
     *
     * @param msg
     */

    private void dialog_tips(String msg, final String phone) {
        // Two-button confirmation dialog. The commit button opens the dialer with a tel: URI
        // through ACTION_DIAL, which fills in the number without placing the call; either button
        // dismisses the dialog.
        final Dialog dialog = new Dialog(mActivity, R.style.myYYDialogTheme);
        View layout = getLayoutInflater().inflate(R.layout.mxh_com_dialog_doublekey, null);

        TextView edit_msg = (TextView) layout.findViewById(R.id.edit_msg);
        edit_msg.setText(msg);

        TextView dismiss = (TextView) layout.findViewById(R.id.dismiss);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView commit = (TextView) layout.findViewById(R.id.commit);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent phone_intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                startActivity(phone_intent);
                dialog.dismiss();
            }
        });

        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * 新增收藏数据
     *
     */
    private void collect_add() {
        // The heart's current state is not consulted: the server decides. When it answers with the
        // "重复收藏" error, the room is already a favorite and collect_del is called, so a second tap
        // removes it.
        final Map<String, Object> postValue = new HashMap<>();
        postValue.put("token", UserInfoContext.getToken(mActivity));
        postValue.put("room_id", room_id);
        HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
            @Override
            public String execute() throws Exception {

                return SevenHeartService.getInstance().collect_add(postValue);
            }
        }, new HttpUtil.UiTask<String>() {
            @Override
            public void execute(String result, Exception e) {
                try {
                    if (!CkxTrans.isNull(result)) {
                        Map result_map = CkxTrans.getMap(result);

                        if ("200".equals("" + result_map.get("status"))) {


                            Toast.makeText(mActivity, "收藏成功", Toast.LENGTH_SHORT).show();
                            img_coll.setSelected(true);//去收藏房间
                        } else {
                            // The error text must match exactly; any other wording is shown as a
                            // toast and the heart is left unchanged.
                            if ("重复收藏".equals("" + result_map.get("error"))) {
                                collect_del();
                            } else {
                                Toast.makeText(mActivity, "" + result_map.get("error"), Toast.LENGTH_SHORT).show();
                            }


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
     * 取消的数据
     */
    private void collect_del() {
        // Reached only through collect_add's duplicate branch. On success the heart is cleared.
        final Map<String, Object> postValue = new HashMap<>();
        postValue.put("token", UserInfoContext.getToken(mActivity));
        postValue.put("room_id", room_id);
        HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
            @Override
            public String execute() throws Exception {

                return SevenHeartService.getInstance().collect_del(postValue);
            }
        }, new HttpUtil.UiTask<String>() {
            @Override
            public void execute(String result, Exception e) {
                try {
                    if (!CkxTrans.isNull(result)) {
                        Map result_map = CkxTrans.getMap(result);
                        if ("200".equals("" + result_map.get("status"))) {
                            Toast.makeText(mActivity, "取消收藏", Toast.LENGTH_SHORT).show();
                            img_coll.setSelected(false);//未收藏房间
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_tel://拨打电话
                // The number comes from the addmeng_tel string resource, not from the tel field
                // fetched for the room.
                dialog_tips("是否联系租住？", getResources().getString(R.string.addmeng_tel));
                break;
            case R.id.linear_fh://返回
                finish();
                break;
            case R.id.linear_coll://收藏
                // Favoriting needs a stored user id. Without one the login screen opens, and
                // returning from it triggers onResume, which refetches the favorite state.
                if (CkxTrans.isNull(UserInfoContext.getUser_ID(mActivity))) {
                    Intent intent_login = new Intent(mActivity, IdentityActivity.class);             //身份信息识别主界面
                    startActivity(intent_login);
                } else {
                    collect_add();                  //收藏数据
                }
                break;
            case R.id.linear_seldate://选择时间
                Intent intent = new Intent(mActivity, RiLiActivity.class);
                // The picker receives this room's id; the chosen dates are read back later through
                // UserInfoContext.
                intent.putExtra("room_id", room_id);
                intent.putExtra("is_xz", false);
                startActivity(intent);
                break;
            case R.id.tv_rz_yk://立即入住
                // Unlike the member button, this path does not check for a user id, only for a
                // check-out date.
                if (CkxTrans.isNull(UserInfoContext.getDateout(mActivity))) {//当退租日期为空时
                    Toast.makeText(mActivity, "请选择退租时间", Toast.LENGTH_SHORT).show();
                } else {

                    Intent intent_yk = new Intent(mActivity, OrderSureActivity.class);
                    intent_yk.putExtra("room_id", room_id);
                    intent_yk.putExtra("room_name", room_name);
                    intent_yk.putExtra("check_in_num", check_in_num);
                    intent_yk.putExtra("type_name", type_name);
                    intent_yk.putExtra("company", company);
                    // A non-empty token sends vip_price, otherwise the market price. Example:
                    // price 199 and vip_price 159 with a token send 159.
                    if (!CkxTrans.isNull(UserInfoContext.getToken(mActivity))) {//已登录
                        intent_yk.putExtra("price", vip_price);
                    } else {//未登录
                        intent_yk.putExtra("price", price);
                    }
                    // Only the first image's thumbnail is forwarded, and only when the list is
                    // non-empty, so an empty gallery does not throw.
                    if (img_list.size() > 0) {
                        intent_yk.putExtra("img_thumb", "" + img_list.get(0).get("img_thumb"));
                    }
                    intent_yk.putExtra("tel", tel);
                    intent_yk.putExtra("address", address);
                    intent_yk.putExtra("is_hy", false);
                    startActivity(intent_yk);
                    // Finishing here means pressing back on the order page does not return to this
                    // screen.
                    finish();
                }
                break;
            // Member booking checks for a user id first, then the check-out date. It forwards the
            // same extras as the regular button, except is_hy is true.
            case R.id.tv_rz_hy:
                if (CkxTrans.isNull(UserInfoContext.getUser_ID(mActivity))) {
                    Intent intent_login = new Intent(mActivity, IdentityActivity.class);             //身份信息识别主界面
                    startActivity(intent_login);
                } else {
                    if (CkxTrans.isNull(UserInfoContext.getDateout(mActivity))) {//当退租日期为空时
                        Toast.makeText(mActivity, "请选择退租时间", Toast.LENGTH_SHORT).show();
                    } else {

                        Intent intent_hy = new Intent(mActivity, OrderSureActivity.class);
                        intent_hy.putExtra("room_id", room_id);
                        intent_hy.putExtra("room_name", room_name);
                        intent_hy.putExtra("check_in_num", check_in_num);
                        intent_hy.putExtra("type_name", type_name);
                        intent_hy.putExtra("company", company);
                        if (!CkxTrans.isNull(UserInfoContext.getToken(mActivity))) {//已登录
                            intent_hy.putExtra("price", vip_price);
                        } else {//未登录
                            intent_hy.putExtra("price", price);
                        }
                        if (img_list.size() > 0) {
                            intent_hy.putExtra("img_thumb", "" + img_list.get(0).get("img_thumb"));

                        }
                        intent_hy.putExtra("tel", tel);
                        intent_hy.putExtra("address", address);
                        intent_hy.putExtra("is_hy", true);
                        startActivity(intent_hy);
                        finish();
                    }
                }

                break;
        }
    }


}
