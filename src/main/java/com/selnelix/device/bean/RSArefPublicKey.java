/*
 * Public key encoded as a 4-byte big-endian bit count followed by modulus and exponent, each
 * right-aligned in len bytes. encode and decode are inverses for exactly size() bytes.
 */
package com.selnelix.device.bean;

import com.selnelix.device.bean.inf.IRSArefPublicKey;
import com.selnelix.device.crypto.CryptoException;
import com.selnelix.util.Bytes;

/**
 * RSA公钥(RSArefPublicKey)：bits(4) || m[256] || e[256]，数值靠右存储
 */
public class RSArefPublicKey implements IRSArefPublicKey {
	private final int len;
	private int bits;
	private byte[] m;
	private byte[] e;

	public RSArefPublicKey() {
		this(RSAref_MAX_LEN, 0, new byte[0], new byte[0]);
	}

	public RSArefPublicKey(int bits, byte[] m, byte[] e) {
		this(RSAref_MAX_LEN, bits, m, e);
	}

	/** @param len 模长字段的字节数 */
	protected RSArefPublicKey(int len, int bits, byte[] m, byte[] e) {
		this.len = len;
		this.bits = bits;
		// Right-alignment keeps the numeric value: exponent {0x01, 0x00, 0x01} becomes len bytes
		// ending in those three.
		this.m = Bytes.rightAlign(m, len);
		this.e = Bytes.rightAlign(e, len);
	}

	/** @return 编码后的长度 */
	public static int sizeof() {
		// Gives the standard width only; an ExRSArefPublicKey must be measured with size().
		return 4 + 2 * RSAref_MAX_LEN;
	}

	@Override
	public int getBits() {
		return bits;
	}

	@Override
	public byte[] getN() {
		return m;
	}

	@Override
	public byte[] getE() {
		return e;
	}

	@Override
	public byte[] encode() {
		return Bytes.concat(Bytes.int2bytes(bits), m, e);
	}

	@Override
	public void decode(byte[] data) throws CryptoException {
		if (data == null || data.length != size()) {
			throw new CryptoException("Illegal RSA public key length( " + (data == null ? 0 : data.length) + " )");
		}
		bits = Bytes.bytes2int(data);
		// subbytes returns new arrays, so the input buffer can be reused after decode.
		m = Bytes.subbytes(data, 4, len);
		e = Bytes.subbytes(data, 4 + len, len);
	}

	@Override
	public int size() {
		return 4 + 2 * len;
	}
}
