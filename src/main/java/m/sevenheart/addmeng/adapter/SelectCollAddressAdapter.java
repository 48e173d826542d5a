/*
 * Shows a list of maps as rows, with each map's "region_name" value as the row title and an arrow
 * image shown or hidden by the level fixed at construction. Rows are recycled through a ViewHolder
 * kept in each row view's tag. Clicks on a row's container go to the listener given by
 * setListener, along with the row position. Set the listener before rows are bound, because
 * getView only attaches a click handler when mListener is already non-null.
 */
package m.sevenheart.addmeng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import m.sevenheart.R;

public class SelectCollAddressAdapter extends BaseAdapter {
    private LayoutInflater flater;
    Context context;
    // 列表元素布局监听器
    ItemElement3Listener mListener;
    List<Map> list;
    int level;
    /**
     * list must be non-null, because getCount and getView read it directly. level picks whether
     * the arrow shows.
     */
    public SelectCollAddressAdapter(Context mcontext, List<Map> list,int level) {
        context = mcontext;
        flater = LayoutInflater.from(context);
        this.list=list;
        this.level=level;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view; otherwise the holder cached
        // in the tag saves repeating the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = flater.inflate(R.layout.mxh_adapter_person_address_select_item, null);

            holder.list_item = (RelativeLayout) convertView.findViewById(R.id.list_item);
            holder.list_item_title = (TextView) convertView
                    .findViewById(R.id.popuview_tv);
            holder.address_img_jt = (ImageView) convertView.findViewById(R.id.address_img_jt);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map map=list.get(position);
        // Visibility is set on every bind because a recycled row keeps whatever the previous row
        // set. Level 1 or 2 shows the arrow, and any other value hides it.
        if(level==1){
            holder.address_img_jt.setVisibility(View.VISIBLE);
        }else if(level==2){
            holder.address_img_jt.setVisibility(View.VISIBLE);
        }else{
            holder.address_img_jt.setVisibility(View.GONE);
        }
        // Concatenating with an empty string turns a missing key into the text "null" instead of
        // throwing; a map without "region_name" shows "null".
        String region_name=""+map.get("region_name");
        holder.list_item_title.setText(region_name);
        if (mListener != null) {
            // The handler is replaced on every bind so that a recycled row reports its current
            // position, not the one from its earlier use.
            holder.list_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.delOnClick(position);
                }
            });
        }

        return convertView;
    }




    private class ViewHolder {
        RelativeLayout list_item;
        TextView list_item_title;
        ImageView address_img_jt;
    }

    public void setListener(ItemElement3Listener listener) {
        this.mListener = listener;
    }



    public interface ItemElement3Listener {
        void delOnClick(int position);
    }
}
