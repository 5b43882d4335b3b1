/*
 * Mutable record of one session key: its handle or internal key ID, its wrapped forms, and a DEK
 * held in two forms chosen by local. getDek picks one of the two DEK forms. A new context is in
 * remote mode until setLocal(true) is called.
 */
package com.selnelix.device.bean;

/**
 * 会话密钥上下文：会话密钥句柄或内部密钥ID，及会话密钥的密文、DEK
 */
public class SessionKeyContext {
	/** 会话密钥句柄 */
	private Object sessionKeyHandle;
	/** 内部对称密钥ID */
	private byte[] keyID;
	/** SM2公钥加密的会话密钥 */
	private SM2refCipher encryptedSessionKeybySM2;
	/** KEK加密的会话密钥 */
	private byte[] encryptedSessionKey;
	/** DEK明文(本地模式) */
	private byte[] dekPlain;
	/** LMK加密的DEK(远程模式) */
	private byte[] dekbylmk;
	/** true:本地模式 false:远程模式 */
	private boolean local;

	public Object getSessionKeyHandle() {
		return sessionKeyHandle;
	}

	public void setSessionKeyHandle(Object sessionKeyHandle) {
		this.sessionKeyHandle = sessionKeyHandle;
	}

	public byte[] getKeyID() {
		return keyID;
	}

	public void setKeyID(byte[] keyID) {
		this.keyID = keyID;
	}

	public SM2refCipher getEncryptedSessionKeybySM2() {
		return encryptedSessionKeybySM2;
	}

	public void setEncryptedSessionKeybySM2(SM2refCipher encryptedSessionKeybySM2) {
		this.encryptedSessionKeybySM2 = encryptedSessionKeybySM2;
	}

	public byte[] getEncryptedSessionKey() {
		return encryptedSessionKey;
	}

	public void setEncryptedSessionKey(byte[] encryptedSessionKey) {
		this.encryptedSessionKey = encryptedSessionKey;
	}

	public void setDekPlain(byte[] dekPlain) {
		this.dekPlain = dekPlain;
	}

	public void setDekbylmk(byte[] dekbylmk) {
		this.dekbylmk = dekbylmk;
	}

	/**
	 * @return 本地模式为DEK明文，远程模式为LMK加密的DEK；返回副本(调用方会原地异或)
	 */
	public byte[] getDek() {
		// With local false, the default, this reads dekbylmk; if only dekPlain was set, the result
		// is null.
		byte[] dek = local ? dekPlain : dekbylmk;
		// When the chosen DEK is unset, null is returned instead of a copy.
		return dek == null ? null : dek.clone();
	}

	public boolean getLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}
}
