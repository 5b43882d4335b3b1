/*
 * Public key encoded as a 4-byte big-endian bit count followed by x and y, each right-aligned in
 * ECCref_MAX_LEN bytes. encode and decode round-trip exactly size() bytes, and decode rejects null
 * or any other length with CryptoException.
 */
package com.selnelix.device.bean;

import com.selnelix.device.bean.inf.IStructure;
import com.selnelix.device.crypto.CryptoException;
import com.selnelix.util.Bytes;

/**
 * SM2公钥(ECCrefPublicKey)：bits(4) || x[64] || y[64]，坐标靠右存储
 */
public class SM2refPublicKey implements IStructure {
	private int bits;
	private byte[] x = new byte[ECCref_MAX_LEN];
	private byte[] y = new byte[ECCref_MAX_LEN];

	public SM2refPublicKey() {
	}

	public SM2refPublicKey(int bits, byte[] x, byte[] y) {
		this.bits = bits;
		// Shorter inputs are left-padded with zeros, so a 32-byte coordinate occupies the field's
		// last 32 bytes. getX and getY return the padded field.
		this.x = Bytes.rightAlign(x, ECCref_MAX_LEN);
		this.y = Bytes.rightAlign(y, ECCref_MAX_LEN);
	}

	public int getBits() {
		return bits;
	}

	public byte[] getX() {
		return x;
	}

	public byte[] getY() {
		return y;
	}

	@Override
	public byte[] encode() {
		return Bytes.concat(Bytes.int2bytes(bits), x, y);
	}

	@Override
	public void decode(byte[] data) throws CryptoException {
		if (data == null || data.length != size()) {
			throw new CryptoException("Illegal SM2refPublicKey length( " + (data == null ? 0 : data.length) + " )");
		}
		bits = Bytes.bytes2int(data);
		x = Bytes.subbytes(data, 4, ECCref_MAX_LEN);
		y = Bytes.subbytes(data, 4 + ECCref_MAX_LEN, ECCref_MAX_LEN);
	}

	@Override
	public int size() {
		return 4 + 2 * ECCref_MAX_LEN;
	}
}
