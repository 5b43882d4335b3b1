/*
 * Same layout as the parent, but the modulus and exponent fields are ExRSAref_MAX_LEN bytes wide.
 */
package com.selnelix.device.bean;

/**
 * 扩展RSA公钥(2048位以上)：bits(4) || m[512] || e[512]
 */
public class ExRSArefPublicKey extends RSArefPublicKey {

	public ExRSArefPublicKey() {
		super(ExRSAref_MAX_LEN, 0, new byte[0], new byte[0]);
	}

	public ExRSArefPublicKey(int bits, byte[] m, byte[] e) {
		super(ExRSAref_MAX_LEN, bits, m, e);
	}
}
