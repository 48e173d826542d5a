/*
 * Binds order rows, each a map of text fields, to order cards and picks which action views show
 * from pay_status and order_status. Taps on the card, tf, xz and delete views are reported with
 * the row position to listeners the host sets; each tap is ignored while its listener is unset.
 * The pay button instead calls room_index, which asks the server for the room's state and opens
 * PayUtilActivity when paying is allowed. The adapter reads the list it was given on every bind
 * and count. The host therefore changes rows by editing that list and notifying.
 */
package m.sevenheart.person.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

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
import m.sevenheart.service.SevenHeartService;
import m.sevenheart.utils.CkxTrans;
import m.sevenheart.utils.HttpUtil;
import m.sevenheart.utils.UserInfoContext;

public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.BodyViewHolder> {

    /** 上下文 */
    private Context context;

    /** 加载布局的对象 */
    private LayoutInflater flater;

    /** 需要展示的数据集合 */
    private List<Map> list;

    /**
     * The caller's list reference is kept as is; getItemCount and onBindViewHolder read it
     * directly.
     */
    public OrderListAdapter(Context mcontext, List<Map> list_map) {
        context = mcontext;
        flater = LayoutInflater.from(context);
        list = list_map;
    }

    @Override
    public BodyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BodyViewHolder(flater.inflate(R.layout.activity_orderlist_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BodyViewHolder holder, final int position) {
        // 获取取出来的条目数据
        Map map = list.get(position);
        // Every field is read with "" +, so a missing key becomes the text "null", and that text
        // appears wherever the field is displayed below.
        String order_id = "" + map.get("order_id");
        final String order_sn = "" + map.get("order_sn");
        final String room_id = "" + map.get("room_id");
        String room_sum = "" + map.get("room_sum");
        String room_name = "" + map.get("room_name");
        final String amount = "" + map.get("amount");
        String user_name = "" + map.get("user_name");
        String tel = "" + map.get("tel");
        String add_time = "" + map.get("add_time");
        String check_in_time = "" + map.get("check_in_time");
        String check_out_time = "" + map.get("check_out_time");
        // 订单状态
        String order_status = "" + map.get("order_status");
        // 支付状态
        String pay_status = "" + map.get("pay_status");
        String city = "" + map.get("city");
        String county = "" + map.get("county");

        String room_tel = "" + map.get("room_tel");
        String address = "" + map.get("address");
        String room_number = "" + map.get("room_number");
        String type_name = "" + map.get("type_name");
        String check_in_num = "" + map.get("check_in_num");
        String thumb = "" + map.get("thumb");

        /** 加载图片 */
        Glide.with(context).load(thumb).into(holder.img_orderlist);

        // 1、未支付
        if ("未支付".equals(pay_status)) {
            // Unpaid shows only the pay button. Its listener captures this row's amount, order_sn
            // and room_id for room_index.
            holder.tv_orderlist_gopay.setText("去支付");
            holder.tv_orderlist_gopay.setVisibility(View.VISIBLE);
            holder.tv_orderlist_tf.setVisibility(View.GONE);
            holder.tv_orderlist_xz.setVisibility(View.GONE);

            // 订单去支付
            holder.tv_orderlist_gopay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    room_index(amount, order_sn, room_id);
                }
            });
        }

        // 2、已支付
        if ("已支付".equals(pay_status)) {
            holder.tv_orderlist_gopay.setText("已支付");
            // Paid turns the pay view into a plain label; removing its listener keeps a reused row
            // from starting a payment.
            holder.tv_orderlist_gopay.setOnClickListener(null);
            holder.tv_orderlist_gopay.setVisibility(View.VISIBLE);
            holder.tv_orderlist_tf.setVisibility(View.GONE);
            holder.tv_orderlist_xz.setVisibility(View.VISIBLE);
            holder.tv_orderlist_xz.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (xzListener != null) {
                        xzListener.onBtnOnClick_xz(v, position);
                    }
                }
            });
        }

        // 3、订单状态2
        if ("2".equals(order_status)) {
            holder.tv_orderlist_tf.setText("退租"); // a reused row may still say 已退租
            // order_status is checked after pay_status, so for 2 or 3 its visibility choice wins.
            // For example, pay_status 已支付 with order_status 2 hides the pay label and shows both
            // tf and xz.
            holder.tv_orderlist_gopay.setVisibility(View.GONE);
            holder.tv_orderlist_tf.setVisibility(View.VISIBLE);
            holder.tv_orderlist_xz.setVisibility(View.VISIBLE);

            // 租客退出
            holder.tv_orderlist_tf.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 租客退出
                    if (tfListener != null) {
                        tfListener.onBtnOnClick_tf(v, position);

                    }
                }
            });

            // 解挂
            holder.tv_orderlist_xz.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (xzListener != null) {
                        xzListener.onBtnOnClick_xz(v, position);

                    }
                }
            });
        }

        // 4、已退租
        if ("3".equals(order_status)) {
            // Status 3 reuses the checkout view as a label with the text "已退租". The check-out
            // listener a reused row may carry is cleared here.
            holder.tv_orderlist_tf.setText("已退租");
            holder.tv_orderlist_tf.setOnClickListener(null);
            holder.tv_orderlist_gopay.setVisibility(View.GONE);
            holder.tv_orderlist_tf.setVisibility(View.VISIBLE);
            holder.tv_orderlist_xz.setVisibility(View.VISIBLE);

            // 解挂
            holder.tv_orderlist_xz.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (xzListener != null) {
                        xzListener.onBtnOnClick_xz(v, position);
                    }
                }
            });
        }

        // 订单删除
        holder.linearDel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (delListener != null) {
                    // The delete listener is attached on every bind, whatever the status, so each
                    // row can report a delete.
                    delListener.onBtnOnClick_del(v, position);
                }
            }
        });

        // 支付状态
        holder.tv_orderlist_status.setText(pay_status);

        // 房间名
        holder.tv_orderlist_roomname.setText(room_name);

        // 入住时间-天数
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // Both dates are parsed as yyyy-MM-dd. A parse failure is printed and counts 0 days.
        days = 0;
        try {
            Date d1 = df.parse(check_in_time);
            Date d2 = df.parse(check_out_time);
            // The millisecond gap is divided by the 86,400,000 ms in a day and cut toward zero, so
            // dates one day apart give 1 and dates three days apart give 3.
            days = (d2.getTime() - d1.getTime()) / (24 * 60 * 60 * 1000);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        // For a three-day stay, the line ends with " 共3天" after the two dates joined by a dash.
        holder.tv_orderlist_roomdetime.setText(check_in_time + "-" + check_out_time + " 共" + days + "天");

        // 描述
        holder.tv_orderlist_roomdetail.setText(type_name + "-宜住" + check_in_num + "人 " + city + county);

        // 总金额
        holder.tv_orderlist_zj.setText("总金额：￥" + amount);

        // 条目点击事件
        holder.linaer_orderlist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // A tap anywhere on the card reports to mListener with the position bound
                    // here.
                    mListener.onBtnOnClick(v, position);
                }
            }
        });

    }

    /**
     * Scratch value for onBindViewHolder only. It is reset to 0 before each parse, so a failed
     * parse never shows the previous row's count.
     */
    private long days;

    /** 查询房间状态，可以支付时跳转到支付界面 */
    private void room_index(String amount, String order_sn, String room_id) {
        // Only room_id and token are sent. amount and order_sn stay in the callback and become the
        // order_amount and order_sn extras.
        final Map<String, Object> postValue = new HashMap<>();
        postValue.put("room_id", room_id);
        postValue.put("token", UserInfoContext.getToken(context));

        HttpUtil.postTask(context, new HttpUtil.NetTask<String>() {

            @Override
            public String execute() throws Exception {
                return SevenHeartService.getInstance().room_index(postValue);
            }
        }, new HttpUtil.UiTask<String>() {

            @Override
            public void execute(String result, Exception e) {
                try {
                    if (!CkxTrans.isNull(result)) {
                        Map result_map = CkxTrans.getMap(result);
                        if ("200".equals("" + result_map.get("status"))) {
                            Map data_map = CkxTrans.getMap(result_map.get("data").toString());
                            // Room status 0 opens payment, 1 and 2 refuse with a toast, and 3
                            // shows a notice but still opens payment. Any other value does
                            // nothing.
                            String status = "" + data_map.get("status");
                            // 可以支付，跳转到支付界面
                            if ("0".equals(status)) {
                                Intent intent_pay = new Intent(context, PayUtilActivity.class);
                                intent_pay.putExtra("order_amount", amount);
                                intent_pay.putExtra("order_sn", order_sn);
                                context.startActivity(intent_pay);
                            }
                            // 维修中
                            else if ("1".equals(status)) {
                                Toast.makeText(context, "该房间维修中，不能支付", Toast.LENGTH_SHORT).show();
                            }
                            // 已出租
                            else if ("2".equals(status)) {
                                Toast.makeText(context, "该房间已出租，不能支付", Toast.LENGTH_SHORT).show();
                            } else if ("3".equals(status)) {
                                Toast.makeText(context, "该房间打扫中", Toast.LENGTH_SHORT).show();
                                // 支付
                                Intent intent_pay = new Intent(context, PayUtilActivity.class);
                                intent_pay.putExtra("order_amount", amount);
                                intent_pay.putExtra("order_sn", order_sn);
                                context.startActivity(intent_pay);
                            }
                        } else if ("-9".equals("" + result_map.get("status"))) {
                            // status=-9是未实名认证-==跳到实名认证
                            Intent intent = new Intent(context, IdentityActivity.class);
                            context.startActivity(intent);
                        } else {
                            // A non-200, non-(-9) status shows the server's error field; the user
                            // gets no other sign.
                            Toast.makeText(context, "" + result_map.get("error"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "请求异常", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e1) {
                    // Parse errors are only printed, so the user sees no message.
                    e1.printStackTrace();
                }
            }
        }, true);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow position, so a row's id changes when rows are inserted or removed above it.
        return position;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /** 设置内部类BodyViewHolder */
    public class BodyViewHolder extends RecyclerView.ViewHolder {

        /** 支付状态 */
        TextView tv_orderlist_status;

        /** 展示的图片控件 */
        ImageView img_orderlist;

        /** 房间名 */
        TextView tv_orderlist_roomname;

        /** 进行布局条目的点击事件 */
        LinearLayout linaer_orderlist;

        /** 房间描述-户型-x人-城市 */
        TextView tv_orderlist_roomdetail;

        /** 入住和退租时间 */
        TextView tv_orderlist_roomdetime;

        /** 总金额 */
        TextView tv_orderlist_zj;

        /** 去付款 */
        TextView tv_orderlist_gopay;

        /** 退房按钮 */
        TextView tv_orderlist_tf;

        /** 解挂按钮 */
        TextView tv_orderlist_xz;

        /** 订单删除按钮 */
        LinearLayout linearDel;

        /**
         * Each view is looked up once per inflated row and reused on every bind. An id missing
         * from activity_orderlist_item leaves its field null.
         */
        public BodyViewHolder(View convertView) {
            super(convertView);

            tv_orderlist_status = (TextView) convertView.findViewById(R.id.tv_orderlist_status);
            img_orderlist = (ImageView) convertView.findViewById(R.id.img_orderlist);
            tv_orderlist_roomname = (TextView) convertView.findViewById(R.id.tv_orderlist_roomname);
            linaer_orderlist = (LinearLayout) convertView.findViewById(R.id.linaer_orderlist);
            tv_orderlist_roomdetail = (TextView) convertView.findViewById(R.id.tv_orderlist_roomdetail);
            tv_orderlist_roomdetime = (TextView) convertView.findViewById(R.id.tv_orderlist_roomdetime);
            tv_orderlist_zj = (TextView) convertView.findViewById(R.id.tv_orderlist_zj);

            tv_orderlist_gopay = (TextView) convertView.findViewById(R.id.tv_orderlist_gopay);
            tv_orderlist_tf = (TextView) convertView.findViewById(R.id.tv_orderlist_tf);
            tv_orderlist_xz = (TextView) convertView.findViewById(R.id.tv_orderlist_xz);

            linearDel = (LinearLayout) convertView.findViewById(R.id.linearDel);
        }

    }

    // 添加条目的监听器
    private OnBtnOnclickListener mListener;

    /** 自定义监听器接口，条目点击 */
    public interface OnBtnOnclickListener {
        /**
         * position is the value captured when the row was bound, passed back unchanged.
         */
        void onBtnOnClick(View v, int position);
    }

    // 添加条目的监听器
    private OnBtnOnclickListener_tf tfListener;

    /** 自定义监听器接口，退房 */
    public interface OnBtnOnclickListener_tf {
        void onBtnOnClick_tf(View v, int position);
    }

    // 添加条目的监听器
    private OnBtnOnclickListener_xz xzListener;

    /** 自定义监听器接口--解挂 */
    public interface OnBtnOnclickListener_xz {
        void onBtnOnClick_xz(View v, int position);
    }

    // 订单删除
    private OnBtnOnclickListener_del delListener;

    public interface OnBtnOnclickListener_del {
        void onBtnOnClick_del(View v, int position);
    }

    /**
     * A click reads its listener field when it happens, so a listener set after rows were bound
     * still gets their taps.
     */
    public void setBtnOnClickListener(OnBtnOnclickListener listener) {
        mListener = listener;
    }

    // 添加条目的监听器
    public void setBtnOnClickListener_tf(OnBtnOnclickListener_tf listener) {
        tfListener = listener;
    }

    // 添加条目的监听器
    public void setBtnOnClickListener_xz(OnBtnOnclickListener_xz listener) {
        xzListener = listener;
    }

    // 订单删除
    public void setBtnOnClickListener_del(OnBtnOnclickListener_del listener) {
        delListener = listener;
    }

}
