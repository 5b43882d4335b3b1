/*
 * The constructor does all the parsing and classifies the envelope by its first two-byte length.
 * For 0x71 it only splits out the key block and data and leaves key and plaindata null. For 0x60
 * it derives a 16-byte key from the embedded public key. A software SDFDevice then uses that key
 * to decrypt the SM4 key, and the SM4 key to decrypt the data. Any other length, or input shorter
 * than its declared lengths, raises CryptoException.
 */
package com.selnelix.device.bean;

import com.selnelix.device.crypto.CryptoException;
import com.selnelix.device.sdf.SDFDevice;
import com.selnelix.util.Bytes;

/**
 * 解析SKF_Genenvelope / SKF_Genenvelope_Ex生成的数字信封<br>
 * 0x71：len(2)=0x71 || 0x04 || SM2(C1C2C3)加密的SM4密钥 || len(2) || SM4-CBC密文<br>
 * 0x60：len(2)=0x60 || 公钥折叠密钥加密的SM4密钥(32) || 公钥x||y(64) || len(2) || SM4-CBC密文 || len(2)=0x10 || 杂凑(16)
 */
public class EnvelopeData {
	/** SM4密钥由SM2公钥加密，须用服务端私钥打开 */
	public static final int TYPE_SM2 = 0;
	/** SM4密钥由信封内公钥折叠得到的密钥加密，本地可打开 */
	public static final int TYPE_PUBKEY = 0x60;

	private static final int SGD_SM4_CBC = 1026;

	private int envelopeType;
	/* 加密的SM4密钥块(0x71：0x04 || C1C2C3)与SM4-CBC密文 */
	private byte[] encryptedKey;
	private byte[] data;
	private byte[] key;
	private byte[] plaindata;

	public EnvelopeData(byte[] envelope) throws CryptoException {
		try {
			// Big-endian 16-bit length: bytes 0x00 0x71 give 113.
			int keyLen = ((envelope[0] & 0xFF) << 8) | (envelope[1] & 0xFF);
			int dataLen = ((envelope[2 + keyLen] & 0xFF) << 8) | (envelope[3 + keyLen] & 0xFF);
			encryptedKey = Bytes.subbytes(envelope, 2, keyLen);
			data = Bytes.subbytes(envelope, 4 + keyLen, dataLen);
			if (keyLen == 0x71) {
				envelopeType = TYPE_SM2;
			} else if (keyLen == 0x60) {
				envelopeType = TYPE_PUBKEY;
				// 由公钥折叠异或得到16字节的对称密钥
				byte[] fold = Bytes.subbytes(envelope, 2 + 32, 64);
				for (int i = 0; i < 32; i++) {
					fold[i] ^= fold[i + 32];
				}
				for (int j = 0; j < 16; j++) {
					fold[j] ^= fold[j + 16];
				}
				SDFDevice soft = new SDFDevice();
				key = soft.SKF_Decrypt(Bytes.subbytes(encryptedKey, 0, 32), Bytes.subbytes(fold, 0, 16), SGD_SM4_CBC, null);
				plaindata = soft.SKF_Decrypt(data, key, SGD_SM4_CBC, null);
			} else {
				throw new CryptoException("Unknown envelope type( 0x" + Integer.toHexString(keyLen) + " )");
			}
		} catch (IndexOutOfBoundsException e) {
			throw new CryptoException("Envelope data is truncated");
		}
	}

	/**
	 * @return 0：须用服务端私钥打开；0x60：本地可打开
	 */
	public int getEnvelopeType() {
		return envelopeType;
	}

	/** @return 加密的SM4密钥块(0x71信封为 0x04 || SM2密文) */
	public byte[] getEncryptedKey() {
		return encryptedKey;
	}

	/** @return SM4-CBC加密的数据 */
	public byte[] getData() {
		return data;
	}

	/** @return 信封中的SM4密钥 */
	public byte[] getKey() {
		return key;
	}

	/** @return 信封中的数据明文 */
	public byte[] getPlaindata() {
		return plaindata;
	}
}
