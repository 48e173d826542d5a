// Stand-in for the WeChat SDK's IWXAPIEventHandler (billing; WeChat can't be had here): receives what
// IWXAPI.handleIntent reads back from WeChat's callback intent.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
