/*
 * Feeds a RecyclerView ranking list from a list of maps, one row per map, in list order. The
 * holder inflates activity_rentcar_rank_item and caches its six text views once. onBindViewHolder
 * then copies the map's values into those views and picks the look of the rank cell from the row
 * position. The list is held by reference, so the caller changes it and notifies the adapter for
 * rows to update.
 */
package m.sevenheart.rentcar.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import m.sevenheart.R;

public class RankAdapter extends RecyclerView.Adapter<RankAdapter.BodyViewHolder> {

    private LayoutInflater flater;
    private Context context;
    /**
     * Each map supplies the keys read in onBindViewHolder; list order is the rank order, since the
     * rank shown comes from the position alone.
     */
    private List<Map> list;
    public RankAdapter(Context mcontext, List<Map> list_map){
        this.context = mcontext;
        this.flater = LayoutInflater.from(context);
        this.list=list_map;
    }

    @Override
    public BodyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RankAdapter.BodyViewHolder(flater.inflate(R.layout.activity_rentcar_rank_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final BodyViewHolder holder, final int position) {
        Map map = list.get(position);

        // Concatenating with an empty string turns each value into text, so a missing key shows
        // the text "null" instead of throwing.
        String carId = "" + map.get("car_id");
        String gradesum = "" + map.get("gradesum");
        String car_name = "" + map.get("car_name");
        String car_number = "" + map.get("car_number");
        String vote = "" + map.get("vote");
        String sum = "" + map.get("sum");
        // Removes every space from the plate text, e.g. "A 12 3" becomes "A123".
        car_number=car_number.replace(" ","");

        // The top three rows show a badge drawable with no text; the text is cleared because a
        // recycled holder may still carry a number.
        if(position == 0){
            holder.tv_rank_num.setText("");
            holder.tv_rank_num.setBackgroundResource(R.drawable.rank_01);
        }else if(position == 1){
            holder.tv_rank_num.setText("");
            holder.tv_rank_num.setBackgroundResource(R.drawable.rank_02);
        }else if(position == 2){
            holder.tv_rank_num.setText("");
            holder.tv_rank_num.setBackgroundResource(R.drawable.rank_03);
        }else if(position<9){
            holder.tv_rank_num.setText("0"+(position+1));
            holder.tv_rank_num.setBackgroundColor(Color.TRANSPARENT);
        }else{
            holder.tv_rank_num.setText(""+(position+1));
            holder.tv_rank_num.setBackgroundColor(Color.TRANSPARENT);
        }
        holder.tv_rank_name.setText(car_name);
        holder.tv_rank_carnum.setText(car_number);
        holder.tv_rank_ordernum.setText(gradesum);
        holder.tv_rank_tpnum.setText(vote);
        holder.tv_rank_allnum.setText(sum);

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
     * Looks up the row's views once per inflated layout, so binding needs no findViewById calls.
     */
    public class BodyViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_rank_num;// 序号
        private TextView tv_rank_name;// 车辆名
        private TextView tv_rank_carnum;// 车牌号
        private TextView tv_rank_ordernum;// 接客单数
        private TextView tv_rank_tpnum;// 好评数
        private TextView tv_rank_allnum;// 总单数



        public BodyViewHolder(final View convertView) {
            super(convertView);

            tv_rank_num=(TextView) convertView.findViewById(R.id.tv_rank_num);
            tv_rank_name=(TextView) convertView.findViewById(R.id.tv_rank_name);
            tv_rank_carnum=(TextView) convertView.findViewById(R.id.tv_rank_carnum);
            tv_rank_ordernum=(TextView) convertView.findViewById(R.id.tv_rank_ordernum);
            tv_rank_tpnum=(TextView) convertView.findViewById(R.id.tv_rank_tpnum);
            tv_rank_allnum=(TextView) convertView.findViewById(R.id.tv_rank_allnum);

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
}
