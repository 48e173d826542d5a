/*
 * Shows the user's orders, fetched from SevenHeartService with the stored token, as a paged list
 * with pull-to-refresh and loading of the next page at the end of the list. order_index posts the
 * token and page number and appends the returned row maps to temp_list, which the adapter shows.
 * onResume, pull-to-refresh and a successful checkout all clear that list and start again from
 * page 1. page and isLoading are the shared paging state: reaching the last row raises page, and a
 * failed request lowers it again. Row buttons open the order detail, ask before sending a checkout
 * or a delete, or check on the server whether the room can be renewed before opening the calendar
 * screen with the row's fields.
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
import m.sevenheart.identity.IdentityActivity;
import m.sevenheart.person.adapter.OrderListAdapter;
import m.sevenheart.rili.RiLiActivity;
import m.sevenheart.service.SevenHeartService;
import m.sevenheart.topbar.TopBarManager;
import m.sevenheart.utils.CkxTrans;
import m.sevenheart.utils.HttpUtil;
import m.sevenheart.utils.ListDivider;
import m.sevenheart.utils.UserInfoContext;

public class OrderListActivity extends Activity {

    /**
     * Same object as this, set in onCreate, and used as the Context for views, requests, dialogs
     * and intents inside the anonymous listeners below.
     */
    private Activity mActivity;

    private TopBarManager mTopBarManager;
    private SwipeRefreshLayout srl_orderlist;
    private RecyclerView rv_orderlist;
    private View layout_nodata;

    /**
     * Built over temp_list, and every change to that list in this class is followed by
     * notifyDataSetChanged so the shown rows match it.
     */
    private OrderListAdapter mAdapter;
    /**
     * One map per order row, parsed from the server data. The button callbacks get a position and
     * read order_sn, order_id, room_id and the other fields from the row at that index.
     */
    private ArrayList<Map> temp_list = new ArrayList<Map>();
    private String price = "0";
    private String type = "";

    /**
     * Page number sent by order_index, starting at 1. It is raised before a next-page request and
     * lowered again when that request fails.
     */
    private int page = 1;

    /**
     * Kept as a field so onScrolled can ask it for the last visible position.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Set when a next-page request starts. It is cleared when a page brings back at least one row
     * or fails, so after an empty page, scrolling to the end sends no more requests.
     */
    private boolean isLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderlist);
        mActivity = this;
        // initUI must run here, before the first onResume, because onResume calls
        // mAdapter.notifyDataSetChanged.
        initUI();
        initTopBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on first start and again on each return to this screen, for example back from
        // detail or renewal. The list is therefore always reloaded from page 1, and clearing it
        // first keeps the append in order_index from adding the old rows a second time.
        temp_list.clear();
        mAdapter.notifyDataSetChanged();
        page = 1;
        order_index();
    }

    private void initTopBar() {

        View view = findViewById(R.id.topbar_orderlist);
        mTopBarManager = new TopBarManager(view, mActivity);
        mTopBarManager.setChannelText(R.string.allorderlist);
        mTopBarManager.setLeftImgBg(R.mipmap.order_11);
        mTopBarManager.setLeftImgOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        mTopBarManager.setRightImgVisibile(View.INVISIBLE);

    }

    private void initUI() {

        srl_orderlist = (SwipeRefreshLayout) findViewById(R.id.srl_orderlist);
        // Same reset as onResume. order_index stops the spinner in each of its success, error and
        // exception branches.
        srl_orderlist.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                temp_list.clear();
                mAdapter.notifyDataSetChanged();
                page = 1;
                order_index();
            }
        });

        layout_nodata = (View) findViewById(R.id.layout_nodata);

        rv_orderlist = (RecyclerView) findViewById(R.id.rv_orderlist);
        layoutManager = new LinearLayoutManager(mActivity);
        rv_orderlist.setLayoutManager(layoutManager);
        ListDivider dividerItemDecoration = new ListDivider(mActivity,
                LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDivider(R.drawable.recycleview_driver);
        rv_orderlist.addItemDecoration(dividerItemDecoration);
        mAdapter = new OrderListAdapter(mActivity, temp_list);
        rv_orderlist.setAdapter(mAdapter);

        mAdapter.setBtnOnClickListener(new OrderListAdapter.OnBtnOnclickListener() {
            @Override
            public void onBtnOnClick(View view, int position) {
                Intent intent = new Intent(mActivity, OrderListDetailActivity.class);
                // The "" + prefix turns the value into text, so a missing key sends the string
                // "null" instead of a null extra.
                intent.putExtra("order_sn", "" + temp_list.get(position).get("order_sn"));
                startActivity(intent);
            }
        });

        mAdapter.setBtnOnClickListener_tf(new OrderListAdapter.OnBtnOnclickListener_tf() {
            @Override
            public void onBtnOnClick_tf(View view, int position) {
                String order_id = "" + temp_list.get(position).get("order_id");
                // Only opens a confirmation dialog; the checkout request is sent only if the user
                // confirms.
                dialog_tips("提前退房可以获取相应的奖励，你确定现在退房吗？", order_id);
            }
        });

        mAdapter.setBtnOnClickListener_del(new OrderListAdapter.OnBtnOnclickListener_del() {
            @Override
            public void onBtnOnClick_del(View view, int position) {
                String order_id = "" + temp_list.get(position).get("order_id");
                // position is passed through so that a successful delete can drop this row locally
                // instead of fetching the list again.
                dialog_tips_del("确认是否删除？", order_id, position);
            }
        });

        mAdapter.setBtnOnClickListener_xz(new OrderListAdapter.OnBtnOnclickListener_xz() {
            @Override
            public void onBtnOnClick_xz(View view, int position) {
                String room_id = "" + temp_list.get(position).get("room_id");
                // The server is asked about room_id first, and the renewal calendar opens only
                // from that response.
                room_index(position, room_id);
            }
        });

        rv_orderlist.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Glide image requests are paused while the list is being dragged or is still
                // moving after a fling, and resumed once it is idle again.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        try {// 当前情况为系统正在空闲
                            if (mActivity != null) {
                                Glide.with(mActivity).resumeRequests();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        try {// 当前正在滚动
                            if (mActivity != null) {
                                Glide.with(mActivity).pauseRequests();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        try {// 当前正在惯性滚动
                            if (mActivity != null) {
                                Glide.with(mActivity).pauseRequests();
                            }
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
                    // Worked case: with 10 rows loaded, the last visible index 9 plus 1 equals the
                    // count 10, so page goes to 2 and one request is sent. isLoading blocks the
                    // repeated scroll events until that response clears it.
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    if (lastVisibleItemPosition + 1 == mAdapter.getItemCount()) {
                        boolean isRefreshing = srl_orderlist.isRefreshing();
                        if (isRefreshing) {
                            return; // nothing to page while the list reloads
                        } else {
                            if (!isLoading) {
                                isLoading = true;
                                // Raised before the call because order_index sends the current
                                // value of the field.
                                page++;
                                order_index();
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Asks the server about the room of the row at position. Only when data.status is not "1" does
     * it clear the stored dateIn and dateOut values and open RiLiActivity with is_xz set to true
     * and the row's guest, room, price and contact fields.
     */
    private void room_index(final int position, String room_id) {

        final Map<String, Object> postValue = new HashMap<String, Object>();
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
                    // When CkxTrans.isNull reports no result, only a generic failure toast is
                    // shown.
                    if (!CkxTrans.isNull(result)) {

                        Map result_map = CkxTrans.getMap(result);

                        // The status is turned into text before comparing, so only a value whose
                        // text form is exactly "200" counts as success.
                        if ("200".equals("" + result_map.get("status"))) {

                            Map data_map = CkxTrans.getMap(result_map.get("data").toString());
                            String status = "" + data_map.get("status");// 1为不能续租

                            if ("1".equals(status)) {
                                Toast.makeText(mActivity, "该房间维修中，不能续租", Toast.LENGTH_SHORT).show();
                            } else {
                                UserInfoContext.setUserInfoForm(mActivity, "dateIn", "");
                                UserInfoContext.setUserInfoForm(mActivity, "dateOut", "");

                                // 跳转
                                Intent intent = new Intent(mActivity, RiLiActivity.class);
                                // Row fields are read from temp_list when the response arrives,
                                // using the position that was captured at click time.
                                intent.putExtra("room_id", "" + temp_list.get(position).get("room_id"));
                                intent.putExtra("is_xz", true);
                                intent.putExtra("user_name", "" + temp_list.get(position).get("user_name"));
                                intent.putExtra("room_name", "" + temp_list.get(position).get("room_name"));
                                intent.putExtra("check_in_num", "" + temp_list.get(position).get("check_in_num"));
                                intent.putExtra("type_name", "" + temp_list.get(position).get("type_name"));
                                intent.putExtra("company", "" + temp_list.get(position).get("company"));
                                intent.putExtra("vip_price", "" + temp_list.get(position).get("vip_price"));
                                intent.putExtra("price", "" + temp_list.get(position).get("price"));
                                intent.putExtra("thumb", "" + temp_list.get(position).get("thumb"));
                                intent.putExtra("tel", "" + temp_list.get(position).get("tel"));
                                intent.putExtra("address", "" + temp_list.get(position).get("address"));
                                startActivity(intent);

                            }

                        } else {
                            // A status of -9 opens IdentityActivity instead of showing the
                            // server's error text.
                            if ("-9".equals("" + result_map.get("status"))) {
                                Intent intent = new Intent(mActivity, IdentityActivity.class);
                                mActivity.startActivity(intent);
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
     * Builds a two-button dialog from mxh_com_dialog_doublekey. Cancel only closes it, while
     * confirm calls order_checkingout for order_id and closes the dialog without waiting for the
     * reply.
     */
    private void dialog_tips(String msg, final String order_id) {

        final Dialog dialog = new Dialog(mActivity, R.style.myYYDialogTheme);
        View layout = getLayoutInflater().inflate(R.layout.mxh_com_dialog_doublekey, null);

        TextView edit_msg = (TextView) layout.findViewById(R.id.edit_msg);
        edit_msg.setText(msg);

        // 取消
        TextView dismiss = (TextView) layout.findViewById(R.id.dismiss);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // 确认
        TextView commit = (TextView) layout.findViewById(R.id.commit);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 调接口，确定

                order_checkingout(order_id);

                dialog.dismiss();
            }
        });

        dialog.setContentView(layout);
        dialog.show();

    }

    /**
     * Same two-button dialog as dialog_tips, but confirm calls order_del and passes position on so
     * the row can be removed afterwards.
     */
    private void dialog_tips_del(String msg, final String order_id, final int position) {

        final Dialog dialog = new Dialog(mActivity, R.style.myYYDialogTheme);
        View layout = getLayoutInflater().inflate(R.layout.mxh_com_dialog_doublekey, null);

        TextView edit_msg = (TextView) layout.findViewById(R.id.edit_msg);
        edit_msg.setText(msg);

        // 取消
        TextView dismiss = (TextView) layout.findViewById(R.id.dismiss);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // 确认
        TextView commit = (TextView) layout.findViewById(R.id.commit);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 调接口，确定

                order_del(order_id, position);

                dialog.dismiss();
            }
        });

        dialog.setContentView(layout);
        dialog.show();

    }

    /**
     * Fetches the page named by the page field and appends its rows. For a full reload, callers
     * clear temp_list and set page to 1 first; for the next page, they raise page first.
     */
    private void order_index() {
        final Map<String, Object> postValue = new HashMap<String, Object>();
        postValue.put("token", UserInfoContext.getToken(mActivity));
        // page is read while this map is built, so the value sent is the one at call time even if
        // page changes before the reply arrives.
        postValue.put("page", page);

        HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
            @Override
            public String execute() throws Exception {

                return SevenHeartService.getInstance().order_index(postValue);
            }
        }, new HttpUtil.UiTask<String>() {
            @Override
            public void execute(String result, Exception e) {
                try {
                    if (!CkxTrans.isNull(result)) {

                        Map result_map = CkxTrans.getMap(result);

                        if ("200".equals("" + result_map.get("status"))) {

                            List<Map> data_list = CkxTrans.getList(result_map.get("data")
                                    .toString());
                            // An empty page leaves isLoading set, so it stops further paging
                            // until a later load returns rows.
                            if (data_list.size() > 0) {
                                temp_list.addAll(data_list);
                                isLoading = false;
                            }

                            // The empty-state view replaces the list only when no rows are held at
                            // all, such as when a first page has 0 rows. An empty later page
                            // leaves the loaded rows on screen.
                            if (temp_list.size() > 0) {
                                layout_nodata.setVisibility(View.GONE);
                                rv_orderlist.setVisibility(View.VISIBLE);
                            } else {
                                layout_nodata.setVisibility(View.VISIBLE);
                                rv_orderlist.setVisibility(View.GONE);
                            }
                            mAdapter.notifyDataSetChanged();
                            // Ends the pull-to-refresh spinner; a failure below ends it too and
                            // steps page back, so the failed page is asked for again.
                            srl_orderlist.setRefreshing(false);
                        } else {
                            if ("-9".equals("" + result_map.get("status"))) {
                                Intent intent = new Intent(mActivity, IdentityActivity.class);
                                startActivity(intent);
                            } else {
                                Toast.makeText(mActivity, "" + result_map.get("error"), Toast.LENGTH_SHORT).show();
                            }
                            srl_orderlist.setRefreshing(false);
                            isLoading = false;
                            // Worked case: if a first load fails, page drops from 1 to 0. The next
                            // time the end of the list is reached it rises back to 1, so page 1 is
                            // fetched again.
                            page--;
                        }
                    } else {
                        Toast.makeText(mActivity, "请求异常", Toast.LENGTH_SHORT).show();
                        srl_orderlist.setRefreshing(false);
                        isLoading = false;
                        page--;
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    srl_orderlist.setRefreshing(false);
                    isLoading = false;
                    page--;
                }
            }
        }, true);
    }

    /**
     * Sends a checkout request for order_id. On success the whole list is reloaded from page 1 so
     * the order's new state comes from the server; on failure the code only shows a message or
     * opens IdentityActivity.
     */
    private void order_checkingout(final String order_id) {

        final Map<String, Object> postValue = new HashMap<String, Object>();
        postValue.put("token", UserInfoContext.getToken(mActivity));
        postValue.put("order_id", order_id);

        HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
            @Override
            public String execute() throws Exception {

                return SevenHeartService.getInstance().order_checkingout(postValue);
            }
        }, new HttpUtil.UiTask<String>() {
            @Override
            public void execute(String result, Exception e) {
                try {
                    if (!CkxTrans.isNull(result)) {

                        Map result_map = CkxTrans.getMap(result);

                        if ("200".equals("" + result_map.get("status"))) {

                            // Same reset as onResume: clear the list, notify the adapter, set page
                            // to 1, then fetch.
                            temp_list.clear();
                            mAdapter.notifyDataSetChanged();
                            page = 1;
                            order_index();

                        } else {
                            if ("-9".equals("" + result_map.get("status"))) {
                                Intent intent = new Intent(mActivity, IdentityActivity.class);
                                startActivity(intent);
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
     * Deletes order_id on the server and, on status 200, removes the row at position from
     * temp_list without fetching the list again. Here any other status, -9 included, shows the
     * server's error text rather than opening IdentityActivity.
     */
    private void order_del(final String order_id, final int position) {
        final Map<String, Object> postValue = new HashMap<String, Object>();
        postValue.put("token", UserInfoContext.getToken(mActivity));
        postValue.put("order_id", order_id);

        HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
            @Override
            public String execute() throws Exception {

                return SevenHeartService.getInstance().order_del(postValue);
            }
        }, new HttpUtil.UiTask<String>() {
            @Override
            public void execute(String result, Exception e) {
                try {
                    if (!CkxTrans.isNull(result)) {

                        Map result_map = CkxTrans.getMap(result);

                        if ("200".equals("" + result_map.get("status"))) {
                            // position is the index taken from the click. When this removes the
                            // last row, the empty-state view is shown again in place of the list.
                            temp_list.remove(position);
                            mAdapter.notifyDataSetChanged();
                            if (temp_list.size() > 0) {
                                layout_nodata.setVisibility(View.GONE);
                                rv_orderlist.setVisibility(View.VISIBLE);
                            } else {
                                layout_nodata.setVisibility(View.VISIBLE);
                                rv_orderlist.setVisibility(View.GONE);
                            }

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

}
