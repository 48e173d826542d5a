/*
 * Shows the driver leaderboard: onCreate builds the list, sets up the top bar and loads it once,
 * posting only the user token. The returned rows are appended to temp_list, which RankAdapter
 * shows, and the adapter is then notified. There is no paging or refresh, so the data is fetched a
 * single time per screen. The top bar's right text opens RankRuleActivity.
 */
package m.sevenheart.rentcar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import m.sevenheart.R;
import m.sevenheart.rentcar.adapter.RankAdapter;
import m.sevenheart.service.SevenHeartService;
import m.sevenheart.topbar.TopBarManager;
import m.sevenheart.utils.CkxTrans;
import m.sevenheart.utils.DashlineItemDivider;
import m.sevenheart.utils.HttpUtil;
import m.sevenheart.utils.UserInfoContext;

/**
 * 排行榜
 */

public class RankActivity extends Activity{
    private Activity mActivity;
    private TopBarManager mTopBarManager;
    private RecyclerView rv_ranklist;
    private RankAdapter rankAdapter;
    private LinearLayoutManager layoutManager;//线性布局
    private boolean isLoading;//是否正在加载
    /**
     * Backing list shared with RankAdapter; rows added here appear after notifyDataSetChanged.
     */
    private ArrayList<Map> temp_list=new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rentcar_rank);
        mActivity = this;
        // initUI has to come before chauffeur_top, because the response callback notifies
        // rankAdapter, which initUI creates.
        initUI();
        initTopBar();
        chauffeur_top();
    }

    private void initUI(){
        rv_ranklist = (RecyclerView) findViewById(R.id.rv_ranklist);
        layoutManager = new LinearLayoutManager(mActivity);
        rv_ranklist.setLayoutManager(layoutManager);
        rv_ranklist.addItemDecoration(new DashlineItemDivider());//装饰条
        rankAdapter=new RankAdapter(mActivity,temp_list);
        rv_ranklist.setAdapter(rankAdapter);
    }

    /**
     * 顶部导航
     */
    private void initTopBar() {
        View view = findViewById(R.id.topbar_rentcar_rank);
        mTopBarManager = new TopBarManager(view, mActivity);
        mTopBarManager.setChannelText(R.string.rank);
        mTopBarManager.setLeftImgBg(R.mipmap.order_11);
        mTopBarManager.setLeftImgOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right text item opens the ranking rules screen; nothing is expected back from it.
        mTopBarManager.setRightTvText("\u6392\u884c\u89c4\u5219");
        mTopBarManager.setRightTvTextColor("#f49a0e");
        mTopBarManager.setRightTvOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity,RankRuleActivity.class));
            }
        });
    }

    /**
     * 司机排行榜
     */
    private void chauffeur_top(){
        // Only the token is sent; the network call runs in NetTask and the answer is handled in
        // UiTask.
        final Map<String, Object> postValue=new HashMap<>();
        postValue.put("token", UserInfoContext.getToken(mActivity));//用户令牌
        HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
            @Override
            public String execute() throws Exception {
                return SevenHeartService.getInstance().chauffeur_top(postValue);
            }
        }, new HttpUtil.UiTask<String>() {
            @Override
            public void execute(String result, Exception e) {
                try {
                    // A null or empty result shows a fixed toast; a "status" reading "200" as text
                    // is success, and any other status shows the server's "error" text. No
                    // empty-state view exists here, so an empty leaderboard shows as an empty
                    // list.
                    if(!CkxTrans.isNull(result)){
                        Map result_map=CkxTrans.getMap(result);
                        if("200".equals(result_map.get("status")+"")){
                            // Unlike the +"" used elsewhere, toString() throws when "data" is
                            // missing. The catch below reports it, and the list is left as it
                            // was.
                            List<Map> data_list=CkxTrans.getList(result_map.get("data").toString());
                            if(data_list.size()>0){
                                temp_list.addAll(data_list);
                                isLoading=false;
                            }
                            rankAdapter.notifyDataSetChanged();
                        }else{
                            Toast.makeText(mActivity,result_map.get("error")+"",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(mActivity,"\u8bf7\u6c42\u5f02\u5e38",Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e1) {
                    // A parsing exception ends in the same fixed toast as an empty result.
                    e1.printStackTrace();
                    Toast.makeText(mActivity,"\u8bf7\u6c42\u5f02\u5e38",Toast.LENGTH_SHORT).show();
                }
            }
        },true);
    }
}
