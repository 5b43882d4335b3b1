/*
 * Holds the bit count and eight right-aligned fields: m, e and d are len bytes wide, the five CRT
 * values plen bytes. encode writes a 4-byte big-endian bit count followed by the fields in order,
 * and decode reverses this for exactly size() bytes. The protected constructor lets subclasses
 * choose wider fields.
 */
package com.selnelix.device.bean;

import com.selnelix.device.bean.inf.IRSArefPrivateKey;
import com.selnelix.device.crypto.CryptoException;
import com.selnelix.util.Bytes;

/**
 * RSA私钥(RSArefPrivateKey)：bits(4) || m[256] || e[256] || d[256] || prime[2][128] || pexp[2][128] || coef[128]，
 * 数值靠右存储
 */
public class RSArefPrivateKey implements IRSArefPrivateKey {
	private final int len;
	private final int plen;
	private int bits;
	/* m, e, d, prime1, prime2, pexp1, pexp2, coef */
	private byte[][] fields = new byte[8][];

	public RSArefPrivateKey() {
		this(RSAref_MAX_LEN, RSAref_MAX_PLEN, 0, new byte[8][0]);
	}

	/**
	 * @param values m, e, d, prime1, prime2, pexp1, pexp2, coef
	 */
	public RSArefPrivateKey(int bits, byte[]... values) {
		this(RSAref_MAX_LEN, RSAref_MAX_PLEN, bits, values);
	}

	protected RSArefPrivateKey(int len, int plen, int bits, byte[][] values) {
		this.len = len;
		this.plen = plen;
		this.bits = bits;
		for (int i = 0; i < 8; i++) {
			// values needs all eight entries, or ArrayIndexOutOfBoundsException is thrown; each
			// entry is padded or trimmed to its field width.
			fields[i] = Bytes.rightAlign(values[i], i < 3 ? len : plen);
		}
	}

	public static int sizeof() {
		// Always the standard width; a subclass with wider fields reports its real length only
		// through size().
		return 4 + 3 * RSAref_MAX_LEN + 5 * RSAref_MAX_PLEN;
	}

	@Override
	public int getBits() {
		return bits;
	}

	@Override
	public byte[] getM() {
		// Getters return the stored arrays themselves, so changes made by a caller alter this key.
		return fields[0];
	}

	@Override
	public byte[] getE() {
		return fields[1];
	}

	@Override
	public byte[] getD() {
		return fields[2];
	}

	@Override
	public byte[] encode() {
		return Bytes.concat(Bytes.int2bytes(bits), fields[0], fields[1], fields[2], fields[3], fields[4], fields[5],
				fields[6], fields[7]);
	}

	@Override
	public void decode(byte[] data) throws CryptoException {
		if (data == null || data.length != size()) {
			throw new CryptoException("Illegal RSA private key length( " + (data == null ? 0 : data.length) + " )");
		}
		bits = Bytes.bytes2int(data);
		int off = 4;
		for (int i = 0; i < 8; i++) {
			int n = i < 3 ? len : plen;
			fields[i] = Bytes.subbytes(data, off, n);
			off += n;
		}
	}

	@Override
	public int size() {
		return 4 + 3 * len + 5 * plen;
	}
}
