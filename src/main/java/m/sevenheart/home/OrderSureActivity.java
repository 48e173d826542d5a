/*
 * Confirms a room booking. It reads the room and guest details passed in the launching Intent,
 * then shows the stay dates stored in UserInfoContext, the night count and the total price. From
 * there the user can pick a coupon, view a price breakdown, open a reservation screen or submit
 * the order. onCreate calls initUI first, which computes days, so every later price figure is
 * price times days. The fields yhje and c_id are shared: onActivityResult sets them when a coupon
 * comes back, and order_add reads them to choose which price to post. Both network calls go
 * through HttpUtil.postTask, where a background task calls SevenHeartService and a UI task reads
 * the JSON status (200 is success, -9 opens IdentityActivity).
 */
package m.sevenheart.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import m.sevenheart.R;
import m.sevenheart.identity.IdentityActivity;
import m.sevenheart.person.PayUtilActivity;
import m.sevenheart.person.YHQActivity;
import m.sevenheart.service.SevenHeartService;
import m.sevenheart.topbar.TopBarManager;
import m.sevenheart.utils.CkxTrans;
import m.sevenheart.utils.HttpUtil;
import m.sevenheart.utils.UserInfoContext;

/**
 * 文件功能：确认订单
 */
public class OrderSureActivity extends Activity implements View.OnClickListener {
    private Activity mActivity;
    private TopBarManager mTopBarManager;
    private TextView tv_zje;
    private TextView tv_moneydetail;
    private TextView tv_yhq;
    private TextView btn_commitorder;
    private TextView tv_yy;
    private TextView tv_roomname;
    private TextView tv_roomdetail;
    private TextView tv_rztime;
    private TextView tv_lktime;
    private EditText edit_username;
    private EditText edit_tel;
    private TextView tv_htcontent;
    private TextView tv_zzday;
    private ImageView img_sureorder;
    private CheckBox checkBox_xy;
    private String user_name = "";
    private String tel;

    /**
     * When true, the guest name and phone come from the Intent and img_thumb is loaded as a full
     * URL. When false, both inputs start empty and the image path is prefixed with the server
     * host.
     */
    private boolean is_xz = false;
    private String room_id;
    private String price;
    private String img_thumb;
    private String room_name;
    private String check_in_num;
    private String type_name;

    private String company;
    private String address;

    /**
     * Amount the order is charged at. onCreate sets it to price times days, onActivityResult
     * lowers it by the chosen coupon, and the detail dialog shows it as the total.
     */
    private double yhje = 0.0;
    /**
     * Id of the chosen coupon. It stays empty until a coupon result arrives, and order_add sends
     * it, along with the reduced price, only when it is non-empty.
     */
    private String c_id = "";

    /**
     * Read from the Intent before initUI runs, so it decides both whether the coupon row gets a
     * click listener and whether coupons are fetched at all.
     */
    private boolean is_hy = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_sure);
        mActivity = OrderSureActivity.this;
        Intent intent = getIntent();
        is_xz = getIntent().getBooleanExtra("is_xz", false);
        is_hy = getIntent().getBooleanExtra("is_hy", false);
        // Guest details are taken from the Intent only in this mode; otherwise they are set to
        // empty strings further down.
        if(is_xz){
            user_name = intent.getStringExtra("user_name");
            tel = intent.getStringExtra("tel");
        }
        room_id = intent.getStringExtra("room_id");
        price = intent.getStringExtra("price");
        img_thumb = intent.getStringExtra("img_thumb");
        room_name = intent.getStringExtra("room_name");
        check_in_num = intent.getStringExtra("check_in_num");
        type_name = intent.getStringExtra("type_name");

        company = intent.getStringExtra("company");
        address = intent.getStringExtra("address");

        // initUI must run before the lines below, because it binds the views they fill and
        // computes days, which the total and the night count depend on.
        initUI();
        initTopBar();

        // Without is_hy no request is made, and the coupon row simply shows that no coupon is
        // available.
        if(is_hy){
            getRoomCoupon();
        }else{
            tv_yhq.setText("暂无可用优惠券");
        }


        tv_rztime.setText(UserInfoContext.getDatein(mActivity));
        tv_lktime.setText(UserInfoContext.getDateout(mActivity));

        tv_roomname.setText(room_name);
        tv_roomdetail.setText(type_name + "-宜住" + check_in_num + "人");
        if(is_xz){
            Glide.with(mActivity).load(img_thumb).into(img_sureorder);
        }else{
            Glide.with(mActivity).load("http://server.example" + img_thumb).into(img_sureorder);
        }

        // The total shown is the undiscounted product of the nightly price and days, e.g. price
        // "150" and 2 nights read as 300.
        tv_zje.setText("总金额￥" + CkxTrans.multiply(price, days + ""));

        // Without is_xz, tel was never read and is still null here, so both values are set to
        // empty strings before filling the inputs.
        if(!is_xz){
            user_name = "";
            tel = "";
        }
        edit_username.setText(user_name);
        edit_tel.setText(tel);

        tv_zzday.setText(days + "天");

        // yhje starts as the undiscounted total, so the dialog and order_add use the full price
        // until a coupon result replaces it.
        yhje = Double.valueOf(CkxTrans.multiply(price, days + ""));
    }

    /**
     * Sets the screen title, uses the left image as a back button that finishes this activity, and
     * hides the right image.
     */
    private void initTopBar() {
        View view = this.findViewById(R.id.topbar_ordersure);
        mTopBarManager = new TopBarManager(view, mActivity);
        mTopBarManager.setChannelText(R.string.ordersure);
        mTopBarManager.setLeftImgBg(R.mipmap.fh);
        mTopBarManager.setLeftImgOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderSureActivity.this.finish();
            }
        });
        mTopBarManager.setRightImgVisibile(View.INVISIBLE);
    }

    /**
     * Nights of the stay. It stays 0 if either stored date fails to parse, since the catch block
     * only prints the error.
     */
    long days = 0;
    private void initUI() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
        try {
            Date d1 = df.parse(UserInfoContext.getDateout(mActivity));
            Date d2 = df.parse(UserInfoContext.getDatein(mActivity));
            // The millisecond difference is divided by 86,400,000, e.g. dates two days apart give
            // 172,800,000 / 86,400,000 = 2. Integer division drops any remainder.
            days = (d1.getTime() - d2.getTime()) / (24 * 3600 * 1000);
            // A same-day check-in and check-out still counts as one night.
            if(days == 0){
                days = 1;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }



        //价格明细
        tv_zje = (TextView) this.findViewById(R.id.tv_zje);
        tv_moneydetail = (TextView) this.findViewById(R.id.tv_moneydetail);
        tv_moneydetail.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tv_moneydetail.getPaint().setAntiAlias(true);//抗锯齿
        tv_moneydetail.setOnClickListener(OrderSureActivity.this);
        tv_yhq = (TextView) this.findViewById(R.id.tv_yhq);
        // The coupon row is clickable only when is_hy is true, which onCreate sets before calling
        // initUI.
        if(is_hy){
            tv_yhq.setOnClickListener(OrderSureActivity.this);
        }

        btn_commitorder = (TextView) this.findViewById(R.id.btn_commitorder);
        btn_commitorder.setOnClickListener(OrderSureActivity.this);
        tv_yy = (TextView) this.findViewById(R.id.tv_yy);
        tv_yy.setOnClickListener(OrderSureActivity.this);


        tv_roomname = (TextView) this.findViewById(R.id.tv_roomname);
        tv_roomdetail = (TextView) this.findViewById(R.id.tv_roomdetail);
        tv_rztime = (TextView) this.findViewById(R.id.tv_rztime);
        tv_lktime = (TextView) this.findViewById(R.id.tv_lktime);
        edit_username = (EditText) this.findViewById(R.id.edit_username);
        edit_tel = (EditText) this.findViewById(R.id.edit_tel);
        tv_htcontent = (TextView) this.findViewById(R.id.tv_htcontent);
        tv_zzday = (TextView) this.findViewById(R.id.tv_zzday);
        img_sureorder = (ImageView) this.findViewById(R.id.img_sureorder);
        checkBox_xy = (CheckBox) this.findViewById(R.id.checkBox_xy);
    }

    //获取可用优惠券
    private void getRoomCoupon() {
        // Asks the server for coupons usable on room_id. The row only reports how many there are;
        // the actual selection happens in YHQActivity.
        final Map<String, Object> postValue = new HashMap<String, Object>();
        postValue.put("token", UserInfoContext.getToken(mActivity));
        postValue.put("room_id", room_id);

        HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
            @Override
            public String execute() throws Exception {
                return SevenHeartService.getInstance().getRoomCoupon(postValue);
            }
        }, new HttpUtil.UiTask<String>() {
            @Override
            public void execute(String result, Exception e) {
                try{
                    // A blank response shows a generic request-error toast, and any exception
                    // thrown while parsing is only printed.
                    if(CkxTrans.isNull(result) == false){
                        Map result_map = CkxTrans.getMap(result);
                        if("200".equals("" + result_map.get("status"))){
                            // The data field is parsed as a list, and its size becomes the count
                            // shown; an empty list shows no coupon available.
                            List<Map> data_list = CkxTrans.getList(result_map.get("data").toString());
                            if(data_list.size() > 0){
                                tv_yhq.setText("有" + data_list.size() + "张优惠券可用");
                            }else{
                                tv_yhq.setText("暂无可用优惠券");
                            }
                        }else if("-9".equals("" + result_map.get("status"))){
                            Intent intent = new Intent(mActivity, IdentityActivity.class);
                            startActivity(intent);
                        }else{
                            Toast.makeText(mActivity, "" + result_map.get("error"), Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(mActivity, "请求异常", Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception exception){
                    exception.printStackTrace();
                }
            }
        }, true);
    }

    //订单金额明细
    private void detail_Dialog() {
        // Builds a breakdown dialog with the dates, unit price, night count and subtotal, plus the
        // current yhje as the total. After a coupon is applied, subtotal and total differ by the
        // coupon amount.
        final Dialog dialog = new Dialog(mActivity, R.style.myYYDialogTheme);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.activity_ordersure_moneydetail, null);
        LinearLayout linear_dismiss = (LinearLayout) layout.findViewById(R.id.linear_dismiss);
        linear_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView tv_orderdetail_rq = (TextView) layout.findViewById(R.id.tv_orderdetail_rq);
        tv_orderdetail_rq.setText(UserInfoContext.getDatein(mActivity) + "-" + UserInfoContext.getDateout(mActivity));
        TextView tv_orderdetail_dj = (TextView) layout.findViewById(R.id.tv_orderdetail_dj);
        tv_orderdetail_dj.setText(price);
        TextView tv_orderdetail_sl = (TextView) layout.findViewById(R.id.tv_orderdetail_sl);
        tv_orderdetail_sl.setText(days + "");
        TextView tv_orderdetail_xj = (TextView) layout.findViewById(R.id.tv_orderdetail_xj);
        tv_orderdetail_xj.setText("￥" + CkxTrans.multiply(price, days + ""));
        TextView tv_orderdetail_zj = (TextView) layout.findViewById(R.id.tv_orderdetail_zj);
        // Shows yhje rather than the subtotal, so this figure reflects any applied coupon.
        tv_orderdetail_zj.setText("￥" + yhje);

        dialog.setContentView(layout);
        dialog.show();

        //对话框宽度与屏幕同宽
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // The width is changed after show(), and it is set to the full width of the default
        // display.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        dialog.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // This case is reached only when is_hy registered the listener. It uses request code
            // 1, but onActivityResult checks only the result code.
            case R.id.tv_yhq:
                //优惠券
                Intent intent_yhq = new Intent(mActivity, YHQActivity.class);
                intent_yhq.putExtra("type", 1);
                // Passes the undiscounted total, not yhje, even when a coupon has already been
                // applied.
                intent_yhq.putExtra("price", CkxTrans.multiply(price, days + ""));
                intent_yhq.putExtra("room_id", room_id);
                startActivityForResult(intent_yhq, 1);
                break;
            case R.id.tv_yy:
                //预约
                String yy_user_name = edit_username.getText().toString();
                String yy_tel = edit_tel.getText().toString();
                Intent intent_yy = new Intent(mActivity, RZYYActivity.class);
                intent_yy.putExtra("company", company);
                intent_yy.putExtra("user_name", yy_user_name);
                intent_yy.putExtra("address", address);
                intent_yy.putExtra("days", days);
                intent_yy.putExtra("price", price);
                intent_yy.putExtra("tel", yy_tel);
                startActivity(intent_yy);
                break;
            case R.id.tv_moneydetail:
                //订单详情
                detail_Dialog();
                break;
            case R.id.btn_commitorder:
                //提交订单
                String user_name = edit_username.getText().toString();
                String tel = edit_tel.getText().toString();
                if(CkxTrans.isNull(user_name)){
                    Toast.makeText(mActivity, "请输入姓名", Toast.LENGTH_SHORT).show();
                }else if(CkxTrans.isNull(tel)){
                    Toast.makeText(mActivity, "请输入手机号", Toast.LENGTH_SHORT).show();
                }else if(CkxTrans.isMobileNO(tel) == false){
                    Toast.makeText(mActivity, "请输入正确手机号格式", Toast.LENGTH_SHORT).show();
                }else if(checkBox_xy.isChecked() == false){
                    Toast.makeText(mActivity, "请勾选确认已阅读租住协议", Toast.LENGTH_SHORT).show();
                }else if(CkxTrans.isNull(UserInfoContext.getDatein(mActivity))){
                    Toast.makeText(mActivity, "请选择租住时间", Toast.LENGTH_SHORT).show();
                }else{
                    if(CkxTrans.isNull(UserInfoContext.getDateout(mActivity))){
                        Toast.makeText(mActivity, "请选择退租时间", Toast.LENGTH_SHORT).show();
                    }else{
                        order_add(user_name, tel);
                    }
                }
                break;
            default:
                break;
        }
    }

    //确认订单
    private void order_add(String user_name, String tel) {
        // Builds the order request from the token, room_id, the stored stay dates and the entered
        // guest details.
        final Map<String, Object> postValue = new HashMap<String, Object>();
        postValue.put("token", UserInfoContext.getToken(mActivity));
        postValue.put("room_id", room_id);
        postValue.put("check_in", UserInfoContext.getDatein(mActivity));
        postValue.put("check_out", UserInfoContext.getDateout(mActivity));
        postValue.put("user_name", user_name);
        postValue.put("tel", tel);
        // price
        if(CkxTrans.isNull(c_id)){
            //未使用优惠券
            postValue.put("price", CkxTrans.multiply(price, days + ""));
        }else{
            //已使用优惠券
            postValue.put("c_id", c_id);
            // Without a coupon, the price sent is the product from multiply. With one, c_id goes
            // along with yhje as text, e.g. a 300 total and a 20 coupon post "280.0".
            postValue.put("price", yhje + "");
        }

        HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
            @Override
            public String execute() throws Exception {

                return SevenHeartService.getInstance().order_add(postValue);
            }
        }, new HttpUtil.UiTask<String>() {
            @Override
            public void execute(String result, Exception e) {
                try{
                    if(CkxTrans.isNull(result) == false){
                        Map result_map = CkxTrans.getMap(result);

                        // On success, the amount and order_sn from data are passed as strings to
                        // PayUtilActivity, and this screen finishes, leaving the payment screen in
                        // its place.
                        if("200".equals("" + result_map.get("status"))){
                            Map data_map = CkxTrans.getMap(result_map.get("data") + "");
                            Intent intent_pay = new Intent(mActivity, PayUtilActivity.class);
                            intent_pay.putExtra("order_amount", data_map.get("amount") + "");
                            intent_pay.putExtra("order_sn", data_map.get("order_sn") + "");
                            startActivity(intent_pay);
                            OrderSureActivity.this.finish();
                        }else if("-9".equals("" + result_map.get("status"))){
                            Intent intent = new Intent(mActivity, IdentityActivity.class);
                            startActivity(intent);
                        }else{
                            Toast.makeText(mActivity, "" + result_map.get("error"), Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(mActivity, "请求异常", Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception exception){
                    exception.printStackTrace();
                }
            }
        }, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 is handled, whatever request code started the child screen; any other
        // result leaves c_id and yhje unchanged.
        if(resultCode == 2){
            c_id = data.getStringExtra("c_id");
            String money = data.getStringExtra("money");
            double d_money = Double.valueOf(money);

            // The discount is always taken off the full total recomputed here, so picking a second
            // coupon replaces the first instead of stacking on it.
            String y_price = CkxTrans.multiply(price, days + "");
            double d_y_price = Double.valueOf(y_price);

            tv_yhq.setText("优惠" + d_money + "元");

            // BigDecimal.valueOf takes each double's decimal string form, so the difference is
            // computed in decimal, e.g. a total of 300.0 and a coupon of 19.9 give 280.1.
            yhje = BigDecimal.valueOf(d_y_price).subtract(BigDecimal.valueOf(d_money)).doubleValue();


            // The top total now shows the discounted amount, such as "总金额￥280.1", while the coupon
            // row shows the amount taken off.
            tv_zje.setText("总金额￥" + yhje);
        }
    }
}
