/*
 * Pair of encoded public and private key arrays; the constructor stores the given arrays and the
 * getters return the same references.
 */
package com.selnelix.device.bean;

/**
 * 服务返回的密钥对编码数据
 */
public class ByteKeyPair {
	private byte[] pubKeyData;
	private byte[] priKeyData;

	public ByteKeyPair(byte[] pubKeyData, byte[] priKeyData) {
		this.pubKeyData = pubKeyData;
		this.priKeyData = priKeyData;
	}

	public byte[] getPubKeyData() {
		return pubKeyData;
	}

	public byte[] getPriKeyData() {
		return priKeyData;
	}
}
