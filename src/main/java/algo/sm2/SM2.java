package algo.sm2;

import algo.crypto.SM2Crypto;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;
import algo.sm2.util.ByteUtil;
import algo.sm3.SM3;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * SM2 Algorithm
 *
 */
public class SM2 extends SM2Crypto {
	/** 椭圆曲线域参数模数:16 进制表示 */
	public static final BigInteger p = new BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFF", 16);
	/** 椭圆曲线域参数-A:16 进制表示 */
	public static final BigInteger a = new BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFC", 16);
	/** 椭圆曲线域参数-B:16 进制表示 */
	public static final BigInteger b = new BigInteger("28E9FA9E9D9F5E344D5A9E4BCF6509A7F39789F515AB8F92DDBCBD414D940E93", 16);
	/** 椭圆曲线基点G的阶-n:16 进制表示 */
	public static final BigInteger n = new BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFF7203DF6B21C6052B53BBF40939D54123", 16);
	/** 椭圆曲线域参数-G-x:16 进制表示 */
	public static final BigInteger Gx = new BigInteger("32C4AE2C1F1981195F9904466A39C9948FE30BBFF2660BE1715A4589334C74C7", 16);
	/** 椭圆曲线域参数-G-y:16 进制表示 */
	public static final BigInteger Gy = new BigInteger("BC3736A2F4F6779C59BDCEE36B692153D0A9877CC62A474002DF32E52139F0A0", 16);
	/** 0 */
	public static final BigInteger ZERO = BigInteger.valueOf(0);
	/** 1 */
	public static final BigInteger ONE = BigInteger.valueOf(1);
	/** 椭圆曲线域Fp(p=256)上的基点 */
	private static ECPoint G = null;
	/** Fp上的椭圆曲线y^2=x^3+ax+b */
	private static ECCurve sm2Curve = null;

	// 初始化椭圆曲线、基点G
	static {
		// 三参数构造
		sm2Curve = new ECCurve.Fp(p, a, b);
		/*
		 * init G
		 */
		G = sm2Curve.createPoint(Gx, Gy, false);
	}

	/**
	 * 根据椭圆曲线的x,y坐标创建一个新的椭圆曲线点
	 * 
	 * @param x x坐标
	 * @param y y坐标
	 * @param withCompression 指定是否压缩
	 * @return 新的椭圆曲线点
	 */
	public ECPoint createPoint(BigInteger x, BigInteger y, boolean withCompression) {
		return sm2Curve.createPoint(x, y, withCompression);
	}

	/**
	 * 解码一个椭圆曲线的点
	 * 
	 * @param encoded 编码的点数据（64 字节时为 x||y）
	 * @return 椭圆曲线的点
	 */
	public ECPoint decodePoint(byte[] encoded) {
		// A 64-byte input is taken as raw x||y with no prefix byte. Any other length goes to the
		// curve's own decoder, which expects the standard prefixed or compressed forms.
		if (encoded.length == 64) {// 64 bytes
			byte[] bX = new byte[32];
			byte[] bY = new byte[32];
			System.arraycopy(encoded, 0, bX, 0, 32);
			System.arraycopy(encoded, 32, bY, 0, 32);
			// Signum 1 reads the bytes as unsigned, so a first byte of 0x80 or more is not taken
			// as negative.
			BigInteger x = new BigInteger(1, bX);
			BigInteger y = new BigInteger(1, bY);
			return createPoint(x, y, false);
		} else {
			return sm2Curve.decodePoint(encoded);
		}
	}

	/**
	 * 生成 SM2 密钥对
	 */
	@Override
	public byte[] generateKeyPair() {
		BigInteger d = null;
		int nBitLength = n.bitLength();
		do {
			// Draws values of n's bit length until one lands in [1, n-1]; reducing mod n would
			// skew the distribution instead.
			d = new BigInteger(nBitLength, new SecureRandom());
		} while (d.equals(ZERO) || (d.compareTo(n) >= 0));
		ECPoint Q = G.multiply(d);

		// Key layout is d||x||y, 32 bytes each. asUnsignedByteArray drops leading zeros, so a
		// 31-byte d is copied in at offset 1.
		byte[] key = new byte[96];
		byte[] bD = BigIntegers.asUnsignedByteArray(d);
		byte[] bX = BigIntegers.asUnsignedByteArray(Q.getX().toBigInteger());
		byte[] bY = BigIntegers.asUnsignedByteArray(Q.getY().toBigInteger());

		System.arraycopy(bD, 0, key, 32 - bD.length, bD.length);
		System.arraycopy(bX, 0, key, 64 - bX.length, bX.length);
		System.arraycopy(bY, 0, key, 96 - bY.length, bY.length);

		return key;
	}

	/**
	 * public key 加密方法
	 * 
	 * @param bPubKey public key data
	 * @param bMessage message to encrypt
	 * @return C1C2C3
	 */
	@Override
	public byte[] encrypt(byte[] bPubKey, byte[] bMessage) {

		BigInteger k = null;
		byte[] t = null;
		byte[] x2 = null;
		byte[] y2 = null;
		ECPoint C = null;
		// The outer loop draws a fresh k whenever the key stream t comes out all zero bytes. An
		// empty message gives an empty t, and new BigInteger on an empty array throws.
		do {
			// step A1: 用随机数发生器产生随机数k， k ∈ [1,n-1]
			int nBitLength = n.bitLength();
			do {
				k = new BigInteger(nBitLength, new SecureRandom());
			} while (k.compareTo(ONE) < 0 || k.compareTo(n) >= 0);

			// step A2: 计算C1 = [k]G=(x1,y1)
			C = G.multiply(k);

			// step A3: 计算椭圆曲线点S=[h]PB；
			ECPoint Pb = decodePoint(bPubKey);
			// Integer division of q by n gives 1 for this curve, since p is only slightly larger
			// than n. So h is 1 and S is Pb itself.
			BigInteger h = ((ECCurve.Fp) (sm2Curve)).getQ().divide(n);
			ECPoint S = Pb.multiply(h);
			if (S.equals(ZERO)) {
				throw new RuntimeException("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0532\ufffd\ufffd\ufffd\u07f5\ufffdS=[h]Pb\ufffd\ufffd\ufffd\u03aa0");
			}

			// step A4: 计算椭圆曲线点[k]PB = (x2, y2)
			// x2为椭圆曲线点[k]PB 的x 坐标，y2为椭圆曲线点[k]PB的y 坐标；
			// 或直接计算椭圆曲线点(x2, y2) = [k]PB；
			ECPoint point = Pb.multiply(k);
			x2 = org.bouncycastle.util.BigIntegers.asUnsignedByteArray(point.getX().toBigInteger());
			y2 = org.bouncycastle.util.BigIntegers.asUnsignedByteArray(point.getY().toBigInteger());

			// step A5: 计算t=KDF(x2||y2, klen)，klen为明文的字节长度；
			// 若t为0，则返回A1
			byte[] buf = new byte[64];
			// x2 and y2 can be shorter than 32 bytes, so each is right-aligned in its half to keep
			// a fixed 64-byte KDF input.
			System.arraycopy(x2, 0, buf, 32 - x2.length, x2.length);
			System.arraycopy(y2, 0, buf, 64 - y2.length, y2.length);
			// 需要对buf即x2Bytes+y2Bytes进行KDF，生成临时密钥(t)
			t = KDF(buf, bMessage.length);

		} while (new BigInteger(t).equals(ZERO)); // step A5
		// step A6: C2=M⊕t
		byte[] C2 = XOR(bMessage, t);

		// step A7: 此处的 input即为 x2||msg||y2
		byte[] input = new byte[64 + bMessage.length];
		// The hash input is x2||M||y2. x2 fills the first 32 bytes, M starts at 32, and y2 ends
		// the array.
		System.arraycopy(x2, 0, input, 32 - x2.length, x2.length);
		System.arraycopy(bMessage, 0, input, 32, bMessage.length);
		System.arraycopy(y2, 0, input, input.length - y2.length, y2.length);

		// C3 = Hash(input)
		// C1||C2||C3 是最终生成的密文
		byte[] C3 = hash(input);

		byte[] bX = BigIntegers.asUnsignedByteArray(C.getX().toBigInteger());
		byte[] bY = BigIntegers.asUnsignedByteArray(C.getY().toBigInteger());
		// Output is C1 as x||y (64 bytes, no prefix) || C2 || C3 (32 bytes). A 10-byte message
		// gives 106 bytes.
		int len = 32 + 32 + bMessage.length + C3.length;
		byte[] out = new byte[len];
		System.arraycopy(bX, 0, out, 32 - bX.length, bX.length);
		System.arraycopy(bY, 0, out, 64 - bY.length, bY.length);
		System.arraycopy(C2, 0, out, 64, C2.length);
		System.arraycopy(C3, 0, out, len - C3.length, C3.length);

		return out;
	}

	/**
	 * private key 解密方法
	 * 
	 * @param bPriKey private key
	 * @param bCipher 待解密的数据
	 * @return M
	 */
	@Override
	public byte[] decrypt(byte[] bPriKey, byte[] bCipher) {
		int len = bCipher.length;
		// 96 bytes is C1 plus C3. Everything between them is C2, so the plaintext length is len -
		// 96.
		if (len < 32 + 32 + 32) {
			throw new RuntimeException("Cipher length: " + len + "bytes");
		}

		byte[] bX = new byte[32];
		byte[] bY = new byte[32];
		byte[] bM = new byte[32];
		byte[] bC = new byte[len - (32 + 32 + 32)];

		System.arraycopy(bCipher, 0, bX, 0, 32);
		System.arraycopy(bCipher, 32, bY, 0, 32);
		System.arraycopy(bCipher, len - 32, bM, 0, 32);
		System.arraycopy(bCipher, 32 + 32, bC, 0, bC.length);

		// 计算椭圆曲线点 d(B)*C1 = (x2, y2).
		// 计算u=Hash（x2|| M || y2）
		// 比较u 和 C3是否相等

		BigInteger c1x = new BigInteger(1, bX);
		BigInteger c1y = new BigInteger(1, bY);
		// C1 comes from the ciphertext, so it must lie on the curve before it is multiplied by the
		// private key.
		if (!isOnCurve(c1x, c1y)) {
			throw new RuntimeException("C1 is not on the curve");
		}
		ECPoint C1 = createPoint(c1x, c1y, false);

		// step B1: 计算dB * C1 = (x2, y2)
		BigInteger dB = new BigInteger(1, bPriKey);
		ECPoint point = C1.multiply(dB);

		byte[] x2 = org.bouncycastle.util.BigIntegers.asUnsignedByteArray(point.getX().toBigInteger());
		byte[] y2 = org.bouncycastle.util.BigIntegers.asUnsignedByteArray(point.getY().toBigInteger());

		// step B2: t=KDF(x2||y2, klen)
		byte[] buf = new byte[64];
		System.arraycopy(x2, 0, buf, 32 - x2.length, x2.length);
		System.arraycopy(y2, 0, buf, 64 - y2.length, y2.length);

		byte[] C2 = bC;
		// klen is the C2 length, so t covers exactly the bytes to unmask.
		byte[] t = KDF(buf, C2.length);

		// step B3: M= C2 ^ t
		if (new BigInteger(t).equals(ZERO)) {
			throw new RuntimeException("\ufffd\ufffd\ufffd\ufffdt=KDF(x2||y2, klen)\ufffd\ufffd\ufffd\u03aa0");
		}

		byte[] message = XOR(C2, t);

		// step B4 :计算u=hash(x2||M||y2)，验证u =C3
		byte[] input = new byte[64 + message.length];
		System.arraycopy(x2, 0, input, 32 - x2.length, x2.length);
		System.arraycopy(message, 0, input, 32, message.length);
		System.arraycopy(y2, 0, input, input.length - y2.length, y2.length);

		byte[] u = hash(input);

		byte[] C3 = bM;

		// The message is returned only when the recomputed hash matches C3.
		if (Arrays.equals(u, C3)) {
			return message;
		} else {
			throw new RuntimeException("\ufffd\ufffd\u03e3\ufffd\ufffd\ufffd\ufffd\ufffd\u04bb\ufffd\ufffd");
		}
	}

	private boolean isOnCurve(BigInteger x, BigInteger y) {
		// Coordinates outside [0, p) are not field elements. Negatives cannot occur because
		// callers parse them unsigned.
		if (x.compareTo(p) >= 0 || y.compareTo(p) >= 0) {
			return false;
		}
		BigInteger lhs = y.multiply(y).mod(p);
		// Horner form of x^3 + ax + b: (x*x + a)*x + b.
		BigInteger rhs = x.multiply(x).add(a).multiply(x).add(b).mod(p);
		return lhs.equals(rhs);
	}

	/**
	 * <p>
	 * Hash.
	 * </p>
	 * 
	 * @param input an array of byte.
	 * @return an array of byte.
	 */
	private byte[] hash(byte[] input) {
		SM3 digest = new SM3();
		digest.update(input, 0, input.length);
		byte[] sm3 = new byte[32];
		digest.doFinal(sm3, 0);

		return sm3;
	}

	/**
	 * <p>
	 * XOR.
	 * </p>
	 * 
	 * @param x an array of byte.
	 * @param y an array of byte.
	 * @return an array of byte.
	 */
	private byte[] XOR(byte[] x, byte[] y) {
		// The result has x's length, so y must be at least as long or indexing throws.
		byte[] z = new byte[x.length];
		for (int i = 0; i < z.length; i++) {
			z[i] = (byte) (x[i] ^ y[i]);
		}
		return z;
	}

	/**
	 * <p>
	 * KDF.
	 * </p>
	 * 
	 * @param Z an array of byte.
	 * @param klen a int.
	 * @return an array of byte.
	 */
	private byte[] KDF(byte[] Z, int klen) {
		int ct = 1;
		int blockSize = 32;
		// Rounds klen up to whole 32-byte SM3 blocks: 10 gives 32, 33 gives 64, and 0 gives an
		// empty array.
		int outLen = (klen % blockSize == 0) ? klen : (klen / blockSize + 1) * blockSize;
		byte[] out = new byte[outLen];

		SM3 sm3 = null;
		byte[] hash = null;
		byte[] buf = null;
		int outOffset = 0;

		for (int i = 0; i < outLen / blockSize; i++) {
			sm3 = new SM3();
			// Each block hashes Z followed by the counter, which starts at 1 and rises by one per
			// block.
			buf = byteArrayCat(Z, int2bytes(ct));
			sm3.update(buf, 0, buf.length);

			hash = new byte[32];
			sm3.doFinal(hash, 0);
			System.arraycopy(hash, 0, out, outOffset, hash.length);
			outOffset += hash.length;
			ct++;
		}

		return out;
	}

	/**
	 * <p>
	 * byteArrayCat.
	 * </p>
	 * 
	 * @param x an array of byte.
	 * @param y an array of byte.
	 * @return an array of byte.
	 */
	private byte[] byteArrayCat(byte[] x, byte[] y) {
		byte[] out = new byte[x.length + y.length];
		System.arraycopy(x, 0, out, 0, x.length);
		System.arraycopy(y, 0, out, x.length, y.length);
		return out;
	}

	private byte[] int2bytes(int num) {
		return ByteUtil.int2bytes(num);
	}

	/**
	 * <p>
	 * sign.
	 * </p>
	 * 
	 * @param bPriKey an array of byte.
	 * @param bHash an array of byte.
	 * @return an array of byte.
	 */
	@Override
	public byte[] sign(byte[] bPriKey, byte[] bHash) {
		if (bPriKey == null) {
			throw new RuntimeException("Private key is null");
		}
		if (bPriKey.length != 32) {
			throw new RuntimeException("Private Key length: " + bPriKey.length * 8 + "bits");
		}
		if (bHash == null) {
			throw new RuntimeException("Hash is null");
		}
		if (bHash.length != 32) {
			throw new RuntimeException("Hash length: " + bHash.length * 8 + "bits");
		}

		// bHash is used as e directly, so callers must pass the SM3 digest they want signed.
		BigInteger e = new BigInteger(1, bHash);

		BigInteger r = null;
		BigInteger s = null;

		do {

			BigInteger k = null;
			do {
				int nBitLength = n.bitLength();

				do {
					k = new BigInteger(nBitLength, new SecureRandom());
				} while (k.equals(ZERO));
				ECPoint p = G.multiply(k);
				BigInteger x = p.getX().toBigInteger();
				r = e.add(x).mod(n);
			} while (r.equals(ZERO) || r.add(k).equals(n));

			BigInteger d = new BigInteger(1, bPriKey);

			// s = (1 + d)^-1 * (k - r*d) mod n. modInverse throws when d + 1 is a multiple of n.
			s = ONE.add(d).modInverse(n).multiply(k.subtract(r.multiply(d))).mod(n);

		} while (s.equals(ZERO));

		byte[] bR = BigIntegers.asUnsignedByteArray(r);
		byte[] bS = BigIntegers.asUnsignedByteArray(s);

		// Signature is r||s, each left-padded to 32 bytes.
		byte[] signature = new byte[32 + 32];

		System.arraycopy(bR, 0, signature, 32 - bR.length, bR.length);
		System.arraycopy(bS, 0, signature, 32 + 32 - bS.length, bS.length);

		return signature;

	}

	/**
	 * <p>
	 * verify.
	 * </p>
	 * 
	 * @param bPubKey an array of byte.
	 * @param bHash an array of byte.
	 * @param bSignature an array of byte.
	 * @return whether the signature is valid.
	 */
	@Override
	public boolean verify(byte[] bPubKey, byte[] bHash, byte[] bSignature) {
		if (bPubKey == null) {
			throw new RuntimeException("Public key is null");
		}
		if (bPubKey.length != 64) {
			throw new RuntimeException("Public Key length: " + bPubKey.length * 8 + "bits");
		}
		if (bHash == null) {
			throw new RuntimeException("Hash is null");
		}
		if (bHash.length != 32) {
			throw new RuntimeException("Invalid Hash length: " + bHash.length * 8 + "bits");
		}
		BigInteger e = new BigInteger(1, bHash);
		byte[] bR = new byte[32];
		byte[] bS = new byte[32];
		// A signature shorter than 64 bytes makes arraycopy throw. Bytes after the first 64 are
		// ignored.
		System.arraycopy(bSignature, 0, bR, 0, 32);
		System.arraycopy(bSignature, 32, bS, 0, 32);
		BigInteger r = new BigInteger(1, bR);
		BigInteger s = new BigInteger(1, bS);
		byte[] bX = new byte[32];
		byte[] bY = new byte[32];
		System.arraycopy(bPubKey, 0, bX, 0, 32);
		System.arraycopy(bPubKey, 32, bY, 0, 32);
		BigInteger x = new BigInteger(1, bX);
		BigInteger y = new BigInteger(1, bY);

		// Both r and s must lie in [1, n-1], or the signature is rejected.
		if (r.compareTo(ONE) >= 0 && r.compareTo(n) < 0) {
			if (s.compareTo(ONE) >= 0 && s.compareTo(n) < 0) {
				BigInteger t = r.add(s).mod(n);
				// t = 0 would drop the public key term from T, so it is rejected.
				if (t.equals(ZERO)) {
					return false;
				}
				ECPoint P = createPoint(x, y, false);
				// T = [s]G + [t]P. The signature holds when (e + T.x) mod n equals r.
				ECPoint T = G.multiply(s).add(P.multiply(t));
				BigInteger R = e.add(T.getX().toBigInteger()).mod(n);
				return R.equals(r);
			}
		}
		return false;
	}

}
