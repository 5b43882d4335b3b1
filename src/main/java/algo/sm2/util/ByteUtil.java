package algo.sm2.util;

import com.selnelix.util.Bytes;

public class ByteUtil {

	/**
	 * 整数转换为4字节数组(大端序)
	 * @param num 整数
	 * @return 4字节数组
	 */
	public static byte[] int2bytes(int num) {
		// Delegates to Bytes.int2bytes; for example 0x01020304 gives 01 02 03 04.
		return Bytes.int2bytes(num);
	}
}
