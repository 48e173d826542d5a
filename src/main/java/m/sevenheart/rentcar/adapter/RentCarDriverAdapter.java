/*
 * Feeds a RecyclerView list of trips from a list of maps, one row per map, showing time, origin
 * and destination. An extra pair of views for the booked use time appears only when the map's
 * timing value is not "0". Taps on a row's go view reach the host with the row position through
 * the callback given to setBtnOnClickListener. A row reacts only if that callback was set before
 * the row was bound.
 */
package m.sevenheart.rentcar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import m.sevenheart.R;
import m.sevenheart.utils.CkxTrans;

public class RentCarDriverAdapter extends RecyclerView.Adapter<RentCarDriverAdapter.BodyViewHolder> {

    private LayoutInflater flater;
    private Context context;
    private List<Map> list;
    private long days;


    public RentCarDriverAdapter(Context mcontext, List<Map> list_map){
        this.context = mcontext;
        this.flater = LayoutInflater.from(context);
        this.list=list_map;
    }

    @Override
    public BodyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RentCarDriverAdapter.BodyViewHolder(flater.inflate(R.layout.activity_rentcar_driver_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final BodyViewHolder holder, final int position) {
        final Map map = list.get(position);

        String time = "" + map.get("time");
        String origin = "" + map.get("origin");
        String destination = "" + map.get("destination");
        String ordersn = "" + map.get("ordersn");
        String timing = "" + map.get("timing");

        holder.tv_rentcarlist_time.setText(time);
        // Any timing other than the text "0" is formatted by CkxTrans.getStrTime_yyc and shown
        // with both marker views. Both branches set visibility because a recycled holder keeps the
        // previous row's state.
        if(!"0".equals(timing)){
            holder.tv_yy_bs.setText("用车时间："+CkxTrans.getStrTime_yyc(timing));
            holder.tv_yy_bs.setVisibility(View.VISIBLE);
            holder.tv_yy_bs1.setVisibility(View.VISIBLE);
        }else{
            holder.tv_yy_bs.setVisibility(View.GONE);
            holder.tv_yy_bs1.setVisibility(View.GONE);
        }
        holder.tv_rentcarlist_origin.setText(origin);
        holder.tv_rentcarlist_destination.setText(destination);

        // The handler is attached only when a callback exists at bind time. It reads mListener
        // when clicked and passes the position this row had when it was bound.
        if (mListener != null) {
            holder.tv_rentcarlist_go.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mListener.onBtnOnClick(v,position);
                }
            });
        }
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {

        return list.size();
    }

    /**
     * Caches the row's views once per inflated layout; tv_yy_bs carries the use-time text, and
     * tv_yy_bs1 is shown and hidden together with it.
     */
    public class BodyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_rentcarlist_time;//时间(下单时间或用车时间）
        TextView tv_rentcarlist_origin;// 发车地点
        TextView tv_rentcarlist_destination;// 目的地
        TextView tv_rentcarlist_go;// 出发
        TextView tv_yy_bs,tv_yy_bs1;


        public BodyViewHolder(final View convertView) {
            super(convertView);

            tv_rentcarlist_time=(TextView) convertView.findViewById(R.id.tv_rentcarlist_time);
            tv_rentcarlist_origin=(TextView) convertView.findViewById(R.id.tv_rentcarlist_origin);
            tv_rentcarlist_destination=(TextView) convertView.findViewById(R.id.tv_rentcarlist_destination);
            tv_rentcarlist_go=(TextView) convertView.findViewById(R.id.tv_rentcarlist_go);
            tv_yy_bs=(TextView) convertView.findViewById(R.id.tv_yy_bs);
            tv_yy_bs1=(TextView) convertView.findViewById(R.id.tv_yy_bs1);

        }
    }

    private OnBtnOnclickListener mListener;// 声明自定义的接口
    /**
     * 自定义接口，用于回调按钮点击事件到Activity
     *
     *
     */
    public interface OnBtnOnclickListener {

        void onBtnOnClick(View v, int position);

    }

    /**
     * 设置按钮点击回调
     *
     */
    public void setBtnOnClickListener(OnBtnOnclickListener listener) {
        // Rows bound while no callback was set have no click handler until they are bound again.
        // Rows already bound read this field when clicked, so they use the new callback.
        this.mListener = listener;
    }
}
