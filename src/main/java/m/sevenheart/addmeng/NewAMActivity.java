/*
 * Landing screen with two actions. btn_dhzx opens the same dial confirmation as the phone screen,
 * using the addmeng_tel resource. btn_zxjm starts NewAMActivity_Add to fill in an application
 * form. initUI registers this activity as the listener for both buttons, and onClick dispatches by
 * view id. initTopBar sets the title and hides both side images.
 */
package m.sevenheart.addmeng;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import m.sevenheart.R;
import m.sevenheart.topbar.TopBarManager;

public class NewAMActivity extends Activity implements OnClickListener {

    private TopBarManager mTopBarManager;
    private Activity mActivity;

    private Button btn_dhzx;
    private Button btn_zxjm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newam);
        mActivity = this;

        initUI();
        initTopBar();
    }

    private void initUI() {
        btn_dhzx = (Button) findViewById(R.id.btn_dhzx);
        btn_dhzx.setOnClickListener(this);
        btn_zxjm = (Button) findViewById(R.id.btn_zxjm);
        btn_zxjm.setOnClickListener(this);
    }

    private void initTopBar() {
        View view = findViewById(R.id.topbar_addmeng);
        mTopBarManager = new TopBarManager(view, mActivity);
        mTopBarManager.setChannelText(R.string.bottom_bar_02);

        mTopBarManager.setLeftImgVisibile(View.INVISIBLE);
        mTopBarManager.setRightImgVisibile(View.INVISIBLE);
    }

    /**
     * Shows a confirmation dialog built from the two-button layout. The captured phone is used
     * only if the user presses commit, which opens the dialer pre-filled and then closes the
     * dialog.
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
                // Uri.parse turns "tel:" plus the number into the URI that ACTION_DIAL hands to
                // the dialer, which only pre-fills it.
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

        switch (v.getId()) {

            case R.id.btn_dhzx:
                dialog_tips("是否联系加盟？", getResources().getString(R.string.addmeng_tel));
                break;

            // Opens the application form. This screen stays on the back stack, so finishing the
            // form returns here.
            case R.id.btn_zxjm:
                Intent intent = new Intent(mActivity, NewAMActivity_Add.class);
                startActivity(intent);

                break;

            default:
                break;
        }
    }
}
