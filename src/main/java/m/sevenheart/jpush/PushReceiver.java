/*
 * Handles incoming push messages: it drops every broadcast except a received custom message, reads
 * the extras JSON into a map and branches on its type. A ride request is stored in the local
 * jpush_info table before the handler is told, so it is kept even when no handler exists.
 * Acceptance data goes into the shared user_get_map before message 1, so the handler can read it.
 * The other events carry nothing or a bundle, and any exception is caught and printed, so a bad
 * message is dropped.
 */
package m.sevenheart.jpush;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import java.util.Map;

import cn.jpush.android.api.JPushInterface;
import m.sevenheart.SHApplication;
import m.sevenheart.db.DBDao;
import m.sevenheart.rentcar.RentCarActivity;
import m.sevenheart.utils.CkxTrans;

/**
 * 极光推送自定义消息接收。The extras' "type" names the event: "callcar" (a ride request for a
 * driver), "accept", "finish", "cancel" and "booked" (for the passenger). Each is passed on to
 * RentCarActivity's handler as message 0 to 4.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return;
        }
        try {
            Map extras_map = CkxTrans.getMap(intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
            // A missing type becomes the text null, which matches no branch, so the message is
            // ignored.
            String type = "" + extras_map.get("type");
            // Null until the taxi tab has been created; the ride request is stored anyway.
            RentCarActivity.MyHandler handler = SHApplication.getIntance().getHandler();

            if ("callcar".equals(type)) {// 司机收到叫车
                ContentValues values = new ContentValues();
                values.put("time", "" + extras_map.get("time"));
                values.put("origin", "" + extras_map.get("origin"));
                values.put("destination", "" + extras_map.get("destination"));
                values.put("order_sn", "" + extras_map.get("order_sn"));
                values.put("timing", "" + extras_map.get("timing"));
                // The DAO is opened and closed for this one insert.
                DBDao dbDao = new DBDao(context);
                dbDao.insert("jpush_info", values);
                dbDao.closeDB();
                if (handler != null) {
                    handler.sendEmptyMessage(0);
                }
            } else if ("accept".equals(type)) {// 司机已接单
                // These fields are written before message 1 is sent, so the handler finds them set
                // when it runs.
                SHApplication.user_get_map.put("user_name", "" + extras_map.get("user_name"));
                SHApplication.user_get_map.put("grade", "" + extras_map.get("grade"));
                SHApplication.user_get_map.put("order_count_number", "" + extras_map.get("order_count_number"));
                SHApplication.user_get_map.put("car_number", "" + extras_map.get("car_number"));
                SHApplication.user_get_map.put("phone", "" + extras_map.get("phone"));
                if (handler != null) {
                    handler.sendEmptyMessage(1);
                }
            } else if ("finish".equals(type)) {// 行程结束
                if (handler != null) {
                    // Only this event carries data, in the message's bundle under money and
                    // order_sn; without a handler it is lost, unlike a ride request, which is
                    // stored first.
                    Message msg = handler.obtainMessage(2);
                    Bundle bundle = new Bundle();
                    bundle.putString("money", "" + extras_map.get("money"));
                    bundle.putString("order_sn", "" + extras_map.get("order_sn"));
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            } else if ("cancel".equals(type)) {// 司机取消
                if (handler != null) {
                    handler.sendEmptyMessage(3);
                }
            } else if ("booked".equals(type)) {// 预约成功
                if (handler != null) {
                    handler.sendEmptyMessage(4);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
