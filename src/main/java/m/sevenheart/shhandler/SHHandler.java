/*
 * Connects a CallBack to the queue of the constructing thread's SHLooper, throwing if
 * SHLooper.myLooper() gives none; sendMessage enqueues there and dispatchMessage hands messages to
 * the CallBack.
 */
package m.sevenheart.shhandler;

/**
 * 创建一个SHHandler时，需要实现一个CallBack接口来处理发送过来的消息
 * 创建一个SHHandler前，必须先调用SHLooper.prepare()方法，将该线程中的SHMessage加入到当前线程中管理
 * 通过sendMessage(SHMessage msg)实现，发送消息的功能
 */
public class SHHandler {
    private SHMessageQueue queue;
    private CallBack callBack;
    public interface CallBack{
        public void handleMessage(SHMessage msg);
    }
    public SHHandler(CallBack callBack){
        SHLooper looper = SHLooper.myLooper();
        if (looper == null){
            throw new RuntimeException("在新开的线程中。创建SHHandler对象需要先调用SHLooper.prepare()方法。");
        }
        queue = looper.queue;
        this.callBack = callBack;
    }
    public void sendMessage(SHMessage msg){
        // Stamping the target first lets the message carry this handler onto the queue.
        msg.target = this;
        queue.enqueueMessage(msg);
    }
    public void dispatchMessage(SHMessage msg){
        callBack.handleMessage(msg);
    }
}
