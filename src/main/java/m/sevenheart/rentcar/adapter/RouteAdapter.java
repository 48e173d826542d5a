/*
 * Feeds a RecyclerView list of routes from a list of maps, laid out by two static fields of
 * MyRouteActivity that are read at bind time. When MyRouteActivity.status is 1, each row shows a
 * contact panel and the formatted use time; otherwise it shows the order status text and the add
 * time. Two callbacks carry taps back with the row position, one for the go view and one for the
 * contact panel, each set through its own setter before rows are bound. Since the static fields
 * are read only while binding, changing them affects a row only once it is bound again.
 */
package m.sevenheart.rentcar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import m.sevenheart.R;
import m.sevenheart.rentcar.MyRouteActivity;
import m.sevenheart.utils.CkxTrans;

public class RouteAdapter extends RecyclerView.Adapter<RouteAdapter.BodyViewHolder> {

    private LayoutInflater flater;
    private Context context;
    private List<Map> list;
    private long days;


    public RouteAdapter(Context mcontext, List<Map> list_map){
        this.context = mcontext;
        this.flater = LayoutInflater.from(context);
        this.list=list_map;
    }

    @Override
    public RouteAdapter.BodyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RouteAdapter.BodyViewHolder(flater.inflate(R.layout.activity_rentcar_route_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final BodyViewHolder holder, final int position) {
        final Map map = list.get(position);

        String addtime = "" + map.get("addtime");
        String origin = "" + map.get("origin");
        String destination = "" + map.get("destination");
        String ordersn = "" + map.get("ordersn");
        String status = "" + map.get("status");
        String timing = "" + map.get("timing");

        // Status 1 hides the order status and shows the contact panel, and any other value does
        // the reverse. Both views are set in each branch to undo a recycled row's state.
        if(MyRouteActivity.status==1){
            holder.tv_rentcarlist_orderstatus.setVisibility(View.GONE);
            holder.linear_lxck.setVisibility(View.VISIBLE);
            // An is_user of 0 labels the panel "contact driver"; any other value labels it
            // "contact passenger".
            if(MyRouteActivity.is_user==0){
                holder.tv_lxck.setText("联系司机");
            }else{
                holder.tv_lxck.setText("联系乘客");
            }
            // This mode shows the booked use time formatted from timing, while the other mode
            // shows addtime as given.
            holder.tv_rentcarlist_time.setText(CkxTrans.getStrTime_yyc(timing));
        }else{
            holder.tv_rentcarlist_orderstatus.setVisibility(View.VISIBLE);
            holder.linear_lxck.setVisibility(View.GONE);
            holder.tv_rentcarlist_time.setText(addtime);
        }

        // The status text is set in both modes, even while its view is hidden.
        holder.tv_rentcarlist_orderstatus.setText(status);
        holder.tv_rentcarlist_origin.setText(origin);
        holder.tv_rentcarlist_destination.setText(destination);

        // Each handler is attached only when its callback exists at bind time, and it reads the
        // field when clicked.
        if (mListener != null) {
            holder.tv_rentcarlist_go.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mListener.onBtnOnClick(v,position);
                }
            });
        }
        // The listener sits on the whole LinearLayout, so a tap anywhere on the panel reaches the
        // call callback.
        if (callListener != null) {
            holder.linear_lxck.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    callListener.onBtnOnClick_call(v,position);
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

    public class BodyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_rentcarlist_time;//时间(下单时间或用车时间）
        TextView tv_rentcarlist_origin;// 发车地点
        TextView tv_rentcarlist_destination;// 目的地
        TextView tv_rentcarlist_go;// 出发
        TextView tv_rentcarlist_orderstatus;// 订单状态
        TextView tv_lxck;
        LinearLayout linear_lxck;


        public BodyViewHolder(final View convertView) {
            super(convertView);

            tv_rentcarlist_time=(TextView) convertView.findViewById(R.id.tv_rentcarlist_time);
            tv_rentcarlist_origin=(TextView) convertView.findViewById(R.id.tv_rentcarlist_origin);
            tv_rentcarlist_destination=(TextView) convertView.findViewById(R.id.tv_rentcarlist_destination);
            tv_rentcarlist_go=(TextView) convertView.findViewById(R.id.tv_rentcarlist_go);
            tv_rentcarlist_orderstatus=(TextView) convertView.findViewById(R.id.tv_rentcarlist_orderstatus);
            tv_lxck=(TextView) convertView.findViewById(R.id.tv_lxck);
            linear_lxck=(LinearLayout) convertView.findViewById(R.id.linear_lxck);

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
        this.mListener = listener;
    }

    /**
     * A separate callback type for the contact panel lets the host tell a call tap from a go tap.
     */
    private OnBtnOnclickListener_call callListener;// 声明自定义的接口
    /**
     * 自定义接口，用于回调联系按钮点击事件到Activity
     *
     *
     */
    public interface OnBtnOnclickListener_call {

        void onBtnOnClick_call(View v, int position);

    }

    /**
     * 设置联系按钮点击回调
     *
     */
    public void setBtnOnClickListener_call(OnBtnOnclickListener_call listener) {
        // Rows bound before this is set have no contact handler until they are bound again.
        this.callListener = listener;
    }
}
