/*
 * Shows a paged list of ride orders for either a customer or a driver, chosen by the "is_user"
 * extra and filtered by the order type in "status". onCreate reads both extras into static fields,
 * builds the list and starts the first page load. Pull-to-refresh, switching the order-type tab
 * and scrolling to the last row all lead back into the same two loaders. The loaders post token,
 * page and status, then append the returned rows to temp_list, which the adapter shows directly.
 * Tapping an item's call button stores its phone number and places the call once CALL_PHONE is
 * granted, asking for it first on Android 6.0 and later.
 */
package m.sevenheart.rentcar;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import m.sevenheart.R;
import m.sevenheart.rentcar.adapter.RouteAdapter;
import m.sevenheart.service.SevenHeartService;
import m.sevenheart.topbar.TopBarManager;
import m.sevenheart.utils.CkxTrans;
import m.sevenheart.utils.HttpUtil;
import m.sevenheart.utils.ListDivider;
import m.sevenheart.utils.UserInfoContext;

/**
 * 我的订单
 */

public class MyRouteActivity extends Activity {
    /**
     * Static, so the value is shared by every instance and outlives this screen; onCreate
     * overwrites it from the intent and uses 0 when the extra is absent.
     */
    public static int status=0;//状态：0:即时订单  1:预约订单
    /**
     * Also static and reset from the intent in onCreate; a value other than 0 or 1 means neither
     * loader runs, on start, refresh, tab switch or scroll.
     */
    public static int is_user=0;//是否是司机：0:客户   1:司机
    private Activity mActivity;
    private TopBarManager mTopBarManager;
    private RadioButton rbt_jsorder,rbt_yyorder;
    private RecyclerView rv_routelist;
    private SwipeRefreshLayout srl_route;//下拉刷新
    private View layout_nodata;//没有数据布局
    private RouteAdapter mAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Backing list handed to RouteAdapter, so rows added or cleared here show after a notify call;
     * it grows page by page until a refresh or tab switch clears it.
     */
    private List<Map> temp_list = new ArrayList<>();
    /**
     * One-based page number sent to the server; reset to 1 on refresh and tab change, and raised
     * by one before each load-more request.
     */
    private int page = 1;
    /**
     * Kept in a field because the permission answer arrives later in onRequestPermissionsResult,
     * which dials this same number.
     */
    private String phone="";//打电话
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the CALL_PHONE request made
     * from the call button.
     */
    private final int REQUEST_CODE=0x1001;//打电话请求码

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rentcar_route);
        mActivity = this;
        status=getIntent().getIntExtra("status",0);
        is_user=getIntent().getIntExtra("is_user",0);
        // initUI has to run before the loaders, since their callbacks touch mAdapter,
        // rv_routelist, layout_nodata and srl_route, which it creates.
        initUI();
        initTopBar();
        if(is_user==0){//客户的接口
            rentcar_callcarorder();
        }else if(is_user==1){//司机的接口
            chauffeur_listitem();
        }
    }

    private void initUI(){
        srl_route = (SwipeRefreshLayout) findViewById(R.id.srl_route);
        srl_route.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the rows and notifies first so old orders vanish at once, then reloads
                // from page 1 for the current user type and status.
                temp_list.clear();
                mAdapter.notifyDataSetChanged();
                page = 1;
                if(is_user==0){//客户的接口
                    rentcar_callcarorder();
                }else if(is_user==1){//司机的接口
                    chauffeur_listitem();
                }
            }
        });

        RadioGroup rg_allorder= (RadioGroup) findViewById(R.id.rg_allorder);
        rbt_jsorder= (RadioButton) findViewById(R.id.rbt_jsorder);
        rbt_yyorder= (RadioButton) findViewById(R.id.rbt_yyorder);
        // Preselects the booking tab when opened with status 1; this happens before the change
        // listener is attached, so it does not start a second load beside the one onCreate starts.
        if(status==1){
            rbt_jsorder.setChecked(false);
            rbt_yyorder.setChecked(true);
        }
        rg_allorder.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId==R.id.rbt_jsorder){
                    rbt_jsorder.setTextColor(CkxTrans.parseToColor("#fd8238"));
                    rbt_yyorder.setTextColor(CkxTrans.parseToColor("#767676"));
                    status=0;
                }else if(checkedId==R.id.rbt_yyorder){
                    rbt_jsorder.setTextColor(CkxTrans.parseToColor("#767676"));
                    rbt_yyorder.setTextColor(CkxTrans.parseToColor("#fd8238"));
                    status=1;
                }
                // Any tab switch restarts paging: the list is emptied and page 1 of the newly
                // chosen status is fetched.
                page=1;
                temp_list.clear();
                mAdapter.notifyDataSetChanged();
                if(is_user==0){//客户的接口
                    rentcar_callcarorder();
                }else if(is_user==1){//司机的接口
                    chauffeur_listitem();
                }
            }
        });

        rv_routelist = (RecyclerView) findViewById(R.id.rv_routelist);
        layout_nodata = findViewById(R.id.layout_nodata);
        layoutManager = new LinearLayoutManager(mActivity);
        rv_routelist.setLayoutManager(layoutManager);
        ListDivider dividerItemDecoration=new ListDivider(mActivity,LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDivider(R.drawable.recycleview_driver);
        rv_routelist.addItemDecoration(dividerItemDecoration);
        mAdapter=new RouteAdapter(mActivity,temp_list);
        rv_routelist.setAdapter(mAdapter);

        mAdapter.setBtnOnClickListener_call(new RouteAdapter.OnBtnOnclickListener_call() {
            @Override
            public void onBtnOnClick_call(View view, int position) {
                // The adapter position indexes temp_list directly; a row without "phone" gives the
                // text "null" through the string concatenation.
                Map map= temp_list.get(position);
                phone=map.get("phone")+"";
                // Only API 23 and above ask at runtime; the answer comes back through
                // onRequestPermissionsResult with REQUEST_CODE, which then calls callPhone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    String[] permissions = {Manifest.permission.CALL_PHONE};
                    //验证是否许可权限
                    if (PermissionChecker.checkSelfPermission(mActivity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(mActivity, permissions, REQUEST_CODE);
                    }else{//如果用户已经给过授权
                        callPhone();
                    }
                }else{//如果已经是6.0以下的版本，说明默认有权限
                    callPhone();
                }
            }
        });

        rv_routelist.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Glide requests tied to this activity are paused while the list is dragged or
                // flung and resumed once it comes to rest; any exception is only printed.
                switch (newState) {
                    // 当不滚动时
                    case RecyclerView.SCROLL_STATE_IDLE:
                        try{
                            if(mActivity!=null){
                                Glide.with(mActivity).resumeRequests();
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        break;
                    // 开始滚动
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        try{
                            if(mActivity!=null){
                                Glide.with(mActivity).pauseRequests();
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        break;
                    // 滚动做出了抛的动作
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        try{
                            if(mActivity!=null){
                                Glide.with(mActivity).pauseRequests();
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 判断适配器是否已创建
                if (mAdapter != null) {
                    // 获取到最后Item的位置
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    // 滑动到最后一个
                    if (lastVisibleItemPosition >= 0 && lastVisibleItemPosition +1 == mAdapter.getItemCount()) {
                        // 判断是否Swipe正在刷新
                        boolean refreshing = srl_route.isRefreshing();
                        // Reached when the last visible position is the adapter's last item, for
                        // example 10 items with position 9 visible gives 9 + 1 == 10. While a pull
                        // refresh is running no further page is requested.
                        if (refreshing) {
                            mAdapter.notifyItemRemoved(mAdapter.getItemCount());
                            return;
                        }
                        // 判断是否正在加载中
                        if (!isLoading) {
                            // isLoading blocks repeat requests while onScrolled keeps firing at
                            // the bottom; the loaders clear it when rows arrive or the request
                            // fails. A page that comes back empty leaves it set, so later
                            // scrolling to the end requests no more pages.
                            isLoading = true;
                            // page is raised before the request, so the loader sends the next
                            // number, for example 2 after the first page.
                            page++;
                            if(is_user==0){//客户的接口
                                rentcar_callcarorder();
                            }else if(is_user==1){//司机的接口
                                chauffeur_listitem();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Starts false; set true only in onScrolled, right before a load-more request.
     */
    private boolean isLoading;//是否正在加载

    /**
     * 顶部导航
     */
    private void initTopBar() {
        // The top bar shows the title, a back image that closes this screen, and hides its right
        // image.
        View view = findViewById(R.id.topbar_rentcar_route);
        mTopBarManager = new TopBarManager(view, mActivity);
        mTopBarManager.setChannelText(R.string.myroute);
        mTopBarManager.setLeftImgBg(R.mipmap.order_11);
        mTopBarManager.setLeftImgOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTopBarManager.setRightImgVisibile(View.INVISIBLE);
    }


    /**
     * 司机的订单列表
     */
    private void chauffeur_listitem(){
        // Posts token, page and status to the driver endpoint; the network call runs in NetTask
        // and the answer is handled in UiTask.
        final Map<String,Object> postValue=new HashMap<>();
        postValue.put("token", UserInfoContext.getToken(mActivity));
        postValue.put("page",page);
        postValue.put("status",status);//订单状态
        HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
            @Override
            public String execute() throws Exception {
                return SevenHeartService.getInstance().chauffeur_listitem(postValue);
            }
        }, new HttpUtil.UiTask<String>() {
            @Override
            public void execute(String result, Exception e) {
                try {
                    // A null or empty result shows a fixed toast and stops the spinner; a "status"
                    // reading "200" as text counts as success, and any other status shows the
                    // server's "error" text.
                    if(!CkxTrans.isNull(result)){
                        Map result_map=CkxTrans.getMap(result);
                        if("200".equals(result_map.get("status")+"")){
                            List<Map> data_list=CkxTrans.getList(result_map.get("data")+"");
                            // Rows are appended, not replaced, so pages accumulate; an empty page
                            // leaves the list and isLoading untouched.
                            if(data_list.size()>0){
                                temp_list.addAll(data_list);
                                isLoading=false;
                            }
                            // The empty-state layout appears only when nothing has been loaded at
                            // all, not when a later page comes back empty.
                            if(temp_list.size()>0){
                                rv_routelist.setVisibility(View.VISIBLE);
                                layout_nodata.setVisibility(View.GONE);
                            }else{
                                rv_routelist.setVisibility(View.GONE);
                                layout_nodata.setVisibility(View.VISIBLE);
                            }
                            mAdapter.notifyDataSetChanged();
                            srl_route.setRefreshing(false);
                        }else{
                            Toast.makeText(mActivity,result_map.get("error")+"",Toast.LENGTH_SHORT).show();
                            srl_route.setRefreshing(false);
                            isLoading=false;
                        }
                    }else{
                        Toast.makeText(mActivity,"\u8bf7\u6c42\u5f02\u5e38",Toast.LENGTH_SHORT).show();
                        srl_route.setRefreshing(false);
                        isLoading=false;
                    }
                } catch (Exception e1) {
                    // A parse or cast failure ends like a failed request: fixed toast, spinner
                    // stopped and loading flag cleared.
                    e1.printStackTrace();
                    Toast.makeText(mActivity,"\u8bf7\u6c42\u5f02\u5e38",Toast.LENGTH_SHORT).show();
                    srl_route.setRefreshing(false);
                    isLoading=false;
                }
            }
        },true);
    }

    /**
     * 客户的订单列表
     */
    private void rentcar_callcarorder(){
        // Same flow as chauffeur_listitem but against the customer endpoint, with the same
        // parameters and the same handling of success, server error, empty result and exception.
        final Map<String, Object> postValue=new HashMap<>();
        postValue.put("token", UserInfoContext.getToken(mActivity));//用户令牌
        postValue.put("page",page);//分页页码
        postValue.put("status",status);//订单状态
        HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
            @Override
            public String execute() throws Exception {
                return SevenHeartService.getInstance().rentcar_callcarorder(postValue);
            }
        }, new HttpUtil.UiTask<String>() {
            @Override
            public void execute(String result, Exception e) {
                try {
                    if(!CkxTrans.isNull(result)){
                        Map result_map=CkxTrans.getMap(result);
                        if("200".equals(result_map.get("status")+"")){
                            List<Map> data_list=CkxTrans.getList(result_map.get("data")+"");
                            if(data_list.size()>0){
                                temp_list.addAll(data_list);
                                isLoading=false;
                            }
                            if(temp_list.size()>0){
                                rv_routelist.setVisibility(View.VISIBLE);
                                layout_nodata.setVisibility(View.GONE);
                            }else{
                                rv_routelist.setVisibility(View.GONE);
                                layout_nodata.setVisibility(View.VISIBLE);
                            }
                            mAdapter.notifyDataSetChanged();
                            srl_route.setRefreshing(false);
                        }else{
                            Toast.makeText(mActivity,result_map.get("error")+"",Toast.LENGTH_SHORT).show();
                            srl_route.setRefreshing(false);
                            isLoading=false;
                        }
                    }else{
                        Toast.makeText(mActivity,"\u8bf7\u6c42\u5f02\u5e38",Toast.LENGTH_SHORT).show();
                        srl_route.setRefreshing(false);
                        isLoading=false;
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Toast.makeText(mActivity,"\u8bf7\u6c42\u5f02\u5e38",Toast.LENGTH_SHORT).show();
                    srl_route.setRefreshing(false);
                    isLoading=false;
                }
            }
        },true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission is checked again rather than read from grantResults; a different request
        // code or a refusal both end in the fixed toast.
        if (requestCode == REQUEST_CODE && PermissionChecker.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            callPhone();
        }else{
            Toast.makeText(mActivity,"\u8bf7\u624b\u52a8\u5f00\u542f\u62e8\u6253\u7535\u8bdd\u6743\u9650\uff0c\u624d\u80fd\u76f4\u63a5\u62e8\u6253\u7535\u8bdd",Toast.LENGTH_SHORT).show();
        }
    }

    private void callPhone(){
        // Builds a tel: URI from the stored phone field for ACTION_CALL, which dials directly; if
        // CALL_PHONE is not held the method returns without starting anything.
        Uri uri=Uri.parse("tel:"+phone);
        Intent intent=new Intent(Intent.ACTION_CALL,uri);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        startActivity(intent);
    }
}
