package m.sevenheart.update;

/**
 * 请求服务器地址常量类
 */

public class ServerReqAddress {

	/**
	 * 提交最新版本号
	 */
	public static String UPDATA_VERSION_REQ = "http://update.example/api/index/version";

}
