/*
 * Gives a thread its own looper with a private queue; after prepare, loop blocks that thread and
 * passes each message, in arrival order, to its target's dispatchMessage until the thread is
 * interrupted.
 */
package m.sevenheart.shhandler;

/**
 * 每个线程一个SHLooper：prepare() 把它绑到当前线程，loop() 在该线程上依次取出消息交给 msg.target 处理。
 */
public class SHLooper {
    private static final ThreadLocal<SHLooper> sThreadLocal = new ThreadLocal<SHLooper>();
    SHMessageQueue queue;

    private SHLooper() {
        queue = new SHMessageQueue();
    }

    public static void prepare() {
        if (sThreadLocal.get() != null) {
            throw new RuntimeException("每个线程只能创建一个SHLooper");
        }
        sThreadLocal.set(new SHLooper());
    }

    public static SHLooper myLooper() {
        return sThreadLocal.get();
    }

    /**
     * 阻塞当前线程处理消息，线程被中断时返回。
     */
    public static void loop() {
        SHLooper me = myLooper();
        if (me == null) {
            throw new RuntimeException("调用loop()前需要先调用SHLooper.prepare()方法。");
        }
        for (; ; ) {
            SHMessage msg = me.queue.next();
            // A null message means the queue's wait was interrupted; the interrupt flag has been
            // set again, and the loop ends.
            if (msg == null) {
                return;
            }
            msg.target.dispatchMessage(msg);
        }
    }
}
