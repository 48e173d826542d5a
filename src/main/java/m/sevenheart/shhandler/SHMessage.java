/*
 * Message record holding target handler, int fields, payload and Runnable.
 */
package m.sevenheart.shhandler;

//定义消息类
public class SHMessage {
    public SHHandler target;
    public int what;
    public int msg1;
    public int msg2;
    public Object obj;
    public Runnable runnable;
}
