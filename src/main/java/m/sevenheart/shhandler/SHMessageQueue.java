/*
 * Wraps an unbounded blocking queue, so producers on any thread never wait while the consumer
 * waits for the next message.
 */
package m.sevenheart.shhandler;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 消息队列：任何线程都可以放入消息，SHLooper 所在线程按先后顺序取出。
 */
public class SHMessageQueue {
    private final LinkedBlockingQueue<SHMessage> messages = new LinkedBlockingQueue<SHMessage>();

    public void enqueueMessage(SHMessage msg) {
        messages.offer(msg);
    }

    /**
     * 取下一条消息，队列为空时等待；线程被中断时返回 null。
     */
    SHMessage next() {
        try {
            return messages.take();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that take cleared, so the caller can still see it.
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
