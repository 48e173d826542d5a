/*
 * Drives a two-month date picker for one room. onCreate reads room_id and the renewal flag from
 * the intent, builds the list of cells, binds it to a seven-column grid and asks the server for
 * the taken days. Taps go through onDayClick, which moves dateIn and dateOut and then redraws. The
 * adapter colours every cell from those two fields, today and taken_list on each bind. The confirm
 * button checks that both dates are set before saving them and closing.
 */
package m.sevenheart.rili;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import m.sevenheart.R;
import m.sevenheart.home.OrderSureActivity;
import m.sevenheart.service.SevenHeartService;
import m.sevenheart.topbar.TopBarManager;
import m.sevenheart.utils.CkxTrans;
import m.sevenheart.utils.HttpUtil;
import m.sevenheart.utils.UserInfoContext;

/**
 * 文件功能：选择入住、退租日期。Shows this month and the next as a grid; past days and the room's
 * taken days (room_roomdatelist) are grey and cannot be picked. The first tap picks check-in, a
 * later day check-out. Confirming stores "dateIn"/"dateOut" (yyyy-MM-dd); with is_xz the order
 * screen opens for a renewal.
 */
public class RiLiActivity extends Activity implements View.OnClickListener {
    /**
     * Cell kinds, used both as RecyclerView view types and to give month titles the full row of
     * seven spans.
     */
    private static final int TYPE_MONTH = 0;
    private static final int TYPE_DAY = 1;

    private Activity mActivity;
    private TopBarManager mTopBarManager;
    private RecyclerView rv_rili;
    private TextView tv_rili_sure;
    private RiLiAdapter mAdapter;

    /** 日历格子：月份标题、空白或某一天 */
    private List<DayCell> day_list = new ArrayList<>();
    /** 已出租日期 yyyy-MM-dd */
    private List<String> taken_list = new ArrayList<>();
    /**
     * Dates are kept as zero-padded yyyy-MM-dd text, so comparing the strings orders them as
     * dates: month 09 sorts before 10.
     */
    private String today;
    /** 入住、退租日期，未选为null */
    private String dateIn, dateOut;

    private String room_id;
    /**
     * Renewal mode: confirming also opens the order screen with the caller's order extras.
     */
    private boolean is_xz = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rili);
        mActivity = RiLiActivity.this;
        room_id = getIntent().getStringExtra("room_id");
        is_xz = getIntent().getBooleanExtra("is_xz", false);

        // The cells must exist before initUI, since the span lookup and the adapter read day_list,
        // and the adapter must exist before the request, whose answer calls notifyDataSetChanged.
        initTopBar();
        initDays();
        initUI();
        room_roomdatelist();//已出租日期
    }

    private void initTopBar() {
        View view = this.findViewById(R.id.topbar_rili);
        mTopBarManager = new TopBarManager(view, mActivity);
        mTopBarManager.setChannelText("选择日期");
        mTopBarManager.setLeftImgBg(R.mipmap.fh);
        mTopBarManager.setLeftImgOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RiLiActivity.this.finish();
            }
        });
        mTopBarManager.setRightImgVisibile(View.INVISIBLE);
    }

    /**
     * Builds the cells of this month and the next: a title, blanks up to the first weekday
     * (Sunday first), then every day.
     */
    private void initDays() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        // Today is taken before the calendar is moved to the first of the month.
        today = sdf.format(cal.getTime());
        // Starting on the first makes DAY_OF_WEEK give the weekday the month opens on.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        for (int m = 0; m < 2; m++) {
            // Calendar months count from zero, hence the +1 in the title.
            day_list.add(new DayCell(TYPE_MONTH, null, cal.get(Calendar.YEAR) + "年" + (cal.get(Calendar.MONTH) + 1) + "月"));
            // SUNDAY is 1, so a month whose first day falls on a Wednesday (4) gets three blanks
            // before it.
            int blank = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
            for (int i = 0; i < blank; i++) {
                // Blanks have no date, so isPickable rejects them and their taps do nothing.
                day_list.add(new DayCell(TYPE_DAY, null, ""));
            }
            int max = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int d = 1; d <= max; d++) {
                cal.set(Calendar.DAY_OF_MONTH, d);
                day_list.add(new DayCell(TYPE_DAY, sdf.format(cal.getTime()), "" + d));
            }
            // After the day loop the calendar sits on the last day; going back to the first before
            // adding a month leaves it on the next month's first day, which the next pass needs
            // for its blank count.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.add(Calendar.MONTH, 1);
        }
    }

    private void initUI() {
        rv_rili = (RecyclerView) findViewById(R.id.rv_rili);
        // Seven columns, one per weekday starting from Sunday, to match the blanks made in
        // initDays.
        GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 7);
        // 月份标题占满一行
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return day_list.get(position).type == TYPE_MONTH ? 7 : 1;
            }
        });
        rv_rili.setLayoutManager(layoutManager);
        mAdapter = new RiLiAdapter();
        rv_rili.setAdapter(mAdapter);

        tv_rili_sure = (TextView) findViewById(R.id.tv_rili_sure);
        tv_rili_sure.setOnClickListener(this);
    }

    /**
     * 房间已出租日期。The answer's data is an array of "yyyy-MM-dd" texts.
     */
    private void room_roomdatelist() {
        final Map<String, Object> postValue = new HashMap<>();
        postValue.put("token", UserInfoContext.getToken(mActivity));
        // room_id is whatever the intent carried and may be null.
        postValue.put("room_id", room_id);
        HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
            @Override
            public String execute() throws Exception {
                return SevenHeartService.getInstance().room_roomdatelist(postValue);
            }
        }, new HttpUtil.UiTask<String>() {
            @Override
            public void execute(String result, Exception e) {
                try {
                    // An empty result only shows a toast and leaves taken_list as it was.
                    if (!CkxTrans.isNull(result)) {
                        Map result_map = CkxTrans.getMap(result);
                        if ("200".equals("" + result_map.get("status"))) {
                            taken_list.clear();
                            // The new list replaces the old one and the redraw greys the taken
                            // days; until this answer arrives taken_list is empty.
                            taken_list.addAll(CkxTrans.getStringList("" + result_map.get("data")));
                            mAdapter.notifyDataSetChanged();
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

    /** 今天以后且未出租的日期才能选 */
    private boolean isPickable(String date) {
        // A null date means a blank cell; today itself counts as pickable.
        return date != null && date.compareTo(today) >= 0 && !taken_list.contains(date);
    }

    /**
     * A tap with no check-in, or with both dates chosen, starts over with a new check-in. Otherwise
     * the tap is the check-out, which must be later than check-in with no taken day between.
     */
    private void onDayClick(String date) {
        if (!isPickable(date)) {
            return;
        }
        // Picking a new check-in clears the check-out, so a third tap starts a new range.
        if (dateIn == null || dateOut != null) {
            dateIn = date;
            dateOut = null;
        } else if (date.compareTo(dateIn) <= 0) {
            Toast.makeText(mActivity, "退租日期须晚于入住日期", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // Only taken days strictly between the two ends block the range: with check-in on the
            // 5th and a taken 7th, tapping the 9th is refused, while the 7th itself was already
            // rejected by isPickable.
            for (String taken : taken_list) {
                if (taken.compareTo(dateIn) > 0 && taken.compareTo(date) < 0) {
                    Toast.makeText(mActivity, "所选时间段内有已出租的日期", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            dateOut = date;
        }
        // Redraws every cell, since both ends and the shaded days between them may have moved.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_rili_sure://确定
                if (dateIn == null) {
                    Toast.makeText(mActivity, "请选择入住时间", Toast.LENGTH_SHORT).show();
                } else if (dateOut == null) {
                    Toast.makeText(mActivity, "请选择退租时间", Toast.LENGTH_SHORT).show();
                } else {
                    // Saved under these keys for other screens to read; both values are
                    // yyyy-MM-dd.
                    UserInfoContext.setUserInfoForm(mActivity, "dateIn", dateIn);//入住时间
                    UserInfoContext.setUserInfoForm(mActivity, "dateOut", dateOut);//退租时间
                    // 续租：带上订单信息去确认订单。The order screen reads img_thumb and price, so
                    // the caller's thumb and vip_price are passed under those names.
                    if (is_xz) {
                        Intent old = getIntent();
                        Intent intent = new Intent(mActivity, OrderSureActivity.class);
                        intent.putExtra("is_xz", true);
                        intent.putExtra("img_thumb", old.getStringExtra("thumb"));
                        intent.putExtra("price", old.getStringExtra("vip_price"));
                        intent.putExtra("user_name", old.getStringExtra("user_name"));
                        intent.putExtra("tel", old.getStringExtra("tel"));
                        intent.putExtra("room_id", room_id);
                        intent.putExtra("room_name", old.getStringExtra("room_name"));
                        intent.putExtra("check_in_num", old.getStringExtra("check_in_num"));
                        intent.putExtra("type_name", old.getStringExtra("type_name"));
                        intent.putExtra("company", old.getStringExtra("company"));
                        intent.putExtra("address", old.getStringExtra("address"));
                        startActivity(intent);
                    }
                    // Closes the picker in both modes; in renewal mode this happens after the
                    // order screen has been started.
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * One grid cell; text is the month title, the day number, or empty for a blank.
     */
    private static class DayCell {
        int type;
        /** yyyy-MM-dd，空白格为null */
        String date;
        String text;

        DayCell(int type, String date, String text) {
            this.type = type;
            this.date = date;
            this.text = text;
        }
    }

    /**
     * 日历格子，每格一个TextView
     */
    private class RiLiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return day_list.get(position).type;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Cells are plain TextViews built in code and sized by view type: month titles are
            // 40dp high across the row, days are 50dp.
            TextView tv = new TextView(parent.getContext());
            if (viewType == TYPE_MONTH) {
                tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CkxTrans.dip2px(mActivity, 40)));
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setPadding(CkxTrans.dip2px(mActivity, 12), 0, 0, 0);
                tv.setTypeface(Typeface.DEFAULT_BOLD);
                tv.setTextColor(CkxTrans.parseToColor("#333333"));
                tv.setBackgroundColor(CkxTrans.parseToColor("#f5f5f5"));
            } else {
                tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CkxTrans.dip2px(mActivity, 50)));
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(14);
            }
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
            // TextView.
            return new RecyclerView.ViewHolder(tv) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TextView tv = (TextView) holder.itemView;
            final DayCell cell = day_list.get(position);
            // Month titles return before a click listener is set; because view types keep titles
            // and days apart, a title view never holds one.
            if (cell.type == TYPE_MONTH) {
                tv.setText(cell.text);
                return;
            }
            String date = cell.date;
            // These defaults apply to blanks and plain pickable days: a white background and the
            // normal text colour.
            int bg = Color.WHITE;
            String color = "#333333";
            String text = cell.text;
            if (date != null) {
                // The checks run in order, so a selected end wins over every other state: ends
                // first, then days inside the range, then taken days from today on, then any other
                // day that cannot be picked.
                if (date.equals(dateIn)) {
                    text = cell.text + "\n入住";
                    bg = CkxTrans.parseToColor("#fd8238");
                    color = "#ffffff";
                } else if (date.equals(dateOut)) {
                    text = cell.text + "\n退租";
                    bg = CkxTrans.parseToColor("#fd8238");
                    color = "#ffffff";
                } else if (dateIn != null && dateOut != null && date.compareTo(dateIn) > 0 && date.compareTo(dateOut) < 0) {
                    bg = CkxTrans.parseToColor("#fde3d2");
                } else if (taken_list.contains(date) && date.compareTo(today) >= 0) {
                    text = cell.text + "\n已租";
                    color = "#c2c2c2";
                } else if (!isPickable(date)) {
                    color = "#c2c2c2";
                }
            }
            tv.setText(text);
            tv.setTextColor(CkxTrans.parseToColor(color));
            tv.setBackgroundColor(bg);
            // Set on every bind so a recycled view reports its current cell; blanks pass a null
            // date, which onDayClick ignores.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDayClick(cell.date);
                }
            });
        }

        @Override
        public int getItemCount() {
            return day_list.size();
        }
    }

}
