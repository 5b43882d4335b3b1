/*
 * Signature stored as r then s, each right-aligned in ECCref_MAX_LEN bytes, with no bit-count
 * prefix. encode concatenates the two, and decode splits exactly size() bytes back into them.
 */
package com.selnelix.device.bean;

import com.selnelix.device.bean.inf.IStructure;
import com.selnelix.device.crypto.CryptoException;
import com.selnelix.util.Bytes;

/**
 * SM2签名值(ECCSignature)：r[64] || s[64]，靠右存储
 */
public class SM2refSignature implements IStructure {
	private byte[] r = new byte[ECCref_MAX_LEN];
	private byte[] s = new byte[ECCref_MAX_LEN];

	public SM2refSignature() {
	}

	public SM2refSignature(byte[] r, byte[] s) {
		// Values shorter than the field are zero-padded on the left; longer values keep only their
		// last bytes.
		this.r = Bytes.rightAlign(r, ECCref_MAX_LEN);
		this.s = Bytes.rightAlign(s, ECCref_MAX_LEN);
	}

	public byte[] getR() {
		return r;
	}

	public byte[] getS() {
		return s;
	}

	@Override
	public byte[] encode() {
		return Bytes.concat(r, s);
	}

	@Override
	public void decode(byte[] data) throws CryptoException {
		if (data == null || data.length != size()) {
			throw new CryptoException("Illegal SM2refSignature length( " + (data == null ? 0 : data.length) + " )");
		}
		r = Bytes.subbytes(data, 0, ECCref_MAX_LEN);
		s = Bytes.subbytes(data, ECCref_MAX_LEN, ECCref_MAX_LEN);
	}

	@Override
	public int size() {
		return 2 * ECCref_MAX_LEN;
	}
}
