// Stand-in for the WeChat SDK's BaseResp (billing; WeChat can't be had here): the answer handed to
// IWXAPIEventHandler.onResp. errCode 0 = paid; the stand-in answers -2 (user cancelled) unless test code flips it.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;

    public abstract int getType();
}
