/*
 * Shows the user's coupons in a pull-to-refresh list. It runs in one of two modes: every coupon
 * loaded page by page, or, when opened with type 1, the coupons of one room. onCreate reads the
 * price, type and room_id extras and builds the views. onResume and pull-to-refresh clear
 * temp_list and reload it through coupon() or getRoomCoupon(); their callbacks append rows to the
 * same list the adapter was given. In the paged mode, reaching the last row asks for the next
 * page, guarded by isLoading. Tapping a coupon's button either hands its id and amount back to the
 * caller or opens MainActivity.
 */
package m.sevenheart.person;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import m.sevenheart.MainActivity;
import m.sevenheart.R;
import m.sevenheart.home.adapter.YHQAdapter;
import m.sevenheart.identity.IdentityActivity;
import m.sevenheart.service.SevenHeartService;
import m.sevenheart.topbar.TopBarManager;
import m.sevenheart.utils.CkxTrans;
import m.sevenheart.utils.HttpUtil;
import m.sevenheart.utils.ListDivider;
import m.sevenheart.utils.UserInfoContext;

/**
 * temp_list is shared by the adapter and both request callbacks: it is filled in place and cleared
 * before each reload. page starts at 1 and only the paged mode moves it.
 */
public class YHQActivity extends Activity {

    /** mactivity */
    private Activity mActivity;

    /** top_bar */
    private TopBarManager mTopBarManager;

    /** swiperefreshlayout */
    private SwipeRefreshLayout srl_coll;

    /** 数据显示的布局 */
    private RecyclerView rv_colllist;

    /** LinearLayoutManager */
    private LinearLayoutManager layoutManager;

    /** 数据显示的adapter */
    private YHQAdapter mAdapter;

    /** 缓存集合 */
    private ArrayList<Map> temp_list = new ArrayList<>();

    /** 布局 */
    private View layout_nodata;

    /** 是否正在加载数据的标志 */
    private boolean isLoading;
    /** 页码 */
    private int page = 1;

    /** 页面传递的价格 */
    private String price = "0";

    /** 1,从房间进入该页面，getRoomCoupon方法，其他,从个人中心进入该页面，coupon方法 */
    private int type = 0;

    /** 房间ID */
    private String room_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yhq);
        mActivity = this;

        // intent获取页面传递的价格
        Intent intent = getIntent();
        // When CkxTrans.isNull reports the extra empty, price becomes "0" so the Double.valueOf in
        // the button handler still gets a number. With "0", any coupon whose full_money is above 0
        // is refused.
        price = intent.getStringExtra("price");
        if (CkxTrans.isNull(price)) {
            price = "0";
        }

        // 界面类别
        type = getIntent().getIntExtra("type", 0);
        // room_id is read only for type 1. Otherwise it stays "" and getRoomCoupon is never
        // reached, because onResume and onRefresh both branch on type.
        if (type == 1) {
            room_id = intent.getStringExtra("room_id");
        }

        // initUI has to run before onResume, which calls mAdapter.notifyDataSetChanged on the
        // adapter created there.
        initUI();
        initTopBar();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // 清空集合----重新调用方法
        temp_list.clear();
        // Clearing and notifying before the request means each return to this screen reloads from
        // scratch instead of appending a second copy of the rows.
        mAdapter.notifyDataSetChanged();
        if (type == 1) {
            getRoomCoupon();
        } else {
            // Only the paged mode resets page; the room request sends no page number.
            page = 1;
            coupon();
        }
    }

    private void initTopBar() {
        View view = findViewById(R.id.topbar_coll);
        // 1、通过TopBarManager初始化标题栏
        mTopBarManager = new TopBarManager(view, mActivity);
        // 2、设置中间布局
        mTopBarManager.setChannelText(R.string.yhq);

        // 3、设置左边的图片按钮，并设置监听
        mTopBarManager.setLeftImgBg(R.mipmap.fh);
        mTopBarManager.setLeftImgOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 设置右边的图片不可见
        mTopBarManager.setRightImgVisibile(View.INVISIBLE);
    }

    /** 初始化ui */
    private void initUI() {
        srl_coll = (SwipeRefreshLayout) findViewById(R.id.srl_coll);
        // A pull clears the rows at once and then asks again. The spinner is stopped by the
        // callbacks, not here.
        srl_coll.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 刷新数据就要把集合清空
                temp_list.clear();
                mAdapter.notifyDataSetChanged();
                if (type == 1) {
                    // 网络请求数据房间优惠券的方法
                    getRoomCoupon();
                } else {
                    // 发送请求加载列表数据，获取网络数据
                    page = 1;
                    coupon();
                }
            }
        });
        // 没有数据显示的布局
        layout_nodata = findViewById(R.id.layout_nodata);

        rv_colllist = (RecyclerView) findViewById(R.id.rv_colllist);
        layoutManager = new LinearLayoutManager(mActivity);
        rv_colllist.setLayoutManager(layoutManager);
        // 设置分割线
        ListDivider dividerItemDecoration = new ListDivider(mActivity, LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDivider(R.drawable.recycleview_driver);
        rv_colllist.addItemDecoration(dividerItemDecoration);
        // 实例化adapter，并初始化数据集合
        mAdapter = new YHQAdapter(mActivity, temp_list);
        // The request callbacks fill temp_list in place after this call, and each follows its
        // addAll with notifyDataSetChanged so the adapter redraws.
        rv_colllist.setAdapter(mAdapter);

        // 绑定监听事件，以及接口回调获取数据
        mAdapter.setBtnOnClickListener(new YHQAdapter.OnBtnOnclickListener() {

            @Override
            public void onBtnOnClick(View v, int position) {
                // 1、若是从房间介绍页面传递过来
                if (type == 1) {
                    // Each value is turned into text with "" +, so a missing key yields the text
                    // "null".
                    String c_id = "" + temp_list.get(position).get("c_id");
                    String full_money = "" + temp_list.get(position).get("full_money");
                    String money = "" + temp_list.get(position).get("money");
                    // Price and threshold are compared as doubles. With price "100", a coupon with
                    // full_money "120" gives 100 < 120 and shows the refusal toast, while
                    // full_money "80" returns the coupon.
                    double d_price = Double.valueOf(price);
                    double d_full_money = Double.valueOf(full_money);
                    // 如果房价小于优惠卷满减金额
                    if (d_price < d_full_money) {
                        Toast.makeText(mActivity, "此优惠券不足满减金额，不能使用", Toast.LENGTH_SHORT).show();
                    } else {
                        // 2、满足满减金额,传递回去ID和money
                        Intent intent = new Intent();
                        intent.putExtra("c_id", c_id);
                        intent.putExtra("money", money);
                        // The caller receives result code 2 with c_id and money as strings,
                        // exactly as they came in the row map.
                        setResult(2, intent);
                        finish();
                    }
                }
                // 3、若是从个人中心进来的,跳到房间列表
                else {
                    // The isGo extra set to 1 goes to MainActivity, and this screen is finished,
                    // so back does not come back to the coupon list.
                    Intent intent = new Intent(mActivity, MainActivity.class);
                    intent.putExtra("isGo", 1);
                    startActivity(intent);
                    finish();
                }
            }
        });

        /** 监听滚动情况 */
        rv_colllist.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image loads are paused while the list is dragged or flung and resumed once it
                // stops, so thumbnails load mainly for rows that come to rest on screen. The try
                // blocks keep a Glide error from escaping the scroll callback.
                switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:// 滑动停止
                    try {
                        if (mActivity != null) {
                            Glide.with(mActivity).resumeRequests();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:// 手指滑动中
                    try {
                        if (mActivity != null) {
                            Glide.with(mActivity).pauseRequests();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:// fling动作后，慢慢滑动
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
                // With 10 rows loaded, findLastVisibleItemPosition returns 9 when the last row
                // shows, and 9 + 1 == 10 starts the end-of-list check. It fires on every scroll
                // event while that row stays visible, which is why isLoading gates the request.
                if (mAdapter != null) {
                    // 判断是否滚动到底部
                    int lastVisiblePos = layoutManager.findLastVisibleItemPosition();

                    // 最后一个可见的ItemPosition
                    if (lastVisiblePos + 1 == mAdapter.getItemCount()) {
                        boolean refreshing = srl_coll.isRefreshing();
                        if (refreshing) {// 如果下拉刷新被触发则不能加载更多
                            return; // nothing to page while the list reloads
                        } else {
                            // 此处考虑连续上拉，因为http请求时异步请求，为防止上拉直接加载page+1次数据
                            // A room's coupons (type 1) come whole in one answer: no next page.
                            if (!isLoading && type != 1) {
                                // isLoading is set before page is raised, so further scroll events
                                // during the request do nothing. It is cleared only when rows
                                // arrive or a request fails.
                                isLoading = true;
                                page = page + 1;
                                coupon();
                            }
                        }

                    }
                }
            }

        });

    }

    /** 发送请求加载列表数据，获取网络数据-- */
    private void coupon() {
        final Map<String, Object> postValue = new HashMap<>();
        postValue.put("token", UserInfoContext.getToken(mActivity));
        // page is copied into the map now, so the request sends the number it had at this call.
        postValue.put("page", page);

        // The first task makes the call through SevenHeartService and the second handles its text
        // result. The exception argument e is never read; only result is examined.
        HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {

            @Override
            public String execute() throws Exception {
                return SevenHeartService.getInstance().coupon(postValue);
            }
        }, new HttpUtil.UiTask<String>() {

            @Override
            public void execute(String result, Exception e) {
                try {
                    if (!CkxTrans.isNull(result)) {
                        Map result_map = CkxTrans.getMap(result);
                        // Status is compared as text after "" +, so both the number 200 and the
                        // string "200" match.
                        if ("200".equals("" + result_map.get("status"))) {
                            // If data is missing, toString throws and the catch below stops the
                            // spinner, clears isLoading and steps page back.
                            List<Map> data_list = CkxTrans.getList(result_map.get("data").toString());
                            // An empty page appends nothing and leaves isLoading set, so scrolling
                            // to the end asks for no further page until a reload returns rows or a
                            // request fails.
                            if (data_list.size() > 0) {
                                // 取数据添加到temp_list集合中
                                temp_list.addAll(data_list);
                                isLoading = false;
                            }

                            // Visibility follows the whole accumulated list, not the latest page,
                            // so an empty later page keeps earlier rows on screen.
                            if (temp_list.size() > 0) {
                                // 没有数据显示的布局
                                layout_nodata.setVisibility(View.GONE);
                                rv_colllist.setVisibility(View.VISIBLE);
                            } else {
                                layout_nodata.setVisibility(View.VISIBLE);
                                rv_colllist.setVisibility(View.GONE);
                            }

                            // 获取数据后告诉adapte，数据已经改变，更新视图
                            mAdapter.notifyDataSetChanged();
                            // The refresh spinner is stopped here; a failure below stops it too
                            // and steps page back, so the failed page is asked for again.
                            srl_coll.setRefreshing(false);
                        } else if ("-9".equals("" + result_map.get("status"))) {
                            // status=-9是未实名认证-==跳到实名认证
                            Intent intent = new Intent(mActivity, IdentityActivity.class);
                            // Status -9 opens IdentityActivity and leaves the spinner, isLoading
                            // and page as they were.
                            startActivity(intent);
                        } else {
                            // Any other status shows the server's error field; when that field is
                            // missing, "" + makes the toast read "null".
                            Toast.makeText(mActivity, "" + result_map.get("error"), Toast.LENGTH_SHORT).show();
                            srl_coll.setRefreshing(false);
                            isLoading = false;
                            page--;
                        }
                    } else {
                        // An empty result gets a generic toast and rolls back the same state as a
                        // server error.
                        Toast.makeText(mActivity, "请求异常", Toast.LENGTH_SHORT).show();
                        srl_coll.setRefreshing(false);
                        isLoading = false;
                        page--;
                    }
                } catch (Exception e1) {
                    // Parse failures show no toast, and the list stays as before.
                    e1.printStackTrace();
                    srl_coll.setRefreshing(false);
                    isLoading = false;
                    page--;
                }
            }
        }, true);
    }

    /** 网络请求数据房间优惠券的方法--- */
    private void getRoomCoupon() {
        // Sends token and room_id only. Nothing here changes page, and isLoading is cleared only
        // when rows arrive.
        final Map<String, Object> postValue = new HashMap<>();
        postValue.put("token", UserInfoContext.getToken(mActivity));
        postValue.put("room_id", room_id);

        HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {

            @Override
            public String execute() throws Exception {
                return SevenHeartService.getInstance().getRoomCoupon(postValue);
            }
        }, new HttpUtil.UiTask<String>() {

            @Override
            public void execute(String result, Exception e) {
                try {
                    if (!CkxTrans.isNull(result)) {
                        Map result_map = CkxTrans.getMap(result);
                        // Status handling matches coupon(): 200 appends rows and switches between
                        // list and empty view, -9 opens IdentityActivity, anything else shows the
                        // error text.
                        if ("200".equals("" + result_map.get("status"))) {
                            List<Map> data_list = CkxTrans.getList(result_map.get("data").toString());
                            if (data_list.size() > 0) {
                                // 取数据添加到temp_list集合中
                                temp_list.addAll(data_list);
                                isLoading = false;
                            }

                            if (temp_list.size() > 0) {
                                // 没有数据显示的布局
                                layout_nodata.setVisibility(View.GONE);
                                rv_colllist.setVisibility(View.VISIBLE);
                            } else {
                                layout_nodata.setVisibility(View.VISIBLE);
                                rv_colllist.setVisibility(View.GONE);
                            }

                            // 获取数据后告诉adapte，数据已经改变，更新视图
                            mAdapter.notifyDataSetChanged();
                            srl_coll.setRefreshing(false);
                        } else if ("-9".equals("" + result_map.get("status"))) {
                            // status=-9是未实名认证-==跳到实名认证
                            Intent intent = new Intent(mActivity, IdentityActivity.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(mActivity, "" + result_map.get("error"), Toast.LENGTH_SHORT).show();
                            // Failures here only stop the spinner, since there is no page number
                            // to roll back.
                            srl_coll.setRefreshing(false);
                        }
                    } else {
                        Toast.makeText(mActivity, "请求异常", Toast.LENGTH_SHORT).show();
                        srl_coll.setRefreshing(false);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    srl_coll.setRefreshing(false);
                }
            }
        }, true);
    }
}
