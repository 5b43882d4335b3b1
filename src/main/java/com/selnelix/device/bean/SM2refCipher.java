/*
 * Fixed-size ECC ciphertext record: right-aligned coordinates, a 32-byte M, a big-endian length L,
 * and a fixed buffer whose first L bytes are the ciphertext. encode and decode round-trip exactly
 * size() bytes.
 */
package com.selnelix.device.bean;

import com.selnelix.device.bean.inf.IStructure;
import com.selnelix.device.crypto.CryptoException;
import com.selnelix.util.Bytes;

/**
 * SM2密文(ECCCipher)：x[64] || y[64] || M[32] || L(4) || C[136]<br>
 * x、y靠右存储，M为杂凑值，C的前L字节为密文
 */
public class SM2refCipher implements IStructure {
	private byte[] x = new byte[ECCref_MAX_LEN];
	private byte[] y = new byte[ECCref_MAX_LEN];
	private byte[] M = new byte[32];
	private int L;
	private byte[] C = new byte[ECCref_MAX_CIPHER_LEN];

	public SM2refCipher() {
	}

	public SM2refCipher(byte[] x, byte[] y, byte[] M, byte[] C) {
		this.x = Bytes.rightAlign(x, ECCref_MAX_LEN);
		this.y = Bytes.rightAlign(y, ECCref_MAX_LEN);
		// M is stored as given; unless it is 32 bytes, encode produces a length that decode
		// rejects.
		this.M = M;
		this.L = C.length;
		// A 16-byte C sets L to 16 and fills the start of the buffer, leaving the rest zero. A C
		// longer than ECCref_MAX_CIPHER_LEN throws IndexOutOfBoundsException.
		System.arraycopy(C, 0, this.C, 0, L);
	}

	public byte[] getX() {
		return x;
	}

	public byte[] getY() {
		return y;
	}

	public byte[] getM() {
		return M;
	}

	public int getCLength() {
		return L;
	}

	/** @return 密文(前L字节) */
	public byte[] getC() {
		return Bytes.subbytes(C, 0, L);
	}

	@Override
	public byte[] encode() {
		return Bytes.concat(x, y, M, Bytes.int2bytes(L), C);
	}

	@Override
	public void decode(byte[] data) throws CryptoException {
		if (data == null || data.length != size()) {
			throw new CryptoException("Illegal SM2refCipher length( " + (data == null ? 0 : data.length) + " )");
		}
		x = Bytes.subbytes(data, 0, ECCref_MAX_LEN);
		y = Bytes.subbytes(data, ECCref_MAX_LEN, ECCref_MAX_LEN);
		M = Bytes.subbytes(data, 2 * ECCref_MAX_LEN, 32);
		L = Bytes.bytes2int(data, 2 * ECCref_MAX_LEN + 32);
		// L is range-checked here, so getC can never slice past the buffer.
		if (L < 0 || L > ECCref_MAX_CIPHER_LEN) {
			throw new CryptoException("Illegal SM2refCipher L( " + L + " )");
		}
		C = Bytes.subbytes(data, 2 * ECCref_MAX_LEN + 36, ECCref_MAX_CIPHER_LEN);
	}

	@Override
	public int size() {
		return 2 * ECCref_MAX_LEN + 32 + 4 + ECCref_MAX_CIPHER_LEN;
	}
}
