/*
 * Shows a read-only lodging rental agreement built from the booking being confirmed. onCreate
 * copies the party names, address, phone, daily price and day count from the launching Intent into
 * fields. initUI then reads the stay dates from UserInfoContext and renders the whole contract as
 * HTML in a single TextView. initTopBar adds a title and a back button that closes the screen.
 * initUI must run after the fields are filled, because it reads all of them when it builds the
 * text.
 */
package m.sevenheart.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import m.sevenheart.R;
import m.sevenheart.topbar.TopBarManager;
import m.sevenheart.utils.CkxTrans;
import m.sevenheart.utils.UserInfoContext;

/**
 * 合同活动
 */
public class RZYYActivity extends Activity {

    /**
     * Set to this activity in onCreate before either init method runs, because both pass it on as
     * the Context or Activity argument.
     */
    private Activity mActivity;
    private Intent intent;
    /**
     * Filled only from Intent extras. An absent extra leaves the field null, and Java string
     * concatenation then shows it in the contract as the word null.
     */
    private String company, user_name, address, price, tel;
    /**
     * Defaults to 0 when the Intent has no days extra. It is then printed as the term length and
     * passed, as text, to the total price calculation.
     */
    private long days;
    /**
     * 合同内容
     */
    private TextView tv_htcontent;
    private TopBarManager mTopBarManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_sure_yy);
        mActivity = this;
        // Every extra is read here, before initUI, so the contract text sees the booking values
        // rather than nulls.
        intent = getIntent();
        company = intent.getStringExtra("company");
        user_name = intent.getStringExtra("user_name");
        address = intent.getStringExtra("address");
        // The extra must be stored as a long, since getLongExtra does not convert an int or String
        // extra and returns the default 0 instead.
        days = intent.getLongExtra("days", 0);
        price = intent.getStringExtra("price");
        tel = intent.getStringExtra("tel");
        // The body is built before the top bar. The two steps touch separate views, so their order
        // only matters in that both need mActivity already set.
        initUI();
        initTopBar();
    }

    private void initTopBar() {
        View view = findViewById(R.id.topbar_ordersure_yy);
        mTopBarManager = new TopBarManager(view, mActivity);
        mTopBarManager.setChannelText(R.string.ddxy);
        mTopBarManager.setLeftImgBg(R.mipmap.fh);
        // The back arrow only finishes this activity, which returns to whichever screen started
        // it. It hands no result back.
        mTopBarManager.setLeftImgOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right icon is made INVISIBLE rather than GONE, so it keeps its space in the bar
        // layout.
        mTopBarManager.setRightImgVisibile(View.INVISIBLE);
    }

    /**
     * Builds one HTML string and shows it through Html.fromHtml, so the br, u and b tags become
     * line breaks, underlines and bold headings.
     */
    private void initUI() {
        // 合同内容
        tv_htcontent = (TextView) findViewById(R.id.tv_htcontent);
        // The stay dates from UserInfoContext must use the yyyy-MM-dd form. SimpleDateFormat is
        // lenient by default, so out-of-range fields roll over instead of failing.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // Both dates are parsed before setText runs. A parse failure therefore skips the whole
        // contract, not just the date parts.
        try {
            String date_in = CkxTrans.dateToString(df.parse(UserInfoContext
                    .getDatein(mActivity)), "yyyy年MM月dd日");
            // date_out is used twice in the text, once as the end of the term and again as the
            // noon hand-back deadline.
            String date_out = CkxTrans.dateToString(df.parse(UserInfoContext
                    .getDateout(mActivity)), "yyyy年MM月dd日");
            // 合同内容
            tv_htcontent
                .setText(Html
                        .fromHtml("甲方："
                                + company
                                + "<br>"
                                + "电话："
                                + getResources().getString(
                                R.string.addmeng_tel)
                                + "<br>"
                                + "乙方："
                                + user_name
                                + "<br>"
                                + "电话："
                                + tel
                                + "<br>"
                                + "<br>"
                                + "　　依据《中华人民共和国合同法》及有关法律、法规的规定，甲乙双方在平等、自愿的基础上，就<u> "
                                + address
                                + " </u>小区<u> * </u>幢<u> * </u>单元<u> * </u>室房屋租赁的有关事宜达成协议如下："
                                + "<br>"
                                + "<br>"
                                + "<b>第一条租赁期限</b>"
                                + "<br>"
                                + "<br>"
                                + "　　（一）房屋租赁期自<u> "
                                + date_in
                                + " </u>至<u> "
                                + date_out
                                + " </u>止，共计<u> "
                                + days
                                + " </u>天。乙方应于<u> "
                                + date_out
                                + " </u>12:00时前将房屋按约定条件交还给甲方。"
                                + "<br>"
                                + "　　（二）租赁期满或协议解除后，甲方有权收回房屋，乙方应按照原状返还房屋及其附属物品、设备设施。甲乙双方应对房屋和附属物品、设备设施及水电使用等情况进行验收，结清各自应当承担的费用。"
                                + "<br>"
                                + "　　（三）乙方继续承租的，应提前申请续租，双方重新签订房屋租赁协议。"
                                + "<br>"
                                + "<br>"
                                + "<b>第二条租金及支付方式</b>"
                                + "<br>"
                                + "<br>"
                                + "　　（一）租金标准：（¥:<u> "
                                + price
                                + " </u>元/天），乙方一次性付清<u> "
                                + days
                                + " </u>日租金合计（¥:<u> "
                                + CkxTrans
                                .multiply(price, days + "")
                                + " </u>元）。<br>"
                                + "　　（二）支付方式：微信、支付宝、余额等支付方式均可。租住前支付。"
                                + "<br>"
                                + "<br>"
                                + "<b>第三条房屋维护及维修</b>"
                                + "<br>"
                                + "<br>"
                                + "　　（一）甲方应保证房屋的建筑结构和设备设施符合建筑、消防、治安、卫生等方面的安全条件，不得危及人身安全；承租人保证遵守国家、的法律法规规定以及房屋所在小区的物业管理规约。"
                                + "<br>"
                                + "　　（二）租赁期内，甲乙双方应共同保障房屋及其附属物品、设备设施处于适用和安全的状态："
                                + "<br>"
                                + "　　1、对于房屋及其附属物品、设备设施因自然属性或合理使用而导致的损耗，乙方应及时通知甲方修复。甲方应在接到乙方通知后进行维修。"
                                + "<br>"
                                + "　　2、因乙方保管不当或不合理使用，致使房屋及其附属物品、设备设施发生损坏或故障的，乙方应负责维修或承担赔偿责任。"
                                + "<br>"
                                + "<br>"
                                + "<b>第四条转租</b>"
                                + "<br>"
                                + "<br>"
                                + "　　除甲乙双方另有约定以外，乙方需事先征得甲方书面同意，方可转租给他人，并就受转租人的行为向甲方承担责任。如乙方未经甲方许可擅自转租，甲方可解除合同，收回房屋，房屋租住费概不退赔。"
                                + "<br>"
                                + "<br>"
                                + "<b>第五条协议解除</b>"
                                + "<br>"
                                + "<br>"
                                + "　　（一）经甲乙双方协商一致，可以解除本协议。"
                                + "<br>"
                                + "　　（二）因不可抗力导致本合同无法继续履行的，本协议自行解除。"
                                + "<br>"
                                + "　　（三）租住期限届满，本租住协议视为自行解除。"
                                + "<br>"
                                + "<br>"
                                + "<b>第六条违约责任</b>"
                                + "<br>"
                                + "<br>"
                                + "　　（一）若出租方在承租方没有违反本协议的情况下提前解除协议或租给他人，视为出租方违约，退还承租方租金。"
                                + "<br>"
                                + "　　（二）若承租方在出租方没有违反本协议的情况下提前解除合同，视为承租方违约，承租方的租金概不退还。"
                                + "<br>"
                                + "　　（三）如乙方的承租期已届满，未续租，占房不交，联系不到乙方，则视为乙方放弃续租房屋，本租住协议自行解除，甲方收回房屋。对于房屋内乙方的物品视为乙方抛弃物，甲方无保管义务，乙方不得找甲方赔偿。"
                                + "<br>"
                                + "　　（四）承租方需实名制，如果承租方填写的身份信息不明确，甲方默认承租方支付租金的支付宝、微信支付等支付平台的账户信息为承租方的个人信息，产生的法律行为及后果均由其承担。"
                                + "<br>"
                                + "<br>"
                                + "<b>第七条争议解决方式</b>"
                                + "<br>"
                                + "<br>"
                                + "　　如若甲乙双方出现争议、纠纷，先协商解决，协商不成由租赁房屋的所在地法院管辖。"
                                + "<br>"
                                + "<br>"
                                + "<b>第八条补充协议：</b>"
                                + "<br>"
                                + "<br>"
                                + "　　乙方不得在承租房内从事黄、赌、毒及其他违法乱纪活动，所有法律责任，均由乙方承担；如甲方发现有违法行为，自动解除租住协议。由此造成甲方的所有损失，均由乙方负责，租金概不退赔。"
                                + "<br>"
                                + "<br>"
                                + "出租人（甲方）签章："
                                + company
                                + "<br>"
                                + "承租人（乙方）签章："
                                + user_name
                                + "<br>"
                                + "签订日期："
                                + CkxTrans.getSysTime_ymd2()));
        } catch (Exception e) {
            // The only handling is a printed stack trace. After a failure the TextView keeps
            // whatever text the layout gave it, and the screen still opens with its top bar.
            e.printStackTrace();
        }
    }
}
