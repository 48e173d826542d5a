/*
 * Keeps a process-wide list of Activities so they can all be finished together, and fills the
 * TabbarData singleton with the bottom-bar entries. Activities stay in the list until clear is
 * called, because exit finishes them but does not remove them.
 */
package m.sevenheart.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import m.sevenheart.addmeng.NewAMActivity;
import m.sevenheart.home.HomeActivity;
import m.sevenheart.person.PersonActivity;
import m.sevenheart.rentcar.RentCarActivity;
import m.sevenheart.tabbar.TabbarData;
import m.sevenheart.tabbar.TabbarEntity;

public class Contant {
    /**
     * Holds strong references, and only clear removes entries, so an Activity stays listed after
     * it has finished.
     */
    private static List<Activity> mList = new LinkedList<Activity>();

    public static void addActivity(Activity activity) {
        mList.add(activity);
    }

    /**
     * 退出
     *
     */
    public static void exit() {
        try {
            // The catch sits outside the loop, so an exception from one finish call stops the loop
            // and leaves the remaining activities unfinished.
            for (Activity activity : mList) {
                if (activity != null)
                    activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空Activity列表
     */
    public static void clear() {
        if (mList != null)
            mList.clear();
    }


    public static void createContext() {
        TabbarData bottomDataUtil = TabbarData.getInstance();
        ArrayList<TabbarEntity> list = new ArrayList<TabbarEntity>();
        // Five entries are added but only indexes 0 to 3 set a class; index 4 matches no case and
        // is added with no activity class set here.
        for (int i = 0; i < 5; i++) {
            TabbarEntity e = new TabbarEntity();
            switch (i) {
                case 0:
                    e.setActivityClass(HomeActivity.class);
                    break;
                case 1:
                    e.setActivityClass(RentCarActivity.class);
                    break;
                case 2:
                    e.setActivityClass(NewAMActivity.class);
                    break;
                case 3:
                    e.setActivityClass(PersonActivity.class);
                    break;
            }
            list.add(e);
        }
        bottomDataUtil.setBottomMenuData(list);
    }

}
