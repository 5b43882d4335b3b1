/*
 * Static helpers for fixed binary layouts: big-endian int packing, slicing, concatenation,
 * right-aligning numbers into fixed fields, and uppercase hex in both directions.
 */
package com.selnelix.util;

/**
 * 字节数组工具(整数均为大端序)
 */
public class Bytes {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/** 整数转4字节数组 */
	public static byte[] int2bytes(int num) {
		// 0x01020304 becomes {1, 2, 3, 4}.
		return new byte[] { (byte) (num >>> 24), (byte) (num >>> 16), (byte) (num >>> 8), (byte) num };
	}

	/** 整数转2字节数组(信封中的长度字段) */
	public static byte[] intTobyte(int num) {
		// Only the low 16 bits survive: 0x71 gives {0x00, 0x71}, and so does 0x10071.
		return new byte[] { (byte) (num >>> 8), (byte) num };
	}

	/** 前4字节转整数 */
	public static int bytes2int(byte[] b) {
		return bytes2int(b, 0);
	}

	/** 自offset起4字节转整数 */
	public static int bytes2int(byte[] b, int offset) {
		return ((b[offset] & 0xFF) << 24) | ((b[offset + 1] & 0xFF) << 16) | ((b[offset + 2] & 0xFF) << 8)
				| (b[offset + 3] & 0xFF);
	}

	/** 截取子数组 */
	public static byte[] subbytes(byte[] b, int offset, int length) {
		// Bounds outside b throw IndexOutOfBoundsException, which EnvelopeData turns into a
		// truncation error.
		byte[] sub = new byte[length];
		System.arraycopy(b, offset, sub, 0, length);
		return sub;
	}

	/** 依次拼接多个数组 */
	public static byte[] concat(byte[]... parts) {
		int len = 0;
		for (byte[] p : parts) {
			len += p.length;
		}
		byte[] out = new byte[len];
		int off = 0;
		for (byte[] p : parts) {
			System.arraycopy(p, 0, out, off, p.length);
			off += p.length;
		}
		return out;
	}

	/**
	 * 数值右对齐到定长字段：较短时左补0，较长时取末尾length字节
	 */
	public static byte[] rightAlign(byte[] value, int length) {
		byte[] field = new byte[length];
		int n = Math.min(value.length, length);
		// Copies the last n bytes of value to the end of field: a 33-byte array aligned to 32
		// loses its first byte, and 3 bytes aligned to 8 land at indices 5 to 7.
		System.arraycopy(value, value.length - n, field, length - n, n);
		return field;
	}

	/** 十六进制字符串(大写) */
	public static String bytes2hex(byte[] b) {
		if (b == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (byte v : b) {
			sb.append(HEX[(v >> 4) & 0x0F]).append(HEX[v & 0x0F]);
		}
		return sb.toString();
	}

	/** 十六进制字符串(日志用) */
	public static String hexEncode(byte[] b) {
		return bytes2hex(b);
	}

	/** 十六进制字符串转字节数组 */
	public static byte[] hex2bytes(String hex) {
		// Odd-length input ignores its last character; a non-hex pair throws
		// NumberFormatException; lowercase digits are accepted.
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}
}
