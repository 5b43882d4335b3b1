/*
 * Private key encoded as a 4-byte big-endian bit count followed by K, right-aligned in
 * ECCref_MAX_LEN bytes. decode requires exactly size() bytes. The no-argument constructor leaves
 * bits at 0 until decode fills it.
 */
package com.selnelix.device.bean;

import com.selnelix.device.bean.inf.IStructure;
import com.selnelix.device.crypto.CryptoException;
import com.selnelix.util.Bytes;

/**
 * SM2私钥(ECCrefPrivateKey)：bits(4) || K[64]，私钥靠右存储
 */
public class SM2refPrivateKey implements IStructure {
	private int bits;
	private byte[] K = new byte[ECCref_MAX_LEN];

	public SM2refPrivateKey() {
	}

	public SM2refPrivateKey(int bits, byte[] K) {
		this.bits = bits;
		// Shorter input is zero-padded on the left, so a 32-byte scalar occupies the last 32 bytes
		// of K.
		this.K = Bytes.rightAlign(K, ECCref_MAX_LEN);
	}

	public int getBits() {
		return bits;
	}

	public byte[] getK() {
		return K;
	}

	@Override
	public byte[] encode() {
		return Bytes.concat(Bytes.int2bytes(bits), K);
	}

	@Override
	public void decode(byte[] data) throws CryptoException {
		if (data == null || data.length != size()) {
			throw new CryptoException("Illegal SM2refPrivateKey length( " + (data == null ? 0 : data.length) + " )");
		}
		bits = Bytes.bytes2int(data);
		K = Bytes.subbytes(data, 4, ECCref_MAX_LEN);
	}

	@Override
	public int size() {
		return 4 + ECCref_MAX_LEN;
	}
}
