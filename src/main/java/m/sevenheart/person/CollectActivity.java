/*
 * Shows the signed-in user's collected rooms as a paged, pull-to-refresh list and lets the user
 * delete one after a confirmation dialog. onResume and the refresh gesture both clear temp_list,
 * reset page to 1 and call collect, while scrolling to the last row increments page and calls
 * collect again, guarded by isLoading. collect posts the token and page, appends the returned maps
 * to temp_list, which the HomeAdapter reads directly, and switches between the list and the empty
 * layout. A long press opens dialog_tips, whose confirm button calls collect_del, and that removes
 * the row at the pressed position when the server answers status 200.
 */
package m.sevenheart.person;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import m.sevenheart.R;
import m.sevenheart.home.GoodDetailActivity;
import m.sevenheart.home.adapter.HomeAdapter;
import m.sevenheart.identity.IdentityActivity;
import m.sevenheart.service.SevenHeartService;
import m.sevenheart.topbar.TopBarManager;
import m.sevenheart.utils.CkxTrans;
import m.sevenheart.utils.HttpUtil;
import m.sevenheart.utils.ListDivider;
import m.sevenheart.utils.UserInfoContext;

/*
 * 我的-我的收藏
 */
public class CollectActivity extends Activity {
    private Activity mActivity;
    private TopBarManager mTopBarManager;
    private View layout_nodata;
    private SwipeRefreshLayout srl_coll;
    private RecyclerView rv_colllist;
    private LinearLayoutManager layoutManager;
    /**
     * Backing list handed to the adapter at creation, so every change to it here is followed by
     * notifyDataSetChanged to keep the RecyclerView in step.
     */
    private ArrayList<Map> temp_list = new ArrayList<Map>();
    private HomeAdapter mAdapter;
    private String price = "0", type = "";
    /**
     * Set before a next-page request and cleared only when a response brings at least one item, so
     * one scroll burst sends one request.
     */
    private boolean isLoading;
    /**
     * One-based page number sent with each collect request; reset to 1 whenever the list is
     * reloaded from scratch.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        mActivity = this;
        initUI();
        initTopBar();
    }

    /**
     * Runs after onCreate as well, so it performs the first load and reloads the whole list each
     * time the activity comes back to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Clearing and notifying before the request keeps the adapter from showing stale rows that
        // the new page 1 would otherwise be appended to.
        temp_list.clear();
        mAdapter.notifyDataSetChanged();
        page = 1;
        collect();
    }

    /**
     * 对topbar进行操作
     */
    private void initTopBar() {
        View view = findViewById(R.id.topbar_coll);
        mTopBarManager = new TopBarManager(view, mActivity);
        mTopBarManager.setChannelText(R.string.mycoll);
        mTopBarManager.setLeftImgBg(R.mipmap.fh);
        mTopBarManager.setLeftImgOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only the left back button is used; the right image keeps its space but is hidden.
        mTopBarManager.setRightImgVisibile(View.INVISIBLE);
    }

    private void initUI() {
        layout_nodata = findViewById(R.id.layout_nodata);

        srl_coll = (SwipeRefreshLayout) findViewById(R.id.srl_coll);
        // Same reset as onResume; the spinner started by the gesture is stopped inside collect's
        // response handling.
        srl_coll.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                temp_list.clear();
                mAdapter.notifyDataSetChanged();
                page = 1;
                collect();
            }
        });

        rv_colllist = (RecyclerView) findViewById(R.id.rv_colllist);
        layoutManager = new LinearLayoutManager(mActivity);
        rv_colllist.setLayoutManager(layoutManager);
        ListDivider dividerItemDecoration = new ListDivider(mActivity, LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDivider(R.drawable.recycleview_driver);
        rv_colllist.addItemDecoration(dividerItemDecoration);
        // The adapter holds this same list instance, so later addAll, clear and remove calls
        // change what it shows.
        mAdapter = new HomeAdapter(mActivity, temp_list);
        rv_colllist.setAdapter(mAdapter);

        // Tap handler; the room_id is turned into a string with "" +, so a missing key is sent as
        // the text "null".
        mAdapter.setBtnOnClickListener(new HomeAdapter.OnBtnOnclickListener() {
            @Override
            public void onBtnOnClick(View view, int position) {
                Intent intent = new Intent(mActivity, GoodDetailActivity.class);
                intent.putExtra("room_id", "" + temp_list.get(position).get("room_id"));
                startActivity(intent);
            }
        });

        // Second setBtnOnClickListener overload, taking the long-press listener; the position
        // passed on is later used by collect_del to remove the row.
        mAdapter.setBtnOnClickListener(new HomeAdapter.OnBtnOnItemLongclickListener() {
            @Override
            public void onBtnOnItemLongClick(View view, int position) {
                dialog_tips("" + temp_list.get(position).get("room_id"), position);
            }
        });

        //图片加载
        rv_colllist.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    // Image requests pause while the list moves and resume when it stops.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        try {
                            if (mActivity != null)
                                Glide.with(mActivity).resumeRequests();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        try {
                            if (mActivity != null)
                                Glide.with(mActivity).pauseRequests();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        try {
                            if (mActivity != null)
                                Glide.with(mActivity).pauseRequests();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (mAdapter != null) {
                    // The end is reached when the last visible index plus one equals the item
                    // count, e.g. with 10 rows, index 9 visible gives 9 + 1 = 10 and triggers the
                    // next page.
                    final int lastItemPosition = layoutManager.findLastVisibleItemPosition();
                    if ((lastItemPosition + 1) == mAdapter.getItemCount()) {
                        // A refresh already reloads page 1, so paging is skipped while the spinner
                        // is running.
                        boolean isRefreshing = srl_coll.isRefreshing();
                        if (isRefreshing) {
                            return; // nothing to page while the list reloads
                        } else {
                            // onScrolled fires for every scroll step; the flag makes only the
                            // first call at the bottom send a request.
                            if (!isLoading) {
                                isLoading = true;
                                page++;
                                collect();
                            }
                        }
                    }
                }
            }
        });
    }

    //我的收藏
    private void collect() {
        // Request body carries the stored token and the current page, read when collect is called,
        // not when the request runs.
        final Map<String, Object> postValue = new HashMap<>();
        postValue.put("token", UserInfoContext.getToken(mActivity));
        postValue.put("page", page);
        // The NetTask returns the raw response text from the service, and the UiTask receives that
        // text together with any exception.
        HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
            @Override
            public String execute() throws Exception {
                return SevenHeartService.getInstance().collect(postValue);
            }
        }, new HttpUtil.UiTask<String>() {
            @Override
            public void execute(String result, Exception err) {
                try {
                    if (!CkxTrans.isNull(result)) {
                        Map result_map = CkxTrans.getMap(result);
                        // Status is compared as text, so a numeric 200 and a string "200" both
                        // match through "" + value.
                        if ("200".equals("" + result_map.get("status"))) {
                            List<Map> data_list = CkxTrans.getList(result_map.get("data").toString());
                            // An empty page adds nothing and leaves isLoading true, so reaching
                            // the bottom again sends no further page until a later response brings
                            // items.
                            if (data_list.size() > 0) {
                                temp_list.addAll(data_list);
                                isLoading = false;
                            }
                            // Visibility follows the accumulated list, not the last page: an empty
                            // page 3 after two full pages still shows the list.
                            if (temp_list.size() > 0) {
                                layout_nodata.setVisibility(View.GONE);
                                rv_colllist.setVisibility(View.VISIBLE);
                            } else {
                                layout_nodata.setVisibility(View.VISIBLE);
                                rv_colllist.setVisibility(View.GONE);
                            }
                            mAdapter.notifyDataSetChanged();
                            // The refresh spinner is stopped here and when the request fails.
                            srl_coll.setRefreshing(false);
                        } else if ("-9".equals("" + result_map.get("status"))) {
                            Intent intent = new Intent(mActivity, IdentityActivity.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(mActivity, "" + result_map.get("error"), Toast.LENGTH_SHORT).show();
                            srl_coll.setRefreshing(false);
                        }
                    } else {
                        // A null or empty response only shows a toast; the current rows stay as
                        // they were.
                        Toast.makeText(mActivity, "请求异常", Toast.LENGTH_SHORT).show();
                        srl_coll.setRefreshing(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, true);
    }

    //删除收藏
    private void collect_del(String room_id, final int position) {
        // Sends the token and the room_id of the row chosen in dialog_tips.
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
            public void execute(String result, Exception err) {
                try {
                    if (!CkxTrans.isNull(result)) {
                        Map result_map = CkxTrans.getMap(result);
                        if ("200".equals("" + result_map.get("status"))) {
                            // Removes by the index captured at the long press, so it assumes
                            // temp_list has not been reloaded or reordered since the dialog
                            // opened.
                            temp_list.remove(position);
                            mAdapter.notifyDataSetChanged();
                            // Deleting the last collected room switches to the empty layout
                            // without another request.
                            if (temp_list.size() > 0) {
                                layout_nodata.setVisibility(View.GONE);
                                rv_colllist.setVisibility(View.VISIBLE);
                            } else {
                                layout_nodata.setVisibility(View.VISIBLE);
                                rv_colllist.setVisibility(View.GONE);
                            }
                        } else {
                            // Any non-200 status shows the server's error text, and the row stays
                            // in the list.
                            Toast.makeText(mActivity, "" + result_map.get("error"), Toast.LENGTH_SHORT).show();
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

    //弹窗确认删除收藏
    private void dialog_tips(final String r_id, final int position) {
        // Dialog uses a custom two-button layout; its message is set in code rather than in the
        // layout.
        final Dialog dialog = new Dialog(mActivity, R.style.myYYDialogTheme);
        View layout = getLayoutInflater().inflate(
                R.layout.mxh_com_dialog_doublekey, null);
        ((TextView) layout.findViewById(R.id.edit_msg)).setText("确认是否删除？");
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
                // The dialog closes right after the request is started, without waiting for the
                // server's answer; the row disappears later only on success.
                collect_del(r_id, position);
                dialog.dismiss();
            }
        });
        dialog.setContentView(layout);
        dialog.show();
    }
}
