/*
 * Binds a list of maps to a grid with one name cell per entry, reusing cell views through a holder
 * kept in each view's tag and colouring each name by its status.
 */
package m.sevenheart.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import m.sevenheart.R;

/**
 * 房间详情的服务网格：每个服务一格，显示 name；status 为 1 的服务正常显示，其余置灰。
 */
public class Good_8GridAdapter extends BaseAdapter {
    private LayoutInflater flater;
    private Context context;
    /**
     * The caller's list is held by reference, so changes to it show after notifyDataSetChanged.
     */
    private List<Map> list;

    public Good_8GridAdapter(Context mcontext, List<Map> list_map) {
        this.context = mcontext;
        this.flater = LayoutInflater.from(context);
        this.list = list_map;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view already carries its holder in the tag, so the view lookup runs only when
        // a cell is first inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = flater.inflate(R.layout.good_8grid_item, parent, false);
            holder.good_8grid_name = (TextView) convertView.findViewById(R.id.good_8grid_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map map = list.get(position);
        // A missing name shows as the word null, since string concatenation turns a null value
        // into that text.
        holder.good_8grid_name.setText("" + map.get("name"));
        // Status is compared as text, so both the number 1 and the string 1 count as active; any
        // other value, including a missing one, is greyed.
        if ("1".equals("" + map.get("status"))) {
            holder.good_8grid_name.setTextColor(0xff333333);
        } else {
            holder.good_8grid_name.setTextColor(0xffc2c2c2);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView good_8grid_name;
    }
}
