/*
 * Binds a list of room records, each a raw Map, into RecyclerView rows that show a photo, a name
 * line, a status tip and two prices. onCreateViewHolder inflates a row, and BodyViewHolder looks
 * up its views once. onBindViewHolder then reads the record at the position and fills those views.
 * A click or long-click on a row is passed, with the row position, to whichever listener the two
 * setBtnOnClickListener overloads stored; if none is set, touches are ignored.
 */
package m.sevenheart.home.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;
import java.util.Map;

import m.sevenheart.R;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.BodyViewHolder> {
    private LayoutInflater flater;
    private Context context;
    /**
     * Rows are read from this list directly on each bind and count and it is never copied, so
     * changes the caller makes show up on the next call.
     */
    private List<Map> list;
    private OnBtnOnclickListener mListener;
    private OnBtnOnItemLongclickListener longListener;


    public HomeAdapter(Context mcontext, List<Map> list_map) {
        this.context = mcontext;
        this.flater = LayoutInflater.from(this.context);
        this.list = list_map;
    }

    @Override
    public BodyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = flater.inflate(R.layout.activity_home_item, parent, false);
        return new BodyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BodyViewHolder holder, final int position) {
        Map map = list.get(position);

        // Concatenating with an empty string turns a missing key into the text "null", so a record
        // without a price shows ¥null instead of throwing.
        String thumb = "" + map.get("thumb");
        String status = "" + map.get("status");
        String room_name = "" + map.get("room_name");
        String type_name = "" + map.get("type_name");
        String check_in_num = "" + map.get("check_in_num");
        String city = "" + map.get("city");
        String county = "" + map.get("county");
        String price = "" + map.get("price");
        String vip_price = "" + map.get("vip_price");


        // Status 0 hides the tip and statuses 1 to 3 each show their own label; any other value
        // leaves the tip, both visibility and text, as this recycled holder last had it.
        if ("0".equals(status)) {
            holder.tv_home_tips.setVisibility(View.GONE);
        } else if ("1".equals(status)) {
            holder.tv_home_tips.setText("维修中");
            holder.tv_home_tips.setVisibility(View.VISIBLE);
        } else if ("2".equals(status)) {
            holder.tv_home_tips.setText("已出租");
            holder.tv_home_tips.setVisibility(View.VISIBLE);
        } else if ("3".equals(status)) {
            holder.tv_home_tips.setText("打扫中");
            holder.tv_home_tips.setVisibility(View.VISIBLE);
        }
        // The price is placed inside an HTML font tag so that only the amount after the yen sign
        // is coloured.
        holder.tv_home_scj.setText(Html.fromHtml("市场价：<font color='#fd8238'>¥" + price + "</font>"));
        holder.tv_home_hyj.setText(Html.fromHtml("会员价：<font color='#fd8238'>¥" + vip_price + "</font>"));

        holder.tv_home_adess.setText(room_name);
        // Example: type Suite, check_in_num 2, city A and county B give "Suite-宜住2人 A-B".
        holder.tv_home_name.setText(type_name + "-宜住" + check_in_num + "人 " + city + "-" + county);
        holder.img_home.setImageURI(Uri.parse(thumb));

        holder.linaer_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The position passed is the one captured when this row was bound.
                    mListener.onBtnOnClick(v, position);
                }
            }
        });

        holder.linaer_home.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longListener != null)
                    longListener.onBtnOnItemLongClick(v, position);
                // Returning true consumes the long press, so the row's click listener does not
                // also fire for it.
                return true;
            }
        });
    }

    /**
     * Item ids are simply the positions.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public class BodyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_home_tips;
        TextView tv_home_adess;
        SimpleDraweeView img_home;
        TextView tv_home_name;
        LinearLayout linaer_home;
        TextView tv_home_scj;
        TextView tv_home_hyj;

        public BodyViewHolder(View convertView) {
            super(convertView);

            tv_home_tips = (TextView) convertView.findViewById(R.id.tv_home_tips);
            tv_home_adess = (TextView) convertView.findViewById(R.id.tv_home_adess);
            img_home = (SimpleDraweeView) convertView.findViewById(R.id.img_home);
            tv_home_name = (TextView) convertView.findViewById(R.id.tv_home_name);
            linaer_home = (LinearLayout) convertView.findViewById(R.id.linaer_home);
            tv_home_scj = (TextView) convertView.findViewById(R.id.tv_home_scj);
            tv_home_hyj = (TextView) convertView.findViewById(R.id.tv_home_hyj);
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

    // 暴露共有方法方便activity调用
    public interface OnBtnOnItemLongclickListener {
        public void onBtnOnItemLongClick(View v, int position);
    }

    //暴露共有方法方便activity调用
    public void setBtnOnClickListener(OnBtnOnItemLongclickListener listener) {
        // This overload shares its name with the click setter, so the listener's declared type
        // decides at compile time which of the two fields is set.
        longListener = listener;
    }
}
