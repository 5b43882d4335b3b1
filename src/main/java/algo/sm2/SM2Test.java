/*
 * Checks one fixed SM2 signature: joins two 32-byte coordinate arrays into a public key, hashes a
 * short message with SM3, prints the digest in hex, then prints whether verify accepts the
 * signature.
 */
package algo.sm2;

import algo.sm3.SM3;

import com.quatetix.util.PrintUtil;

public class SM2Test {

	public static void main(String[] args) {

		byte[] x = { -49, -7, -67, 126, -108, 104, 77, -18, 27, -72, -1, 89, 60, 62, -126, 7, -64, 113, 86, 3, 60, -3,
				-11, 124, 103, -24, -99, 31, 81, -98, -92, -93 };
		byte[] y = { -23, 22, -97, -82, 9, 18, 11, -108, -86, 33, 36, 38, -70, 20, -21, 15, 92, 71, 81, -72, -93, 64, -88, 49, 66,
				-85, 88, 36, 14, 121, -79, 81 };

		byte[] plain = { 4, 1, 0, 0, 0, 0, 0, 0, 0, 0 };

		// verify reads the first 32 bytes as r and the next 32 as s.
		byte[] sign = { 14, -24, -50, 31, 63, 124, -21, -50, 22, -23, 18, -107, 44, -125, 47, -20, -96, 30, -62, 52, -39, -24,
				-95, -36, -120, 65, 0, -78, 84, -58, 3, -26, 109, 112, -90, -89, 10, 14, 8, -80, 71, 13, -69, -112, -94, 126, 25,
				-128, -83, 51, -8, 71, -43, -75, 60, -121, -29, 119, 16, -77, -123, 69, -12, 45 };

		SM2 sm2 = new SM2();

		// verify throws unless the key is exactly 64 bytes, x followed by y.
		byte[] pPubKey = new byte[64];
		System.arraycopy(x, 0, pPubKey, 0, x.length);
		System.arraycopy(y, 0, pPubKey, x.length, y.length);

		SM3 sm3 = new SM3();
		sm3.update(plain, 0, plain.length);
		// verify throws for any hash length other than 32 bytes.
		byte[] hash = new byte[32];
		sm3.doFinal(hash, 0);
		PrintUtil.printWithHex(hash);

		boolean rt = sm2.verify(pPubKey, hash, sign);
		System.out.println(rt);

	}

}
