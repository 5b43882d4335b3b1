/*
 * Mutable holder for an envelope, its SM4 key and IV. Each field is null until its setter runs,
 * and setters keep the array passed in.
 */
package com.selnelix.device.bean;

/**
 * 数字信封结果：信封数据、SM4密钥、初始向量
 */
public class ResultData {
	private byte[] envelopeData;
	private byte[] SM4Key;
	private byte[] iv;

	public byte[] getEnvelopeData() {
		return envelopeData;
	}

	public void setEnvelopeData(byte[] envelopeData) {
		this.envelopeData = envelopeData;
	}

	public byte[] getSM4Key() {
		return SM4Key;
	}

	public void setSM4Key(byte[] SM4Key) {
		this.SM4Key = SM4Key;
	}

	public byte[] getIv() {
		return iv;
	}

	public void setIv(byte[] iv) {
		this.iv = iv;
	}
}
