/*
 * Eager singleton holding bottom menu entries; setBottomMenuData copies them into a fresh list, so
 * later adds or removals on the caller's list do not reach it.
 */
package m.sevenheart.tabbar;

import java.util.ArrayList;

/**
 * 底部菜单类
 */
public class TabbarData {

    private static final TabbarData INSTANCE = new TabbarData();
    private ArrayList<TabbarEntity> mData;

    private TabbarData() {

    }

    public static TabbarData getInstance() {
        return INSTANCE;
    }

    /**
     * @param data
     *            底部菜单数据
     */
    public void setBottomMenuData(ArrayList<TabbarEntity> data) {
        mData = new ArrayList<TabbarEntity>();
        mData.addAll(data);
    }

    /**
     * @return 底部菜单数据
     */
    public ArrayList<TabbarEntity> getBottomMenuData() {
        // Null until setBottomMenuData runs; hands out the stored list itself.
        return mData;
    }

}
