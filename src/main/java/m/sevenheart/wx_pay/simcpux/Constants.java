/*
 * Holds the app, merchant and API-key values shared by the WeChat payment code.
 */
package m.sevenheart.wx_pay.simcpux;

public class Constants {
	
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String MCH_ID = "YOUR_WECHAT_MCH_ID";		// 商户号

    public static final String API_KEY = "YOUR_WECHAT_API_KEY";	// API密钥

}
