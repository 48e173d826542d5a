/*
 * Holds the child views of a header bar and exposes setters for their text, colors, sizes,
 * backgrounds, visibility and listeners. The constructor finds every child once by id under the
 * given root view, and the Activity only supplies color and string resources. The views fall into
 * a centre title, a pair of left and right text tabs inside linear_header, and left and right
 * slots that each hold a button, an image wrapped in a LinearLayout, and a text. Several content
 * setters also force their view VISIBLE, while visibility setters take View constants. getInstance
 * reuses one weakly held manager while the root view stays the same.
 */
package m.sevenheart.topbar;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import m.sevenheart.R;
import m.sevenheart.utils.CkxTrans;

/**
*Description:顶部Title
*/
public class TopBarManager {
    /**
     * Held weakly, so a finished activity and its views can be freed.
     */
    private static WeakReference<TopBarManager> instance = null;
    /**
     * Root of the header layout: every lookup in initUI searches under it, and getInstance
     * compares it by identity.
     */
    private View view;

    private TextView header_title;
    private LinearLayout topbar_all;
    private LinearLayout linear_header;
    private TextView linear_header_left_tv;
    private TextView linear_header_right_tv;
    private TextView header_title_left_tv;
    private TextView header_title_right_tv;
    private ImageView header_title_left_img;
    private ImageView header_title_right_img;
    private Button header_title_left_btn;
    private ImageView header_title_right_btn;
    private LinearLayout header_title_left_linear;
    private LinearLayout header_title_right_linear;
    /**
     * Used only to read color and string resources, and kept as a strong reference while this
     * manager lives.
     */
    private Activity activity;


    /**
     * A call with another view binds a new instance to that view and activity.
     */
    public static TopBarManager getInstance(View view, Activity activity) {
        // The referent may already be collected, so get() can yield null even though instance
        // itself is set.
        TopBarManager manager = instance == null ? null : instance.get();
        // Only the view is compared: a call with the same view but another activity keeps the
        // cached manager and its old activity.
        if (manager == null || manager.view != view) {
            manager = new TopBarManager(view, activity);
            instance = new WeakReference<TopBarManager>(manager);
        }

        return manager;
    }

    public TopBarManager(View view, Activity activity) {
        this.view = view;
        this.activity = activity;
        // Lookups run at once, so view must already contain the header layout; an id it lacks
        // leaves that field null, and its setters then throw.
        initUI();
    }

    /**
     * 初始化controls
     */
    private void initUI() {
        // Each cast fixes the expected widget type, so a layout with another type for an id fails
        // with ClassCastException during construction.
        topbar_all = (LinearLayout) view.findViewById(R.id.topbar_all);
        header_title = (TextView) view.findViewById(R.id.header_title);
        linear_header = (LinearLayout) view.findViewById(R.id.linear_header);
        linear_header_left_tv = (TextView) view
                .findViewById(R.id.linear_header_left_tv);
        linear_header_right_tv = (TextView) view
                .findViewById(R.id.linear_header_right_tv);
        header_title_left_tv = (TextView) view.findViewById(R.id.header_title_left_tv);
        header_title_right_tv = (TextView) view
                .findViewById(R.id.header_title_right_tv);
        header_title_left_linear = (LinearLayout) view
                .findViewById(R.id.header_title_left_linear);
        header_title_left_img = (ImageView) view.findViewById(R.id.header_title_left_img);
        header_title_right_img = (ImageView) view.findViewById(R.id.header_title_right_img);
        header_title_right_linear = (LinearLayout) view
                .findViewById(R.id.header_title_right_linear);
        header_title_left_btn = (Button) view.findViewById(R.id.header_title_left_btn);
        // The right button is an ImageView while the left is a Button, which is why only the left
        // side has a text getter (getLeftTxt).
        header_title_right_btn = (ImageView) view.findViewById(R.id.header_title_right_btn);
    }

    /**
     * resources is a color resource id resolved through the activity; a literal color int belongs
     * in setChannelBackgroundColor instead.
     */
    public void setChannelBackground(int resources) {
        topbar_all.setBackgroundColor(activity.getResources().getColor(resources
        ));
    }

    public void setChannelBackgroundColor(int color) {
        // color is a ready ARGB int, e.g. 0xFFFFFFFF for opaque white, not a resource id.
        topbar_all.setBackgroundColor(color);
    }

    /**
     * 设置左右双按钮是否显示
     *
     * @param visible
     */
    public void setLinearHeaderVisible(int visible) {
        // visible takes View.VISIBLE, View.INVISIBLE or View.GONE; GONE also frees the tabs'
        // layout space.
        linear_header.setVisibility(visible);
    }

    /**
     * 设置左右双按钮中的左按钮文本
     *
     * @param resource
     */
    public void setLeftLinearHeaderTVText(int resource) {
        // resource is a string resource id, not the text.
        linear_header_left_tv.setText(activity.getResources().getString(resource));
    }

    /**
     * 设置左右双按钮中的右按钮文本
     *
     * @param resource
     */
    public void setRightLinearHeaderTVText(int resource) {
        // Neither linear header text setter changes visibility, so linear_header must be shown
        // through setLinearHeaderVisible.
        linear_header_right_tv.setText(activity.getResources().getString(resource));
    }


    /**
     * 设置左右双按钮中的左按钮字体颜色
     *
     * @param color
     */
    public void setLeftLinearHeaderTVTextColor(String color) {
        // Text colors arrive as strings converted by CkxTrans.parseToColor, whereas the background
        // setters below take int colors directly.
        linear_header_left_tv.setTextColor(CkxTrans.parseToColor(color));
    }

    /**
     * 设置左右双按钮的右按钮字体颜色
     *
     * @param color
     */
    public void setRightLinearHeaderTvTextColor(String color) {
        linear_header_right_tv.setTextColor(CkxTrans.parseToColor(color));
    }

    /**
     * 设置左右双按钮中的左按钮背景
     *
     * @param color
     */
    public void setLeftLinearHeaderTVBg(int color) {
        linear_header_left_tv.setBackgroundColor(color);
    }

    /**
     * 设置左右双按钮中的右按钮背景
     *
     * @param color
     */
    public void setRightLinearHeaderTvBg(int color) {
        linear_header_right_tv.setBackgroundColor(color);
    }

    /**
     * 设置左右双按钮中的左按钮字体大小
     *
     * @param textSize
     */
    public void setLeftLinearHeaderTvTextSize(float textSize) {
        // textSize is taken in scaled pixels (sp), the unit TextView.setTextSize(float) uses, so
        // it follows the user's font scale.
        linear_header_left_tv.setTextSize(textSize);
    }

    /**
     * 设置左右双按钮中的右按钮字体大小
     *
     * @param textSize
     */
    public void setRightLinearHeaderTVTextSize(float textSize) {
        linear_header_right_tv.setTextSize(textSize);
    }

    /**
     * 设置左右双按钮中的左按钮点击监听
     *
     * @param onClickListener
     */
    public void setLeftLinearHeaderTvOnClickListener(OnClickListener onClickListener) {
        // Passing null removes the listener, but setOnClickListener still leaves the view
        // clickable.
        linear_header_left_tv.setOnClickListener(onClickListener);
    }

    /**
     * 设置左右双按钮中的右按钮点击监听
     *
     * @param onClickListener
     */
    public void setRightLinearHeaderTVOnClickListener(OnClickListener onClickListener) {
        linear_header_right_tv.setOnClickListener(onClickListener);
    }

    /**
     * 设置已有频道中的频道名称
     *
     * @param txt
     */
    public void setChannelText(String txt) {
        // Both title text setters force VISIBLE first, undoing an earlier
        // setChannelVisible(View.GONE).
        header_title.setVisibility(View.VISIBLE);
        header_title.setText(txt);
    }


    /**
     * 获取频道名称
     */
    public String getChannelText() {
        return header_title.getText().toString();
    }

    /**
     * 设置已有频道中的频道名称
     *
     * @param resource
     */
    public void setChannelText(int resource) {
        header_title.setVisibility(View.VISIBLE);
        // resource must be a string resource id; an unknown id makes getString throw
        // Resources.NotFoundException.
        header_title.setText(activity.getResources().getString(resource));
    }

    /**
     * 设置已有频道中的频道名称颜色
     *
     * @param color
     */
    public void setChannelTextColor(String color) {
        header_title.setTextColor(CkxTrans.parseToColor(color));
    }

    /**
     * 设置已有频道中的频道是否显示
     *
     * @param visible
     */
    public void setChannelVisible(int visible) {
        // The only method here that can hide the title; both text setters show it again.
        header_title.setVisibility(visible);
    }

    /**
     * 设置已有频道中的频道名称布局内的Bg
     *
     * @param resId
     */
    public void setChannerlBg(int resId) {
        // Swaps in a drawable resource as the title background; resId 0 removes the background
        // entirely.
        header_title.setBackgroundResource(resId);
    }

    /**
     * 设置已有频道中的频道名称触摸监听
     *
     * @param onTouchListener
     */
    public void setChannelOnTouchListener(OnTouchListener onTouchListener) {
        // If this listener returns true the touch is consumed and a click listener from
        // setChannelOnClickListener never fires.
        header_title.setOnTouchListener(onTouchListener);
    }

    /**
     * 设置已有频道中的频道名称点击监听
     *
     * @param onClickListener
     */
    public void setChannelOnClickListener(OnClickListener onClickListener) {
        header_title.setOnClickListener(onClickListener);
    }


    /**
     * 是否显示右细节按钮
     *
     * @param visibile
     */
    public void setRightBtnVisibile(int visibile) {
        header_title_right_btn.setVisibility(visibile);
    }


    /**
     * 设置右细节按钮背景
     *
     * @param resid
     */
    public void setRightBtnBg(int resid) {
        // Setting the background also makes the right button visible, so setRightBtnVisibile need
        // not be called first.
        header_title_right_btn.setVisibility(View.VISIBLE);
        header_title_right_btn.setBackgroundResource(resid);
    }



    /**
     * 是否显示左返回按钮
     *
     * @param visibile
     */
    public void setLeftBtnVisibile(int visibile) {
        // Unlike the image and text slots, the left button has no setter that shows it implicitly.
        header_title_left_btn.setVisibility(visibile);
    }



    /**
     * 左返回按钮点击
     *
     * @param onClickListener
     */
    public void setLeftBtnOnClickListener(OnClickListener onClickListener) {
        header_title_left_btn.setOnClickListener(onClickListener);
    }

    /**
     * 右细节按钮点击
     *
     * @param onClickListener
     */
    public void setRightBtnOnClickListener(OnClickListener onClickListener) {
        header_title_right_btn.setOnClickListener(onClickListener);
    }

    /**
     * 左按钮使能
     *
     * @param enabled
     */
    public void setLeftBtnEnabled(boolean enabled) {
        // A disabled button no longer delivers clicks to the listener set through
        // setLeftBtnOnClickListener.
        header_title_left_btn.setEnabled(enabled);
    }

    /**
     * 右按钮使能
     *
     * @param enabled
     */
    public void setRightBtnEnabled(boolean enabled) {
        header_title_right_btn.setEnabled(enabled);
    }

    public String getLeftTxt() {
        // No method here sets this label, so it returns the layout's text or whatever other code
        // assigned.
        return header_title_left_btn.getText().toString();
    }

    /**
     * 左按图
     *
     * @param resid
     */
    public void setLeftImgBg(int resid) {
        // The visible state belongs to the wrapping LinearLayout; the image itself only receives
        // the background.
        header_title_left_linear.setVisibility(View.VISIBLE);
        header_title_left_img.setBackgroundResource(resid);
    }

    /**
     * 右按图
     *
     * @param resid
     */
    public void setRightImgBg(int resid) {
        header_title_right_linear.setVisibility(View.VISIBLE);
        header_title_right_img.setBackgroundResource(resid);
    }

    /**
     * 左按图点击
     *
     * @param onClickListener
     */
    public void setLeftImgOnClickListener(OnClickListener onClickListener) {
        // Clicks are taken by the LinearLayout, so the whole container area responds, not only the
        // image.
        header_title_left_linear.setOnClickListener(onClickListener);
    }

    /**
     * 右按图点击
     *
     * @param onClickListener
     */
    public void setRightImgOnClickListener(OnClickListener onClickListener) {
        header_title_right_linear.setOnClickListener(onClickListener);
    }

    /**
     * 是否显示右按图
     *
     * @param visibile
     */
    public void setRightImgVisibile(int visibile) {
        header_title_right_linear.setVisibility(visibile);
    }

    /**
     * 是否显示左按图
     *
     * @param visibile
     */
    public void setLeftImgVisibile(int visibile) {
        header_title_left_linear.setVisibility(visibile);
    }


    /**
     * 是否显示右文字
     *
     * @param visibile
     */
    public void setRightTvVisibile(int visibile) {
        header_title_right_tv.setVisibility(visibile);
    }

    /**
     * 是否显示左文字
     *
     * @param visibile
     */
    public void setLeftTvVisibile(int visibile) {
        header_title_left_tv.setVisibility(visibile);
    }

    /**
     * 设置左文字
     *
     * @param txt
     */
    public void setLetfTvText(String txt) {
        // Only this String overload sets a -30 px left padding on the title; the int overload
        // leaves padding alone and no method here resets it.
        header_title.setPadding(-30, 0, 0, 0);
        header_title_left_tv.setVisibility(View.VISIBLE);
        header_title_left_tv.setText(txt);
    }

    /**
     * 设置左文字
     *
     * @param resource
     */
    public void setLetfTvText(int resource) {
        header_title_left_tv.setVisibility(View.VISIBLE);
        header_title_left_tv.setText(activity.getResources().getString(resource));
    }


    /**
     * 设置右文字
     *
     * @param txt
     */
    public void setRightTvText(String txt) {
        // Both right text setters show the view first, so visibility needs no separate call.
        header_title_right_tv.setVisibility(View.VISIBLE);
        header_title_right_tv.setText(txt);
    }

    /**
     * 设置右文字
     *
     * @param resource
     */
    public void setRightTvText(int resource) {
        header_title_right_tv.setVisibility(View.VISIBLE);
        header_title_right_tv.setText(activity.getResources().getString(resource));
    }

    /**
     * 左文字点击
     *
     * @param onClickListener
     */
    public void setLeftTvOnClickListener(OnClickListener onClickListener) {
        // Listeners go on the text views themselves, not on containers as with the images.
        header_title_left_tv.setOnClickListener(onClickListener);
    }

    /**
     * 右文字点击
     *
     * @param onClickListener
     */
    public void setRightTvOnClickListener(OnClickListener onClickListener) {
        header_title_right_tv.setOnClickListener(onClickListener);
    }


    /**
     * 设置左文字颜色
     *
     * @param color
     */
    public void setLeftTvTextColor(String color) {
        header_title_left_tv.setTextColor(CkxTrans.parseToColor(color));
    }

    /**
     * 设置右文字颜色
     *
     * @param color
     */
    public void setRightTvTextColor(String color) {
        header_title_right_tv.setTextColor(CkxTrans.parseToColor(color));
    }

    /**
     * 设置左文字大小
     *
     * @param textSize
     */
    public void setLeftTvTextSize(float textSize) {
        header_title_left_tv.setTextSize(textSize);
    }

    /**
     * 设置右文字大小
     *
     * @param textSize
     */
    public void setRightTvTextSize(float textSize) {
        header_title_right_tv.setTextSize(textSize);
    }
}
