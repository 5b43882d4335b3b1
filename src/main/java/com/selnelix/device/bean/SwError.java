/*
 * Turns device error codes into readable text. Each named code is SDR_BASE plus a small offset.
 * toErrorInfo uses that offset as an index into INFO, and SDR_OK maps to index 0. The result
 * always ends with the code in lowercase hex without leading zeros.
 */
package com.selnelix.device.bean;

/**
 * GM/T 0018 设备接口错误码
 */
public class SwError {
	public static final int SDR_OK = 0x0;
	public static final int SDR_BASE = 0x01000000;
	public static final int SDR_UNKNOWERR = SDR_BASE + 0x00000001;
	public static final int SDR_NOTSUPPORT = SDR_BASE + 0x00000002;
	public static final int SDR_COMMFAIL = SDR_BASE + 0x00000003;
	public static final int SDR_HARDFAIL = SDR_BASE + 0x00000004;
	public static final int SDR_OPENDEVICE = SDR_BASE + 0x00000005;
	public static final int SDR_OPENSESSION = SDR_BASE + 0x00000006;
	public static final int SDR_PARDENY = SDR_BASE + 0x00000007;
	public static final int SDR_KEYNOTEXIST = SDR_BASE + 0x00000008;
	public static final int SDR_ALGNOTSUPPORT = SDR_BASE + 0x00000009;
	public static final int SDR_ALGMODNOTSUPPORT = SDR_BASE + 0x0000000A;
	public static final int SDR_PKOPERR = SDR_BASE + 0x0000000B;
	public static final int SDR_SKOPERR = SDR_BASE + 0x0000000C;
	public static final int SDR_SIGNERR = SDR_BASE + 0x0000000D;
	public static final int SDR_VERIFYERR = SDR_BASE + 0x0000000E;
	public static final int SDR_SYMOPERR = SDR_BASE + 0x0000000F;
	public static final int SDR_STEPERR = SDR_BASE + 0x00000010;
	public static final int SDR_FILESIZEERR = SDR_BASE + 0x00000011;
	public static final int SDR_FILENOEXIST = SDR_BASE + 0x00000012;
	public static final int SDR_FILEOFSERR = SDR_BASE + 0x00000013;
	public static final int SDR_KEYTYPEERR = SDR_BASE + 0x00000014;
	public static final int SDR_KEYERR = SDR_BASE + 0x00000015;
	public static final int SDR_ENCDATAERR = SDR_BASE + 0x00000016;
	public static final int SDR_RANDERR = SDR_BASE + 0x00000017;
	public static final int SDR_PRKRERR = SDR_BASE + 0x00000018;
	public static final int SDR_MACERR = SDR_BASE + 0x00000019;
	public static final int SDR_FILEEXISTS = SDR_BASE + 0x0000001A;
	public static final int SDR_FILEWERR = SDR_BASE + 0x0000001B;
	public static final int SDR_NOBUFFER = SDR_BASE + 0x0000001C;
	public static final int SDR_INARGERR = SDR_BASE + 0x0000001D;
	public static final int SDR_OUTARGERR = SDR_BASE + 0x0000001E;

	/**
	 * Position is the lookup key: entry n must describe SDR_BASE + n. The 31 entries therefore run
	 * from SDR_OK and then 0x01 through 0x1E, and a new code needs its text at the matching
	 * position.
	 */
	private static final String[] INFO = { "SDR_OK 成功", "SDR_UNKNOWERR 未知错误", "SDR_NOTSUPPORT 不支持的接口调用",
			"SDR_COMMFAIL 与设备通信失败", "SDR_HARDFAIL 运算模块无响应", "SDR_OPENDEVICE 打开设备失败", "SDR_OPENSESSION 创建会话失败",
			"SDR_PARDENY 无私钥使用权限", "SDR_KEYNOTEXIST 不存在的密钥调用", "SDR_ALGNOTSUPPORT 不支持的算法调用",
			"SDR_ALGMODNOTSUPPORT 不支持的算法模式调用", "SDR_PKOPERR 公钥运算失败", "SDR_SKOPERR 私钥运算失败", "SDR_SIGNERR 签名运算失败",
			"SDR_VERIFYERR 验证签名失败", "SDR_SYMOPERR 对称算法运算失败", "SDR_STEPERR 多步运算步骤错误", "SDR_FILESIZEERR 文件长度超出限制",
			"SDR_FILENOEXIST 指定的文件不存在", "SDR_FILEOFSERR 文件起始位置错误", "SDR_KEYTYPEERR 密钥类型错误", "SDR_KEYERR 密钥错误",
			"SDR_ENCDATAERR ECC加密数据错误", "SDR_RANDERR 随机数产生失败", "SDR_PRKRERR 私钥使用权限获取失败", "SDR_MACERR MAC运算失败",
			"SDR_FILEEXISTS 指定文件已存在", "SDR_FILEWERR 文件写入失败", "SDR_NOBUFFER 存储空间不足", "SDR_INARGERR 输入参数错误",
			"SDR_OUTARGERR 输出参数错误" };

	/**
	 * 错误码转换为错误信息
	 * @param code 错误码
	 * @return 错误信息
	 */
	public static String toErrorInfo(int code) {
		// SDR_SIGNERR (0x0100000D) gives n = 13 and text ending in "(0x100000d)". A small raw code
		// such as 5 gives a negative n.
		int n = code == SDR_OK ? 0 : code - SDR_BASE;
		// Negative or too-large offsets fall back to "Unknown error" but keep the hex suffix; -1
		// prints as ffffffff.
		String info = n >= 0 && n < INFO.length ? INFO[n] : "Unknown error";
		return info + "(0x" + Integer.toHexString(code) + ")";
	}
}
