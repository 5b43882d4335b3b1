package com.selnelix.device.bean;

import java.util.logging.Logger;

/**
 * 全局数据
 */
public class GlobalData {
	/** 日志 */
	public static final Logger logger = Logger.getLogger("com.selnelix.device");

	/** 已登录的应用名 */
	public static String appName = null;

	/** 已获取的登录令牌 */
	public static String appToken = null;

	/** 对称运算密钥类型：请求中携带的外部密钥(会话密钥句柄) */
	public static final int KEY_TYPE_EXTERNAL_KEY = 0;

	/** 对称运算密钥类型：按名称指定的内部密钥加密密钥 */
	public static final int KEY_TYPE_KEK = 1;
}
