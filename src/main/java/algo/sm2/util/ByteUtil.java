package algo.sm2.util;

public class ByteUtil {

	/**
	 * 整数转换为4字节数组(大端序)
	 * @param num 整数
	 * @return 4字节数组
	 */
	public static byte[] int2bytes(int num) {
		return new byte[] { (byte) (num >>> 24), (byte) (num >>> 16), (byte) (num >>> 8), (byte) num };
	}
}
