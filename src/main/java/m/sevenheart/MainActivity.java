/*
 * Hosts a bottom tab bar and shows each tab's screen as an embedded child activity inside one
 * content container. Tab taps and incoming intents both go through turnTargetView. It starts the
 * tab's activity in the local activity manager and passes that window's view to showView, which
 * keeps one view per launched window and hides the rest. mLastedIndex records the current tab, so
 * a repeated tap on it is ignored. Tabs 2 and 3 require a stored user ID, and back must be pressed
 * twice within a second to quit.
 */
package m.sevenheart;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import m.sevenheart.identity.IdentityActivity;
import m.sevenheart.tabbar.TabbarData;
import m.sevenheart.tabbar.TabbarEntity;
import m.sevenheart.tabbar.TabbarManager;
import m.sevenheart.utils.CkxTrans;
import m.sevenheart.utils.Contant;
import m.sevenheart.utils.UserInfoContext;

@SuppressWarnings("deprecation")
public class MainActivity extends ActivityGroup {
    /**
     * Created in initBottomManager; it controls which tab is highlighted, separately from which
     * content view is shown.
     */
    public TabbarManager mBottomBarManager;
    private ViewGroup main_bottombar;
    private LinearLayout main_content_container_ly;
    /**
     * Index of the tab currently shown. It starts at 1, so the first screen opened in
     * initBottomBar is tab 1.
     */
    private int mLastedIndex = 1;
    boolean mIsChildBack;
    private Activity mActivity;
    /**
     * Shared static popup; when non-null it is dismissed before each tab switch.
     */
    public static PopupWindow sp_popupwindow = null;

    private int status = 0;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing extra yields 0, so an intent without it returns to tab 0; both branches show
        // and highlight the tab equal to status.
        status = intent.getIntExtra("status", 0);
        if (status != 0) {
            turnTargetView(status);
            mBottomBarManager.selectMenu(status);
        } else {
            turnTargetView(0);
            mBottomBarManager.selectMenu(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mActivity = this;
        Contant.createContext();
        initUI();
    }

    public void isChildGebBack(boolean isChild){
        this.mIsChildBack = isChild;
    }
    private void initUI() {
        main_content_container_ly = (LinearLayout) findViewById(R.id.main_content_container_ly);
        initBottomBar();
    }

    private void initBottomBar() {
        main_bottombar = (ViewGroup) findViewById(R.id.main_bottombar);
        initBottomManager();
        // Shows tab 1, matching the selectMenu(1) highlight set in initBottomManager.
        turnTargetView(mLastedIndex);
    }
    private void initBottomManager() {
        // init & config menus
        mBottomBarManager = TabbarManager.newInstance(main_bottombar);
        mBottomBarManager.registerListener();
        mBottomBarManager.selectMenu(1);//设置点击事件和控制器的默认选择
        mBottomBarManager.setListener(new TabbarManager.BottomBarListener() {
            @Override
            public void onClick(int position) {
                // A tap on the tab already shown does nothing.
                if (mLastedIndex != position) {
                    if (sp_popupwindow != null) {
                        sp_popupwindow.dismiss();
                    }

                    // With no stored user ID, tabs 2 and 3 are refused. For example, tapping tab 3
                    // then shows and highlights tab 0 and launches IdentityActivity instead.
                    if(CkxTrans.isNull(UserInfoContext.getUser_ID(mActivity))
                            && (position == 2 || position == 3)) {
                        turnTargetView(0);
                        mBottomBarManager.selectMenu(0);
                        Intent intent = new Intent();
                        intent.setClass(mActivity, IdentityActivity.class);
                        startActivity(intent);
                    } else {
                        turnTargetView(position);
                    }

                }
            }
        });
    }
    public void turnTargetView(int position) {
        // Updated before the launch, so if the launch throws, mLastedIndex already holds the new
        // position while the old view stays visible.
        mLastedIndex = position;
        try {
            Intent intent = new Intent();
            TabbarData data = TabbarData.getInstance();
            // The position indexes the menu data list, and that entry's activity class decides
            // which screen is embedded.
            if (data.getBottomMenuData() != null) {
                intent.setClass(getApplicationContext(), data.getBottomMenuData().get(position).getActivityClass());
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The position string is the activity id. With SINGLE_TOP, a tab already started
            // receives the intent in its existing activity instead of a new instance.
            Window w = getLocalActivityManager().startActivity("" + position, intent);
            View wd = w.getDecorView();
            showView(wd);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every decor view added to the container, at most one per distinct view; entries are never
     * removed.
     */
    private List<View> views = new ArrayList<View>();

    private void showView(View wd) {
        // Views are compared with equals. A revisited view already in the list is made visible,
        // every other listed view is set GONE, and a new view is appended to fill the container
        // and recorded.
        boolean isAddView = false;
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) != null && !views.get(i).equals(wd)) {
                views.get(i).setVisibility(View.GONE);
            } else if (views.get(i) != null && views.get(i).equals(wd)) {
                views.get(i).setVisibility(View.VISIBLE);
                isAddView = true;
            }
        }
        if (!isAddView) {
            main_content_container_ly.addView(wd, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            views.add(wd);
        }
    }

    /**
     * 按两次退出程序
     */
    private long firstTime=0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                long secondTime = System.currentTimeMillis();
                if(secondTime-firstTime>1000) {//如果两次按键时间间隔大于1秒，则不退出
                    Toast.makeText(this,"再按一次退出七心短租",Toast.LENGTH_SHORT).show();
                    firstTime=secondTime;//更新firstTime
                    return true;
                }else{
                    // Example: presses at 5000 ms and 5600 ms differ by 600, not over 1000, so the
                    // process exits. At 5000 and 6200, the second press only prompts again and
                    // resets firstTime.
                    System.exit(0);
                }

            default:
                // Keys other than back go to the default handling.
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

}
