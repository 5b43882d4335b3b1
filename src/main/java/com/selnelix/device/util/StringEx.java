package com.selnelix.device.util;

/**  
 * 类描述：对String类的增强
 *  
 */
public class StringEx {

	private String str = null;
	
	public StringEx(String str) {
		// The text is lower-cased once here, so startsWith and contains only match lower-case
		// arguments. A null str fails at once.
		this.str = str.toLowerCase();
	}
	
	/**
	 * 字符串截取
	 * @param beginIndex 截取位置
	 * @return 截取后的字符串
	 */
	public StringEx substring(int beginIndex) {
		return new StringEx(str.substring(beginIndex));
	}
	
	/**
	 * 字符串是否以结果字符串作为开始？
	 * @param prefix 前部结果
	 * @return 真或假
	 */
	public boolean startsWith(String prefix) {
		return str.startsWith(prefix);
	}
	
	/**
	 * 判断字符串是否包含结果字符串
	 * @param subStr 结果字符串
	 * @return 真或假
	 */
	public boolean contains(String subStr) {
		// An empty subStr returns true. A subStr longer than the text returns false without
		// scanning.
		if(subStr.length() > str.length()) {
			return false;
		}
		int len = str.length() - subStr.length();
		boolean flag = true;
		// len+1 start positions are tried, so a match ending at the last character is still found.
		for(int i=0; i<len+1; i++) {
			flag = true;
			for(int j=0; j<subStr.length(); j++) {
				if(str.charAt(i + j) != subStr.charAt(j)) {
					flag = false;
					break;
				}
			}
			if(flag)
				break;
		}
		return flag;
	}
	
	@Override
	public String toString() {
		return str;
	}
}
