/*
 * Shows the franchise contact number and lets the user dial it after confirming. initUI attaches
 * this activity's onClick to the phone image and the label. A tap on either one opens the prompt
 * built by dialog_tips. Only that prompt's confirm button passes the addmeng_tel number to the
 * system dialer. initTopBar sets the title and hides both side images.
 */
package m.sevenheart.addmeng;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import m.sevenheart.R;
import m.sevenheart.topbar.TopBarManager;

public class AddMengActivity extends Activity implements OnClickListener {

    private TopBarManager mTopBarManager;
    private Activity mActivity;

    private ImageView img_addmeng_tel;
    private TextView tv_addmeng_tel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addmeng);
        mActivity = this;

        initUI();
        initTopBar();
    }

    private void initUI() {
        img_addmeng_tel = (ImageView) findViewById(R.id.img_addmeng_tel);
        img_addmeng_tel.setOnClickListener(this);
        tv_addmeng_tel = (TextView) findViewById(R.id.tv_addmeng_tel);
        // The label and the dial action both read R.string.addmeng_tel, so changing that resource
        // changes the shown number and the dialled number together.
        tv_addmeng_tel.setText("加盟电话：" + getResources().getString(R.string.addmeng_tel));
        tv_addmeng_tel.setOnClickListener(this);
    }

    private void initTopBar() {
        View view = findViewById(R.id.topbar_addmeng);
        mTopBarManager = new TopBarManager(view, mActivity);
        mTopBarManager.setChannelText(R.string.bottom_bar_02);

        mTopBarManager.setLeftImgVisibile(View.INVISIBLE);
        mTopBarManager.setRightImgVisibile(View.INVISIBLE);
    }

    /**
     * Builds a new two-button confirmation on every call. msg fills edit_msg, dismiss only closes
     * the dialog, and commit dials phone and then closes it. phone is final because the anonymous
     * listener captures it.
     */
    private void dialog_tips(String msg, final String phone) {
        final Dialog dialog = new Dialog(mActivity, R.style.myYYDialogTheme);

        View layout = getLayoutInflater().inflate(R.layout.mxh_com_dialog_doublekey, null);
        TextView edit_msg = (TextView) layout.findViewById(R.id.edit_msg);
        edit_msg.setText(msg);
        TextView dismiss = (TextView) layout.findViewById(R.id.dismiss);
        dismiss.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView commit = (TextView) layout.findViewById(R.id.commit);
        commit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in, and the user still
                // places the call, so no call permission is needed.
                Intent phone_intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                startActivity(phone_intent);
                dialog.dismiss();
            }
        });

        dialog.setContentView(layout);

        dialog.show();
    }

    @Override
    public void onClick(View v) {

        // The image and the text run the same branch, so either view shows the same prompt. Any
        // other id is ignored.
        switch (v.getId()) {

            case R.id.img_addmeng_tel:
                dialog_tips("是否联系加盟？", getResources().getString(R.string.addmeng_tel));
                break;

            case R.id.tv_addmeng_tel:
                dialog_tips("是否联系加盟？", getResources().getString(R.string.addmeng_tel));
                break;

            default:
                break;
        }
    }
}
