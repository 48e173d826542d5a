/*
 * Keeps a scroll view from stealing drags over the wrapped map by toggling its intercept flag on
 * each touch event; setScrollView must be called first, or nothing changes.
 */
package m.sevenheart.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

/**
 * 包住 ScrollView 里的地图：手指在地图上时不让 ScrollView 拦截触摸，地图可以自己拖动，抬起后再交还。
 */
public class MapContainer extends RelativeLayout {
    private ScrollView scrollView;

    public MapContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollView != null) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                scrollView.requestDisallowInterceptTouchEvent(false);
            } else {
                scrollView.requestDisallowInterceptTouchEvent(true);
            }
        }
        // Returns false so the events still reach the map itself.
        return false;
    }
}
