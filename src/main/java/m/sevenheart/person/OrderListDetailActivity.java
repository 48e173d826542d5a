/*
 * Shows the details of one rental order, identified by the "order_sn" intent extra, and offers
 * pay, electronic-key, renewal and call actions. onCreate binds the views, starts the
 * order_details request, builds the top bar and pops up a picture-carousel dialog. When the
 * response arrives, its handler copies the order fields into string fields, computes the stay
 * length and fills the views. The payment, key and renewal actions in onClick then read those same
 * fields, so they depend on the details response having been handled first. Every request goes
 * through HttpUtil.postTask with one task that calls SevenHeartService and one that handles the
 * returned string; status "200", "-9" and other statuses are handled the same way in all three
 * handlers.
 */
package m.sevenheart.person;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import m.sevenheart.R;
import m.sevenheart.identity.IdentityActivity;
import m.sevenheart.rili.RiLiActivity;
import m.sevenheart.service.SevenHeartService;
import m.sevenheart.topbar.TopBarManager;
import m.sevenheart.utils.CkxTrans;
import m.sevenheart.utils.HttpUtil;
import m.sevenheart.utils.UserInfoContext;

/**
 * Implements View.OnClickListener itself so that initUI can register this activity on three views,
 * with onClick telling them apart by view id.
 */
public class OrderListDetailActivity extends Activity  implements View.OnClickListener{
    
    /**
     * Holds this activity so the anonymous callbacks below can use it as a Context without writing
     * OrderListDetailActivity.this.
     */
    private Activity mActivity;
    private TopBarManager mTopBarManager;
    /**
     * order_sn comes from the launching intent; amount is the paid amount from the server and is
     * later sent to the payment screen as "order_amount".
     */
    private String order_sn,amount;
    private TextView tv_roomname,tv_roomdetail,tv_rztime,tv_rzperson,tv_rztel,tv_yje,tv_zje;
    private TextView tv_ordersn,tv_orderstatus,tv_ordertime,tv_pay_status,tv_orderdetail_address,tv_orderdetail_tel;
    private TextView tv_get_pass;
    private ImageView img_orderdetail,img_padding,img_pay_status;
    private Button btn_againorder;
    /**
     * Each value is copied from the response with ""+, so a missing key is stored as the text
     * "null" rather than a null reference; all stay null until the details response is handled.
     */
    private String  order_id, room_id,room_sum ,room_name ,user_name, tel,  add_time ,  check_in_time ,check_out_time 
            , order_status,pay_status ,city , county , address , room_number ,thumb,check_in_num ,type_name , 
            company ,vip_price, price;
    /**
     * Reassigned each time detail_Dialog runs, so it always points at the carousel in the most
     * recent dialog.
     */
    RollPagerView rollPagerView;
    /**
     * Whole days between check-in and check-out; remains 0 until a response has been parsed.
     */
    long days =0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderlist_detail);
        mActivity = this;
        order_sn = getIntent().getStringExtra("order_sn");
        // Views must be bound before order_details, because its response handler writes straight
        // into these fields.
        initUI();   
        order_details();
        initTopBar();
        // The carousel dialog is shown on every open, regardless of whether the details request
        // succeeds.
        detail_Dialog();
    }

    private void initTopBar() {
        View view = findViewById(R.id.topbar_orderlist_detail);
        mTopBarManager = new TopBarManager(view, mActivity);
        mTopBarManager.setChannelText(R.string.orderdetail);
        mTopBarManager.setChannelTextColor("#fd8238");
        mTopBarManager.setLeftImgBg(R.mipmap.order_11);
        mTopBarManager.setLeftImgOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTopBarManager.setRightImgBg(R.mipmap.order_03);
        // The right icon asks for confirmation and then dials the number stored in
        // R.string.addmeng_tel, the same number shown as the service phone.
        mTopBarManager.setRightImgOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_tips("是否联系租住？",getResources().getString(R.string.addmeng_tel));
            }
        });
        
    }

    /**
     * Requests the order by order_sn and, on success, fills every detail view and decides which
     * actions are visible from pay_status and order_status.
     */
    private void order_details() {
                final Map<String, Object> postValue = new HashMap<String, Object>();
                postValue.put("order_sn", order_sn);
                HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
                    @Override
                    public String execute() throws Exception {
                        return SevenHeartService.getInstance().order_details(postValue);
                    }
                }, new HttpUtil.UiTask<String>() {
                    @Override
                    public void execute(String result, Exception exception) {
                        
                        try {
                            if (!CkxTrans.isNull(result)) {
                                Map result_map = CkxTrans.getMap(result);
                                // Comparing against ""+value makes a numeric 200 and the string
                                // "200" match alike.
                                if("200".equals(""+result_map.get("status"))){
                                    // Only the first entry of the data list is used; an empty list
                                    // throws here, and the catch below leaves every view
                                    // untouched.
                                    List<Map> data_list = CkxTrans.getList(result_map.get("data").toString());
                                    Map data_map = data_list.get(0);
                                        order_id = ""+data_map.get("order_id");
                                        room_id = ""+data_map.get("room_id");
                                        room_sum = ""+data_map.get("room_sum");
                                        room_name = ""+data_map.get("room_name");
                                        amount = ""+data_map.get("amount");
                                        user_name = ""+data_map.get("user_name");
                                        tel = ""+data_map.get("tel");
                                        add_time = ""+data_map.get("add_time");
                                        check_in_time = ""+data_map.get("check_in_time");
                                        check_out_time = ""+data_map.get("check_out_time");
                                        order_status = ""+data_map.get("order_status");
                                        pay_status = ""+data_map.get("pay_status");
                                        city = ""+data_map.get("city");
                                        county = ""+data_map.get("county");
                                        String room_tel = ""+data_map.get("room_tel");
                                        address = ""+data_map.get("address");
                                        room_number = ""+data_map.get("room_number");
                                        thumb = ""+data_map.get("thumb");
                                        check_in_num = ""+data_map.get("check_in_num");
                                        type_name = ""+data_map.get("type_name");
                                        company = ""+data_map.get("company");
                                        vip_price = ""+data_map.get("vip_price");
                                        price = ""+data_map.get("price");
                                        
                                     // Both dates must use the yyyy-MM-dd pattern; a value that
                                     // cannot be parsed, including the text "null", throws
                                     // ParseException before any view is updated.
                                     DateFormat df = new SimpleDateFormat("yyyy-MM-dd"); 
                                     Date d1 = df.parse(check_out_time);  
                                     Date d2 = df.parse(check_in_time);
                                    
                                      long diff = d1.getTime() - d2.getTime();//差值为毫秒
                                      // Integer division drops partial days: check-in on the 3rd
                                      // and check-out on the 5th gives 172800000 ms, which is 2
                                      // days.
                                      days = diff / (1000 * 60 * 60 * 24);  
                                   
                                    // The pay_status checks run first and the order_status checks
                                    // afterwards, so order status 2 or 3 overrides them; for
                                    // example, a paid order with status 3 ends up with the key
                                    // link hidden.
                                    if("未支付".equals(pay_status)){
                                        img_pay_status.setBackgroundResource(R.mipmap.order_0302);
                                        tv_get_pass.setVisibility(View.VISIBLE);
                                        btn_againorder.setVisibility(View.GONE);
                                        tv_get_pass.setText("立即支付");
                                        // An unpaid order shows only the address, while paid
                                        // orders append room_number to it.
                                        tv_orderdetail_address.setText(address);
                                    }
                                    if("已支付".equals(pay_status)){
                                        img_pay_status.setBackgroundResource(R.mipmap.order_0303);
                                        tv_get_pass.setVisibility(View.VISIBLE);
                                        btn_againorder.setVisibility(View.VISIBLE);
                                        tv_get_pass.setText("获取电子钥匙");
                                        tv_orderdetail_address.setText(address+room_number);
                                    }
                                    if("2".equals(order_status)){
                                        img_pay_status.setBackgroundResource(R.mipmap.order_0303);
                                        tv_get_pass.setVisibility(View.VISIBLE);
                                        btn_againorder.setVisibility(View.VISIBLE);
                                        tv_get_pass.setText("获取电子钥匙");
                                        tv_orderdetail_address.setText(address+room_number);
                                    }else if("3".equals(order_status)){
                                        img_pay_status.setBackgroundResource(R.mipmap.order_0303);
                                        tv_get_pass.setVisibility(View.GONE);
                                        btn_againorder.setVisibility(View.VISIBLE);
                                        tv_orderdetail_address.setText(address);
                                    }
                                    tv_pay_status.setText(pay_status);
                                    tv_orderdetail_tel.setText("客服电话："+getResources().getString(R.string.addmeng_tel));
                                    // thumb is passed to Glide as a string, usually an image URL
                                    // from the server.
                                    Glide.with(mActivity).load(thumb).into(img_orderdetail);    
                                    tv_roomname.setText(room_name);
                                    tv_roomdetail.setText(type_name+"-宜住"+check_in_num+"人");
                                    tv_rztime.setText("租住时间："+check_in_time+"-"+check_out_time+" 共"+days+"天");
                                    tv_rzperson.setText("租住人："+user_name);
                                    tv_rztel.setText("联系电话："+tel);
                                    tv_ordersn.setText("订单号："+ order_sn);
                                    tv_orderstatus.setText("订单状态："+pay_status);
                                    tv_ordertime.setText("下单时间："+add_time);
                                    // The listed order amount is vip_price times days via
                                    // CkxTrans.multiply, so "100" for 2 days shows 200.
                                    tv_yje.setText("订单金额：￥"+CkxTrans.multiply(vip_price, days+""));
                                    
                                    // The same product is parsed again as a double and compared
                                    // with the paid amount; Double.valueOf throws on a non-numeric
                                    // amount, which lands in the catch below.
                                    double d_allamount = Double.valueOf(CkxTrans.multiply(vip_price, days+""));
                                    double d_amount = Double.valueOf(amount);
                                    // With a total of 200.0 and amount "180", the difference is
                                    // 20.0, so the text reads paid 180 with 20.0 off; when the
                                    // amount equals or exceeds the total, only the amount is
                                    // shown.
                                    if(d_allamount-d_amount>0){
                                        tv_zje.setText("实付款：￥"+amount+"（已优惠"+(d_allamount-d_amount)+"元）");
                                    }else{
                                        tv_zje.setText("实付款：￥"+amount);
                                    }
                                }else if("-9".equals(""+result_map.get("status"))){
                                    Intent intent = new Intent(mActivity, IdentityActivity.class);
                                    startActivity(intent);
                                }else{
                                    Toast.makeText(mActivity, ""+result_map.get("error"), Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                Toast.makeText(mActivity, "请求异常", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception  ex) {
                            ex.printStackTrace();
                         
                        }
                    }
                }, true);
            }

    /**
     * Builds a two-button confirm dialog with the given message; cancel just dismisses it, and
     * confirm hands phone to the dialer.
     */
    private void dialog_tips(String msg,final String phone) {
        final Dialog dialog = new Dialog(mActivity,R.style.myYYDialogTheme);
        View layout = getLayoutInflater().inflate(R.layout.mxh_com_dialog_doublekey, null);
        TextView edit_msg = (TextView)layout.findViewById(R.id.edit_msg);
        edit_msg.setText(msg);
        TextView dismiss = (TextView)layout.findViewById(R.id.dismiss);
            dismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        TextView commit = (TextView)layout.findViewById(R.id.commit);
            commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {       
                    // ACTION_DIAL only opens the dialer with the number pre-filled; the user still
                    // places the call, so no call permission is involved.
                    Intent phone_intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));  
                    startActivity(phone_intent);  
                    dialog.dismiss();
                }
            });
        dialog.setContentView(layout);
        dialog.show();
    }
    /**
     * Creates a new full-width dialog each time it is called, holding the auto-playing picture
     * carousel and a close icon.
     */
    private void detail_Dialog() {
        final Dialog dialog = new Dialog(mActivity,R.style.myYYDialogTheme);
        View layout = getLayoutInflater().inflate(R.layout.activity_ordersure_rz, null);
        ImageView img_close = (ImageView)layout.findViewById(R.id.img_close);
        // The carousel must be configured before the dialog is shown so that the adapter is
        // already attached when the view appears.
        rollPagerView = (RollPagerView) layout.findViewById(R.id.roll_view_pager);
        rollPagerViewSet();
            img_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        dialog.setContentView(layout);
        dialog.show();
            // After show(), the dialog window's width is set to the display width in pixels so
            // that the dialog spans the screen.
            WindowManager m = getWindowManager();  
            Display d = m.getDefaultDisplay();  //为获取屏幕宽、高  
            WindowManager.LayoutParams lp =   dialog.getWindow().getAttributes();  
                lp.width = d.getWidth();
                dialog.getWindow().setAttributes(lp);
    }
    
    private void rollPagerViewSet() {
        // Pages advance every 3000 ms, and each slide animation takes 500 ms.
        rollPagerView.setPlayDelay(3000);
        rollPagerView.setAnimationDurtion(500);
        rollPagerView.setHintView(null);
        rollPagerView.setAdapter(new rollViewpagerAdapter());
    
    }
    /**
     * Supplies a fixed set of four bundled images to the carousel, one new ImageView per page.
     */
    private class rollViewpagerAdapter extends StaticPagerAdapter{
        private int[] res ={
                R.mipmap.temp_rz_01,
                R.mipmap.temp_rz_02,
                R.mipmap.temp_rz_03,
                R.mipmap.temp_rz_04
        };
        
        @Override
        public View getView(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            // position runs from 0 to getCount()-1, which is 0 to 3 here, so it always indexes res
            // within bounds.
            imageView.setImageResource(res[position]);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return imageView;
        }
        @Override
        public int getCount() {
            return res.length;
        }
    }

    /**
     * Looks up every view from activity_orderlist_detail; the key or pay link, the details image
     * and the renewal button are the only views given the shared click listener.
     */
    private void initUI() {
        tv_roomname = (TextView)findViewById(R.id.tv_roomname);
        tv_roomdetail = (TextView)findViewById(R.id.tv_roomdetail);
        tv_rztime = (TextView)findViewById(R.id.tv_rztime);
        tv_rzperson = (TextView)findViewById(R.id.tv_rzperson);
        tv_rztel = (TextView)findViewById(R.id.tv_rztel);
        
        tv_yje = (TextView)findViewById(R.id.tv_yje);
        tv_zje = (TextView)findViewById(R.id.tv_zje);
        
        tv_ordersn = (TextView)findViewById(R.id.tv_ordersn);
        tv_orderstatus = (TextView)findViewById(R.id.tv_orderstatus);
        tv_ordertime = (TextView)findViewById(R.id.tv_ordertime);
        
        img_pay_status = (ImageView)findViewById(R.id.img_pay_status);
        tv_pay_status = (TextView)findViewById(R.id.tv_pay_status);
        // tv_get_pass doubles as the pay link and the key link; its label and visibility are set
        // in the details handler.
        tv_get_pass = (TextView)findViewById(R.id.tv_get_pass);tv_get_pass.setOnClickListener(this);
        
        tv_orderdetail_address = (TextView)findViewById(R.id.tv_orderdetail_address);
        tv_orderdetail_tel = (TextView)findViewById(R.id.tv_orderdetail_tel);
        img_orderdetail = (ImageView)findViewById(R.id.img_orderdetail);
        // img_padding reopens the carousel dialog that onCreate shows at start.
        img_padding = (ImageView)findViewById(R.id.img_padding);img_padding.setOnClickListener(this);
        btn_againorder = (Button)findViewById(R.id.btn_againorder);btn_againorder.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_get_pass:
            // pay_status decides the action: the unpaid text goes to payment, and anything else
            // requests the lock code; if tapped before the details load, pay_status is null, so
            // the lock-code request is sent with a null order_id.
            if("未支付".equals(pay_status)){
                Intent intent_pay = new Intent(mActivity,PayUtilActivity.class);
                // The amount sent to payment is the server's amount field, not the vip_price times
                // days total shown on screen.
                intent_pay.putExtra("order_amount", amount);
                intent_pay.putExtra("order_sn", order_sn);
                startActivity(intent_pay);
            }else{
                order_lockcode();
            }
          
            break;
        case R.id.img_padding://弹出订单信息
            detail_Dialog();
            break;
        case R.id.btn_againorder:
            room_index();
            
            break;
        default:
            break;
        }
    }

    /**
     * Checks the room's current state before renewal: if it is not blocked, opens the calendar
     * screen with this order's room and renter details.
     */
    private void room_index() {
        
        final Map<String, Object> postValue = new HashMap<String, Object>();
        postValue.put("room_id", room_id);
        // The token is added here because this call is tied to the logged-in user, unlike
        // order_details, which sends only order_sn.
        postValue.put("token", UserInfoContext.getToken(mActivity));
        HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
            @Override
            public String execute() throws Exception {
                return SevenHeartService.getInstance().room_index(postValue);
            }
        }, new HttpUtil.UiTask<String>() {
            @Override
            public void execute(String result, Exception exception) {
                
                try {
                    if (!CkxTrans.isNull(result)) {
                        Map result_map = CkxTrans.getMap(result);
                        if("200".equals(""+result_map.get("status"))){
                            Map data_map = CkxTrans.getMap(result_map.get("data").toString());
                            String status = ""+data_map.get("status");
                            // A data.status of "1" blocks renewal with the under-maintenance
                            // toast; any other value, including a missing one, lets renewal go
                            // ahead.
                            if("1".equals(status)){
                                Toast.makeText(mActivity, "该房间维修中，不能续租", Toast.LENGTH_SHORT).show();
                            }else{
                                // The stored dateIn and dateOut values are reset to empty strings
                                // before the calendar opens, so it starts without a date
                                // selection.
                                UserInfoContext.setUserInfoForm(mActivity, "dateIn", "");
                                UserInfoContext.setUserInfoForm(mActivity, "dateOut", "");
                                Intent intent = new Intent(mActivity, RiLiActivity.class);
                                intent.putExtra("room_id", room_id);
                                // is_xz is passed as true together with the room and renter fields
                                // copied from the details response.
                                intent.putExtra("is_xz", true);
                                intent.putExtra("user_name", user_name);
                                intent.putExtra("room_name", room_name);
                                intent.putExtra("check_in_num", check_in_num);
                                intent.putExtra("type_name", type_name);
                                intent.putExtra("company", company);
                                intent.putExtra("vip_price", vip_price);
                                intent.putExtra("price", price);
                                intent.putExtra("thumb", thumb);
                                intent.putExtra("tel", tel);
                                intent.putExtra("address", address);
                                startActivity(intent);
                            }
                           
                      
                        }else if("-9".equals(""+result_map.get("status"))){
                            Intent intent = new Intent(mActivity, IdentityActivity.class);
                            mActivity.startActivity(intent);
                        }else{
                            Toast.makeText(mActivity, ""+result_map.get("error"), Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(mActivity, "请求异常", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception  ex) {
                    ex.printStackTrace();
                 
                }
            }
        }, true);
    }

    /**
     * Asks the server for the room's electronic key using the order_id loaded by order_details
     * plus the user token.
     */
    private void order_lockcode() {
        final Map<String, Object> postValue = new HashMap<String, Object>();
        postValue.put("token", UserInfoContext.getToken(mActivity));
        postValue.put("order_id", order_id);
        HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
            @Override
            public String execute() throws Exception {
                return SevenHeartService.getInstance().order_lockcode(postValue);
            }
        }, new HttpUtil.UiTask<String>() {
            @Override
            public void execute(String result, Exception exception) {
                
                try {
                    if (!CkxTrans.isNull(result)) {
                        Map result_map = CkxTrans.getMap(result);
                        if("200".equals(""+result_map.get("status"))){
                            // ""+ turns a missing data value into the text "null" before it is
                            // parsed; a failure there falls into the catch below.
                            Map data_map = CkxTrans.getMap(""+result_map.get("data"));
                            // The key is only displayed in a short toast; it is not stored
                            // anywhere.
                            Toast.makeText(mActivity, "电子钥匙："+data_map.get("room_pwd"), Toast.LENGTH_SHORT).show();  
                        }else if("-9".equals(""+result_map.get("status"))){
                            Intent intent = new Intent(mActivity, IdentityActivity.class);
                            OrderListDetailActivity.this.startActivity(intent);
                        }else{
                            Toast.makeText(mActivity, ""+result_map.get("error"), Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(mActivity, "请求异常", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception  ex) {
                    ex.printStackTrace();
                 
                } 
              
            }
        }, true);
    }

}
