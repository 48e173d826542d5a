/*
 * Drives a bar of menu buttons, one per child of a single ViewGroup, with at most one selected
 * through these methods. After registerListener, a click clears every child's selected state,
 * selects the clicked child and reports its index to the BottomBarListener if one is set;
 * selectMenu selects by index without calling the listener. newInstance always builds a new
 * manager and overwrites the static INSTANCE.
 */
package m.sevenheart.tabbar;

import android.view.View;
import android.view.ViewGroup;

public class TabbarManager {
    private static TabbarManager INSTANCE = null;
    private ViewGroup mViewGroup;
    private BottomBarListener mListener;


    private TabbarManager(ViewGroup view) {
        mViewGroup = view;
    }

    /**
     * 创建TabbarManager实例
     *
     * @param view
     * @return
     */
    public static TabbarManager newInstance(ViewGroup view) {
        INSTANCE = new TabbarManager(view);
        return INSTANCE;
    }

    /**
     * 向子View注册OnClick监听接口
     */
    public void registerListener() {
        // Only children present now are wired; views added afterwards get no listener.
        int count = mViewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = mViewGroup.getChildAt(i);
            view.setOnClickListener(viewChildClickListener);
        }
    }

    /**
     * 选中菜单按钮
     *
     * @param pos
     */
    public void selectMenu(int pos) {
        // pos must be a valid child index, since getChildAt returns null otherwise and setSelected
        // would then throw.
        reset();
        View view = mViewGroup.getChildAt(pos);
        view.setSelected(true);
    }

    /**
     * false uses GONE, so the hidden bar also gives up its layout space.
     */
    public void IsVisibleTopbar(boolean isVisi) {
        if (isVisi) {
            mViewGroup.setVisibility(View.VISIBLE);
        } else {
            mViewGroup.setVisibility(View.GONE);
        }
    }

    /**
     * 监听器
     */
    private View.OnClickListener viewChildClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            reset();
            v.setSelected(true);
            if (mListener != null) {
                mListener.onClick(getViewPosition(v));
            }
        }
    };

    /**
     * 设置底部图标菜单按钮监听器
     *
     * @param listener
     */
    public void setListener(BottomBarListener listener) {
        mListener = listener;
    }

    /**
     * 清空缓存
     */
    public void clear() {
        // Nulls this ViewGroup and the static field; afterwards only a new newInstance call gives
        // a working manager.
        if (mViewGroup != null) {
            mViewGroup = null;
        }
        if (INSTANCE != null) {
            INSTANCE = null;
        }
    }

    public interface BottomBarListener {
        public void onClick(int pos);
    }

    /**
     * 获取该点击View在父容器中的位置
     *
     * @return 位置
     */
    private int getViewPosition(View v) {
        // Keeps the index of the matching child, defaulting to 0 if v is not a child.
        int p = 0;
        int count = mViewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = mViewGroup.getChildAt(i);
            if (v.equals(view)) {
                p = i;
            }
        }
        return p;
    }

    /**
     * 重置菜单状态
     */
    private void reset() {
        int count = mViewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = mViewGroup.getChildAt(i);
            view.setSelected(false);
        }
    }

}
