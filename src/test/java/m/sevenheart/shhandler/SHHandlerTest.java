/*
 * Checks the SHHandler/SHLooper pair on plain threads. A looper thread prepares, builds a handler
 * and passes it back through a SynchronousQueue, then loops; the test thread's messages must run
 * on that thread in send order. A handler built on a thread that never prepared must throw.
 */
package m.sevenheart.shhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SHHandlerTest {

    /** A looper thread gets the messages another thread sends, on itself and in order. */
    @Test
    public void messagesReachTheLooperThreadInOrder() throws Exception {
        List<String> got = new CopyOnWriteArrayList<>();
        SynchronousQueue<SHHandler> ready = new SynchronousQueue<>();
        Thread looper = new Thread(() -> {
            SHLooper.prepare();
            try {
                ready.put(new SHHandler(msg -> got.add(Thread.currentThread().getName() + ":" + msg.what + ":" + msg.obj)));
            } catch (InterruptedException e) {
                return;
            }
            SHLooper.loop();
        }, "sh-looper");
        looper.start();
        // Returns null if the looper thread hasn't handed over a handler within five seconds.
        SHHandler handler = ready.poll(5, TimeUnit.SECONDS);
        for (int i = 1; i <= 3; i++) {
            SHMessage msg = new SHMessage();
            msg.what = i;
            msg.obj = "m" + i;
            handler.sendMessage(msg);
        }
        // Polls for up to five seconds, since delivery happens on the other thread.
        for (long end = System.currentTimeMillis() + 5000; got.size() < 3 && System.currentTimeMillis() < end; ) Thread.sleep(10);
        assertEquals(List.of("sh-looper:1:m1", "sh-looper:2:m2", "sh-looper:3:m3"), got);
        // Interrupting must end the loop, and the join checks that the thread finished.
        looper.interrupt();
        looper.join(5000);
        assertTrue(!looper.isAlive());
    }

    @Test
    public void handlerWithoutPrepareThrows() throws Exception {
        Thread t = new Thread(() -> {
            try {
                new SHHandler(msg -> { });
                fail();
            } catch (RuntimeException e) {
                assertEquals("在新开的线程中。创建SHHandler对象需要先调用SHLooper.prepare()方法。", e.getMessage());
                // Assertions on this thread can't fail the test, so the new name marks that this
                // branch ran; fail() throws an AssertionError, which this catch doesn't take, so
                // the name stays unchanged if no exception came.
                Thread.currentThread().setName("threw");
            }
        });
        t.start();
        t.join(5000);
        assertEquals("threw", t.getName());
    }
}
