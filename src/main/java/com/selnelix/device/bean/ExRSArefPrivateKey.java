package com.selnelix.device.bean;

/**
 * 扩展RSA私钥(2048位以上)：各字段长度取ExRSAref_MAX_LEN/ExRSAref_MAX_PLEN
 */
public class ExRSArefPrivateKey extends RSArefPrivateKey {

	/**
	 * Same layout as RSArefPrivateKey, only with the wider field sizes; size() follows them.
	 */
	public ExRSArefPrivateKey() {
		super(ExRSAref_MAX_LEN, ExRSAref_MAX_PLEN, 0, new byte[8][0]);
	}

	/**
	 * @param values m, e, d, prime1, prime2, pexp1, pexp2, coef
	 */
	public ExRSArefPrivateKey(int bits, byte[]... values) {
		super(ExRSAref_MAX_LEN, ExRSAref_MAX_PLEN, bits, values);
	}
}
