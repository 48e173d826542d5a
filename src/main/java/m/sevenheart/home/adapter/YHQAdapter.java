/*
 * Binds a list of coupon records, each a raw Map, into RecyclerView rows showing the amount, the
 * minimum spend, the validity period and a use button. Each bind picks the row background, the
 * button style and the button text from the record's status. Only status 0 gives the button a
 * click handler, which passes the bound position to the listener stored by setBtnOnClickListener.
 * The list is kept by reference and is read afresh for every bind and count.
 */
package m.sevenheart.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import m.sevenheart.R;
import m.sevenheart.utils.CkxTrans;

public class YHQAdapter extends RecyclerView.Adapter<YHQAdapter.BodyViewHolder> {
    private LayoutInflater flater;
    private Context context;
    private List<Map> list;
    private OnBtnOnclickListener mListener;


    public YHQAdapter(Context mcontext, List<Map> list_map) {
        this.context = mcontext;
        this.flater = LayoutInflater.from(this.context);
        this.list = list_map;
    }

    @Override
    public BodyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = flater.inflate(R.layout.activity_yhq_item, parent, false);
        return new BodyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BodyViewHolder holder, final int position) {
        Map map = list.get(position);
        String c_id = "" + map.get("c_id");
        String user_id = "" + map.get("user_id");
        String money = "" + map.get("money");
        String full_money = "" + map.get("full_money");
        String status = "" + map.get("status");
        String city = "" + map.get("city");
        String start_time = "" + map.get("start_time");
        String end_time = "" + map.get("end_time");

        // Statuses 1 and 2 share the grey background and differ only in their label. Clearing the
        // click listener matters because holders are recycled: a button once set up for a status 0
        // row would otherwise stay active.
        if ("1".equals(status)) {
            holder.linear_yhq_type.setBackgroundResource(R.mipmap.yhq_10);
            holder.tv_yhq_sy.setBackgroundResource(R.drawable.corner_yhq_bg2);
            holder.tv_yhq_sy.setText("已使用");
            holder.tv_yhq_sy.setOnClickListener(null);
            holder.tv_yhq_sy.setTextColor(CkxTrans.parseToColor("#c2c2c2"));
        } else if ("2".equals(status)) {
            holder.linear_yhq_type.setBackgroundResource(R.mipmap.yhq_10);
            holder.tv_yhq_sy.setBackgroundResource(R.drawable.corner_yhq_bg2);
            holder.tv_yhq_sy.setText("已过期");
            holder.tv_yhq_sy.setOnClickListener(null);
            holder.tv_yhq_sy.setTextColor(CkxTrans.parseToColor("#c2c2c2"));
        } else if ("0".equals(status)) {
            // Status 0 is the only state that wires the button. A status outside 0 to 2 changes
            // none of the background, label, colour or listener, and keeps whatever the recycled
            // holder last showed.
            holder.linear_yhq_type.setBackgroundResource(R.mipmap.yhq_07);
            holder.tv_yhq_sy.setBackgroundResource(R.drawable.corner_yhq_bg1);
            holder.tv_yhq_sy.setText("立即使用");
            holder.tv_yhq_sy.setTextColor(CkxTrans.parseToColor("#fd8137"));
            holder.tv_yhq_sy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping does nothing until a listener has been set.
                    if (mListener != null) {
                        mListener.onBtnOnClick(v, position);
                    }
                }
            });
        }


        // Example: money 50 and full_money 300 render a small ￥ followed by a large 50, and the
        // text 满300元可用; a missing key shows as null.
        holder.tv_yhq_money.setText(Html.fromHtml("<small>￥</small><big>" + money + "</big>"));
        holder.tv_yhq_mj.setText("满" + full_money + "元可用");
        // The start and end times are joined with a hyphen exactly as received, with no
        // reformatting.
        holder.tv_yhq_time.setText(start_time + "-" + end_time);


    }

    /**
     * Item ids equal positions.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class BodyViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout linear_yhq_type;
        private TextView tv_yhq_money;
        private TextView tv_yhq_mj;
        private TextView tv_yhq_name;
        private TextView tv_yhq_time;
        private TextView tv_yhq_sy;

        public BodyViewHolder(View convertView) {
            super(convertView);

            linear_yhq_type = (LinearLayout) convertView.findViewById(R.id.linear_yhq_type);
            tv_yhq_money = (TextView) convertView.findViewById(R.id.tv_yhq_money);
            tv_yhq_mj = (TextView) convertView.findViewById(R.id.tv_yhq_mj);
            tv_yhq_name = (TextView) convertView.findViewById(R.id.tv_yhq_name);
            tv_yhq_time = (TextView) convertView.findViewById(R.id.tv_yhq_time);
            tv_yhq_sy = (TextView) convertView.findViewById(R.id.tv_yhq_sy);

        }

    }

    // // 暴露共有方法方便activity调用
    public interface OnBtnOnclickListener {
        public void onBtnOnClick(View v, int position);
    }


    //// 暴露共有方法方便activity调用
    public void setBtnOnClickListener(OnBtnOnclickListener listener) {

        mListener = listener;
    }


}
