/*
 * Gathers the server endpoint strings the app calls as fixed constants, covering sign-in, account,
 * images, alert, notice and event lists, verification codes and the update descriptor. They all
 * share one host, port and whcop path prefix, so moving the server means changing every string.
 */
package com.pellavo.util;

/**
 * Some values end with a slash and others do not, so whatever a caller appends becomes a new path
 * segment only on the former.
 */
public class Interface {

	/**
	 * 账号登录接口
	 */
	 public static final String WHCOP_LANDING_URL="http://203.0.113.10:4765/whcop/api/account/signin";

	/**
	 * 账号接口
	 */
	public static final String WHCOP_NAME_NEW = "http://203.0.113.10:4765/whcop/api/account/";

	//图片服务器
	public static final String WHCOP_IMAGE_URL="http://203.0.113.10:4765/whcop";
	
	/**
	 * 首页内容获取接口
	 */
	// 告警列表
	 public static final String WHCOP_ALERT_LIST =
	 "http://203.0.113.10:4765/whcop/api/alert/list/";
	// 通知列表
	public static final String WHCOP_NOTICE_LIST = "http://203.0.113.10:4765/whcop/api/notice/list/";
	// 事件列表
	public static final String WHCOP_EVENT_LIST = "http://203.0.113.10:4765/whcop/api/event/list/";

	//告警页面内容接口
	public static final String WHCOP_ALERT_CALL = "http://203.0.113.10:4765/whcop/api/alert";
	//事件页面内容接口
	public static final String WHCOP_EVENT_CALL= "http://203.0.113.10:4765/whcop/api/event";
	
	//请求验证码接口
	public static final String WHCOP_VERIFICATION_CODE="http://203.0.113.10:4765/whcop/api/account/pwd/";
	
	//测试接口
	public static final String WHCOP_TESTOFFCIAL_TUGGLE_TEST="http://203.0.113.10:4765/whcop/api";

	/**
	 * 升级接口
	 */
	// 软件版本信息
	public static final String WHCOP_NEW_apk = "http://203.0.113.10:4765/whcop/android_app.json";
	
}
