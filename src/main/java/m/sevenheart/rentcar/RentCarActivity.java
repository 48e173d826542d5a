/*
 * Runs a ride-hailing screen with a map whose center marks the pickup spot. Passengers use it to
 * call a ride now or book one, and drivers use it to go on or off duty and accept orders read from
 * the local jpush_info table. When the camera stops, latitude and longitude are set to the map
 * center and the point is reverse-geocoded into a hint. Location updates move the camera once and
 * then keep only a driver's coordinates fresh. On each resume the server is asked for the user's
 * role, and the answer sets is_user, the visible panel and the duty buttons; for a driver it also
 * starts a 5-second loop that posts the position while on duty. Every request goes through
 * HttpUtil.postTask: a NetTask calls SevenHeartService off the UI thread, and a UiTask treats a
 * "status" of "200" as success. MyHandler is handed to the application object, and its what codes
 * 0 to 5 reload the order list or switch the passenger panels.
 */
package m.sevenheart.rentcar;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bigkoo.pickerview.OptionsPickerView;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import m.sevenheart.MainActivity;
import m.sevenheart.R;
import m.sevenheart.SHApplication;
import m.sevenheart.db.DBDao;
import m.sevenheart.identity.IdentityActivity;
import m.sevenheart.rentcar.adapter.RentCarDriverAdapter;
import m.sevenheart.service.SevenHeartService;
import m.sevenheart.shhandler.SHHandler;
import m.sevenheart.topbar.TopBarManager;
import m.sevenheart.utils.CkxTrans;
import m.sevenheart.utils.HttpUtil;
import m.sevenheart.utils.ListDivider;
import m.sevenheart.utils.UserInfoContext;

import static m.sevenheart.SHApplication.user_get_map;
import static m.sevenheart.utils.CkxTrans.dtostr6;
import static m.sevenheart.utils.CkxTrans.getMap;
import static m.sevenheart.utils.CkxTrans.isNull;

/**
 * Each interface has one use here. As the LocationSource, the activity receives the map layer's
 * listener through activate. As the AMapLocationListener it receives each location update. As the
 * OnClickListener it serves every button bound in initUI. As the OnGeocodeSearchListener it
 * receives reverse-geocoding answers for the pin position.
 */
public class RentCarActivity extends Activity implements LocationSource, AMapLocationListener, View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {

    private Activity mActivity;
    private SHApplication mAPP;
    private TopBarManager mTopBarManager;
    private SHHandler sh_handler;
    private MapView mMapView;
    private AMap aMap;
    /**
     * Set by activate and cleared by deactivate. onLocationChanged calls it only for the first
     * successful update, so the blue location dot is placed once.
     */
    private OnLocationChangedListener mListener;
    private AMapLocationClient mLocationClient;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * True until the first successful location update has zoomed and centered the camera. After
     * that, updates no longer move the map, so the user's dragging is not undone.
     */
    private boolean isFirstLoc = true;
    /**
     * True while the booking radio button is checked. It decides whether btn_gocar requires a
     * picked time and which label disjc restores.
     */
    private boolean isYY = false;
    /**
     * "0" means an immediate ride. After the picker it holds "yyyy-MM-dd HH:mm". It is sent as the
     * timing field by rentcar_callcar and is checked before a booking is sent.
     */
    private String timing = "0";
    private GeocodeSearch geocoderSearch;
    /**
     * Last camera target reported when a drag ends. Its coordinates are also written to latitude
     * and longitude with six decimals.
     */
    private LatLng mFinalChoosePosition;
    private ImageView mIvCenter;
    private Animation animationMarker;
    /**
     * Reset to true after every camera stop and checked together with isFirstLoadList before each
     * reverse-geocoding query.
     */
    private boolean isHandDrag = true;
    private boolean isFirstLoadList = true;
    private boolean isBackFromSearchChoose = false;
    private LinearLayout linear_driver;
    private LinearLayout linear_chengker;
    private Button btn_driver_sb;
    private Button btn_driver_xb;
    private RecyclerView rv_routelist;
    private LinearLayoutManager layoutManager;
    private RentCarDriverAdapter mAdapter;
    /**
     * Starts as passenger. Only status_userstatus changes it, from which key the server returns.
     * The refresh loop posts a position only when it is 1.
     */
    private int is_user = 0;    // 1 : 司机 0 : 乘客
    /**
     * The list the adapter draws, so it must be changed in place and followed by
     * notifyDataSetChanged. Each entry is a map with the keys id, time, origin, destination,
     * order_sn and timing, all read as strings from jpush_info. MyHandler case 0 rebuilds it, and
     * accepting an order removes one entry.
     */
    public List<Map> driver_got_notify_list = new ArrayList<>();
    DBDao dbdao;
    private Button btn_phb;
    private EditText edit_rent_now;
    private EditText edit_rent_go;
    /**
     * Coordinate strings sent to the server. The camera listener writes them with six decimals
     * through dtostr6. For a driver, onLocationChanged overwrites them with the full double text
     * of the last update.
     */
    private String latitude;
    private String longitude;
    private LinearLayout linear_yetime;
    MyHandler myhandler;
    private Button btn_gocar;
    private LinearLayout linear_df_good;
    private LinearLayout linear_df_bad;
    private RelativeLayout linear_rentcar_userget_success;
    private LinearLayout linear_tp;
    private View layout_nodata;
    private LinearLayout linear_rentcar_df;
    private TextView tv_yetime;
    private LinearLayout linear_rentcar_yuyue_success;
    private Button btn_disjc;
    /**
     * Panel holding the call form. The radio group resizes it to 210dp or 260dp, and MyHandler
     * hides or shows it as a ride moves between states.
     */
    private static LinearLayout linear_content;
    private TextView tv_rentcar_name;
    private TextView tv_rentcar_xj;
    private TextView tv_rentcar_ordercount;
    private TextView tv_rentcar_carnum;
    private LinearLayout linear_lxck;
    /**
     * Request code for the CALL_PHONE permission prompt. onRequestPermissionsResult dials only
     * when this code comes back and the permission is held.
     */
    private final int REQUEST_CODE = 0x1001;
    /**
     * Duty state of a driver: "0" is off duty and any other value is on duty. The duty buttons set
     * it before chauffeur_statusline sends it, and status_userstatus copies the server's value.
     * The refresh loop posts a position only when it is not "0".
     */
    private String chauffeur_statusline = "0";  // 1:上班 0：下班
    /**
     * Order number of a finished ride. MyHandler case 2 stores it and rentcar_comment sends it
     * with the rating, so a rating refers to the most recent case 2 message.
     */
    private String order_sn_pf = "";
    /**
     * The three picker columns, rebuilt on every time-row click and aligned by index.
     * options2Items.get(d) holds the hours offered for day d, and options3Items.get(d).get(h)
     * holds the minutes for that hour. The picker reads the chosen indices back through these
     * lists.
     */
    private static final List<String> options1Items = new ArrayList<>();
    private static final List<List<String>> options2Items = new ArrayList<>();
    private static final List<List<List<String>>> options3Items = new ArrayList<>();
    /**
     * Self-rescheduling loop driven by what 0. Each tick first removes any pending tick, so
     * repeated starts from onResume leave only one in the queue. It posts the driver's position
     * only when the user is logged in, is a driver, has a longitude and is on duty. It then
     * schedules the next tick 5000 ms later whether or not it posted.
     */
    private Handler handler_refresh_driver_loc = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    handler_refresh_driver_loc.removeMessages(0);
                    if (!isNull(UserInfoContext.getToken(mActivity)))
                    {
                        if (is_user == 1)
                        {
                            if (!isNull(longitude))
                            {
                                if (!chauffeur_statusline.equals("0")){
                                    chauffeur_geoadd();
                                }
                            }
                        }
                    }
                    // The next tick is scheduled even when nothing was posted, so the loop keeps
                    // running while the driver is off duty and resumes posting as soon as the duty
                    // state turns on.
                    handler_refresh_driver_loc.sendEmptyMessageDelayed(0, 5000);
                    break;
                case 1:
                    // what 1 removes the pending tick without scheduling another one, which stops
                    // the loop. onDestroy sends it.
                    handler_refresh_driver_loc.removeMessages(0);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Nearest point of interest to the pin with "附近" appended. It is used only for the hint; the
     * text the user typed is what gets sent.
     */
    private String origin;
    /**
     * Number dialed by callPhone. Accepting an order sets it to the passenger's user_mobile, and
     * MyHandler case 1 sets it to the driver's phone from user_get_map. Before either has happened
     * it is empty.
     */
    String phone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initLoc and initUI look up their views.
        setContentView(R.layout.activity_rentcar);
        mActivity = this;
        mAPP = (SHApplication) getApplication();
        dbdao = new DBDao(mActivity);
        // 默认隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        if (!isNull(UserInfoContext.getToken(mActivity))) {
            initLoc(savedInstanceState);
        }else{
            initLoc(savedInstanceState);
        }

        // Finds the views and builds the adapter that MyHandler and the map callbacks use.
        initUI();

        // Created after initUI, because every case of the handler touches views or the adapter
        // found there.
        myhandler = new MyHandler();
        mAPP.setHandler(myhandler);

    }
    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. At density 3.0, 145dp becomes
     * 145 * 3 + 0.5 = 435.5, which truncates to 435.
     */
    public int dip2px(float dipValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * The reverse conversion, rounded the same way. At density 2.0, 301px becomes 301 / 2 + 0.5 =
     * 151, and 300px becomes 150.5, which truncates to 150.
     */
    public int px2dip(float pxValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Sets up the center pin, the map with its camera listener, the reverse geocoder and a
     * continuous location client, in that order. It reads the full display size, so the pin and
     * the map center are placed against the screen and not against the map view.
     */
    private void initLoc(Bundle savedInstanceState) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        mMapView = (MapView) findViewById(R.id.map);
        mIvCenter = (ImageView) findViewById(R.id.mIvCenter);
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(
                mIvCenter.getLayoutParams());
        // Puts the pin near the horizontal middle and around the upper quarter. On a 1080 x 1920
        // screen at density 3, the left margin is (1080 - 100) / 2 = 490 and the top margin is
        // (1920 - 435) / 4 = 371.
        margin.setMargins((width - 100) / 2, (height - dip2px(145)) / 4, 0, 0);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(margin);
        mIvCenter.setLayoutParams(layoutParams);
        // 开启坠落动画效果
        animationMarker = AnimationUtils.loadAnimation(this,
                R.anim.bounce_interpolator);
        // 此方法必须重写
        mMapView.onCreate(savedInstanceState);

        // Answers arrive asynchronously in onRegeocodeSearched. onGeocodeSearched also has to
        // exist but is never triggered, because only reverse queries are made.
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);

        // 可以显示地图，和地图的属性
        if (aMap == null) {
            aMap = mMapView.getMap();
            UiSettings settings = aMap.getUiSettings();
            // Moves the map's center to half the width and a quarter of the height, where the pin
            // sits. The camera target reported after a drag is then the point under the pin.
            aMap.setPointToCenter(width / 2, height / 4);
            // Registering this activity as the source makes the map call activate and hand over
            // the listener used on the first location update.
            aMap.setLocationSource(this);// 设置定位监听
            settings.setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
            aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
            settings.setZoomControlsEnabled(false);// 设置缩放组件是否可用
            settings.setTiltGesturesEnabled(false);
            settings.setRotateGesturesEnabled(false);
            settings.setLogoBottomMargin(-100);// 隐藏logo
            aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    // Runs on every camera movement, so the hint shows a waiting message until the
                    // reverse-geocoding answer replaces it.
                    edit_rent_now.setHint("正在获取您的上车地点...");
                }

                @Override
                public void onCameraChangeFinish(CameraPosition cameraPosition) {
                    // Dragging writes latitude and longitude. For a passenger only this point is
                    // sent by rentcar_callcar; a driver's later fixes overwrite it for
                    // chauffeur_geoadd.
                    mFinalChoosePosition = cameraPosition.target;
                    longitude = dtostr6(mFinalChoosePosition.longitude);
                    latitude = dtostr6(mFinalChoosePosition.latitude);

                    // Bounces the pin each time a drag settles.
                    mIvCenter.startAnimation(animationMarker);
                    // 查询地理位置
                    if (isHandDrag || isFirstLoadList) {
                        getAddress(new LatLonPoint(mFinalChoosePosition.latitude,
                                mFinalChoosePosition.longitude));
                    }
                    // Both flags are reset so the next camera stop is treated as a manual drag.
                    isHandDrag = true;
                    isFirstLoadList = false;
                }
            });
        }
        // 初始化定位
        mLocationClient = new AMapLocationClient(this);
        // 设置定位回调监听
        mLocationClient.setLocationListener(this);
        // 初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 需要地址信息
        mLocationOption.setNeedAddress(true);
        // Continuous mode: an update arrives about every 5000 ms and goes to onLocationChanged. A
        // driver's coordinates therefore change at the same pace as the 5-second posting loop.
        mLocationOption.setOnceLocation(false);
        //设置是否强制刷新WIFI
        mLocationOption.setWifiActiveScan(true);
        //设置是否允许模拟位置
        mLocationOption.setMockEnable(false);
        mLocationOption.setInterval(5000);
        // 设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        // 启动定位
        mLocationClient.startLocation();
    }

    /**
     * Asks for addresses within 3000 meters of the point, using AMap coordinates. The call returns
     * at once and the answer comes to onRegeocodeSearched.
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 3000, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        if (regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null) {
            return;
        }
        RegeocodeAddress address = regeocodeResult.getRegeocodeAddress();
        List<PoiItem> poiItems = address.getPois();
        // 附近没有兴趣点时保留原提示
        if (poiItems == null || poiItems.isEmpty()) {
            return;
        }
        origin = poiItems.get(0).getTitle()+"附近";
        edit_rent_now.setHint(origin+"(请填写详细位置)");
    }

    public AMapLocationClient mlocationClient;

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                if (is_user == 1) {
                    latitude = aMapLocation.getLatitude()+"";//获取纬度
                    longitude = aMapLocation.getLongitude()+"";//获取经度
                }
                // First fix only: zoom to 17, center on it, and hand the fix to the location
                // layer. Later fixes only update a driver's latitude and longitude, because
                // mListener is called nowhere else.
                if (isFirstLoc) {
                    // The zoom is applied before the move, so the camera lands on the position at
                    // level 17. The camera listener then also sets the coordinates and the hint
                    // for the new center.
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
                    aMap.moveCamera(CameraUpdateFactory
                            .changeLatLng(new LatLng(aMapLocation.getLatitude(),
                                    aMapLocation.getLongitude())));
                    mListener.onLocationChanged(aMapLocation);
                    isFirstLoc = false;
                }
            }else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息
                Log.e("AmapError","location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
                // Only the hint changes, so the user can still type a start point and call.
                edit_rent_now.setHint("定位失败");
            }
        }
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {
        mListener = null;
    }

    /**
     * Binds every view and click target, sets the radio group's mode switching, starts the duty
     * buttons in the off-duty state and attaches the adapter to driver_got_notify_list. The panel
     * chosen here from the stored car id is temporary; status_userstatus replaces it on resume
     * once the server names the role.
     */
    private void initUI() {
        linear_driver = (LinearLayout) findViewById(R.id.linear_driver);
        linear_chengker = (LinearLayout) findViewById(R.id.linear_chengker);
        linear_rentcar_userget_success = (RelativeLayout) findViewById(R.id.linear_rentcar_userget_success);
        // An empty car id shows the passenger panel and any other value shows the driver panel.
        if (CkxTrans.isNull(UserInfoContext.getCarid(mActivity)))
        {
            linear_driver.setVisibility(View.GONE);
            linear_chengker.setVisibility(View.VISIBLE);
        }else{
            linear_driver.setVisibility(View.VISIBLE);
            linear_chengker.setVisibility(View.GONE);
        }

        linear_tp = (LinearLayout) findViewById(R.id.linear_tp);
        linear_tp.setOnClickListener(this);

        linear_rentcar_df = (LinearLayout) findViewById(R.id.linear_rentcar_df);
        linear_df_good = (LinearLayout) findViewById(R.id.linear_df_good);
        linear_df_good.setOnClickListener(this);
        linear_df_bad = (LinearLayout) findViewById(R.id.linear_df_bad);
        linear_df_bad.setOnClickListener(this);


        linear_rentcar_yuyue_success = (LinearLayout) findViewById(R.id.linear_rentcar_yuyue_success);
        linear_rentcar_yuyue_success.setOnClickListener(this);
        linear_content = (LinearLayout) findViewById(R.id.linear_content);
        edit_rent_go = (EditText) findViewById(R.id.edit_rent_go);
        tv_yetime = (TextView) findViewById(R.id.tv_yetime);
        linear_yetime = (LinearLayout) findViewById(R.id.linear_yetime);
        linear_yetime.setOnClickListener(this);
        edit_rent_now = (EditText) findViewById(R.id.edit_rent_now);
        LinearLayout header_title_right_linear = (LinearLayout) findViewById(R.id.header_title_right_linear);
        header_title_right_linear.setOnClickListener(this);

        btn_gocar = (Button) findViewById(R.id.btn_gocar);
        btn_gocar.setOnClickListener(this);
        btn_disjc = (Button) findViewById(R.id.btn_disjc);
        btn_disjc.setOnClickListener(this);

        RadioGroup rg_rentcar_time = (RadioGroup) findViewById(R.id.rg_rentcar_time);
        final RadioButton rb_rentcar_now = (RadioButton) findViewById(R.id.rb_rentcar_now);
        final RadioButton rb_rentcar_yuyue = (RadioButton) findViewById(R.id.rb_rentcar_yuyue);
        // Checked before the listener is attached, so the listener does not run for the starting
        // state and the layout's default sizes stay in place.
        rb_rentcar_now.setChecked(true);
        rg_rentcar_time.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i==R.id.rb_rentcar_now){
                    rb_rentcar_now.setBackgroundResource(R.drawable.tag_normal);
                    rb_rentcar_now.setTextColor(CkxTrans.parseToColor("#333333"));
                    rb_rentcar_yuyue.setTextColor(CkxTrans.parseToColor("#767676"));
                    rb_rentcar_yuyue.setBackgroundResource(R.color.white);
                    // Going back to immediate mode hides the time row, shrinks the panel to 210dp,
                    // resets timing to "0" and resets the label, so a time picked earlier is not
                    // sent with an immediate call.
                    linear_yetime.setVisibility(View.GONE);
                    FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) linear_content.getLayoutParams(); //取控件当前的布局参数
                    linearParams.height = CkxTrans.dip2px(mActivity, 210);// 控件的高强制设成210dp
                    linear_content.setLayoutParams(linearParams);
                    isYY = false;
                    btn_gocar.setText("立即叫车");
                    timing= "0";
                    tv_yetime.setText("预约时间");
                }else if (i==R.id.rb_rentcar_yuyue){
                    rb_rentcar_yuyue.setBackgroundResource(R.drawable.tag_normal);
                    rb_rentcar_now.setBackgroundResource(R.color.white);
                    rb_rentcar_yuyue.setTextColor(CkxTrans.parseToColor("#333333"));
                    rb_rentcar_now.setTextColor(CkxTrans.parseToColor("#767676"));
                    // Booking mode shows the time row and grows the panel to 260dp to fit it.
                    // timing is left as it is, so btn_gocar will ask for a time while it is still
                    // "0".
                    linear_yetime.setVisibility(View.VISIBLE);
                    FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) linear_content.getLayoutParams(); //取控件当前的布局参数
                    linearParams.height = CkxTrans.dip2px(mActivity, 260);// 控件的高强制设成260dp
                    linear_content.setLayoutParams(linearParams);
                    isYY = true;
                    btn_gocar.setText("立即预约");
                }
            }
        });

        tv_rentcar_name = (TextView) findViewById(R.id.tv_rentcar_name);
        tv_rentcar_xj = (TextView) findViewById(R.id.tv_rentcar_xj);
        tv_rentcar_ordercount = (TextView) findViewById(R.id.tv_rentcar_ordercount);
        tv_rentcar_carnum = (TextView) findViewById(R.id.tv_rentcar_carnum);

        linear_lxck = (LinearLayout) findViewById(R.id.linear_lxck);
        linear_lxck.setOnClickListener(this);

        btn_driver_sb = (Button) findViewById(R.id.btn_driver_sb);
        btn_driver_sb.setOnClickListener(this);
        btn_driver_xb = (Button) findViewById(R.id.btn_driver_xb);
        btn_driver_xb.setOnClickListener(this);
        btn_phb = (Button) findViewById(R.id.btn_phb);
        btn_phb.setOnClickListener(this);
        // The starting state is off duty: the on-duty button is active and the off-duty button
        // cannot be clicked until a shift starts.
        btn_driver_sb.setBackgroundResource(R.drawable.corner_cricle_ff9621);
        btn_driver_xb.setBackgroundResource(R.drawable.corner_cricle_d0d0d0);
        btn_driver_xb.setClickable(false);
        rv_routelist = (RecyclerView) findViewById(R.id.rv_routelist);
        layout_nodata = (View) findViewById(R.id.layout_nodata);
        layoutManager = new LinearLayoutManager(mActivity);
        rv_routelist.setLayoutManager(layoutManager);
        ListDivider dividerItemDecoration = new ListDivider(mActivity,LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDivider(R.drawable.recycleview_driver);
        rv_routelist.addItemDecoration(dividerItemDecoration);

        // The adapter shares driver_got_notify_list itself, so changing the list and then calling
        // notifyDataSetChanged is enough to redraw.
        mAdapter = new RentCarDriverAdapter(mActivity, driver_got_notify_list);
        rv_routelist.setAdapter(mAdapter);
        // Reads the clicked row's fields with ""+, which turns a missing value into "null". It
        // passes the row position so the row can be removed after the server accepts the order.
        mAdapter.setBtnOnClickListener(new RentCarDriverAdapter.OnBtnOnclickListener() {
            @Override
            public void onBtnOnClick(View view, int position) {
                String id = ""+driver_got_notify_list.get(position).get("id");
                String time = ""+driver_got_notify_list.get(position).get("time");
                String origin = ""+driver_got_notify_list.get(position).get("origin");
                String destination = ""+driver_got_notify_list.get(position).get("destination");
                String order_sn = ""+driver_got_notify_list.get(position).get("order_sn");
                String timing = ""+driver_got_notify_list.get(position).get("timing");
                chauffeur_acceptorder(position,id, time, origin, destination, order_sn,timing);
            }
        });
        // The list is still empty here, so the empty view shows until MyHandler case 0 loads rows.
        isHaveData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        if (!CkxTrans.isNull(UserInfoContext.getToken(mActivity)))
        {
            status_userstatus();
        }else{
            // Without a token only the passenger panel is shown and no request is made.
            linear_driver.setVisibility(View.GONE);
            linear_chengker.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        mLocationClient.onDestroy();
        handler_refresh_driver_loc.sendEmptyMessage(1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.header_title_right_linear:
                {
                    // A user with no id is sent to IdentityActivity. Otherwise status_userstatus2
                    // asks for the role before the route list is opened.
                    if (isNull(UserInfoContext.getUser_ID(mActivity)))
                    {
                        Intent intent = new Intent();
                        intent.setClass(mActivity,IdentityActivity.class);
                        startActivity(intent);
                    }else{
                        status_userstatus2();
                    }
                }
            break;
            case R.id.btn_driver_sb:
                {
                    // The buttons are switched before the server answers and are not switched back
                    // when the request fails. The field is set before chauffeur_statusline because
                    // that method sends the field's current value.
                    btn_driver_sb.setBackgroundResource(R.drawable.corner_cricle_d0d0d0);
                    btn_driver_xb.setBackgroundResource(R.drawable.corner_cricle_00abf0);
                    btn_driver_sb.setClickable(false);
                    btn_driver_xb.setClickable(true);
                    Toast.makeText(mActivity, "开始接单了！", Toast.LENGTH_SHORT).show();
                    chauffeur_statusline = "1";
                    chauffeur_statusline();
                }
                break;
            case R.id.btn_driver_xb:
                {
                    // Same pattern for going off duty. Once the field is "0", the next loop tick
                    // stops posting the position.
                    btn_driver_sb.setBackgroundResource(R.drawable.corner_cricle_ff9621);
                    btn_driver_xb.setBackgroundResource(R.drawable.corner_cricle_d0d0d0);
                    btn_driver_sb.setClickable(true);
                    btn_driver_xb.setClickable(false);
                    Toast.makeText(mActivity, "结束接单了！", Toast.LENGTH_SHORT).show();
                    chauffeur_statusline = "0";
                    chauffeur_statusline();
                }
                break;
            case R.id.btn_phb:
                {
                    Intent intent_rank = new Intent(mActivity, RankActivity.class);
                    startActivity(intent_rank);
                }
                break;
            case R.id.linear_rentcar_yuyue_success:
                {
                    linear_content.setVisibility(View.VISIBLE);
                    linear_rentcar_yuyue_success.setVisibility(View.GONE);
                    edit_rent_go.setText("");
                    timing = "0";
                    disjc();
                    if (isNull(UserInfoContext.getUser_ID(mActivity)))
                    {
                        Intent intent = new Intent();
                        intent.setClass(mActivity,IdentityActivity.class);
                        startActivity(intent);
                        Toast.makeText(mActivity,"登录后才能查看您的行程！",Toast.LENGTH_LONG).show();
                    }else{
                        Intent intent_route = new Intent(mActivity, MyRouteActivity.class);
                        intent_route.putExtra("status", 1);
                        startActivity(intent_route);
                    }
                }
                break;
            case R.id.linear_df_good:
                // Both rating panels restore the form and send the grade, "5" for good and "1" for
                // bad, for the order stored in order_sn_pf.
                linear_content.setVisibility(View.VISIBLE);
                linear_rentcar_df.setVisibility(View.GONE);
                edit_rent_go.setText("");
                disjc();
                rentcar_comment("5");
            break;
            case R.id.linear_df_bad:
                linear_content.setVisibility(View.VISIBLE);
                linear_rentcar_df.setVisibility(View.GONE);
                edit_rent_go.setText("");
                disjc();
                rentcar_comment("1");
            break;
            case R.id.linear_lxck:
                {
                    // Before API level 23 the permission is granted at install time, so dialing
                    // happens at once. From 23 on, a missing permission opens the prompt, and
                    // onRequestPermissionsResult dials if it is granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (PermissionChecker.checkSelfPermission(mActivity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED ) {
                            ActivityCompat.requestPermissions(mActivity,
                                    new String[]{Manifest.permission.CALL_PHONE},
                                    REQUEST_CODE);
                        }else{
                            callPhone();
                        }
                    }else{
                        callPhone();
                    }
                }
            break;
            case R.id.linear_tp:
                {
                    startActivity(new Intent(mActivity,TPActivity.class));
                }
            break;
            case R.id.btn_disjc:
                // The button is restored only after the server confirms the stop.
                rentcar_stopcalling();
            break;
            case R.id.linear_yetime:
                {
                    // The picker lists are static and reused, so they are cleared before every
                    // rebuild to avoid stacking days from earlier opens.
                    options1Items.clear();
                    options2Items.clear();
                    options3Items.clear();
                    // Records whether the current minute is 50 or more. That pushes the first
                    // offered hour two hours ahead and makes the first hour list full ten-minute
                    // steps.
                    boolean min_is_more_than_50 = false;
                    String now_time = getNowTime();
                    String[] s_now_time =now_time.split(":");
                    // getNowTime returns a zero-padded 24-hour "HH:mm", so splitting on ':' gives
                    // exactly the hour and the minute.
                    int i_s_now_time_h = Integer.valueOf(s_now_time[0]);
                    int i_s_now_time_m = Integer.valueOf(s_now_time[1]);
                    // Always builds two days. From 22:50 and during the whole 23 o'clock hour, the
                    // days offered are tomorrow and the day after. Otherwise they are today,
                    // labeled "今天" in place of the last two characters, and tomorrow, with the
                    // full text of getmoutianMD.
                    for (int d=0;d<2;d++) {
                        String date = "";
                        if (i_s_now_time_h == 22 && i_s_now_time_m > 49){
                            date = getmoutianMD(d + 1);
                            options1Items.add(date.substring(0, date.length()));
                        } else if (i_s_now_time_h == 23){
                            date = getmoutianMD(d + 1);
                            options1Items.add(date.substring(0,date.length()));
                        }else{
                            date = getmoutianMD(d + 0);
                            if (d == 0) {
                                options1Items.add(date.substring(0, date.length() - 2)+"今天");
                            } else {
                                options1Items.add(date.substring(0, date.length()));
                            }
                        }
                    }

                    // Builds one hour list per day. Day 0 starts from the current hour and runs up
                    // to 23. Later days start from -1 so that the same +1 or +2 lands on 0 or 1,
                    // and they end at 22. At 14:35 the lists are 15 to 23 and 0 to 22. At 14:55
                    // they are 16 to 23 and 1 to 22.
                    for (int d=0;d<options1Items.size();d++){
                        ArrayList<String> options2Items_01 = new ArrayList<>();
                        int h = 0;
                        if (d==0){
                            h = i_s_now_time_h;
                        }else{
                            h = -1;
                        }
                        int jh = 0;
                        if (d==0)
                        {
                            jh = 24;
                        }else{
                            jh = 23;
                        }

                        if (i_s_now_time_m >= 50)
                        {
                            h = h + 2;  // 当前时间已过50分，起始小时向后推两小时
                            min_is_more_than_50 = true;
                        }else {
                            h = h + 1;  // 当前时间未到50分，起始小时向后推一小时
                            min_is_more_than_50 = false;
                        }
                        // Wraps a start past midnight. At 23:10, 23 + 1 gives 0, so the first
                        // shifted day offers 0 to 23. At 23:55, 23 + 2 gives 25, which becomes 1.
                        if (h == 24){
                            h = 0;
                        } else if(h ==25){
                            h = 1;
                        }
                        for (int i=h ;i<jh;i++){
                            options2Items_01.add(""+i+"点");
                        }
                        options2Items.add(options2Items_01);
                    }


                    // Builds six minute slots for each hour. Only the first hour of day 0, when
                    // the minute is under 50, gets offsets from the current minute. That counter
                    // is itself increased by 10 each round and kept only while under 60: at 14:35
                    // this gives "45分" and "55分". Every other hour gets "00分" through "50分".
                    for(int d =0;d<options1Items.size();d++) {
                        List<List<String>> options3Items_01 = new ArrayList<>();
                        for (int h =0;h<options2Items.get(d).size();h++) {
                            List<String> options3Items_010 = new ArrayList<>();
                            for (int m = 0;m < 6;m++) {
                                if (d == 0 && h == 0 && min_is_more_than_50 != true) {
                                    i_s_now_time_m = i_s_now_time_m + 10;
                                    if (i_s_now_time_m < 60)
                                    {
                                        options3Items_010.add(i_s_now_time_m + "分");
                                    }
                                } else {
                                    options3Items_010.add(m + "0" + "分");
                                }
                            }
                            options3Items_01.add(options3Items_010);
                        }
                        options3Items.add(options3Items_01);
                    }
                    // 条件选择器
                    OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3, View v) {
                            // The three indices come from the linked picker and select the strings
                            // from the nested lists built above, so those lists must still be in
                            // the same shape when this runs.
                            String day_str = options1Items.get(options1);
                            String hour_str = options2Items.get(options1).get(option2);
                            String minute_str = options3Items.get(options1).get(option2).get(options3);
                            Calendar calendar = Calendar.getInstance();
                            int iYear = calendar.get(Calendar.YEAR);
                            // Labels carry no year. A day starting with "1月" picked during
                            // December is taken as next year.
                            if (day_str.startsWith("1月") && calendar.get(Calendar.MONTH) == Calendar.DECEMBER) iYear++;
                            // Strips the labels back to parseable text. The day loses its last three
                            // characters (the space plus the weekday, or the space plus "今天"), and
                            // the hour loses "点". The minute keeps "分" to match the "mm分" pattern. The year
                            // comes from the current calendar, the next one for January picked in
                            // December.
                            String made_date_str = iYear + "年" + day_str.substring(0,day_str.length() - 3)+" "+ hour_str.substring(0,hour_str.length() - 1)+ "时" + minute_str;
                            // The label is turned into a Date and formatted again, so timing is
                            // sent as zero-padded "yyyy-MM-dd HH:mm".
                            timing = dateToStrLong(strToDateLong(made_date_str));
                            // The row shows the picker's own labels, while timing holds the
                            // formatted value.
                            tv_yetime.setText(day_str+" "+hour_str+minute_str);
                        }
                    }).setSubCalSize(14).setSubmitColor(getResources().getColor(R.color.ff9621))
                            .setCancelColor(getResources().getColor(R.color.all_8))
                            .setTextColorCenter(Color.BLACK)
                            .setLineSpacingMultiplier(1.8f).setLinkage(true).build();
                    pvOptions.setPicker(options1Items, options2Items, options3Items);
                    pvOptions.show();

                }
                break;
            case R.id.btn_gocar:
                {
                    // A user with no id is sent to log in. Otherwise the typed origin and
                    // destination must be non-empty, and a hint alone does not count. Booking mode
                    // also needs a picked time before rentcar_callcar is called.
                    if (isNull(UserInfoContext.getUser_ID(mActivity)))
                    {
                        Intent intent = new Intent();
                        intent.setClass(mActivity,IdentityActivity.class);
                        startActivity(intent);
                    }else{
                        String origin = edit_rent_now.getText().toString();
                        if ("".equals(origin)){
                            Toast.makeText(mActivity,"请输入出发地！",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String destination = edit_rent_go.getText().toString();
                        if ("".equals(destination)){
                            Toast.makeText(mActivity,"请输入目的地！",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (isYY && "0".equals(timing)){
                            Toast.makeText(mActivity,"请选择预约时间！",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Shows the calling state before the request. rentcar_callcar restores the
                        // button through disjc on a non-200 or empty answer.
                        btn_gocar.setText("正在为您叫车中...");
                        btn_disjc.setVisibility(View.VISIBLE);
                        btn_gocar.setBackgroundResource(R.drawable.corner_d0d0d0_5_b);
                        rentcar_callcar(origin,destination);

                    }
                }
                break;
            default:
                break;
        }
    }
    // 将“yyyy年MM月dd日 HH时mm分”格式的字符串解析为日期
    public static Date strToDateLong(String strDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分");
        ParsePosition pos = new ParsePosition(0);
        Date strtodate = formatter.parse(strDate, pos);
        return strtodate;
    }
    // 将日期格式化为“yyyy-MM-dd HH:mm”
    public static String dateToStrLong(java.util.Date dateDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateString = formatter.format(dateDate);
        return dateString;
    }

    /**
     * Adds i days to today through GregorianCalendar, so month and year boundaries roll over. It
     * formats the result as "M月dd日" plus the weekday text in the default locale, with a space
     * between. The caught exception path returns the empty string.
     */
    public static String getmoutianMD(int i) {
        Date date =new Date();// 取时间
        SimpleDateFormat formatter= new SimpleDateFormat("M月dd日 E");
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        String dateString  = "";
        try {
            calendar.add(calendar.DATE, i);//把日期往后增加i天，正数往后推，负数往前移动

            date=calendar.getTime(); //这个时间就是日期往后推i天的结果
            dateString = formatter.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateString;
    }

    /**
     * Uses 24-hour "HH" so the hour part is 0 to 23, the range the picker logic compares against.
     */
    private String getNowTime(){
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");//设置日期格式
        return df.format(new Date());// new Date()为获取当前系统时间
    }


    /**
     * Sends token, origin, destination, the current coordinate strings and timing. A coordinate
     * that was never set is sent as "null" because of the string concatenation. A 200 answer
     * changes nothing here; the calling state stays until the user stops it or MyHandler changes
     * the panels.
     */
    private void rentcar_callcar(String origin,String destination){
        final Map<String, Object> postValue = new HashMap<>();
        postValue.put("token", UserInfoContext.getToken(mActivity));
        postValue.put("origin", origin);
        postValue.put("destination", destination);
        postValue.put("longitude", ""+longitude);
        postValue.put("latitude", ""+latitude);
        postValue.put("timing", timing);
        HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>(){
            @Override
            public String execute() throws Exception {
                return SevenHeartService.getInstance().rentcar_callcar(postValue);
            }
        }, new HttpUtil.UiTask<String>() {
            @Override
            public void execute(String result, Exception e) {
                // Parsing errors are caught and only printed, so a malformed answer leaves the
                // calling state on screen.
                try {
                    if (!isNull(result)) {
                        Map result_map = getMap(result);
                        if (!"200".equals("" + result_map.get("status")))
                        {
                            Toast.makeText(mActivity,""+result_map.get("error"),Toast.LENGTH_SHORT).show();
                            disjc();
                        }
                    }else{
                        Toast.makeText(mActivity,"请求异常",Toast.LENGTH_SHORT).show();
                        disjc();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        },false);
    }

    /**
     * The call button is restored only on a 200 answer. Otherwise the server's error is shown and
     * the calling state stays.
     */
    private void rentcar_stopcalling(){
        final Map<String, Object> postValue = new HashMap<>();
        postValue.put("token", UserInfoContext.getToken(mActivity));
        HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>(){
            @Override
            public String execute() throws Exception {
                return SevenHeartService.getInstance().rentcar_stopcalling(postValue);
            }
        }, new HttpUtil.UiTask<String>() {
            @Override
            public void execute(String result, Exception e) {
                try {
                    if (!isNull(result)) {
                        Map result_map = getMap(result);
                        if ("200".equals("" + result_map.get("status")))
                        {
                            disjc();
                        }else{
                            Toast.makeText(mActivity,""+result_map.get("error"),Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(mActivity,"请求异常",Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        },false);
    }

    /**
     * Sends the value the click handler just stored. A failure only shows a toast; the buttons and
     * the field keep the new state.
     */
    private void chauffeur_statusline(){
        final Map<String, Object> postValue = new HashMap<>();
        postValue.put("token", UserInfoContext.getToken(mActivity));
        postValue.put("status", chauffeur_statusline);

        HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>(){
            @Override
            public String execute() throws Exception {
                return SevenHeartService.getInstance().chauffeur_statusline(postValue);
            }
        }, new HttpUtil.UiTask<String>() {
            @Override
            public void execute(String result, Exception e) {
                try {
                    if (!isNull(result)) {
                        Map result_map = getMap(result);
                        if (!"200".equals("" + result_map.get("status")))
                        {
                            Toast.makeText(mActivity,""+result_map.get("error"),Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(mActivity,"请求异常",Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        },false);
    }

    /**
     * Decides the role from which key the data map holds. With "chauffeur", the user is a driver:
     * the posting loop starts, the order list is reloaded through MyHandler case 0 and the duty
     * buttons follow the value, with "0" meaning off duty and "1" or "2" meaning on duty. Any
     * other value is still stored in chauffeur_statusline without changing the buttons. With
     * "user" the passenger panel is shown, and a value of "1" restores an unfinished call.
     */
    private void status_userstatus(){
        final Map<String, Object> postValue = new HashMap<>();
        postValue.put("token", UserInfoContext.getToken(mActivity));

        HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>(){
            @Override
            public String execute() throws Exception {
                return SevenHeartService.getInstance().status_userstatus(postValue);
            }
        }, new HttpUtil.UiTask<String>() {
            @Override
            public void execute(String result, Exception e) {
                try {
                    if (!isNull(result)) {
                        Map result_map = getMap(result);
                        if ("200".equals("" + result_map.get("status")))
                        {
                            Map data_map = getMap(""+result_map.get("data"));
                            if (data_map.containsKey("chauffeur"))
                            {
                                is_user = 1;
                                // 司机 上班状态：0 为下班，其余为上班
                                handler_refresh_driver_loc.sendEmptyMessage(0);
                                // MyHandler case 0 clears the list again and reloads it from the
                                // table, so the rows match what is currently stored.
                                driver_got_notify_list.clear();
                                myhandler.sendEmptyMessage(0);
                                linear_driver.setVisibility(View.VISIBLE);
                                linear_chengker.setVisibility(View.GONE);
                                String chauffeur = ""+data_map.get("chauffeur");
                                chauffeur_statusline = chauffeur;
                                if ("0".equals(chauffeur))
                                {
                                    driver_xb();
                                }else if ("1".equals(chauffeur)){
                                    driver_sb();
                                }else if ("2".equals(chauffeur)){
                                    driver_sb();
                                }
                            }else if (data_map.containsKey("user"))
                            {
                                is_user = 0;
                                linear_driver.setVisibility(View.GONE);
                                linear_chengker.setVisibility(View.VISIBLE);
                                String user = ""+data_map.get("user");
                                // True only when the value is "1", meaning a call is in progress.
                                // The form then shows the stored origin and destination and the
                                // calling state with its stop button.
                                if (!"0".equals(user) && "1".equals(user)){
                                    String origin = ""+data_map.get("origin");
                                    String destination = ""+data_map.get("destination");
                                    edit_rent_now.setText(origin);
                                    edit_rent_go.setText(destination);
                                    btn_gocar.setText("正在为您叫车中...");
                                    btn_disjc.setVisibility(View.VISIBLE);
                                    btn_gocar.setBackgroundResource(R.drawable.corner_d0d0d0_5_b);
                                }
                            }
                        }else{
                            Toast.makeText(mActivity,""+result_map.get("error"),Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(mActivity,"请求异常",Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        },false);
    }

    /**
     * Posts the current coordinate strings. Only the refresh loop calls it, and only when the
     * driver is on duty. Errors are shown as toasts and the loop keeps going.
     */
    private void chauffeur_geoadd(){
        final Map<String, Object> postValue = new HashMap<>();
        postValue.put("token", UserInfoContext.getToken(mActivity));
        postValue.put("longitude", ""+longitude);
        postValue.put("latitude", ""+latitude);

        HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>(){
            @Override
            public String execute() throws Exception {
                return SevenHeartService.getInstance().chauffeur_geoadd(postValue);
            }
        }, new HttpUtil.UiTask<String>() {
            @Override
            public void execute(String result, Exception e) {
                try {
                    if (!isNull(result)) {
                        Map result_map = getMap(result);
                        if (!"200".equals("" + result_map.get("status")))
                        {
                            Toast.makeText(mActivity,""+result_map.get("error"),Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(mActivity,"请求异常",Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        },false);
    }

    /**
     * On 200 it stores the passenger's user_mobile for callPhone and deletes the local row by id.
     * It then drops the list entry and opens the booking dialog when timing is not "0", or the
     * trip dialog otherwise. A status of "-1" also drops the row but shows the server's error.
     * Other failures keep the row so the driver can retry.
     */
    private void chauffeur_acceptorder(final int position, final String id, final String time, final String origin, final String destination, final String order_sn, final String timing){
        final Map<String, Object> postValue = new HashMap<>();
        postValue.put("token", UserInfoContext.getToken(mActivity));
        postValue.put("order_sn", order_sn);

        HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>(){
            @Override
            public String execute() throws Exception {
                return SevenHeartService.getInstance().chauffeur_acceptorder(postValue);
            }
        }, new HttpUtil.UiTask<String>() {
            @Override
            public void execute(String result, Exception e) {
                try {
                    if (!isNull(result)) {
                        Map result_map = getMap(result);
                        if ("200".equals("" + result_map.get("status")))
                        {
                            Map data_map = getMap(""+result_map.get("data"));
                            phone = ""+data_map.get("user_mobile");
                            // The table row and the list entry are both removed, so the next
                            // reload in MyHandler case 0 does not bring the order back.
                            dbdao.delete("jpush_info", "id = ?", new String[]{id});
                            driver_got_notify_list.remove(position);
                            mAdapter.notifyDataSetChanged();
                            isHaveData();
                            if (!"0".equals(timing))
                            {
                                // 弹出 预约接单框
                                showPushSuccessDialog(CkxTrans.getStrTime_yyc(timing),origin,destination, order_sn);
                            }else{
                                // 弹出 接单框
                                showQdSuccessDialog(origin,destination, order_sn);
                            }
                        }else if ("-1".equals(""+result_map.get("status"))) {
                            dbdao.delete("jpush_info", "id = ?", new String[]{id});
                            driver_got_notify_list.remove(position);
                            mAdapter.notifyDataSetChanged();
                            isHaveData();
                            Toast.makeText(mActivity, "" + result_map.get("error"), Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(mActivity,""+result_map.get("error"),Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(mActivity,"请求异常",Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        },false);
    }

    /**
     * status 1 ends the trip and status 2 cancels it. The trip dialog passes order_status 0, so
     * ending shows the coupon dialog when the integer money is above 0, plus a toast. The booking
     * dialog passes order_status 1, so a successful status 1 there is silent.
     */
    private void chauffeur_changeorderstatus(final int order_status, final int status,final String order_sn){
        final Map<String, Object> postValue = new HashMap<>();
        postValue.put("token", UserInfoContext.getToken(mActivity));
        postValue.put("order_sn", order_sn);
        postValue.put("status", status);

        HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>(){
            @Override
            public String execute() throws Exception {
                return SevenHeartService.getInstance().chauffeur_changeorderstatus(postValue);
            }
        }, new HttpUtil.UiTask<String>() {
            @Override
            public void execute(String result, Exception e) {
                try {
                    if (!isNull(result)) {
                        Map result_map = getMap(result);
                        if ("200".equals("" + result_map.get("status")))
                        {
                            Map data_map = getMap(""+result_map.get("data"));
                            if (status == 1)
                            {
                                if (order_status != 1) {
                                    String money = "" + data_map.get("money");
                                    int i_money = 0;
                                    try {
                                        // A missing or non-integer money value leaves i_money at
                                        // 0, so no coupon dialog opens.
                                        i_money = Integer.valueOf(money);
                                    } catch (Exception e1) {
                                    }
                                    if (i_money > 0) {
                                        dialog_yhq(i_money);
                                    }
                                    Toast.makeText(mActivity, "已经成功结束行程", Toast.LENGTH_SHORT).show();
                                }
                            }else if (status == 2)
                            {
                                Toast.makeText(mActivity, "已经成功取消行程", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(mActivity,""+result_map.get("error"),Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(mActivity,"请求异常",Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        },false);
    }

    /**
     * Receives its messages through the handler given to the application object and runs them on
     * the main thread. Case 0 reloads the driver's order list. Cases 1 to 5 move the passenger
     * through accepted, finished, cancelled, booked and reset states.
     */
    public class MyHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case 0:
                    {
                        driver_got_notify_list.clear();
                        // Loads the 20 newest rows by descending id, so older stored orders do not
                        // appear until newer ones are accepted and deleted.
                        String sql = "select * from jpush_info order by id desc limit 0,20";
                        Cursor cursor = dbdao.select(sql, null);
                        // Column names must match the table; getColumnIndex on a missing name
                        // gives -1, which getString does not accept.
                        while (cursor.moveToNext()) {
                            Map dirver_get_map = new HashMap();
                            String id = cursor.getString(cursor.getColumnIndex("id"));
                            String time = cursor.getString(cursor.getColumnIndex("time"));
                            String origin = cursor.getString(cursor.getColumnIndex("origin"));
                            String destination = cursor.getString(cursor.getColumnIndex("destination"));
                            String order_sn = cursor.getString(cursor.getColumnIndex("order_sn"));
                            String timing = cursor.getString(cursor.getColumnIndex("timing"));
                            dirver_get_map.put("id", id);
                            dirver_get_map.put("time", time);
                            dirver_get_map.put("origin", origin);
                            dirver_get_map.put("destination", destination);
                            dirver_get_map.put("order_sn", order_sn);
                            dirver_get_map.put("timing", timing);
                            driver_got_notify_list.add(dirver_get_map);
                        }
                        // The cursor is closed before the adapter redraws, because every value has
                        // already been copied into the maps.
                        cursor.close();
                        mAdapter.notifyDataSetChanged();
                        isHaveData();
                    }
                    break;
                // Hides the call form and fills the accepted-ride card from the shared
                // user_get_map. That map must already hold user_name, grade, order_count_number,
                // car_number and phone; the phone is what the call button dials.
                case 1:
                {
                    linear_content.setVisibility(View.GONE);
                    linear_rentcar_userget_success.setVisibility(View.VISIBLE);
                    tv_rentcar_name.setText(""+user_get_map.get("user_name"));
                    tv_rentcar_xj.setText(""+user_get_map.get("grade"));
                    tv_rentcar_ordercount.setText(user_get_map.get("order_count_number")+"单");
                    tv_rentcar_carnum.setText(""+user_get_map.get("car_number"));
                    phone = ""+user_get_map.get("phone");
                }
                break;
                // Trip finished: the bundle carries money and order_sn. The order number is kept
                // for rentcar_comment, a coupon dialog opens when money is a positive integer, and
                // the rating panel replaces the ride card.
                case 2:
                {
                    String money = msg.getData().getString("money");
                    order_sn_pf = msg.getData().getString("order_sn");
                    int i_money = 0;
                    try{
                        i_money = Integer.valueOf(money);
                    }catch(Exception e){}
                    if (i_money > 0)
                    {
                        dialog_yhq(i_money);
                    }
                    linear_rentcar_df.setVisibility(View.VISIBLE);
                    linear_rentcar_userget_success.setVisibility(View.GONE);
                    edit_rent_now.setText("");
                }
                break;
                // The driver cancelled: the form is restored, the call button is reset and a
                // notice explains that a new call is needed.
                case 3:
                    linear_content.setVisibility(View.VISIBLE);
                    linear_rentcar_userget_success.setVisibility(View.GONE);
                    disjc();
                    dialog_tips();
                    break;
                // A booking was accepted: the form is hidden behind the success panel, whose click
                // handler later restores the form.
                case 4:
                    // 预约成功
                    {
                        linear_content.setVisibility(View.GONE);
                        linear_rentcar_yuyue_success.setVisibility(View.VISIBLE);
                    }
                    break;
                // Only restores the call button.
                case 5:
                    disjc();
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Shown after a booking is accepted. It cannot be cancelled or closed by touching outside, so
     * its start button is the way out, and it posts status 1 with order_status 1. The contact row
     * dials phone after the same permission check as the main screen.
     */
    private void showPushSuccessDialog(final String time, final String origin, final String destination, final String order_sn){
        final Dialog dialog = new Dialog(mActivity, R.style.myYYDialogTheme);
        View layout = getLayoutInflater().inflate(R.layout.activity_rentcar_driver_resure_qorder, null);
        LinearLayout linear_lxck = (LinearLayout) layout.findViewById(R.id.linear_lxck);
        linear_lxck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionChecker.checkSelfPermission(mActivity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED ) {
                        ActivityCompat.requestPermissions(mActivity,
                                new String[]{Manifest.permission.CALL_PHONE},
                                REQUEST_CODE);
                    }else{
                        callPhone();
                    }
                }else{
                    callPhone();
                }
            }
        });
        TextView tv_rentcar_driver_time = (TextView) layout.findViewById(R.id.tv_rentcar_driver_time);
        TextView tv_rentcar_driver_origin = (TextView) layout.findViewById(R.id.tv_rentcar_driver_origin);
        TextView tv_rentcar_driver_destination = (TextView) layout.findViewById(R.id.tv_rentcar_driver_destination);
        TextView tv_rentcar_driver_go = (TextView) layout.findViewById(R.id.tv_rentcar_driver_go);
        tv_rentcar_driver_time.setText(time);
        tv_rentcar_driver_origin.setText(origin);
        tv_rentcar_driver_destination.setText(destination);
        tv_rentcar_driver_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chauffeur_changeorderstatus(1,1,order_sn);
                dialog.dismiss();
            }
        });
        //保证dialog能左右充满屏幕
        dialog.setContentView(layout);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Full width, content height and bottom gravity make the dialog sit across the bottom of
        // the screen.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Shown after an immediate order is accepted. Ending or cancelling opens a confirmation with
     * status 1 or 2. This dialog cannot be cancelled, so it stays until a confirmation goes
     * through.
     */
    private void showQdSuccessDialog(final String origin, final String destination, final String order_sn){
        final Dialog dialog = new Dialog(mActivity, R.style.myYYDialogTheme);
        View layout = getLayoutInflater().inflate(R.layout.activity_rentcar_driver_qorder_success, null);
        LinearLayout linear_lxck = (LinearLayout) layout.findViewById(R.id.linear_lxck);
        linear_lxck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionChecker.checkSelfPermission(mActivity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED ) {
                        ActivityCompat.requestPermissions(mActivity,
                                new String[]{Manifest.permission.CALL_PHONE},
                                REQUEST_CODE);
                    }else{
                        callPhone();
                    }
                }else{
                    callPhone();
                }
            }
        });
        TextView tv_rentcar_driver_origin = (TextView) layout.findViewById(R.id.tv_rentcar_driver_origin);
        TextView tv_rentcar_driver_destination = (TextView) layout.findViewById(R.id.tv_rentcar_driver_destination);
        TextView tv_rentcar_driver_over = (TextView) layout.findViewById(R.id.tv_rentcar_driver_over);
        TextView tv_rentcar_driver_diss = (TextView) layout.findViewById(R.id.tv_rentcar_driver_diss);

        tv_rentcar_driver_origin.setText(origin);
        tv_rentcar_driver_destination.setText(destination);
        tv_rentcar_driver_over.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_tips(dialog,"确认是否结束行程？",1, order_sn);

            }
        });
        tv_rentcar_driver_diss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_tips(dialog,"确认是否取消行程？",2, order_sn);
            }
        });
        //保证dialog能左右充满屏幕
        dialog.setContentView(layout);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * A confirmation over an order dialog. Confirming closes the order dialog first and then posts
     * the status change with order_status 0. Dismissing closes only the confirmation and leaves
     * the order dialog open.
     */
    private void dialog_tips(final Dialog order_dialog, String msg, final int status, final String order_sn){
        final Dialog dialog = new Dialog(mActivity, R.style.myYYDialogTheme);
        View layout = getLayoutInflater().inflate(R.layout.mxh_com_dialog_doublekey, null);
        TextView edit_msg = (TextView) layout.findViewById(R.id.edit_msg);
        edit_msg.setText(msg);
        TextView dismiss = (TextView) layout.findViewById(R.id.dismiss);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView commit = (TextView) layout.findViewById(R.id.commit);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                order_dialog.dismiss();
                chauffeur_changeorderstatus(0,status, order_sn);
                dialog.dismiss();
            }
        });
        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Restores the call button for the current mode and hides the stop button. In booking mode the
     * time label goes back to its prompt, while the timing field is left as it is.
     */
    private void disjc() {
        if (isYY)
        {
            btn_gocar.setText("立即预约");
            tv_yetime.setText("预约时间");
        }else{
            btn_gocar.setText("立即叫车");
        }
        btn_disjc.setVisibility(View.INVISIBLE);
        btn_gocar.setBackgroundResource(R.drawable.corner_4b4c5b_5_b);
    }

    /**
     * Only changes the buttons to the on-duty look, with no request. status_userstatus uses it to
     * apply the server's state without sending that state back.
     */
    private void driver_sb(){
        btn_driver_sb.setBackgroundResource(R.drawable.corner_cricle_d0d0d0);
        btn_driver_xb.setBackgroundResource(R.drawable.corner_cricle_00abf0);
        btn_driver_sb.setClickable(false);
        btn_driver_xb.setClickable(true);
    }

    /**
     * Off-duty counterpart, also without a request.
     */
    private void driver_xb(){
        btn_driver_sb.setBackgroundResource(R.drawable.corner_cricle_ff9621);
        btn_driver_xb.setBackgroundResource(R.drawable.corner_cricle_d0d0d0);
        btn_driver_sb.setClickable(true);
        btn_driver_xb.setClickable(false);
    }

    /**
     * Swaps between the list and the empty view, so it must follow every change to
     * driver_got_notify_list.
     */
    private void isHaveData(){
        if (driver_got_notify_list.size() > 0)
        {
            rv_routelist.setVisibility(View.VISIBLE);
            layout_nodata.setVisibility(View.GONE);
        }else{
            rv_routelist.setVisibility(View.GONE);
            layout_nodata.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Sends the same role request as status_userstatus, but only to choose the is_user extra for
     * MyRouteActivity: 1 for a driver and 0 for a passenger. When neither key is present the
     * screen opens without that extra.
     */
    private void status_userstatus2(){
        final Map<String, Object> postValue = new HashMap<>();
        postValue.put("token", UserInfoContext.getToken(mActivity));

        HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>(){
            @Override
            public String execute() throws Exception {
                return SevenHeartService.getInstance().status_userstatus(postValue);
            }
        }, new HttpUtil.UiTask<String>() {
            @Override
            public void execute(String result, Exception e) {
                try {
                    if (!isNull(result)) {
                        Map result_map = getMap(result);
                        if ("200".equals("" + result_map.get("status")))
                        {
                            Map data_map = getMap(""+result_map.get("data"));
                            Intent intent_route = new Intent(mActivity, MyRouteActivity.class);

                            if (data_map.containsKey("chauffeur"))
                            {
                                intent_route.putExtra("is_user", 1);
                            }else if (data_map.containsKey("user"))
                            {
                                intent_route.putExtra("is_user", 0);
                            }
                            startActivity(intent_route);
                        }else{
                            Toast.makeText(mActivity,""+result_map.get("error"),Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(mActivity,"请求异常",Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        },false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE && PermissionChecker.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            callPhone();
        }else{
            Toast.makeText(mActivity,"请手动开启拨打电话权限，才能直接拨打电话",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * ACTION_CALL dials at once without showing the dialer. The permission is checked again, and
     * without it nothing happens. When phone is still empty the URI is just "tel:".
     */
    private void callPhone() {
        Uri uri = Uri.parse("tel:"+phone);
        Intent intent = new Intent(Intent.ACTION_CALL, uri);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(intent);
        }
    }

    /**
     * Shows the coupon amount. The use button opens MainActivity with status 0 and then closes the
     * dialog, and the close row only dismisses it.
     */
    private void dialog_yhq(final int money){
        final Dialog dialog = new Dialog(mActivity, R.style.myYYDialogTheme);
        View layout = getLayoutInflater().inflate(R.layout.mxh_com_dialog_yhq, null);
        LinearLayout linear_yhq_close = (LinearLayout) layout.findViewById(R.id.linear_yhq_close);
        TextView tv_rentcar_yhq_money = (TextView) layout.findViewById(R.id.tv_rentcar_yhq_money);
        Button btn_yhq_use = (Button) layout.findViewById(R.id.btn_yhq_use);
        tv_rentcar_yhq_money.setText(""+money);
        linear_yhq_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btn_yhq_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1 = new Intent(mActivity,MainActivity.class);
                intent1.putExtra("status", 0);
                startActivity(intent1);
                dialog.dismiss();
            }
        });
        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Single-button notice for a trip the driver cancelled, shown by MyHandler case 3.
     */
    private void dialog_tips(){
        final Dialog dialog = new Dialog(mActivity, R.style.myYYDialogTheme);
        View layout = getLayoutInflater().inflate(R.layout.mxh_com_dialog_onekey, null);
        TextView tv_content_msg = (TextView) layout.findViewById(R.id.tv_content_msg);
        tv_content_msg.setText("您的行程已被司机取消，请重新叫车");
        TextView commit = (TextView) layout.findViewById(R.id.commit);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Sends the grade with order_sn_pf from the last MyHandler case 2 message. The panel has
     * already been hidden, so a failure shows only a toast and cannot be retried from this screen.
     */
    private void rentcar_comment(final String grade) {
        final Map<String, Object> postValue = new HashMap<>();
        postValue.put("token", UserInfoContext.getToken(mActivity));
        postValue.put("order_sn", order_sn_pf);
        postValue.put("grade", grade);
        HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>(){
            @Override
            public String execute() throws Exception {
                return SevenHeartService.getInstance().rentcar_comment(postValue);
            }
        }, new HttpUtil.UiTask<String>() {
            @Override
            public void execute(String result, Exception e) {
                try {
                    if (!isNull(result)) {
                        Map result_map = getMap(result);
                        if ("200".equals("" + result_map.get("status")))
                        {
                            Toast.makeText(mActivity,"感谢您的评价！",Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(mActivity,""+result_map.get("error"),Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(mActivity,"请求异常",Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        },false);
    }
}
