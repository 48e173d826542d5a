/*
 * Static screen that shows the ranking rules from its layout, under a top bar whose back image
 * closes it and whose right image is hidden.
 */
package m.sevenheart.rentcar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import m.sevenheart.R;
import m.sevenheart.topbar.TopBarManager;

/**
 * 排行规则
 */

public class RankRuleActivity extends Activity{
    private Activity mActivity;
    private TopBarManager mTopBarManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rentcar_rank_rule);
        mActivity = this;
        initTopBar();
    }

    /**
     * 顶部导航
     */
    private void initTopBar() {
        // Nothing is loaded here; the title comes from the rank_rule string resource.
        View view = findViewById(R.id.topbar_rentcar_rank_rule);
        mTopBarManager = new TopBarManager(view, mActivity);
        mTopBarManager.setChannelText(R.string.rank_rule);
        mTopBarManager.setLeftImgBg(R.mipmap.order_11);
        mTopBarManager.setLeftImgOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTopBarManager.setRightImgVisibile(View.INVISIBLE);
    }
}
