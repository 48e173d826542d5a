/*
 * Lists maps as rows that show their type text and reports row taps by position to a single
 * listener set from outside, reusing row views through a holder in each view's tag.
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
 * 首页筛选弹窗的列表：每行显示 type_name，点一行回调 ItemElement3Listener.delOnClick(position)。
 * list 为 null 时没有行。
 */
public class PopoupAdapter extends BaseAdapter {
    private LayoutInflater flater;
    Context context;
    // 列表元素布局监听器
    ItemElement3Listener mListener;
    List<Map> list;

    public PopoupAdapter(Context mcontext, List<Map> list) {
        context = mcontext;
        flater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = flater.inflate(R.layout.popoup_item, parent, false);
            holder.popoup_tv = (TextView) convertView.findViewById(R.id.popoup_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map map = list.get(position);
        // A missing type_name shows as the word null.
        holder.popoup_tv.setText("" + map.get("type_name"));
        // 监听器在点击时读取，所以 setListener 在 setAdapter 之后调用也有效
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The position is the adapter index, so the listener can read the same entry
                    // with getItem(position).
                    mListener.delOnClick(position);
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView popoup_tv;
    }

    /**
     * Replaces any earlier listener; passing null makes taps do nothing.
     */
    public void setListener(ItemElement3Listener listener) {
        this.mListener = listener;
    }

    public interface ItemElement3Listener {
        void delOnClick(int position);
    }
}
