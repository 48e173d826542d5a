/*
 * Supplies the map's marker bubble: for each marker shown it inflates a fresh layout and fills two
 * text views from the marker's title and snippet.
 */
package m.sevenheart.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;

import m.sevenheart.R;

/**
 * 房间详情地图上的气泡：标题显示 marker 的 title（房间名），下面显示 snippet（地址）。
 */
public class InfoWinAdapter implements AMap.InfoWindowAdapter {
    private Context mContext;

    public InfoWinAdapter(Context context) {
        mContext = context;
    }

    /**
     * 整个气泡由这里画出，所以 getInfoContents 不会被用到。
     */
    @Override
    public View getInfoWindow(Marker marker) {
        // Inflated with no parent, so the layout root's own layout params are dropped; a new view
        // is built on every call.
        View view = LayoutInflater.from(mContext).inflate(R.layout.infowin_layout, null);
        TextView infowin_title = (TextView) view.findViewById(R.id.infowin_title);
        TextView infowin_snippet = (TextView) view.findViewById(R.id.infowin_snippet);
        infowin_title.setText(marker.getTitle());
        infowin_snippet.setText(marker.getSnippet());
        return view;
    }

    /**
     * 返回 null：气泡已由 getInfoWindow 整个提供。
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
