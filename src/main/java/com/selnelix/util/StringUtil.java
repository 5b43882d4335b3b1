package com.selnelix.util;

public class StringUtil {

	/**
	 * 字符串按平台默认编码(getBytes())转换后的字节数，即报文中密钥名称的长度前缀
	 * @param str 字符串
	 * @return 字节数
	 */
	public static int getWordCount(String str) {
		// The count depends on the default charset: a Chinese character is 3 bytes in UTF-8 but 2
		// in GBK. Null throws.
		return str.getBytes().length;
	}
}
