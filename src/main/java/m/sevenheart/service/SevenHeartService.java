/*
 * Wraps a set of remote API calls. Each method turns its parameter map into one POST against a
 * fixed base address plus an endpoint path, and returns the response body as a String. Callers get
 * the shared object from getInstance and put their request fields in the map; apart from that one
 * instance, nothing is kept between calls. Methods through addinfo post with HttpUtil.postRequest,
 * while portrait and every method after it use HttpUtil.postRequestWithFile. Any exception during
 * a call is printed and swallowed, so a null return is the only sign of failure.
 */
package m.sevenheart.service;

import java.util.Map;

import m.sevenheart.utils.HttpUtil;

public class SevenHeartService {
	/**
	 * Holds the shared object; it stays null until getInstance first runs, and no other code here
	 * assigns it.
	 */
	private static SevenHeartService	instance	= null;

	public static SevenHeartService getInstance() {
		// The null test makes creation lazy: a call that finds the field null builds the object,
		// and a call that finds it set returns the stored reference.
		if (instance == null) {
			instance = new SevenHeartService();
		}
		return instance;
	}

	/**
	 * 意见反馈
	 */
	public String feedback(Map<String, Object> params) {
		// A new builder per call means calls on the shared instance share no buffer; the URL is
		// the base address followed by this method's endpoint path.
		StringBuilder sb = new StringBuilder();
		// Starts as null and is overwritten only when the HTTP call returns normally, so a thrown
		// exception leaves null as the return value.
		String result = null;
		try {
			sb.append("https://api.example").append("/api/feedback/index");
			result = HttpUtil.postRequest(sb.toString(), params);
		} catch (Exception e) {
			// Printing the stack trace is the only handling; the exception never reaches the
			// caller, who must test the result for null instead.
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 房间可用日期获取
	 * 
	 */
	public String room_roomdatelist(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		String result = null;
		try {
			sb.append("https://api.example").append("/api/room/roomdatelist");
			// The map is handed to postRequest as received, and the raw response text comes back
			// without any parsing.
			result = HttpUtil.postRequest(sb.toString(), params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 取消房屋收藏
	 */
	public String collect_del(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		String result = null;
		try {
			// Removing and adding a favourite are separate endpoints; which entry is affected
			// depends only on the keys the caller puts in the map.
			sb.append("https://api.example").append("/api/collect/del");
			result = HttpUtil.postRequest(sb.toString(), params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 房屋收藏
	 */
	public String collect_add(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		String result = null;
		try {
			sb.append("https://api.example").append("/api/collect/add");
			result = HttpUtil.postRequest(sb.toString(), params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 订单列表接口
	 */
	public String order_index(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		String result = null;
		try {
			// Order listing, deletion, details, submission, lock code and check-out all sit under
			// the order path and differ only in the final segment.
			sb.append("https://api.example").append("/api/order/index");
			result = HttpUtil.postRequest(sb.toString(), params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 删除订单
	 */
	public String order_del(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		String result = null;
		try {
			sb.append("https://api.example").append("/api/order/del");
			result = HttpUtil.postRequest(sb.toString(), params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 订单详情接口
	 */
	public String order_details(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		String result = null;
		try {
			sb.append("https://api.example").append("/api/order/details");
			result = HttpUtil.postRequest(sb.toString(), params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 提交订单
	 */
	public String order_add(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		String result = null;
		try {
			// The map is not checked before sending, so an empty or incomplete map is still posted
			// and any complaint comes back in the response text.
			sb.append("https://api.example").append("/api/order/add");
			result = HttpUtil.postRequest(sb.toString(), params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 优惠券列表
	 */
	public String coupon(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		String result = null;
		try {
			// The method name coupon maps to the coupon/index path, so the endpoint cannot be read
			// off the method name alone.
			sb.append("https://api.example").append("/api/coupon/index");
			result = HttpUtil.postRequest(sb.toString(), params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 房间可用优惠券列表
	 */
	public String getRoomCoupon(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		String result = null;
		try {
			// The camel-case segment getRoomCoupon is sent exactly as written; the path string
			// gets no case changes.
			sb.append("https://api.example").append("/api/coupon/getRoomCoupon");
			result = HttpUtil.postRequest(sb.toString(), params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 房屋收藏列表接口
	 */
	public String collect(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		String result = null;
		try {
			// Lists favourites through collect/index, the listing counterpart of collect_add and
			// collect_del above.
			sb.append("https://api.example").append("/api/collect/index");
			result = HttpUtil.postRequest(sb.toString(), params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 订单锁定码接口
	 */
	public String order_lockcode(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		String result = null;
		try {
			// Any lock code appears only inside the returned text; this method does not extract
			// it.
			sb.append("https://api.example").append("/api/order/lockcode");
			result = HttpUtil.postRequest(sb.toString(), params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 退房操作
	 */
	public String order_checkingout(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		String result = null;
		try {
			sb.append("https://api.example").append("/api/order/checkingout");
			result = HttpUtil.postRequest(sb.toString(), params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取默认的地区
	 */
	public String index_getSelectedRegion(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		String result = null;
		try {
			// The index prefix is shared by getSelectedRegion, region, index and, further down,
			// getcode.
			sb.append("https://api.example").append("/api/index/getSelectedRegion");
			result = HttpUtil.postRequest(sb.toString(), params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 选择地区
	 */
	public String index_region(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		String result = null;
		try {
			sb.append("https://api.example").append("/api/index/region");
			result = HttpUtil.postRequest(sb.toString(), params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取首页数据
	 */
	public String index_index(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		String result = null;
		try {
			sb.append("https://api.example").append("/api/index/index");
			result = HttpUtil.postRequest(sb.toString(), params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 房间列表
	 */
	public String room_index(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		String result = null;
		try {
			sb.append("https://api.example").append("/api/room/index");
			result = HttpUtil.postRequest(sb.toString(), params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 帐号密码登录
	 */
	public String login(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		String result = null;
		try {
			// Credentials travel only in the caller's map; this class adds no fields of its own,
			// such as a token or session id.
			sb.append("https://api.example").append("/api/login/login");
			result = HttpUtil.postRequest(sb.toString(), params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 退出登录
	 * 
	 */
	public String logout(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		String result = null;
		try {
			// Logout is just another POST; this class keeps no login state, so nothing local is
			// cleared here.
			sb.append("https://api.example").append("/api/login/logout");
			result = HttpUtil.postRequest(sb.toString(), params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 用户注册
	 */
	public String register(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		String result = null;
		try {
			// Registration posts to register/sendreg rather than to a path named after the method.
			sb.append("https://api.example").append("/api/register/sendreg");
			result = HttpUtil.postRequest(sb.toString(), params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 发送验证码
	 */
	public String getcode(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		String result = null;
		try {
			// Sending a code goes through the index path, not the register path used by register
			// and seekpwd.
			sb.append("https://api.example").append("/api/index/getcode");
			result = HttpUtil.postRequest(sb.toString(), params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 忘记密码
	 */
	public String seekpwd(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		String result = null;
		try {
			sb.append("https://api.example").append("/api/register/seekpwd");
			result = HttpUtil.postRequest(sb.toString(), params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取省列表
	 */
	public String province(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		String result = null;
		try {
			// The three region calls differ only in their last segment; the province or city to
			// narrow by has to be in the caller's map, since nothing is added here.
			sb.append("https://api.example").append("/api/region/province");
			result = HttpUtil.postRequest(sb.toString(), params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取某个省份下的城市
	 */
	public String city(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		String result = null;
		try {
			sb.append("https://api.example").append("/api/region/city");
			result = HttpUtil.postRequest(sb.toString(), params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取某个城市下的县区
	 */
	public String county(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		String result = null;
		try {
			sb.append("https://api.example").append("/api/region/county");
			result = HttpUtil.postRequest(sb.toString(), params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 申请加入联盟
	 */
	public String apply(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		String result = null;
		try {
			sb.append("https://api.example").append("/api/league/apply");
			result = HttpUtil.postRequest(sb.toString(), params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 完善资料
	 */
	public String addinfo(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		String result = null;
		try {
			// addinfo is the last method that posts through postRequest; from portrait onward the
			// file-capable variant is used.
			sb.append("https://api.example").append("/api/user/addinfo");
			result = HttpUtil.postRequest(sb.toString(), params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 完善资料,上传头像
	 */
	public String portrait(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		String result = null;
		try {
			sb.append("https://api.example").append("/api/user/portrait");
			// The map is the only argument, so the picture to upload has to be supplied as one of
			// its values.
			result = HttpUtil.postRequestWithFile(sb.toString(), params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 查询用户状态
	 */
	public String status_userstatus(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		String result = null;
		try {
			sb.append("https://api.example").append("/api/status/userstatus");
			// Uses the file-capable variant like every method from portrait onward, though the
			// call only queries status.
			result = HttpUtil.postRequestWithFile(sb.toString(), params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 打车
	 */
	public String rentcar_callcar(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		String result = null;
		try {
			// Calling a car and fetching car orders share the rentcar prefix with stopcalling,
			// vote and comment below.
			sb.append("https://api.example").append("/api/rentcar/callcar");
			result = HttpUtil.postRequestWithFile(sb.toString(), params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取打车订单
	 */
	public String rentcar_callcarorder(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		String result = null;
		try {
			sb.append("https://api.example").append("/api/rentcar/callcarorder");
			result = HttpUtil.postRequestWithFile(sb.toString(), params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 设置在线状态
	 */
	public String chauffeur_statusline(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		String result = null;
		try {
			sb.append("https://api.example").append("/api/chauffeur/statusline");
			result = HttpUtil.postRequestWithFile(sb.toString(), params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 提交当前经纬度
	 */
	public String chauffeur_geoadd(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		String result = null;
		try {
			// Coordinates are whatever the caller placed in the map; no rounding or validation
			// happens here.
			sb.append("https://api.example").append("/api/chauffeur/geoadd");
			result = HttpUtil.postRequestWithFile(sb.toString(), params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 接收订单
	 * 
	 */
	public String chauffeur_acceptorder(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		String result = null;
		try {
			sb.append("https://api.example").append("/api/chauffeur/acceptorder");
			result = HttpUtil.postRequestWithFile(sb.toString(), params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 修改订单状态
	 * 
	 */
	public String chauffeur_changeorderstatus(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		String result = null;
		try {
			// Accepting an order, changing its status and listing driver orders are separate
			// POSTs, so a caller chaining them must check each result for null before the next.
			sb.append("https://api.example").append("/api/chauffeur/changeorderstatus");
			result = HttpUtil.postRequestWithFile(sb.toString(), params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 司机订单列表
	 * 
	 */
	public String chauffeur_listitem(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		String result = null;
		try {
			sb.append("https://api.example").append("/api/chauffeur/listitem");
			result = HttpUtil.postRequestWithFile(sb.toString(), params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 取消招车
	 * 
	 */
	public String rentcar_stopcalling(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		String result = null;
		try {
			// Cancelling sits under rentcar rather than chauffeur, so it is the passenger side's
			// endpoint group.
			sb.append("https://api.example").append("/api/rentcar/stopcalling");
			result = HttpUtil.postRequestWithFile(sb.toString(), params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 排行榜列表
	 * 
	 */
	public String chauffeur_top(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		String result = null;
		try {
			// This path is written with a capital C, unlike the other chauffeur calls, and is sent
			// exactly as written.
			sb.append("https://api.example").append("/api/Chauffeur/top");
			result = HttpUtil.postRequestWithFile(sb.toString(), params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 乘客评价司机
	 */
	public String rentcar_vote(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		String result = null;
		try {
			sb.append("https://api.example").append("/api/rentcar/vote");
			result = HttpUtil.postRequestWithFile(sb.toString(), params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 乘客评论司机
	 */
	public String rentcar_comment(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		String result = null;
		try {
			sb.append("https://api.example").append("/api/rentcar/comment");
			// Voting and commenting are independent POSTs; a caller that sends both makes two
			// requests, and a null from one says nothing about the other.
			result = HttpUtil.postRequestWithFile(sb.toString(), params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
