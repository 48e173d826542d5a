/*
 * Holds one shared helper that forwards alias-setting requests to the push service, plus a public
 * static sequence number that callers can pass along.
 */
package m.sevenheart.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送别名设置
 */
public class TagAliasOperatorHelper {

    /** 设置（覆盖） */
    public static final int ACTION_SET = 2;

    /** 请求序号，JPush回调时据此对应请求 */
    public static int sequence = 1;

    private static TagAliasOperatorHelper mInstance;

    /**
     * Created on the first call and then reused.
     */
    public static TagAliasOperatorHelper getInstance() {
        if (mInstance == null) {
            mInstance = new TagAliasOperatorHelper();
        }
        return mInstance;
    }

    /**
     * Only setting an alias is supported; the server addresses pushes to that alias (user_id).
     */
    public void handleAction(Context context, int sequence, TagAliasBean tagAliasBean) {
        // Any other action, or a bean not marked as an alias action, does nothing and raises no
        // error.
        if (tagAliasBean.action == ACTION_SET && tagAliasBean.isAliasAction) {
            JPushInterface.setAlias(context, sequence, tagAliasBean.alias);
        }
    }

    public static class TagAliasBean {
        public int action;
        public String alias;
        public boolean isAliasAction;
    }

}
