/*
 * Pairs an RSA public and private key through their interfaces, so standard and extended-width
 * keys both fit. References are stored and returned unchanged.
 */
package com.selnelix.device.bean;

import com.selnelix.device.bean.inf.IRSArefPrivateKey;
import com.selnelix.device.bean.inf.IRSArefPublicKey;

/**
 * RSA密钥对
 */
public class RSArefKeyPair {
	private IRSArefPublicKey publicKey;
	private IRSArefPrivateKey privateKey;

	public RSArefKeyPair(IRSArefPublicKey publicKey, IRSArefPrivateKey privateKey) {
		this.publicKey = publicKey;
		this.privateKey = privateKey;
	}

	public IRSArefPublicKey getPublicKey() {
		return publicKey;
	}

	public IRSArefPrivateKey getPrivateKey() {
		return privateKey;
	}
}
