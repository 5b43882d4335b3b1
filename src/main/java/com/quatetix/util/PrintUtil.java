/*
 * Formats byte arrays as uppercase hex text, two digits and a space per byte, starting a new line
 * after every sixteenth byte; IntToHex supplies each nibble's digit.
 */
package com.quatetix.util;

public class PrintUtil {

	public static String toHexString(byte[] data) /* 显示字节数组 */
	{
		StringBuilder build = new StringBuilder();
		int n;
		// Counting from 1 makes i % 16 == 0 fire after bytes 16, 32 and so on.
		for (int i = 1; i <= data.length; i++) {
			byte temp = data[i - 1];

			// Masking before shifting drops sign extension, so byte -1 gives 0xF0 >> 4 = 15.
			n = (temp & 0xF0) >> 4;
			build.append(IntToHex(n));// 显示二进制流高四位
			n = temp & 0xF;
			build.append(IntToHex(n));// 显示二进制流低四位
			build.append(" ");
			if (i % 16 == 0)
				build.append('\n');
		}

		return build.toString();
	}

	public static void printWithHex(byte[] data) {
		System.out.println(toHexString(data));
	}

	public static char IntToHex(int n) {
		// Any n outside 0 to 15 returns char 0.
		char c = 0;
		if (n <= 0xF && n >= 0) {
			if (n >= 0 && n <= 9)
				c = (char) ('0' + n);
			else {
				switch (n) {
				case 10:
					c = 'A';
					break;
				case 11:
					c = 'B';
					break;
				case 12:
					c = 'C';
					break;
				case 13:
					c = 'D';
					break;
				case 14:
					c = 'E';
					break;
				case 15:
					c = 'F';
					break;
				}
			}
		}
		return c;
	}

}
