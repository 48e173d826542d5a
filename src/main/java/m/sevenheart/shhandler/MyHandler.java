package m.sevenheart.shhandler;

import android.os.Handler;
import android.os.Message;

/**
 * Extends Android's Handler; messages it receives are consumed without any action.
 */
public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // process incoming messages here
            // this will run in the thread, which instantiates it
        }
    }
