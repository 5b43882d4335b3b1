/*
 * Implements the SDFCrypto operations mostly by checking arguments and forwarding each request to
 * the static SDFCmd command layer; device errors are rethrown as a CryptoException that names the
 * operation and keeps the original as cause. Every CCSP_ method only delegates to its SDF_
 * counterpart, so all behaviour lives in the SDF_ methods. Random generation, symmetric ciphering
 * and SM9 encryption split long inputs into fixed-size segments and reassemble them, carrying the
 * CBC IV from one segment to the next. Hashing, SM4-CBC with 16-byte padding and envelope building
 * run locally with the SM3, SM4 and SM2 classes. DEK operations choose between local SM4 and
 * device commands from the context's local flag, and hash contexts must go through SDF_HashInit,
 * then SDF_HashUpdate any number of times, then SDF_HashFinal.
 */
package com.selnelix.device.sdf;

import algo.sm2.SM2;
import algo.sm3.SM3;
import algo.sm4.SM4;

import com.selnelix.device.bean.ByteKeyPair;
import com.selnelix.device.bean.EnvelopeData;
import com.selnelix.device.bean.ExRSArefPrivateKey;
import com.selnelix.device.bean.ExRSArefPublicKey;
import com.selnelix.device.bean.GlobalData;
import com.selnelix.device.bean.RSArefKeyPair;
import com.selnelix.device.bean.RSArefPrivateKey;
import com.selnelix.device.bean.RSArefPublicKey;
import com.selnelix.device.bean.ResultData;
import com.selnelix.device.bean.SM2refCipher;
import com.selnelix.device.bean.SM2refKeyPair;
import com.selnelix.device.bean.SM2refPrivateKey;
import com.selnelix.device.bean.SM2refPublicKey;
import com.selnelix.device.bean.SM2refSignature;
import com.selnelix.device.bean.SessionKeyContext;
import com.selnelix.device.bean.inf.IRSArefPrivateKey;
import com.selnelix.device.bean.inf.IRSArefPublicKey;
import com.selnelix.device.bean.inf.IStructure;
import com.selnelix.device.crypto.CryptoException;
import com.selnelix.device.crypto.SDFCrypto;
import com.selnelix.device.sdf.cmd.SDFCmd;
import com.selnelix.util.Bytes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.codec.binary.Base64;

/**
 * Apart from the logger, instances hold no state of their own: login state is handed to the static
 * SDFCmd layer, and DEK contexts go into the static sessionMap, which is shared by every instance.
 */
public class SDFDevice implements SDFCrypto {

	/**
	 * Largest number of bytes sent in one random or symmetric command. Longer inputs are split
	 * into segments of this size, ceil(n / 8000) segments for n > 0 bytes; for example 20000 bytes
	 * become 8000 + 8000 + 4000.
	 */
	public static final int MAX_LENGTH = 8000;

	/**
	 * Copied from GlobalData.logger when the object is built. Only the three hash methods write to
	 * it, and only at INFO level after checking isLoggable.
	 */
	public Logger logger = GlobalData.logger;

	// 最大明文长度
	public static final int SM9_MAXLEN_P = 4096;

	// 最大密文长度
	public static final int SM9_MAXLEN_C = 4097 + 64;

	// 用于存储通过密钥获取的会话密钥 key:16进制密钥 value:密钥信息
	public static final Map<String, SessionKeyContext> sessionMap = new ConcurrentHashMap<String, SessionKeyContext>();

	/*-- 辅助类 --*/
	public class HashContext {

		/**
		 * Set to 1 by SDF_HashInit and back to 0 by SDF_HashFinal. Update and final both refuse a
		 * context whose flag is not 1, so a finished context cannot be fed or finalised again.
		 */
		private int intFlag = 0;

		/**
		 * Algorithm id stored at init: 1 for SM3, otherwise one of the MessageDigest ids. The
		 * update and final switches read it to choose between the two digest fields below.
		 */
		private int hashType = 0;

		/**
		 * Set only for the MessageDigest ids (2, 32, 4, 16, 8, 128). It stays null for SM3.
		 */
		private MessageDigest hashDigest = null;

		/**
		 * Set only for id 1. When a signer ID was given, it holds the engine that initWithId has
		 * already primed with the public key and ID.
		 */
		private SM3 sm3Digest = null;

		public HashContext() {

		}

		public int getHashType() {
			return hashType;
		}

		public void setHashType(int hashType) {
			this.hashType = hashType;
		}

		public MessageDigest getHashDigest() {
			return hashDigest;
		}

		public void setHashDigest(MessageDigest hashDigest) {
			this.hashDigest = hashDigest;
		}

		public SM3 getSm3Digest() {
			return sm3Digest;
		}

		public void setSm3Digest(SM3 sm3Digest) {
			this.sm3Digest = sm3Digest;
		}

		public int getIntFlag() {
			return intFlag;
		}

		public void setIntFlag(int intFlag) {
			this.intFlag = intFlag;
		}

	}

	/**
	 * 密码加密(工具方法)
	 * 
	 */
	private String getPasswdEnc(String passwd) {
		// Stays null if encryption throws, and in that case the method returns null.
		byte[] passwdEnc = null;
		String encResult = null;

		try {
			// The password bytes, in the platform default charset, are encrypted with SM4-CBC
			// under a fixed key decoded from a Base64 constant, using a zero IV because iv is
			// null. SKF_Encrypt pads the input to whole 16-byte blocks first.
			passwdEnc = this.SKF_Encrypt(passwd.getBytes(),
					Base64.decodeBase64("EvYiocZaIZ85LFJzC8J0sg=="),
					SGD_SM4_CBC, null);
		} catch (CryptoException e) {
			// The failure is only printed. The login commands then receive a null password
			// argument instead of an exception.
			e.printStackTrace();
		}

		// Only a successful encryption is Base64-encoded. Otherwise encResult remains null.
		if (passwdEnc != null)
			encResult = Base64.encodeBase64String(passwdEnc);

		return encResult;
	}

	/**
	 * 登录到密码设备，采用应用名和应用密码进行登录
	 * 
	 * @param appName
	 *            应用名
	 * @param passwd
	 *            相应应用的登录密码
	 * @exception CryptoException
	 */
	@Override
	public void SDF_LoginbyAppNameAndPwd(String appName, String passwd)
			throws CryptoException {
		try {

			// The password reaches SDFCmd only in its transformed form, as the Base64 SM4
			// ciphertext built by getPasswdEnc.
			SDFCmd.loginbyAppnameAndpwd(appName, getPasswdEnc(passwd));
		} catch (CryptoException ex) {

			// The wrapped message names the operation and the application, and the device
			// exception is kept as cause. Almost every method below wraps errors the same way.
			throw new CryptoException("SDF_LoginbyAppNameAndPwd(" + appName
					+ ") error:" + ex.getMessage(), ex);
		}
	}

	/**
	 * 登录到密码设备，采用应用名和应用密码进行登录
	 * 
	 * @param appName
	 *            应用名
	 * @param passwd
	 *            相应应用的登录密码
	 * @exception CryptoException
	 */
	@Override
	public void CCSP_LoginbyAppNameAndPwd(String appName, String passwd)
			throws CryptoException {

		// CCSP_ methods are plain aliases. Change behaviour in the SDF_ method so that both entry
		// points stay identical.
		this.SDF_LoginbyAppNameAndPwd(appName, passwd);
	}

	/**
	 * 获取登录令牌
	 * 
	 * @param appName
	 *            应用名
	 * @param passwd
	 *            相应应用的登录密码
	 * @return Token令牌串，比如：Token:xxxxxxxxxx
	 * @exception CryptoException
	 */
	@Override
	public String SDF_LoginAndGetToken(String appName, String passwd)
			throws CryptoException {
		try {
			// Uses the same password transformation as SDF_LoginbyAppNameAndPwd, and returns the
			// token string from SDFCmd unchanged.
			return SDFCmd.loginAndGetToken(appName, getPasswdEnc(passwd));
		} catch (CryptoException ex) {
			throw new CryptoException("SDF_LoginAndGetToken(" + appName
					+ ") error:" + ex.getMessage(), ex);
		}
	}

	/**
	 * 获取登录令牌
	 * 
	 * @param appName
	 *            应用名
	 * @param passwd
	 *            相应应用的登录密码
	 * @return Token令牌串，比如：Token:xxxxxxxxxx
	 * @exception CryptoException
	 */
	@Override
	public String CCSP_LoginAndGetToken(String appName, String passwd)
			throws CryptoException {

		return this.SDF_LoginAndGetToken(appName, passwd);
	}

	/**
	 * 设置登录令牌
	 * 
	 * @param token
	 *            登陆Token令牌
	 */
	@Override
	public void SDF_SetToken(String token) {

		// The token is handed to the static SDFCmd layer. This object keeps no copy of it.
		SDFCmd.setToken(token);
	}

	/**
	 * 设置登录令牌
	 * 
	 * @param token
	 *            登陆Token令牌
	 */
	@Override
	public void CCSP_SetToken(String token) {

		this.SDF_SetToken(token);
	}

	/**
	 * 以证书和密钥方式登录到密码设备（当前直接返回true）
	 * 
	 * @param appName
	 *            应用名
	 * @param password
	 *            相应应用的登录密码
	 * @param certPath
	 *            证书路径
	 * @param priAliases
	 *            私钥别名
	 * @return boolen
	 * @throws Exception
	 */
	@Override
	public boolean SDF_LoginbyCertAndKey(String appName, String password,
			String certPath, String priAliases) throws Exception {
		// All arguments are ignored and no device command is sent, so every caller gets true.
		return true;
	}

	@Override
	public boolean CCSP_LoginbyCertAndKey(String appName, String password,
			String certPath, String priAliases) throws Exception {
		return this.SDF_LoginbyCertAndKey(appName, password, certPath,
				priAliases);
	}

	/**
	 * 以密码和证书库方式登录到密码设备，采用证书私钥明文方式进行登录，证书密钥对全部放在证书库文件中
	 * 
	 * @param appName
	 *            应用名
	 * @param clientPfx
	 *            客户端SM2证书包
	 * @param pfxPasswd
	 *            客户端SM2证书包的密码
	 * @param rootCert
	 *            SM2根证书(签名算法无关)
	 * @exception CryptoException
	 */
	@Override
	public void SDF_LoginbyPfx(String appName, String clientPfx,
			String pfxPasswd, String rootCert) throws CryptoException {
		try {
			// The certificate bundle and its password are passed through unchanged. Unlike the
			// password logins, pfxPasswd is not run through getPasswdEnc.
			SDFCmd.loginbyPfx(appName, clientPfx, pfxPasswd, rootCert);
		} catch (CryptoException ex) {
			throw new CryptoException("SDF_LoginbyPfx(" + appName + ") error:"
					+ ex.getMessage(), ex);
		}
	}

	/**
	 * 以密码和证书库方式登录到密码设备，采用证书私钥明文方式进行登录，证书密钥对全部放在证书库文件中
	 * 
	 * @param appName
	 *            应用名
	 * @param clientPfx
	 *            客户端SM2证书包
	 * @param pfxPasswd
	 *            客户端SM2证书包的密码
	 * @param rootCert
	 *            SM2根证书(签名算法无关)
	 * @exception CryptoException
	 */
	@Override
	public void CCSP_LoginbyPfx(String appName, String clientPfx,
			String pfxPasswd, String rootCert) throws CryptoException {
		this.SDF_LoginbyPfx(appName, clientPfx, pfxPasswd, rootCert);
	}

	/**
	 * 产生指定长度的随机数
	 * 
	 * @param length
	 *            随机数长度，超过8000时分段获取
	 * @return 随机数
	 * @exception CryptoException
	 */
	public byte[] SDF_GenerateRandom(int length) throws CryptoException {
		try {
			// The output is filled left to right, and output.length - nLeftLen is the current
			// write offset. For 20000 bytes the segments land at offsets 0, 8000 and 16000.
			byte[] output = new byte[length];
			byte[] bufOutput = null;

			int nLeftLen = length;
			// The test is strictly greater than, so a request of exactly 8000 bytes skips the loop
			// and is served by the single call below.
			while (nLeftLen > MAX_LENGTH) {
				bufOutput = SDFCmd.generateRandom(MAX_LENGTH);
				System.arraycopy(bufOutput, 0, output, output.length - nLeftLen,
						MAX_LENGTH);
				nLeftLen -= MAX_LENGTH;
			}

			// This call always runs. It fetches the remaining 1 to 8000 bytes, or asks for 0 bytes
			// when the requested length is 0.
			bufOutput = SDFCmd.generateRandom(nLeftLen);
			System.arraycopy(bufOutput, 0, output, output.length - nLeftLen,
					nLeftLen);
			return output;
		} catch (CryptoException ex) {
			throw new CryptoException(
					"SDF_GenerateRandom error:" + ex.getMessage(), ex);
		}

	}

	/**
	 * 产生指定长度的随机数
	 * 
	 * @param length
	 *            随机数长度
	 * @return 随机数
	 * @exception CryptoException
	 */
	@Override
	public byte[] CCSP_GenerateRandom(int length) throws CryptoException {

		return this.SDF_GenerateRandom(length);
	}

	/**
	 * 导出内部SM2公钥
	 * 
	 * @param keyID
	 *            ECC密钥标识
	 * @return SM2公钥
	 * @exception CryptoException
	 */
	public SM2refPublicKey SDF_ExportPublicKey_ECC(String keyID)
			throws CryptoException {
		try {
			// Key-type code sent with the export command. Every SM2 encrypt, decrypt, sign and
			// verify call in this class that takes a usage code passes this same value.
			int keytype = 131584;

			byte[] pubKeyData = SDFCmd.exportPublicKey(keyID, keytype);
			SM2refPublicKey refPubKey = new SM2refPublicKey();
			// decode fills the reference structure from the raw bytes the device returned.
			refPubKey.decode(pubKeyData);
			return refPubKey;
		} catch (CryptoException ex) {
			throw new CryptoException("Export SM2(" + keyID + ") error:"
					+ ex.getMessage(), ex);
		}

	}

	/**
	 * 导出内部SM2公钥
	 * 
	 * @param keyID
	 *            ECC密钥标识
	 * @return SM2公钥
	 * @exception CryptoException
	 */
	@Override
	public SM2refPublicKey CCSP_ExportPublicKey_ECC(String keyID)
			throws CryptoException {

		return this.SDF_ExportPublicKey_ECC(keyID);
	}

	/**
	 * 生成SM2密钥对，并输出密钥对
	 * 
	 * @param keysize
	 *            钥模长。取值为256 返回的密钥对结构中的密钥数值靠右存储
	 * @return SM2密钥对
	 * @exception CryptoException
	 */
	@Override
	public SM2refKeyPair SDF_GenerateSM2KeyPair(int keysize)
			throws CryptoException {
		// Only 256-bit SM2 keys are accepted, and any other size fails before a device call is
		// made.
		if (keysize != 256) {
			throw new CryptoException("Illegal SM2 key modulus( " + keysize
					+ " )");
		}
		try {
			// The second argument is the algorithm code for the pair. The RSA generator passes a
			// different code to the same command.
			ByteKeyPair keypair = SDFCmd.generateKeyPair(keysize,
					131328);
			byte[] pubKeyData = keypair.getPubKeyData();
			byte[] priKeyData = keypair.getPriKeyData();

			SM2refPublicKey publicKey = new SM2refPublicKey();
			SM2refPrivateKey privateKey = new SM2refPrivateKey();
			// Both halves are decoded into their reference layouts before being returned as one
			// pair.
			publicKey.decode(pubKeyData);
			privateKey.decode(priKeyData);
			return new SM2refKeyPair(publicKey, privateKey);
		} catch (CryptoException ex) {
			throw new CryptoException("Generate ( " + keysize
					+ ")SM2 key pair error:" + ex.getMessage(), ex);
		}
	}

	/**
	 * 生成SM2密钥对，并输出密钥对
	 * 
	 * @param keysize
	 *            钥模长。取值为256 返回的密钥对结构中的密钥数值靠右存储
	 * @return SM2密钥对
	 * @exception CryptoException
	 */
	@Override
	public SM2refKeyPair CCSP_GenerateSM2KeyPair(int keysize)
			throws CryptoException {

		return this.SDF_GenerateSM2KeyPair(keysize);
	}

	/**
	 * 内部/影子公钥加密，加密数据和输出密文
	 * 
	 * @param KeyID
	 *            密钥索引号
	 * @param inData
	 *            待加密的明文数据，长度小于等于 136B
	 * @return 公钥加密后的密文
	 * @exception CryptoException
	 */
	@Override
	public SM2refCipher SDF_InternalEncrypt_ECC(String KeyID, byte[] inData)
			throws CryptoException {
		// All arguments are checked before any device call, so null or oversized input fails with
		// a clear message instead of a device error.
		if (KeyID == null) {
			throw new CryptoException("KeyID is null");
		}
		if (inData == null) {
			throw new CryptoException("Input data is null");
		}
		// Plaintext length is capped by the shared ECC cipher limit in IStructure.
		// SDF_ExternalEncrypt_ECC applies the same cap.
		if (inData.length > IStructure.ECCref_MAX_CIPHER_LEN) {
			throw new CryptoException(
					"Plain text data is too long to support( " + inData.length
							+ " )");
		}

		int keyUsage = 131584;
		try {

			return SDFCmd.sm2InternalEncrypt(keyUsage, KeyID,
					inData);
		} catch (CryptoException ex) {
			throw new CryptoException("External SM2 public key encryption error:"
					+ ex.getMessage(), ex);
		}

	}

	/**
	 * 内部/影子公钥加密，加密数据和输出密文
	 * 
	 * @param KeyID
	 *            密钥索引号
	 * @param inData
	 *            待加密的明文数据，长度小于等于 136B
	 * @return 公钥加密后的密文
	 * @exception CryptoException
	 */
	@Override
	public SM2refCipher CCSP_InternalEncrypt_ECC(String KeyID, byte[] inData)
			throws CryptoException {

		return this.SDF_InternalEncrypt_ECC(KeyID, inData);
	}

	/**
	 * 内部/影子私钥解密，使用内部私钥对密钥加密密钥密文解密，并输出明文密钥值
	 * 
	 * @param KeyID
	 *            密钥索引号
	 * @param inData
	 *            待解密的ECC密文
	 * @return 解密后的明文
	 * @exception CryptoException
	 */
	@Override
	public byte[] SDF_InternalDecrypt_ECC(String KeyID, SM2refCipher inData)
			throws CryptoException {
		if (KeyID == null) {
			throw new CryptoException("KeyID is null");
		}
		if (inData == null) {
			throw new CryptoException("Ciphertext is null");
		}

		// Same usage code as the encrypt side. The ciphertext structure is sent unchanged, with no
		// length checks here.
		int keyUsage = 131584;
		try {
			return SDFCmd.sm2InternalDecrypt(keyUsage, KeyID, inData);

		} catch (CryptoException ex) {
			throw new CryptoException("Internal SM2 private key decryption error:"
					+ ex.getMessage(), ex);
		}

	}

	/**
	 * 内部/影子私钥解密，使用内部私钥对密钥加密密钥密文解密，并输出明文密钥值
	 * 
	 * @param KeyID
	 *            密钥索引号
	 * @param inData
	 *            待解密的ECC密文
	 * @return 解密后的明文
	 * @exception CryptoException
	 */
	@Override
	public byte[] CCSP_InternalDecrypt_ECC(String KeyID, SM2refCipher inData)
			throws CryptoException {

		return this.SDF_InternalDecrypt_ECC(KeyID, inData);
	}

	/**
	 * 外部SM2公钥加密
	 * 
	 * @param refPublicKey
	 *            外部公钥
	 * @param inData
	 *            待加密的明文数据
	 * @return 公钥加密后的密文
	 * @exception CryptoException
	 */
	@Override
	public SM2refCipher SDF_ExternalEncrypt_ECC(SM2refPublicKey refPublicKey,
			byte[] inData) throws CryptoException {
		if (refPublicKey == null) {
			throw new CryptoException("Public key is null");
		}
		if (inData == null) {
			throw new CryptoException("Input data is null");
		}
		if (inData.length > IStructure.ECCref_MAX_CIPHER_LEN) {
			throw new CryptoException(
					"Plain text data is too long to support( " + inData.length
							+ " )");
		}
		int keyUsage = 131584;
		try {

			// The public key object travels with the request instead of a key name, and 0 fills
			// the second argument slot. The external decrypt, sign and verify calls below use the
			// same shape.
			return SDFCmd.sm2Encrypt(keyUsage,
					0, refPublicKey, inData);
		} catch (CryptoException ex) {
			throw new CryptoException("External SM2 public key encryption error:"
					+ ex.getMessage(), ex);
		}

	}

	/**
	 * 外部SM2公钥加密
	 * 
	 * @param refPublicKey
	 *            外部公钥
	 * @param inData
	 *            待加密的明文数据
	 * @return 公钥加密后的密文
	 * @exception CryptoException
	 */
	@Override
	public SM2refCipher CCSP_ExternalEncrypt_ECC(SM2refPublicKey refPublicKey,
			byte[] inData) throws CryptoException {

		return this.SDF_ExternalEncrypt_ECC(refPublicKey, inData);
	}

	/**
	 * 外部SM2私钥解密，
	 * 
	 * @param refPrivateKey
	 *            外部私钥
	 * @param inData
	 *            待解密的ECC密文
	 * @return 解密后的明文
	 * @exception CryptoException
	 */
	@Override
	public byte[] SDF_ExternalDecrypt_ECC(SM2refPrivateKey refPrivateKey,
			SM2refCipher inData) throws CryptoException {
		if (refPrivateKey == null) {
			throw new CryptoException("Private key is null");
		}
		if (inData == null) {
			throw new CryptoException("Ciphertext is null");
		}
		// No length check on the cipher structure here. Only null key and null cipher are refused.
		int keyUsage = 131584;
		try {
			return SDFCmd.sm2Decrypt(keyUsage,
					0, refPrivateKey, inData);
		} catch (CryptoException ex) {
			throw new CryptoException("External SM2 private key decryption error:"
					+ ex.getMessage(), ex);
		}

	}

	/**
	 * 外部SM2私钥解密，
	 * 
	 * @param refPrivateKey
	 *            外部私钥
	 * @param inData
	 *            待解密的ECC密文
	 * @return 解密后的明文
	 * @exception CryptoException
	 */
	@Override
	public byte[] CCSP_ExternalDecrypt_ECC(SM2refPrivateKey refPrivateKey,
			SM2refCipher inData) throws CryptoException {

		return this.SDF_ExternalDecrypt_ECC(refPrivateKey, inData);
	}

	/**
	 * 外部SM2私钥签名，
	 * 
	 * @param refPrivateKey
	 *            外部私钥
	 * @param inData
	 *            待签名的hash值数据
	 * @return ECC签名结构
	 * @exception CryptoException
	 */
	@Override
	public SM2refSignature SDF_ExternalSign_ECC(SM2refPrivateKey refPrivateKey,
			byte[] inData) throws CryptoException {
		if (refPrivateKey == null) {
			throw new CryptoException("Private key is null");
		}
		if (inData == null) {
			throw new CryptoException("Input data is null");
		}
		// Input must be exactly 32 bytes, the length of an SM3 digest such as SDF_HashFinal
		// returns. The message itself must be hashed first; it cannot be signed directly.
		if (inData.length != 32) {
			throw new CryptoException(
					"Wrong signature data length( " + inData.length + " )");
		}
		int keyUsage = 131584;
		try {
			return SDFCmd.sm2Sign(keyUsage,
					0, refPrivateKey, inData);

		} catch (CryptoException ex) {
			throw new CryptoException("External SM2 public key verification error:"
					+ ex.getMessage(), ex);
		}

	}

	/**
	 * 外部SM2私钥签名，
	 * 
	 * @param refPrivateKey
	 *            外部私钥
	 * @param inData
	 *            待签名的hash值数据
	 * @return ECC签名结构
	 * @exception CryptoException
	 */
	@Override
	public SM2refSignature CCSP_ExternalSign_ECC(SM2refPrivateKey refPrivateKey,
			byte[] inData) throws CryptoException {

		return this.SDF_ExternalSign_ECC(refPrivateKey, inData);
	}

	/**
	 * 外部SM2公钥验签，
	 * 
	 * @param refPublicKey
	 *            外部公钥
	 * @param inData
	 *            待签名的hash值数据
	 * @param refSignature
	 *            ECC签名结构
	 * @return true/false
	 * @exception CryptoException
	 */
	@Override
	public boolean SDF_ExternalVerify_ECC(SM2refPublicKey refPublicKey,
			byte[] inData, SM2refSignature refSignature)
			throws CryptoException {
		if (refPublicKey == null) {
			throw new CryptoException("Public key is null");
		}
		if (inData == null) {
			throw new CryptoException("Input data is null");
		}
		// The same 32-byte digest rule applies to verification. The signature is checked only for
		// null.
		if (inData.length != 32) {
			throw new CryptoException(
					"Wrong signature data length( " + inData.length + " )");
		}
		if (refSignature == null) {
			throw new CryptoException("Signed data is null");
		}

		int keyUsage = 131584;
		try {

			return SDFCmd.sm2Verify(keyUsage, 0,
					refPublicKey, inData, refSignature);
		} catch (CryptoException ex) {
			throw new CryptoException("External SM2 public key verification error:"
					+ ex.getMessage(), ex);
		}
	}

	/**
	 * 外部SM2公钥验签，
	 * 
	 * @param refPublicKey
	 *            外部公钥
	 * @param inData
	 *            待签名的hash值数据
	 * @param refSignature
	 *            ECC签名结构
	 * @return true/false
	 * @exception CryptoException
	 */
	@Override
	public boolean CCSP_ExternalVerify_ECC(SM2refPublicKey refPublicKey,
			byte[] inData, SM2refSignature refSignature)
			throws CryptoException {

		return this.SDF_ExternalVerify_ECC(refPublicKey, inData, refSignature);
	}

	/**
	 * 内部ECC私钥签名
	 * 
	 * @param keyID
	 *            密钥索引号
	 * @param inData
	 *            待签名的hash值数据
	 * @return ECC签名结构
	 * @exception CryptoException
	 */
	@Override
	public SM2refSignature SDF_InternalSign_ECC(String keyID, byte[] inData)
			throws CryptoException {
		if (keyID == null) {
			throw new CryptoException("Illegal key name ");
		}
		if (inData == null) {
			throw new CryptoException("Input data is null");
		}
		if (inData.length != 32) {
			throw new CryptoException(
					"Wrong signature data length( " + inData.length + " )");
		}
		try {
			// Internal signing uses the keyID overload of sm2Sign with null in the middle slot. No
			// usage code is sent, unlike the external variants.
			return SDFCmd.sm2Sign(keyID, null, inData);
		} catch (CryptoException ex) {
			throw new CryptoException("Internal SM2 private key sign error: "
					+ ex.getMessage(), ex);
		}
	}

	/**
	 * 内部ECC私钥签名
	 * 
	 * @param keyID
	 *            密钥索引号
	 * @param inData
	 *            待签名的hash值数据
	 * @return ECC签名结构
	 * @exception CryptoException
	 */
	@Override
	public SM2refSignature CCSP_InternalSign_ECC(String keyID, byte[] inData)
			throws CryptoException {

		return this.SDF_InternalSign_ECC(keyID, inData);
	}

	/**
	 * 内部ECC公钥验签
	 * 
	 * @param keyID
	 *            密钥索引号
	 * @param inData
	 *            待验签的hash值数据
	 * @param refSignature
	 *            ECC签名结构
	 * @return true/false
	 * @exception CryptoException
	 */
	@Override
	public boolean SDF_InternalVerify_ECC(String keyID, byte[] inData,
			SM2refSignature refSignature) throws CryptoException {
		if (keyID == null) {
			throw new CryptoException("Illegal key name");
		}
		if (inData == null) {
			throw new CryptoException("Input data is null");
		}
		if (inData.length != 32) {
			throw new CryptoException(
					"Wrong signature data length( " + inData.length + " )");
		}
		if (refSignature == null) {
			throw new CryptoException("Signed data is null");
		}
		try {
			// Verification also uses the keyID overload with null in the middle slot, and returns
			// the device's verdict unchanged.
			return SDFCmd.sm2Verify(keyID, null, inData, refSignature);
		} catch (CryptoException ex) {
			throw new CryptoException("Internal SM2 public key verification error "
					+ ex.getMessage(), ex);
		}
	}

	/**
	 * 内部ECC公钥验签
	 * 
	 * @param keyID
	 *            密钥索引号
	 * @param inData
	 *            待验签的hash值数据
	 * @param refSignature
	 *            ECC签名结构
	 * @return true/false
	 * @exception CryptoException
	 */
	@Override
	public boolean CCSP_InternalVerify_ECC(String keyID, byte[] inData,
			SM2refSignature refSignature) throws CryptoException {

		return this.SDF_InternalVerify_ECC(keyID, inData, refSignature);
	}

	/**
	 * 生成密钥并通过ECC指定密钥进行加密(加密输出)，即密钥交换协商的发起方
	 * 
	 * @param keyID
	 *            密钥交换服务器端的ECC密钥对标识(IPK)
	 * @param keyBits
	 *            要生成的密钥的位长 可取64,128,256
	 * @return 会话密钥结构信息
	 * @exception CryptoException
	 */
	@Override
	public SessionKeyContext SDF_GenerateKeyWithIPK_ECC(String keyID,
			int keyBits) throws CryptoException {
		// Session keys must be 64, 128 or 256 bits. 192 is accepted by the KEK variant but not
		// here.
		if (!(keyBits == 64
				|| keyBits == 128 || keyBits == 256)) {
			throw new CryptoException("Illegal keyBits( " + keyBits + " )");
		}
		try {

			SessionKeyContext keytext = new SessionKeyContext();
			// The first argument, 1, selects the internal key named by keyID. The EPK variant
			// passes 0 and a public key instead.
			byte[] retData = SDFCmd.genkeyWithecc(1, keyID, null, keyBits);
			SM2refCipher refCipher = new SM2refCipher();
			// The reply is a 4-byte length, an SM2 ciphertext of that length, another 4-byte
			// length, then the key handle. With dataLen 180 the cipher is bytes 4 to 183, the
			// second length is read at 184 and the handle starts at 188.
			int dataLen = Bytes.bytes2int(retData);
			byte[] bytes = Bytes.subbytes(retData, 4, dataLen);
			refCipher.decode(bytes);
			int dataLenSelf = Bytes.bytes2int(retData, 4 + dataLen);
			bytes = Bytes.subbytes(retData, 4 + dataLen + 4, dataLenSelf);

			// The context keeps both the encrypted key, which is what goes to the peer, and the
			// handle, which SDF_Encrypt and the other symmetric methods read through
			// getSessionKeyHandle as key material.
			keytext.setEncryptedSessionKeybySM2(refCipher);
			keytext.setSessionKeyHandle(bytes);
			return keytext;
		} catch (CryptoException ex) {
			throw new CryptoException("SDF_GenerateKeyWithIPK_ECC(" + keyID
					+ ") error:" + ex.getMessage(), ex);
		}

	}

	/**
	 * 生成密钥并通过ECC指定密钥进行加密(加密输出)，即密钥交换协商的发起方
	 * 
	 * @param keyID
	 *            密钥交换服务器端的ECC密钥对标识(IPK)
	 * @param keyBits
	 *            要生成的密钥的位长 可取64,128,256
	 * @return 会话密钥结构信息
	 * @exception CryptoException
	 */
	@Override
	public SessionKeyContext CCSP_GenerateKeyWithIPK_ECC(String keyID,
			int keyBits) throws CryptoException {

		return this.SDF_GenerateKeyWithIPK_ECC(keyID, keyBits);
	}

	/**
	 * 生成密钥并通过ECC公钥进行加密(加密输出)
	 * 
	 * @param refPublicKey
	 *            外部公钥
	 * @param keyBits
	 *            密钥的位长 可取64,128,256
	 * @return 会话密钥结构信息
	 * @exception CryptoException
	 */
	@Override
	public SessionKeyContext SDF_GenerateKeyWithEPK_ECC(
			SM2refPublicKey refPublicKey, int keyBits) throws CryptoException {
		if (!(keyBits == 64
				|| keyBits == 128 || keyBits == 256)) {
			throw new CryptoException("Illegal keyBits( " + keyBits + " )");
		}
		try {

			SessionKeyContext keytext = new SessionKeyContext();
			// keyID is null and the public key is supplied. The reply is parsed exactly as in the
			// IPK variant.
			byte[] retData = SDFCmd.genkeyWithecc(0, null, refPublicKey,
					keyBits);
			SM2refCipher refCipher = new SM2refCipher();
			int dataLen = Bytes.bytes2int(retData);
			byte[] bytes = Bytes.subbytes(retData, 4, dataLen);
			refCipher.decode(bytes);
			keytext.setEncryptedSessionKeybySM2(refCipher);
			int dataLenSelf = Bytes.bytes2int(retData, 4 + dataLen);
			bytes = Bytes.subbytes(retData, 4 + dataLen + 4, dataLenSelf);
			keytext.setSessionKeyHandle(bytes);

			return keytext;
		} catch (CryptoException ex) {
			throw new CryptoException("SDF_GenerateKeyWithEPK_ECC error:"
					+ ex.getMessage(), ex);
		}

	}

	/**
	 * 生成密钥并通过ECC公钥进行加密(加密输出)
	 * 
	 * @param refPublicKey
	 *            外部公钥
	 * @param keyBits
	 *            密钥的位长 可取64,128,256
	 * @return 会话密钥结构信息
	 * @exception CryptoException
	 */
	@Override
	public SessionKeyContext CCSP_GenerateKeyWithEPK_ECC(
			SM2refPublicKey refPublicKey, int keyBits) throws CryptoException {

		return this.SDF_GenerateKeyWithEPK_ECC(refPublicKey, keyBits);
	}

	/**
	 * 生成密钥并通过密钥加密密钥进行加密(加密输出)
	 * 
	 * @param keyID
	 *            密钥加密密钥标识
	 * @param algID
	 *            对称算法标识值
	 * @param keyBits
	 *            要生成的密钥的位长 可取64,128,192,256
	 * @return 会话密钥结构信息
	 * @exception CryptoException
	 */
	@Override
	public SessionKeyContext SDF_GenerateKeyWithKEK(String keyID, int algID,
			int keyBits) throws CryptoException {
		// KEK-wrapped keys may also be 192 bits.
		if (!(keyBits == 64
				|| keyBits == 128
				|| keyBits == 192 || keyBits == 256)) {
			throw new CryptoException("Illegal keyBits( " + keyBits + " )");
		}
		// Null and empty key IDs are both refused here. SDF_GenerateKeyWithIPK_ECC does not check
		// its keyID at all.
		if (keyID == null || "".equals(keyID)) {
			throw new CryptoException("Illegal keyId");
		}
		try {

			byte[] iv = null;
			// The algorithm decides whether an IV is sent. It is a zero-filled IV of getIvBlockLen
			// bytes, or null when that length is 0.
			SymmAlgo algo = new SymmAlgo(algID);
			if (algo.getIvBlockLen() != 0) {
				iv = new byte[algo.getIvBlockLen()];
			}
			SessionKeyContext keytext = new SessionKeyContext();
			byte[] retData = SDFCmd.genkeyWithkek(keyID, algID, iv, keyBits);

			// The reply uses the same length-prefixed layout as the ECC case. The first part is
			// kept as raw bytes instead of being decoded into an SM2 cipher structure.
			int dataLen = Bytes.bytes2int(retData);
			byte[] bytes = Bytes.subbytes(retData, 4, dataLen);
			keytext.setEncryptedSessionKey(bytes);
			int dataLenSelf = Bytes.bytes2int(retData, 4 + dataLen);
			bytes = Bytes.subbytes(retData, 4 + dataLen + 4, dataLenSelf);
			keytext.setSessionKeyHandle(bytes);

			return keytext;
		} catch (CryptoException ex) {
			throw new CryptoException("SDF_GenerateKeyWithKEK error:("
					+ keyID + ") error:" + ex.getMessage(), ex);
		}
	}

	/**
	 * 生成密钥并通过密钥加密密钥进行加密(加密输出)
	 * 
	 * @param keyID
	 *            密钥加密密钥标识
	 * @param algID
	 *            对称算法标识值
	 * @param keyBits
	 *            要生成的密钥的位长 可取64,128,192,256
	 * @return 会话密钥结构信息
	 * @exception CryptoException
	 */
	@Override
	public SessionKeyContext CCSP_GenerateKeyWithKEK(String keyID, int algID,
			int keyBits) throws CryptoException {

		return this.SDF_GenerateKeyWithKEK(keyID, algID, keyBits);
	}

	/**
	 * 通过ECC的解密私钥进行解密（输入解密),生成被加密的会话密钥
	 * 
	 * @param keyID
	 *            密钥交换服务器端的ECC密钥对标识(ISK)
	 * @param sessionkey
	 *            会话密钥结构，该结构中的会话密钥为会话密钥所使用的公钥算法加密
	 * @return 原始会话密钥结构信息
	 * @exception CryptoException
	 */
	@Override
	public SessionKeyContext SDF_ImportKeyWithISK_ECC(String keyID,
			SM2refCipher sessionkey) throws CryptoException {
		try {

			SessionKeyContext keytext = new SessionKeyContext();
			// No argument checks here, so a null keyID or cipher goes straight to SDFCmd.
			byte[] retData = SDFCmd.importkeyWithecc(keyID, sessionkey);
			// The reply is stored whole as the handle. No length prefix is parsed, unlike the
			// generate methods.
			keytext.setSessionKeyHandle(retData);
			return keytext;
		} catch (CryptoException ex) {
			throw new CryptoException("SDF_ImportKeyWithISK_ECC error:("
					+ keyID + ") error:" + ex.getMessage(), ex);
		}
	}

	/**
	 * 通过ECC的解密私钥进行解密（输入解密),生成被加密的会话密钥
	 * 
	 * @param keyID
	 *            密钥交换服务器端的ECC密钥对标识(ISK)
	 * @param sessionkey
	 *            会话密钥结构，该结构中的会话密钥为会话密钥所使用的公钥算法加密
	 * @return 原始会话密钥结构信息
	 * @exception CryptoException
	 */
	@Override
	public SessionKeyContext CCSP_ImportKeyWithISK_ECC(String keyID,
			SM2refCipher sessionkey) throws CryptoException {
		return this.SDF_ImportKeyWithISK_ECC(keyID, sessionkey);
	}

	/**
	 * 导入经KEK加密的会话密钥
	 * 
	 * @param keyID
	 *            KEK标识
	 * @param algID
	 *            算法标识值
	 * @param sessionkey
	 *            经KEK加密的会话密钥数据
	 * @return 原始会话密钥结构信息
	 * @exception CryptoException
	 */
	@Override
	public SessionKeyContext SDF_ImportKeyWithKEK(String keyID, int algID,
			byte[] sessionkey) throws CryptoException {

		try {

			byte[] iv = null;
			// Uses the same zero-IV rule as SDF_GenerateKeyWithKEK for the same algID.
			SymmAlgo algo = new SymmAlgo(algID);
			if (algo.getIvBlockLen() != 0) {
				iv = new byte[algo.getIvBlockLen()];
			}
			SessionKeyContext keytext = new SessionKeyContext();

			byte[] retData = SDFCmd.importkeyWithkek(keyID, algID, iv,
					sessionkey);
			// The whole reply becomes the session key handle that the symmetric methods later use
			// as key material.
			keytext.setSessionKeyHandle(retData);
			return keytext;
		} catch (CryptoException ex) {
			throw new CryptoException("SDF_ImportKeyWithKEK error:(" + keyID
					+ ") error:" + ex.getMessage(), ex);
		}

	}

	/**
	 * 导入经KEK加密的会话密钥
	 * 
	 * @param keyID
	 *            KEK标识
	 * @param algID
	 *            算法标识值
	 * @param sessionkey
	 *            经KEK加密的会话密钥数据
	 * @return 原始会话密钥结构信息
	 * @exception CryptoException
	 */
	@Override
	public SessionKeyContext CCSP_ImportKeyWithKEK(String keyID, int algID,
			byte[] sessionkey) throws CryptoException {

		return this.SDF_ImportKeyWithKEK(keyID, algID, sessionkey);
	}

	/**
	 * 对称加密运算（输出加密）
	 * 
	 * @param keyContext
	 *            会话密钥信息 keyContext.keyID 密钥索引号，
	 *            keyContext.sessionkeyHandle 会话密钥句柄，二者只能设置其一
	 * @param algID
	 *            算法标识值
	 * @param iv
	 *            初始向量，为null时使用全0向量
	 * @param inData
	 *            存放待加密的数据，数据长度必须为分组长度的整倍数
	 * @return output 密文
	 * @exception CryptoException
	 */
	@Override
	public byte[] SDF_Encrypt(SessionKeyContext keyContext, int algID,
			byte[] iv, byte[] inData) throws CryptoException {
		// Block length and IV length for the checks below come from SymmAlgo for this algID.
		SymmAlgo algo = new SymmAlgo(algID);
		if (keyContext == null) {
			throw new CryptoException("keyContext is null");
		}
		if (inData == null) {
			throw new CryptoException("Input data is null");
		}
		// A supplied IV must be exactly one block long. A null IV is replaced further down with a
		// zero block of that length.
		if (iv != null && iv.length != algo.getBlockLen()) {
			throw new CryptoException("IV length is not block length");
		}
		if (inData.length == 0) {
			throw new CryptoException("Input data is null");
		}
		// No padding is added here. With a 16-byte block, 20 bytes are rejected and 32 are
		// accepted; SDF_EncryptWithPadding handles other lengths.
		if (0 != inData.length % algo.getBlockLen()) {
			throw new CryptoException(
					"Input data length is not an integer multiple of the block length");
		}
		if (iv == null) {
			iv = new byte[algo.getBlockLen()];
		}
		byte[] key = null;
		String keyID = null;
		// Exactly one key source may be set. If both or neither are set, keyID and key both stay
		// null and the first check below rejects the context.
		if ((keyContext.getSessionKeyHandle() == null)
				&& (keyContext.getKeyID() != null)) {
			keyID = new String(keyContext.getKeyID());
		} else if ((keyContext.getSessionKeyHandle() != null)
				&& (keyContext.getKeyID() == null)) {
			key = (byte[]) keyContext.getSessionKeyHandle();
		}

		if (keyID == null && key == null) {
			throw new CryptoException(
					"symmetric key encryption error:keyID and keyvalue both null");
		}
		if (keyID != null && key != null) {
			throw new CryptoException(
					"symmetric key encryption error:keyID and keyvalue both not null");
		}

		byte[] output = null;
		// Inputs over 8000 bytes go in 8000-byte segments. After each segment the IV becomes the
		// last cipher block, so a CBC chain continues across segments.
		if (inData.length > MAX_LENGTH) {
			output = new byte[inData.length];
			byte[] bufIn = new byte[MAX_LENGTH];
			byte[] bufOut = null;
			int nLeftLen = inData.length;
			while (nLeftLen > MAX_LENGTH) {
				System.arraycopy(inData, inData.length - nLeftLen, bufIn, 0,
						MAX_LENGTH);
				try {
					bufOut = SDFCmd.encrypt(algID, keyID, key, iv, bufIn);
				} catch (CryptoException ex) {
					throw new CryptoException(
							"symmetric key encryption error:"
									+ ex.getMessage(), ex);
				}
				System.arraycopy(bufOut, 0, output, inData.length - nLeftLen,
						MAX_LENGTH);
				// The last block of this segment's ciphertext becomes the next IV. This writes
				// into the iv array itself, so an IV supplied by the caller is overwritten.
				System.arraycopy(bufOut, MAX_LENGTH - iv.length, iv, 0,
						iv.length);
				nLeftLen -= MAX_LENGTH;
			}

			// The final 1 to 8000 bytes are copied to the front of bufIn, and only the first
			// nLeftLen bytes of the reply are kept. For 20000 bytes the segments are written at 0
			// and 8000, then 4000 bytes at 16000.
			System.arraycopy(inData, inData.length - nLeftLen, bufIn, 0,
					nLeftLen);
			try {
				bufOut = SDFCmd.encrypt(algID, keyID, key, iv, bufIn);
			} catch (CryptoException ex) {
				throw new CryptoException("symmetric key encryption error:"
						+ ex.getMessage(), ex);
			}
			System
					.arraycopy(bufOut, 0, output, inData.length - nLeftLen,
							nLeftLen);
			// Leaves iv holding the final cipher block once the call returns.
			System.arraycopy(bufOut, nLeftLen - iv.length, iv, 0, iv.length);
			nLeftLen -= nLeftLen;
		} else {
			try {
				// Inputs of up to 8000 bytes go in one command, and the reply is returned
				// unchanged.
				output = SDFCmd.encrypt(algID, keyID, key, iv, inData);

			} catch (CryptoException ex) {
				throw new CryptoException("symmetric key encryption error:"
						+ ex.getMessage(), ex);
			}
		}

		return output;
	}

	/**
	 * 对称加密运算（输出加密）
	 * 
	 * @param keyContext
	 *            会话密钥信息 keyContext.keyID 密钥索引号，
	 *            keyContext.sessionkeyHandle 会话密钥句柄，二者只能设置其一
	 * @param algID
	 *            算法标识值
	 * @param iv
	 *            初始向量，为null时使用全0向量
	 * @param inData
	 *            存放待加密的数据，数据长度必须为分组长度的整倍数
	 * @return output 密文
	 * @exception CryptoException
	 */
	@Override
	public byte[] CCSP_Encrypt(SessionKeyContext keyContext, int algID,
			byte[] iv, byte[] inData) throws CryptoException {

		return this.SDF_Encrypt(keyContext, algID, iv, inData);
	}

	/**
	 * 自带填充的对称加密运算（输出加密）
	 * 
	 * @param keyContext
	 *            会话密钥信息 keyContext.keyID 密钥索引号，
	 *            keyContext.sessionkeyHandle 会话密钥句柄，二者只能设置其一
	 * @param algID
	 *            算法标识值
	 * @param iv
	 *            初始向量，为null时使用全0向量
	 * @param inData
	 *            存放待加密的数据
	 * @return output 密文
	 * @exception CryptoException
	 */
	@Override
	public byte[] SDF_EncryptWithPadding(SessionKeyContext keyContext,
			int algID, byte[] iv, byte[] inData) throws CryptoException {
		SymmAlgo algo = new SymmAlgo(algID);
		if (keyContext == null)
			throw new CryptoException("keyContext is null");
		if (inData == null)
			throw new CryptoException("Input data is null");
		if (iv != null && iv.length != algo.getBlockLen())
			throw new CryptoException("IV length is not block length");
		if (inData.length == 0)
			throw new CryptoException("Input data is null");
		// There is no block-multiple check here, because the padding below always makes the length
		// a multiple of 16.
		if (iv == null)
			iv = new byte[algo.getBlockLen()];

		byte[] key = null;
		String keyID = null;
		// Same rule as SDF_Encrypt: exactly one of the key ID and the session handle must be set.
		if (keyContext.getSessionKeyHandle() == null
				&& keyContext.getKeyID() != null) {
			keyID = new String(keyContext.getKeyID());
		} else if (keyContext.getSessionKeyHandle() != null
				&& keyContext.getKeyID() == null) {
			key = (byte[]) keyContext.getSessionKeyHandle();
		}
		if (keyID == null && key == null)
			throw new CryptoException(
					"symmetric key encryption error:keyID and keyvalue both null");
		if (keyID != null && key != null)
			throw new CryptoException(
					"symmetric key encryption error:keyID and keyvalue both not null");

		try {
			// Pads to a multiple of 16 with n bytes of value n. 20 bytes get twelve 0x0C (32 in
			// total), and an exact multiple such as 32 gets a whole block of 0x10 (48 in total),
			// so padding is always present and can be stripped. The pad width is 16 whatever the
			// algorithm's block length.
			if (inData.length % 16 != 0) {
				int paddingLen = 16 - inData.length % 16;
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				out.write(inData);

				for (int i = 0; i < paddingLen; i++) {
					out.write(paddingLen);
				}
				inData = out.toByteArray();
			} else {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				out.write(inData);

				for (int i = 0; i < 16; i++) {
					out.write(16);
				}
				inData = out.toByteArray();
			}
		} catch (Exception e) {
			// ByteArrayOutputStream.write(byte[]) declares IOException, and any such error is
			// wrapped as CryptoException.
			throw new CryptoException(e);
		}
		byte[] output = null;
		// Uses the same segmenting and IV carry as SDF_Encrypt, applied to the padded data.
		if (inData.length > MAX_LENGTH) {
			output = new byte[inData.length];
			byte[] bufIn = new byte[MAX_LENGTH];
			byte[] bufOut = null;
			int nLeftLen = inData.length;
			while (nLeftLen > MAX_LENGTH) {
				System.arraycopy(inData, inData.length - nLeftLen, bufIn, 0,
						MAX_LENGTH);
				try {
					bufOut = SDFCmd.encrypt(algID, keyID, key, iv, bufIn);
				} catch (CryptoException ex) {
					throw new CryptoException(
							"symmetric key encryption error:"
									+ ex.getMessage(), ex);
				}
				System.arraycopy(bufOut, 0, output, inData.length - nLeftLen,
						MAX_LENGTH);
				System.arraycopy(bufOut, MAX_LENGTH - iv.length, iv, 0,
						iv.length);
				nLeftLen -= MAX_LENGTH;
			}

			System.arraycopy(inData, inData.length - nLeftLen, bufIn, 0,
					nLeftLen);
			try {
				bufOut = SDFCmd.encrypt(algID, keyID, key, iv, bufIn);
			} catch (CryptoException ex) {
				throw new CryptoException("symmetric key encryption error:"
						+ ex.getMessage(), ex);
			}
			System
					.arraycopy(bufOut, 0, output, inData.length - nLeftLen,
							nLeftLen);
			System.arraycopy(bufOut, nLeftLen - iv.length, iv, 0, iv.length);
		} else {
			try {
				output = SDFCmd.encrypt(algID, keyID, key, iv, inData);
			} catch (CryptoException ex) {
				throw new CryptoException("symmetric key encryption error:"
						+ ex.getMessage(), ex);
			}
		}

		return output;

	}

	/**
	 * 自带填充的对称加密运算（输出加密）
	 * 
	 * @param keyContext
	 *            会话密钥信息 keyContext.keyID 密钥索引号，
	 *            keyContext.sessionkeyHandle 会话密钥句柄，二者只能设置其一
	 * @param algID
	 *            算法标识值
	 * @param iv
	 *            初始向量，为null时使用全0向量
	 * @param inData
	 *            存放待加密的数据
	 * @return output 密文
	 * @exception CryptoException
	 */
	@Override
	public byte[] CCSP_EncryptWithPadding(SessionKeyContext keyContext,
			int algID, byte[] iv, byte[] inData) throws CryptoException {

		return this.SDF_EncryptWithPadding(keyContext, algID, iv, inData);
	}

	/**
	 * 对称解密运算（输出解密）
	 * 
	 * @param keyContext
	 *            会话密钥信息 keyContext.keyID 密钥索引号，
	 *            keyContext.sessionkeyHandle 会话密钥句柄，二者只能设置其一
	 * @param algID
	 *            算法标识值
	 * @param iv
	 *            初始向量，为null时使用全0向量
	 * @param inData
	 *            存放待解密的数据
	 * @return output 明文
	 * @exception CryptoException
	 */
	@Override
	public byte[] SDF_Decrypt(SessionKeyContext keyContext, int algID,
			byte[] iv, byte[] inData) throws CryptoException {
		SymmAlgo algo = new SymmAlgo(algID);
		if (keyContext == null) {
			throw new CryptoException("keyContext is null");
		}
		if (inData == null) {
			throw new CryptoException("Input data is null");
		}
		if (iv != null && iv.length != algo.getBlockLen()) {
			throw new CryptoException("IV length is not block length");
		}
		if (inData.length == 0) {
			throw new CryptoException("Input data is null");
		}
		if (0 != inData.length % algo.getBlockLen()) {
			throw new CryptoException(
					"Input data length is not an integer multiple of the block length");
		}
		if (iv == null) {
			iv = new byte[algo.getBlockLen()];
		}
		byte[] key = null;
		String keyID = null;
		if ((keyContext.getSessionKeyHandle() == null)
				&& (keyContext.getKeyID() != null)) {
			keyID = new String(keyContext.getKeyID());
		} else if ((keyContext.getSessionKeyHandle() != null)
				&& (keyContext.getKeyID() == null)) {
			key = (byte[]) keyContext.getSessionKeyHandle();
		}

		if (keyID == null && key == null) {
			throw new CryptoException(
					"symmetric key decryption error:keyID and keyvalue both null");
		}
		if (keyID != null && key != null) {
			throw new CryptoException(
					"symmetric key decryption error:keyID and keyvalue both not null");
		}

		byte[] output = null;
		// Segmented like SDF_Encrypt, but the next IV is the last ciphertext block of the input
		// segment, which is the chaining value CBC decryption needs.
		if (inData.length > MAX_LENGTH) {
			output = new byte[inData.length];
			byte[] bufIn = new byte[MAX_LENGTH];
			byte[] bufOut = null;
			int nLeftLen = inData.length;
			while (nLeftLen > MAX_LENGTH) {
				System.arraycopy(inData, inData.length - nLeftLen, bufIn, 0,
						MAX_LENGTH);
				try {
					bufOut = SDFCmd.decrypt(algID, keyID, key, iv, bufIn);
				} catch (CryptoException ex) {
					throw new CryptoException(
							"symmetric key decryption error:"
									+ ex.getMessage(), ex);
				}
				System.arraycopy(bufOut, 0, output, inData.length - nLeftLen,
						MAX_LENGTH);
				// The IV is taken from bufIn, not bufOut, because the previous ciphertext block
				// chains decryption. An iv array supplied by the caller is overwritten here as
				// well.
				System.arraycopy(bufIn, MAX_LENGTH - iv.length, iv, 0,
						iv.length);
				nLeftLen -= MAX_LENGTH;
			}

			System.arraycopy(inData, inData.length - nLeftLen, bufIn, 0,
					nLeftLen);
			try {
				bufOut = SDFCmd.decrypt(algID, keyID, key, iv, bufIn);
			} catch (CryptoException ex) {
				throw new CryptoException("symmetric key decryption error:"
						+ ex.getMessage(), ex);
			}
			System
					.arraycopy(bufOut, 0, output, inData.length - nLeftLen,
							nLeftLen);
			System.arraycopy(bufIn, nLeftLen - iv.length, iv, 0, iv.length);
			nLeftLen -= nLeftLen;
		} else {
			try {
				// The plaintext is returned with any padding still in place.
				// SDF_DecryptWithUnpadding strips it.
				output = SDFCmd.decrypt(algID, keyID, key, iv, inData);
			} catch (CryptoException ex) {
				throw new CryptoException("symmetric key decryption error:"
						+ ex.getMessage(), ex);
			}
		}

		return output;
	}

	/**
	 * 对称解密运算（输出解密）
	 * 
	 * @param keyContext
	 *            会话密钥信息 keyContext.keyID 密钥索引号，
	 *            keyContext.sessionkeyHandle 会话密钥句柄，二者只能设置其一
	 * @param algID
	 *            算法标识值
	 * @param iv
	 *            初始向量，为null时使用全0向量
	 * @param inData
	 *            存放待解密的数据
	 * @return output 明文
	 * @exception CryptoException
	 */
	@Override
	public byte[] CCSP_Decrypt(SessionKeyContext keyContext, int algID,
			byte[] iv, byte[] inData) throws CryptoException {

		return this.SDF_Decrypt(keyContext, algID, iv, inData);
	}

	/**
	 * 对称解密运算（输出解密），并去除填充
	 * 
	 * @param keyContext
	 *            会话密钥信息 keyContext.keyID 密钥索引号，
	 *            keyContext.sessionkeyHandle 会话密钥句柄，二者只能设置其一
	 * @param algID
	 *            算法标识值
	 * @param iv
	 *            初始向量，为null时使用全0向量
	 * @param inData
	 *            存放待解密的数据
	 * @return output 去除填充后的明文
	 * @exception CryptoException
	 */
	@Override
	public byte[] SDF_DecryptWithUnpadding(SessionKeyContext keyContext,
			int algID, byte[] iv, byte[] inData) throws CryptoException {
		SymmAlgo algo = new SymmAlgo(algID);
		if (keyContext == null) {
			throw new CryptoException("keyContext is null");
		}
		if (inData == null) {
			throw new CryptoException("Input data is null");
		}
		if (iv != null && iv.length != algo.getBlockLen()) {
			throw new CryptoException("IV length is not block length");
		}
		if (inData.length == 0) {
			throw new CryptoException("Input data is null");
		}
		if (0 != inData.length % algo.getBlockLen()) {
			throw new CryptoException(
					"Input data length is not an integer multiple of the block length");
		}
		if (iv == null) {
			iv = new byte[algo.getBlockLen()];
		}
		byte[] key = null;
		String keyID = null;
		if ((keyContext.getSessionKeyHandle() == null)
				&& (keyContext.getKeyID() != null)) {
			keyID = new String(keyContext.getKeyID());
		} else if ((keyContext.getSessionKeyHandle() != null)
				&& (keyContext.getKeyID() == null)) {
			key = (byte[]) keyContext.getSessionKeyHandle();
		}

		if (keyID == null && key == null) {
			throw new CryptoException(
					"symmetric key decryption error:keyID and keyvalue both null");
		}
		if (keyID != null && key != null) {
			throw new CryptoException(
					"symmetric key decryption error:keyID and keyvalue both not null");
		}

		byte[] output = null;
		// Decryption and IV carry are the same as in SDF_Decrypt. Only the padding step after it
		// differs.
		if (inData.length > MAX_LENGTH) {
			output = new byte[inData.length];
			byte[] bufIn = new byte[MAX_LENGTH];
			byte[] bufOut = null;
			int nLeftLen = inData.length;
			while (nLeftLen > MAX_LENGTH) {
				System.arraycopy(inData, inData.length - nLeftLen, bufIn, 0,
						MAX_LENGTH);
				try {
					bufOut = SDFCmd.decrypt(algID, keyID, key, iv, bufIn);
				} catch (CryptoException ex) {
					throw new CryptoException(
							"symmetric key decryption error:"
									+ ex.getMessage(), ex);
				}
				System.arraycopy(bufOut, 0, output, inData.length - nLeftLen,
						MAX_LENGTH);
				System.arraycopy(bufIn, MAX_LENGTH - iv.length, iv, 0,
						iv.length);
				nLeftLen -= MAX_LENGTH;
			}

			System.arraycopy(inData, inData.length - nLeftLen, bufIn, 0,
					nLeftLen);
			try {
				bufOut = SDFCmd.decrypt(algID, keyID, key, iv, bufIn);
			} catch (CryptoException ex) {
				throw new CryptoException("symmetric key decryption error:"
						+ ex.getMessage(), ex);
			}
			System
					.arraycopy(bufOut, 0, output, inData.length - nLeftLen,
							nLeftLen);
			System.arraycopy(bufIn, nLeftLen - iv.length, iv, 0, iv.length);
			nLeftLen -= nLeftLen;
		} else {
			try {
				output = SDFCmd.decrypt(algID, keyID, key, iv, inData);
			} catch (CryptoException ex) {
				throw new CryptoException("symmetric key decryption error:"
						+ ex.getMessage(), ex);
			}
		}
		// The last byte gives the pad length n, and the last n bytes must all equal n, matching
		// SDF_EncryptWithPadding. A 32-byte result ending in twelve 0x0C bytes returns the first
		// 20 bytes.
		int PaddingLen = output[output.length - 1] & 0xFF;

		// Pads written by this class hold values 1 to 16, which the signed byte compares equal to
		// PaddingLen.
		for (int i = output.length - 1; i >= output.length - PaddingLen; i--) {
			if (PaddingLen != output[i]) {
				throw new CryptoException("padding error");
			}
		}
		byte[] decresult = new byte[output.length - PaddingLen];
		System.arraycopy(output, 0, decresult, 0, output.length - PaddingLen);

		return decresult;

	}

	/**
	 * 对称解密运算（输出解密），并去除填充
	 * 
	 * @param keyContext
	 *            会话密钥信息 keyContext.keyID 密钥索引号，
	 *            keyContext.sessionkeyHandle 会话密钥句柄，二者只能设置其一
	 * @param algID
	 *            算法标识值
	 * @param iv
	 *            初始向量，为null时使用全0向量
	 * @param inData
	 *            存放待解密的数据
	 * @return output 去除填充后的明文
	 * @exception CryptoException
	 */
	@Override
	public byte[] CCSP_DecryptWithUnpadding(SessionKeyContext keyContext,
			int algID, byte[] iv, byte[] inData) throws CryptoException {

		return this.SDF_DecryptWithUnpadding(keyContext, algID, iv, inData);
	}

	/**
	 * 产生MAC
	 * 
	 * @param keyContext
	 *            会话密钥信息 keyContext.keyID 密钥索引号，
	 *            keyContext.sessionkeyHandle 会话密钥句柄，二者只能设置其一
	 * @param algID
	 *            算法标识值
	 * @param iv
	 *            初始向量，长度须等于分组长度
	 * @param inData
	 *            输入数据，长度须为分组长度的整倍数，且不超过10240字节
	 * @return output 返回MAC数据
	 * @exception CryptoException
	 */
	@Override
	public byte[] SDF_CalculateMAC(SessionKeyContext keyContext, int algID,
			byte[] iv, byte[] inData) throws CryptoException {
		// MacAlgo supplies the block length used for the IV and length checks.
		MacAlgo algo = new MacAlgo(algID);
		if (keyContext == null) {
			throw new CryptoException("keyContext is null");
		}
		if (inData == null) {
			throw new CryptoException("Input data is null");
		}
		// A null IV is allowed and passed to the device as null. It is not replaced with zeros as
		// it is in SDF_Encrypt.
		if (iv != null && iv.length != algo.getBlockLen()) {
			throw new CryptoException("IV length is not block length");
		}
		// Zero-length input passes this check, because 0 is a multiple of any block length.
		if (0 != inData.length % algo.getBlockLen()) {
			throw new CryptoException(
					"Input data length is not an integer multiple of the block length");
		}
		// The whole message goes in one command, so it is capped at 10240 bytes instead of being
		// segmented.
		if (inData.length > 10240) {
			throw new CryptoException(
					"SDF_CalculateMAC error:inData is larger than 10k!!");
		}

		byte[] key = null;
		String keyID = null;
		// Same key-source rule as the cipher methods: exactly one of the key ID and the handle.
		if ((keyContext.getSessionKeyHandle() == null)
				&& (keyContext.getKeyID() != null)) {
			keyID = new String(keyContext.getKeyID());
		} else if ((keyContext.getSessionKeyHandle() != null)
				&& (keyContext.getKeyID() == null)) {
			key = (byte[]) keyContext.getSessionKeyHandle();
		}

		if (keyID == null && key == null) {
			throw new CryptoException(
					"SDF_CalculateMAC error:keyID and keyvalue both null");
		}
		if (keyID != null && key != null) {
			throw new CryptoException(
					"SDF_CalculateMAC error:keyID and keyvalue both not null");
		}

		byte[] output = null;
		try {
			output = SDFCmd.generateMAC(algID, keyID, key, iv, inData);
		} catch (CryptoException ex) {
			throw new CryptoException("Generate MAC error:" + ex.getMessage(),
					ex);
		}

		return output;

	}

	/**
	 * 产生MAC
	 * 
	 * @param keyContext
	 *            会话密钥信息 keyContext.keyID 密钥索引号，
	 *            keyContext.sessionkeyHandle 会话密钥句柄，二者只能设置其一
	 * @param algID
	 *            算法标识值
	 * @param iv
	 *            初始向量，长度须等于分组长度
	 * @param inData
	 *            输入数据，长度须为分组长度的整倍数，且不超过10240字节
	 * @return output 返回MAC数据
	 * @exception CryptoException
	 */
	@Override
	public byte[] CCSP_CalculateMAC(SessionKeyContext keyContext, int algID,
			byte[] iv, byte[] inData) throws CryptoException {

		return this.SDF_CalculateMAC(keyContext, algID, iv, inData);
	}

	/**
	 * HMAC算法
	 * 
	 * @param keyContext
	 *            会话密钥信息，密钥索引号或密钥值
	 * @param algId
	 *            算法标识值
	 * @param inData
	 *            输入数据，不超过10240字节
	 * @return output HMAC结果
	 * @exception CryptoException
	 */
	@Override
	public byte[] SDF_HMAC(SessionKeyContext keyContext, int algId, byte[] inData)
			throws CryptoException {
		if (keyContext == null)
			throw new CryptoException("keyContext is null");
		// No block alignment is needed, but empty input is refused.
		if (inData == null || inData.length == 0)
			throw new CryptoException("Input data is null");
		if (inData.length > 10240)
			throw new CryptoException(
					"SDF_HMAC error:inData is larger than 10k!!");
		byte[] key = null;
		String keyID = null;
		// A context with both the ID and the handle set leaves both locals null and is refused
		// below, as is one with neither.
		if (keyContext.getSessionKeyHandle() == null
				&& keyContext.getKeyID() != null) {
			keyID = new String(keyContext.getKeyID());
		} else if (keyContext.getSessionKeyHandle() != null
				&& keyContext.getKeyID() == null) {
			key = (byte[]) keyContext.getSessionKeyHandle();
		}
		if (keyID == null && key == null)
			throw new CryptoException(
					"SDF_HMAC error:keyID and keyvalue both null");

		byte[] output = null;
		try {
			output = SDFCmd.HMAC(algId, keyID, key, inData);
		} catch (CryptoException ex) {
			throw new CryptoException("HMAC error:" + ex.getMessage(), ex);
		}
		return output;

	}

	/**
	 * HMAC算法
	 * 
	 * @param keyContext
	 *            会话密钥信息，密钥索引号或密钥值
	 * @param algId
	 *            算法标识值
	 * @param inData
	 *            输入数据，不超过10240字节
	 * @return output HMAC结果
	 * @exception CryptoException
	 */
	@Override
	public byte[] CCSP_HMAC(SessionKeyContext keyContext, int algId,
			byte[] inData) throws CryptoException {

		return this.SDF_HMAC(keyContext, algId, inData);
	}

	/**
	 * 创建并初始化杂凑运算（输入明文运算）
	 * 
	 * @param algID
	 *            算法标识：可以是下列标识值之一：SGD_SM3 SGD_SHA1 SGD_SHA256 SGD_SHA512
	 *            SGD_SHA384 SGD_SHA224 SGD_MD5
	 * @param refPublicKey
	 *            如果算法为SGD_SM3，同时Id 参数不为NULL，此时它是签名方的SM2签名公钥 否则为NULL
	 * @param Id
	 *            如果算法为SGD_SM3，同时Id 参数不为NULL， 此时它是签名方的用户ID值
	 * @return hashContext 杂凑运算的上下文信息
	 * @exception CryptoException
	 */
	@Override
	public Object SDF_HashInit(int algID, SM2refPublicKey refPublicKey,
			byte[] Id) throws CryptoException {
		HashContext hashHandle = new HashContext();

		// Algorithm ids map as follows: 1 is SM3 on the local engine; 2 SHA-1, 32 SHA-224, 4
		// SHA-256, 16 SHA-384, 8 SHA-512 and 128 MD5 use the JDK MessageDigest. Any other id is
		// refused.
		switch (algID) {
		case 1: {
			SM3 sm3engine = new SM3();
			// Without an ID the SM3 engine hashes the data alone. With an ID, initWithId first
			// takes the signer's public key X and Y, so an ID without a key is refused.
			if (Id == null) {
				if (logger.isLoggable(Level.INFO)) {
					logger.info("-> SDF_HashInit() SM3 with no id");
				}

			} else {
				if (refPublicKey == null) {
					throw new CryptoException("SM3 publickey is lost");
				}
				sm3engine.initWithId(refPublicKey.getX(), refPublicKey.getY(),
						Id);
			}
			hashHandle.setSm3Digest(sm3engine);
			break;
		}
		case 2:
			try {
				MessageDigest messageDigest = MessageDigest
						.getInstance("SHA-1");
				hashHandle.setHashDigest(messageDigest);
			} catch (Exception e) {
				// The JDK's lookup failure becomes a CryptoException that carries only the
				// message.
				throw new CryptoException(e.getMessage());
			}
			break;
		case 32:
			try {
				MessageDigest messageDigest = MessageDigest
						.getInstance("SHA-224");
				hashHandle.setHashDigest(messageDigest);
			} catch (Exception e) {
				throw new CryptoException(e.getMessage());
			}
			break;
		case 4:
			try {
				MessageDigest messageDigest = MessageDigest
						.getInstance("SHA-256");
				hashHandle.setHashDigest(messageDigest);
			} catch (Exception e) {
				throw new CryptoException(e.getMessage());
			}
			break;
		case 16:
			try {
				MessageDigest messageDigest = MessageDigest
						.getInstance("SHA-384");
				hashHandle.setHashDigest(messageDigest);
			} catch (Exception e) {
				throw new CryptoException(e.getMessage());
			}
			break;
		case 8:
			try {
				MessageDigest messageDigest = MessageDigest
						.getInstance("SHA-512");
				hashHandle.setHashDigest(messageDigest);
			} catch (Exception e) {
				throw new CryptoException(e.getMessage());
			}
			break;
		case 128:
			try {
				MessageDigest messageDigest = MessageDigest.getInstance("MD5");
				hashHandle.setHashDigest(messageDigest);
			} catch (Exception e) {
				throw new CryptoException(e.getMessage());
			}
			break;
		default:
			throw new CryptoException(
					"Unsupported hash algorithm type( 0x"
							+ Integer.toHexString(algID) + " )");
		}
		// Type and flag are set only after the digest object exists, so a context is never marked
		// ready without one.
		hashHandle.setHashType(algID);
		hashHandle.setIntFlag(1);
		// Returned as Object. Callers pass it back unchanged to SDF_HashUpdate and SDF_HashFinal,
		// which cast it to HashContext.
		return hashHandle;
	}

	/**
	 * 创建并初始化杂凑运算（输入明文运算）
	 * 
	 * @param algID
	 *            算法标识：可以是下列标识值之一：SGD_SM3 SGD_SHA1 SGD_SHA256 SGD_SHA512
	 *            SGD_SHA384 SGD_SHA224 SGD_MD5
	 * @param refPublicKey
	 *            如果算法为SGD_SM3，同时Id 参数不为NULL，此时它是签名方的SM2签名公钥 否则为NULL
	 * @param Id
	 *            如果算法为SGD_SM3，同时Id 参数不为NULL， 此时它是签名方的用户ID值
	 * @return hashContext 杂凑运算的上下文信息
	 * @exception CryptoException
	 */
	@Override
	public Object CCSP_HashInit(int algID, SM2refPublicKey refPublicKey,
			byte[] Id) throws CryptoException {
		return this.SDF_HashInit(algID, refPublicKey, Id);
	}

	/**
	 * 输入明文杂凑运算
	 * 
	 * @param hashContext
	 *            HashInit返回的上下文信息
	 * @param inData
	 *            需要运算的数据
	 */
	@Override
	public void SDF_HashUpdate(Object hashContext, byte[] inData)
			throws CryptoException {
		// The cast comes before the null check. A null context casts without error and is caught
		// on the next line, but an object of another type throws ClassCastException rather than
		// CryptoException.
		HashContext hashHandle = (HashContext) hashContext;
		if (hashContext == null)
			throw new CryptoException("hashContext is null,check initialize");
		if (inData == null)
			throw new CryptoException("inData is null");
		// Empty chunks are refused here, whereas SDF_HashFinal accepts null to mean no more data.
		if (inData.length == 0)
			throw new CryptoException("inData is null");

		if (logger.isLoggable(Level.INFO)) {
			logger.info("-> SDF_HashUpdate()");
		}
		// Refuses contexts already finished by SDF_HashFinal, which resets the flag to 0.
		if (hashHandle.getIntFlag() != 1)
			throw new CryptoException("hash has not initialize");

		// The stored type selects the SM3 engine or the JDK digest. The ids handled in each case
		// match those set up by SDF_HashInit.
		switch (hashHandle.getHashType()) {
		case 1:
			if (hashHandle.getSm3Digest() == null)
				throw new CryptoException("hashContext is err");
			hashHandle.getSm3Digest().update(inData, 0, inData.length);
			break;
		case 2:
		case 32:
		case 4:
		case 16:
		case 8:
		case 128:
			if (hashHandle.getHashDigest() == null)
				throw new CryptoException("hashContext is err");
			hashHandle.getHashDigest().update(inData);
			break;
		default:
			throw new CryptoException(
					"hashContext is err( 0x"
							+ Integer.toHexString(hashHandle.getHashType())
							+ " )");
		}
	}

	/**
	 * 输入明文杂凑运算
	 * 
	 * @param hashContext
	 *            HashInit返回的上下文信息
	 * @param inData
	 *            需要运算的数据
	 */
	@Override
	public void CCSP_HashUpdate(Object hashContext, byte[] inData)
			throws CryptoException {

		this.SDF_HashUpdate(hashContext, inData);
	}

	/**
	 * 完成杂凑运算
	 * 
	 * @param hashContext
	 * @param inData
	 * @return hash 杂凑结果
	 * @exception CryptoException
	 */
	@Override
	public byte[] SDF_HashFinal(Object hashContext, byte[] inData)
			throws CryptoException {
		byte[] hash = null;
		HashContext hashHandle = (HashContext) hashContext;
		if (hashContext == null)
			throw new CryptoException("hashContext is null,check initialize");

		if (logger.isLoggable(Level.INFO)) {
			logger.info("-> SDF_HashFinal()");
		}
		if (hashHandle.getIntFlag() != 1)
			throw new CryptoException("hash has not initialize");

		switch (hashHandle.getHashType()) {
		case 1:
			if (hashHandle.getSm3Digest() == null)
				throw new CryptoException("hashContext is err");
			// An SM3 result is 32 bytes, and doFinal writes it starting at offset 0.
			hash = new byte[32];
			// An optional last chunk is hashed before finishing, and null finishes with what was
			// already fed. An empty non-null array is accepted here, unlike in SDF_HashUpdate.
			if (inData == null) {
				hashHandle.getSm3Digest().doFinal(hash, 0);
			} else {
				hashHandle.getSm3Digest().update(inData, 0, inData.length);
				hashHandle.getSm3Digest().doFinal(hash, 0);
			}
			break;

		case 2:
		case 32:
		case 4:
		case 16:
		case 8:
		case 128:
			if (hashHandle.getHashDigest() == null)
				throw new CryptoException("hashContext is err");
			if (inData == null) {
				// digest() returns the algorithm's own length: 20 bytes for SHA-1, 28, 32, 48 or
				// 64 for the SHA-2 sizes, and 16 for MD5.
				hash = hashHandle.getHashDigest().digest();
			} else {
				hashHandle.getHashDigest().update(inData);
				hash = hashHandle.getHashDigest().digest();
			}
			break;

		default:
			throw new CryptoException(
					"hashContext is err( 0x"
							+ Integer.toHexString(hashHandle.getHashType())
							+ " )");
		}
		// Clears the context so that any later update or final on it fails the flag check. Each
		// new hash needs a new SDF_HashInit.
		hashHandle.setIntFlag(0);
		hashHandle.setHashType(0);
		hashHandle.setHashDigest(null);
		hashHandle.setSm3Digest(null);
		return hash;
	}

	/**
	 * 完成杂凑运算
	 * 
	 * @param hashContext
	 * @param inData
	 * @return hash 杂凑结果
	 * @exception CryptoException
	 */
	@Override
	public byte[] CCSP_HashFinal(Object hashContext, byte[] inData)
			throws CryptoException {

		return this.SDF_HashFinal(hashContext, inData);
	}

	/**
	 * 获取DEK密钥
	 * 
	 * @param keyBits
	 *            密钥的位长，须为8的倍数且不超过256
	 * @return DEK密钥数据
	 * @exception CryptoException
	 */
	@Override
	public byte[] SDF_getDek(int keyBits) throws CryptoException {

		// Accepts 8, 16, up to 256: positive, at most 256 and a whole number of bytes. 128 passes,
		// while 100 and 264 fail.
		if ((keyBits > 0) && (keyBits <= 256) && (keyBits % 8 == 0)) {
			try {
				return SDFCmd.SDF_getDek(keyBits);

			} catch (CryptoException ex) {
				throw new CryptoException("GetDek error:" + ex.getMessage(), ex);
			}
		} else
			throw new CryptoException("Illegal keyBits: " + keyBits);
	}

	/**
	 * 获取DEK密钥
	 * 
	 * @param keyBits
	 *            密钥的位长，须为8的倍数且不超过256
	 * @return DEK密钥数据
	 * @exception CryptoException
	 */
	@Override
	public byte[] CCSP_getDek(int keyBits) throws CryptoException {

		return this.SDF_getDek(keyBits);
	}

	/**
	 * 获取随机数，通过对应的公钥加密生成要传输的DEK密钥
	 * 
	 * @param envelopeData
	 *            信封数据
	 * @param keyname
	 *            HSM内置证书名称
	 * @param dekByLMK
	 *            LMK加密后的DEK密钥值
	 * @return 传输加密随机数
	 * @exception CryptoException
	 */
	@Override
	public byte[] SDF_TransEncryptData(byte[] envelopeData, String keyname,
			byte[] dekByLMK, int paddingMode) throws CryptoException {
		try {

			// The three byte-array DEK transfer methods forward to SDFCmd without checks. The
			// SessionKeyContext overloads further down add a local software path.
			return SDFCmd.SDF_TransEncryptData(envelopeData, keyname, dekByLMK,
					paddingMode);

		} catch (CryptoException ex) {
			throw new CryptoException("Trans EncryptData error:"
					+ ex.getMessage(), ex);
		}
	}

	/**
	 * 获取随机数，通过对应的公钥加密生成要传输的DEK密钥
	 * 
	 * @param envelopeData
	 *            信封数据
	 * @param keyname
	 *            HSM内置证书名称
	 * @param dekByLMK
	 *            LMK加密后的DEK密钥值
	 * @return 传输加密随机数
	 * @exception CryptoException
	 */
	@Override
	public byte[] CCSP_TransEncryptData(byte[] envelopeData, String keyname,
			byte[] dekByLMK, int paddingMode) throws CryptoException {
		return this.SDF_TransEncryptData(envelopeData, keyname, dekByLMK,
				paddingMode);
	}

	/**
	 * 获取随机数作为挑战码
	 * 
	 * @return 挑战码
	 * @exception CryptoException
	 */
	@Override
	public byte[] SDF_GenerateChallengeCode() throws CryptoException {
		try {

			// The device generates the code. The bytes can be given as challengeCode to
			// SDF_VerifyAndTransEncryptData.
			return SDFCmd.SDF_GenerateChallengeCode();

		} catch (CryptoException ex) {
			throw new CryptoException("Generate ChallengeCode error:"
					+ ex.getMessage(), ex);
		}
	}

	/**
	 * 获取随机数作为挑战码
	 * 
	 * @return 挑战码
	 * @exception CryptoException
	 */
	@Override
	public byte[] CCSP_GenerateChallengeCode() throws CryptoException {

		return this.SDF_GenerateChallengeCode();
	}

	/**
	 * 验证挑战码并将密钥管理系统内保存的Key用传入的Dek算法密钥加密返回
	 * 
	 * @param envelopeData
	 *            信封数据
	 * @param keyname
	 *            HSM内置证书名称
	 * @param challengeCode
	 *            挑战码
	 * @param databyDek
	 *            LMK加密后的DEK密钥
	 * @param dekByLMK
	 *            LMK加密后的DEK密钥值
	 * @return 加密后的数据
	 * @exception CryptoException
	 */
	@Override
	public byte[] SDF_VerifyAndTransEncryptData(byte[] envelopeData,
			String keyname, byte[] challengeCode, byte[] databyDek,
			byte[] dekByLMK, int paddingMode) throws CryptoException {
		try {

			return SDFCmd.SDF_VerifyAndTransEncryptData(envelopeData, keyname,
					challengeCode, databyDek, dekByLMK, paddingMode);

		} catch (CryptoException ex) {
			throw new CryptoException(
					"Verify And Transformate EncryptData error:"
							+ ex.getMessage(), ex);
		}
	}

	/**
	 * 验证挑战码并将密钥管理系统内保存的Key用传入的Dek算法密钥加密返回
	 * 
	 * @param envelopeData
	 *            信封数据
	 * @param keyname
	 *            HSM内置证书名称
	 * @param challengeCode
	 *            挑战码
	 * @param databyDek
	 *            LMK加密后的DEK密钥
	 * @param dekByLMK
	 *            LMK加密后的DEK密钥值
	 * @return key 密钥管理系统内保存的Key用传入的Dek算法密钥加密的密钥
	 * @exception CryptoException
	 */
	@Override
	public byte[] CCSP_VerifyAndTransEncryptData(byte[] envelopeData,
			String keyname, byte[] challengeCode, byte[] databyDek,
			byte[] dekByLMK, int paddingMode) throws CryptoException {

		return this.SDF_VerifyAndTransEncryptData(envelopeData, keyname,
				challengeCode, databyDek, dekByLMK, paddingMode);
	}

	/**
	 * 将密钥管理系统内保存的Key用传入的Dek算法密钥加密返回
	 * 
	 * @param envelopeData
	 *            信封数据
	 * @param keyname
	 *            HSM内置证书名称
	 * @param databyDek
	 *            LMK加密后的DEK密钥
	 * @param dekByLMK
	 *            LMK加密后的DEK密钥值
	 * @return key 密钥管理系统内保存的Key用传入的Dek算法密钥加密的密钥
	 * @exception CryptoException
	 */
	@Override
	public byte[] SDF_GetKeyAndTransEncryptData(byte[] envelopeData,
			String keyname, byte[] databyDek, byte[] dekByLMK, int paddingMode)
			throws CryptoException {
		try {

			return SDFCmd.SDF_GetKeyAndTransEncryptData(envelopeData, keyname,
					databyDek, dekByLMK, paddingMode);

		} catch (CryptoException ex) {
			throw new CryptoException(
					"Verify And Transformate EncryptData error:"
							+ ex.getMessage(), ex);
		}
	}

	/**
	 * 将密钥管理系统内保存的Key用传入的Dek算法密钥加密返回
	 * 
	 * @param envelopeData
	 *            信封数据
	 * @param keyname
	 *            HSM内置证书名称
	 * @param databyDek
	 *            LMK加密后的DEK密钥
	 * @param dekByLMK
	 *            LMK加密后的DEK密钥值
	 * @return key 密钥管理系统内保存的Key用传入的Dek算法密钥加密的密钥
	 * @exception CryptoException
	 */
	@Override
	public byte[] CCSP_GetKeyAndTransEncryptData(byte[] envelopeData,
			String keyname, byte[] databyDek, byte[] dekByLMK, int paddingMode)
			throws CryptoException {

		return this.SDF_GetKeyAndTransEncryptData(envelopeData, keyname,
				databyDek, dekByLMK, paddingMode);

	}

	/**
	 * 用dek加密DataPlain
	 * 
	 * @param DataPlain
	 *            要加密的数据
	 * @param DekByLMK
	 *            通过LMK加密后的dek密钥
	 * @return 输出dek加密数据的密文
	 * @exception CryptoException
	 */
	@Override
	public byte[] SDF_DekEncrypt(byte[] DataPlain, byte[] DekByLMK)
			throws CryptoException {
		// Null and empty plaintext give the same message. DekByLMK is not checked here.
		if (DataPlain == null) {
			throw new CryptoException("Input data is null");
		}
		if (DataPlain.length == 0) {
			throw new CryptoException("Input data is null");
		}
		try {

			return SDFCmd.SDF_DekEncrypt(DataPlain, DekByLMK);

		} catch (CryptoException ex) {
			throw new CryptoException("SJF_DekEncrypt error:"
					+ ex.getMessage(), ex);
		}

	}

	/**
	 * 用dek加密DataPlain
	 * 
	 * @param DataPlain
	 *            要加密的数据
	 * @param DekByLMK
	 *            通过LMK加密后的dek密钥
	 * @return 输出dek加密数据的密文
	 * @exception CryptoException
	 */
	@Override
	public byte[] CCSP_DekEncrypt(byte[] DataPlain, byte[] DekByLMK)
			throws CryptoException {

		return this.SDF_DekEncrypt(DataPlain, DekByLMK);
	}

	/**
	 * 用dek解密DataByDek
	 * 
	 * @param DataByDek
	 *            要解密的数据密文
	 * @param DekByLMK
	 *            通过LMK加密后的dek密钥
	 * @return 输出dek解密数据的明文
	 * @exception CryptoException
	 */
	@Override
	public byte[] SDF_DekDecrypt(byte[] DataByDek, byte[] DekByLMK)
			throws CryptoException {
		// Same input checks as SDF_DekEncrypt. The wrapped DEK goes to the device unchecked.
		if (DataByDek == null) {
			throw new CryptoException("Input data is null");
		}
		if (DataByDek.length == 0) {
			throw new CryptoException("Input data is null");
		}

		try {

			return SDFCmd.SDF_DekDecrypt(DataByDek, DekByLMK);

		} catch (CryptoException ex) {
			throw new CryptoException("SJF_DekDecrypt error:"
					+ ex.getMessage(), ex);
		}

	}

	/**
	 * 用dek解密DataByDek
	 * 
	 * @param DataByDek
	 *            要解密的数据密文
	 * @param DekByLMK
	 *            通过LMK加密后的dek密钥
	 * @return 输出dek解密数据的明文
	 * @exception CryptoException
	 */
	@Override
	public byte[] CCSP_DekDecrypt(byte[] DataByDek, byte[] DekByLMK)
			throws CryptoException {

		return this.SDF_DekDecrypt(DataByDek, DekByLMK);
	}

	/************************************************************** SKF ***************************************************************/
/*
 * 生成DEK密钥
 * @param keyBits 密钥位长，仅支持128
 * @param KEKID 密钥加密密钥ID
 * @return DEK密钥数据
 * @exception CryptoException
 */
	public byte[] SDF_GenerateDEK(int keyBits, String KEKID)
			throws CryptoException {
		// Only 128-bit DEKs are accepted, and KEKID must be non-null.
		if (keyBits != 128) {
			throw new CryptoException("Illegal keyBits: " + keyBits);
		}
		if (KEKID == null) {
			throw new CryptoException("KEKID is null");
		}
		try {
			return SDFCmd.sdf_generateDEK(keyBits,KEKID);
		} catch (CryptoException ex) {
			throw new CryptoException("SDF_GenerateDEK error:" + ex.getMessage(), ex);
		}
	}

/*
 * 生成DEK密钥
 * @param keyBits 密钥位长，仅支持128
 * @param KEKID 密钥加密密钥ID
 * @return DEK密钥数据
 * @exception CryptoException
 */
	@Override
	public byte[] CCSP_GenerateDEK(int keyBits, String KEKID) throws CryptoException {
		return this.SDF_GenerateDEK(keyBits,KEKID);
	}
	
 /*
 * 获取DEK密钥
 * @param DEKID DEK密钥ID
 * @param KEKID 密钥加密密钥ID
 * @return DEK密钥数据
 * @exception CryptoException
 */
	@Override
	public byte[] SDF_GetDEK(String DEKID, String KEKID) throws CryptoException {
		// Both IDs are checked only for null before the device call.
		if (DEKID == null) {
			throw new CryptoException("DEKID is null");
		}
		if (KEKID == null) {
			throw new CryptoException("KEKID is null");
		}
		try {
			return SDFCmd.sdf_getDEK(DEKID,KEKID);
		} catch (CryptoException ex) {
			throw new CryptoException("SDF_GetDEK error:" + ex.getMessage(), ex);
		}
	}

 /*
 * 获取DEK密钥
 * @param DEKID DEK密钥ID
 * @param KEKID 密钥加密密钥ID
 * @return DEK密钥数据
 * @exception CryptoException
 */	
	
	@Override
	public byte[] CCSP_GetDEK(String DEKID, String KEKID) throws CryptoException {
		return this.SDF_GetDEK(DEKID, KEKID);
	}
/*
 * 重新获取DEK密钥
 * @param DEKbyKEK 数据密钥
 * @param KEKID 计算明文和密文时所用的密钥ID
 * @return DEK密钥数据
 * @exception CryptoException
 */	
	@Override
	public byte[] SDF_ReacquireDEK(byte[] DEKbyKEK, String KEKID) throws CryptoException {
		// The wrapped DEK and the KEK ID are checked only for null.
		if (DEKbyKEK == null) {
			throw new CryptoException("DEKbyKEK is null");
		}
		if (KEKID == null) {
			throw new CryptoException("KEKID is null");
		}
		try {
			return SDFCmd.sdf_reacquireDEK(DEKbyKEK, KEKID);
		} catch (CryptoException ex) {
			throw new CryptoException("SDF_ReacquireDEK error:" + ex.getMessage(), ex);
			}
	}
	
/*
 * 重新获取DEK密钥
 * @param DEKbyKEK 数据密钥
 * @param KEKID 计算明文和密文时所用的密钥ID
 * @return DEK密钥数据
 * @exception CryptoException
 */		
	@Override
	public byte[] CCSP_ReacquireDEK(byte[] DEKbyKEK, String KEKID) throws CryptoException {
		return this.SDF_ReacquireDEK(DEKbyKEK, KEKID);
	}
	
/*
 * 将旧DEK加密的数据转换为新DEK加密的数据
 * @param oldDEK 旧DEK密钥
 * @param newDEK 新DEK密钥
 * @param input 旧DEK加密的数据
 * @return 新DEK密钥的加密数据
 * @exception CryptoException
 */
	@Override
	public byte[] SDF_TransDataByDEK(SessionKeyContext OldDEK, SessionKeyContext NewDEK, byte[] input)
			throws CryptoException {
		try {
			
			
			// Both contexts must have the same local flag. Each of the two steps below chooses its
			// local or device path from its own context.
			if(OldDEK.getLocal() != NewDEK.getLocal()){
				throw new CryptoException("OldDEK and NewDEK are not the same type!");
			}
			
			// Re-encryption means decrypting under the old DEK and then encrypting under the new
			// one. The SessionKeyContext overloads are used, so each step runs locally or on the
			// device as its context says.
			byte[] dataPlain = SDF_DekDecrypt(input, OldDEK);
			
			return SDF_DekEncrypt(dataPlain, NewDEK);

		} catch (CryptoException ex) {
			throw new CryptoException("SDF_TransDataByDEK error:"
					+ ex.getMessage(), ex);
		}
	}
	
	@Override
	public byte[] CCSP_TransDataByDEK(SessionKeyContext OldDEK, SessionKeyContext NewDEK, byte[] input)
	throws CryptoException{
		return this.SDF_TransDataByDEK(OldDEK, NewDEK, input);
	}
	/*
	 * 获取会话密钥相关信息   
	 * @param DEKbyKEK 通过KEK加密后的dek密钥
	 * @param type 0本地，1远程
	 * @return 会话密钥信息
	 * @exception CryptoException
	 */
	@Override
	public SessionKeyContext SDF_AcquireDEKContext(byte[] DEKbyKEK, int type)
			throws CryptoException {
		byte[] dek = null;
		if (DEKbyKEK == null) {
			throw new CryptoException("DEKbyKEK is null");
		}
		// type 0 fetches a plain DEK for software use and type 1 an LMK-wrapped DEK for the
		// device. Any other value is refused.
		if( (type != 0) && (type != 1) ){
			throw new CryptoException("Illegal type, must be 0 or 1");
		}
		
		try {
			// The cache key is the hex form of the wrapped DEK, so identical DEKbyKEK bytes always
			// map to the same context.
			String hexkey = Bytes.bytes2hex(DEKbyKEK);
			
			// On a hit the cached context is returned without a device call, whatever type is
			// passed now. The first call's type fixes local or remote for that DEK.
			SessionKeyContext skc = sessionMap.get(hexkey);
			if( skc == null ){
				//调用命令获取密钥信息
				skc = new SessionKeyContext();
				if(type == 0){
					// Local contexts keep the DEK in plain form through setDekPlain, and remote
					// ones keep the LMK-wrapped bytes through setDekbylmk.
					dek = SDFCmd.sdf_acquireDekLocal(DEKbyKEK);	
					skc.setLocal(true);
					skc.setDekPlain(dek);
				}else{
					dek = SDFCmd.sdf_acquireDekRemote(DEKbyKEK);
					skc.setLocal(false);
					skc.setDekbylmk(dek);
				}
				// Stored in the static map that every SDFDevice instance shares. This class only
				// reads and adds entries.
				sessionMap.put(hexkey, skc);
			}
			
			return skc;
		} catch (CryptoException ex) {
			throw new CryptoException("SDF_AcquireDEKContext error:"
					+ ex.getMessage(), ex);
		}
	}
/*
 * 获取会话密钥相关信息   
 * @param DEKbyKEK 通过KEK加密后的dek密钥
 * @param type 0本地，1远程
 * @return 会话密钥信息
 * @exception CryptoException
 */
	@Override
	public SessionKeyContext CCSP_AcquireDEKContext(byte[] DEKbyKEK, int type)
			throws CryptoException {
		return this.SDF_AcquireDEKContext(DEKbyKEK, type);
	}

	
/*
 * 获取随机数，通过对应的公钥加密生成要传输的DEK密钥
 * @param envelopeData 信封数据
 * @param keyname HSM内置证书名称
 * @param DEK DEK会话密钥信息
 * @Param paddingMode 添加填充，1添加，0不添加
 * @return 传输加密随机数
 * @exception CryptoException
 */
	@Override
	public byte[] SDF_TransEncryptData(byte[] envelopeData, String keyname,
			SessionKeyContext DEK, int paddingMode) throws CryptoException {
		try {

			// Local contexts are handled in software. Remote ones go to the device with the DEK
			// bytes and paddingMode, and paddingMode is not used on the local path.
			if( DEK.getLocal() ){
				EnvelopeData evp = new EnvelopeData(envelopeData);
				
				// Envelope type 0 is refused on the local path.
				if(evp.getEnvelopeType() == 0){
					throw new CryptoException("Envelope data type not support.");
				}
				
				byte[] plain = evp.getPlaindata();
				//本地模式，调用软件对称算法加密
				byte[] dek = DEK.getDek();
				//异或运算
				for(int i=0; i<dek.length; i++){
					// Each DEK byte is inverted with XOR 0xFF before it becomes the SM4 key. Every
					// local DEK path in this class applies the same inversion to the array
					// returned by getDek.
					dek[i] = (byte) (dek[i] ^ 0xFF);
				}
				// SM4-CBC with a zero IV and 16-byte padding through SKF_Encrypt. The inverted DEK
				// must be 16 bytes, or SKF_Encrypt throws.
				return SKF_Encrypt(plain, dek, SGD_SM4_CBC, null);
			}else{
				return SDFCmd.SDF_TransEncryptData(envelopeData, keyname, DEK
					.getDek(), paddingMode);
			}
		} catch (CryptoException ex) {
			throw new CryptoException("SDF_TransEncryptData error:"
					+ ex.getMessage(), ex);
		}
	}

/*
 * 获取随机数，通过对应的公钥加密生成要传输的DEK密钥
 * @param envelopeData 信封数据
 * @param keyname HSM内置证书名称
 * @param DEK DEK会话密钥信息
 * @Param paddingMode 添加填充，1添加，0不添加
 * @return 传输加密随机数
 * @exception CryptoException
 */
	@Override
	public byte[] CCSP_TransEncryptData(byte[] envelopeData, String keyname,
			SessionKeyContext DEK, int paddingMode) throws CryptoException {
		return this.SDF_TransEncryptData(envelopeData, keyname, DEK,
				paddingMode);
	}
/*
 * 验证挑战码并将密钥管理系统内保存的Key用传入的Dek算法密钥加密返回
 * @param envelopeData 信封数据
 * @param keyname HSM内置证书名称
 * @param challengeCode 挑战码
 * @param databyDek DEK加密的数据
 * @param DEK DEK会话密钥信息
 * @Param paddingMode 添加填充，1添加，0不添加
 * @return  key 密钥管理系统内保存的Key用传入的Dek算法密钥加密的密钥
 * @exception CryptoException
 */
	@Override
	public byte[] SDF_VerifyAndTransEncryptData(byte[] envelopeData,
			String keyname, byte[] challengeCode, byte[] databyDek, SessionKeyContext DEK,
			int paddingMode) throws CryptoException {
		try {

			if( DEK.getLocal() ){
				EnvelopeData evp = new EnvelopeData(envelopeData);
				if(evp.getEnvelopeType() == 0){
					throw new CryptoException("Envelope data type not support.");
				}
				
				byte[] code = evp.getPlaindata();
				
				// The envelope's plaintext is hex text of the challenge. It is decoded to bytes
				// and compared with challengeCode, first by length and then byte by byte.
				byte[] plain = Bytes.hex2bytes( new String(code) );
				
				if( challengeCode.length != plain.length ){
					throw new CryptoException("Challenge code verify error.");
				}
				
				for(int i=0; i<plain.length; i++){
					if(challengeCode[i] != plain[i]){
						throw new CryptoException("Challenge code verify error.");
					}
				}
				byte[] dek = DEK.getDek();
				
				// The key carried inside the envelope is the target for re-encryption.
				byte[] key = evp.getKey();
				
				for(int i=0; i<dek.length; i++){
					dek[i] = (byte) (dek[i] ^ 0xFF);
				}
				// Data wrapped under the inverted DEK is unwrapped, then encrypted again under the
				// envelope key. Both steps use SM4-CBC with a zero IV and strip or add 16-byte
				// padding.
				byte[] content = SKF_Decrypt(databyDek, dek, SGD_SM4_CBC, null);
				return SKF_Encrypt(content, key, SGD_SM4_CBC, null);
				
			}else{
				// On the remote path the device performs the challenge check and re-encryption,
				// given the DEK bytes and paddingMode.
				return SDFCmd.SDF_VerifyAndTransEncryptData(envelopeData,
					keyname, challengeCode, databyDek, DEK.getDek(),
					paddingMode);
			}
		} catch (CryptoException ex) {
			throw new CryptoException(
					"SDF_VerifyAndTransEncryptData error:" + ex.getMessage(), ex);
		}
	}

	
	/*
	 * 验证挑战码并将密钥管理系统内保存的Key用传入的Dek算法密钥加密返回
	 * @param envelopeData 信封数据
	 * @param keyname HSM内置证书名称
	 * @param challengeCode 挑战码
	 * @param databyDek DEK加密的数据
	 * @param DEK DEK会话密钥信息
	 * @Param paddingMode 添加填充，1添加，0不添加
	 * @return  key 密钥管理系统内保存的Key用传入的Dek算法密钥加密的密钥
	 * @exception CryptoException
	 */
	@Override
	public byte[] CCSP_VerifyAndTransEncryptData(byte[] envelopeData,
			String keyname, byte[] challengeCode, byte[] databyDek, SessionKeyContext DEK,
			int paddingMode) throws CryptoException {
		return this.SDF_VerifyAndTransEncryptData(envelopeData, keyname, challengeCode, databyDek, DEK, paddingMode);
	}
	
    /*
     * 将密钥管理系统内保存的Key用传入的Dek算法密钥加密返回
     * @param envelopeData 信封数据
     * @param keyname HSM内置证书名称
     * @param databyDek DEK加密的数据
     * @param DEK DEK会话密钥信息
     * @return  key 密钥管理系统内保存的Key用传入的Dek算法密钥加密的密钥
     * @exception CryptoException
     */
	@Override
	public byte[] SDF_GetKeyAndTransEncryptData(byte[] envelopeData,
			String keyname, byte[] databyDek,
			SessionKeyContext DEK, int paddingMode) throws CryptoException {
		try {

			// Matches the local path of SDF_VerifyAndTransEncryptData, but without the challenge
			// comparison.
			if( DEK.getLocal() ){
				EnvelopeData evp = new EnvelopeData(envelopeData);
				if(evp.getEnvelopeType() == 0){
					throw new CryptoException("Envelope data type not support.");
				}
				
				evp.getPlaindata();
				
				byte[] dek = DEK.getDek();
				
				byte[] key = evp.getKey();
				
				for(int i=0; i<dek.length; i++){
					dek[i] = (byte) (dek[i] ^ 0xFF);
				}
				// Unwraps with the inverted DEK and re-wraps under the envelope key, both with
				// SM4-CBC and a zero IV.
				byte[] content = SKF_Decrypt(databyDek, dek, SGD_SM4_CBC, null);
				return SKF_Encrypt(content, key, SGD_SM4_CBC, null);
				
			}else{
				return SDFCmd.SDF_GetKeyAndTransEncryptData(envelopeData,
					keyname, databyDek, DEK.getDek(),
					paddingMode);
			}
		} catch (CryptoException ex) {
			throw new CryptoException(
					"SDF_GetKeyAndTransEncryptData error:" + ex.getMessage(), ex);
		}
	}
	
	 /*
     * 将密钥管理系统内保存的Key用传入的Dek算法密钥加密返回
     * @param envelopeData 信封数据
     * @param keyname HSM内置证书名称
     * @param databyDek DEK加密的数据
     * @param DEK DEK会话密钥信息
     * @return  key 密钥管理系统内保存的Key用传入的Dek算法密钥加密的密钥
     * @exception CryptoException
     */
	@Override
	public byte[] CCSP_GetKeyAndTransEncryptData(byte[] envelopeData,
			String keyname, byte[] databyDek, SessionKeyContext DEK,
			int paddingMode) throws CryptoException {
		return this.SDF_GetKeyAndTransEncryptData(envelopeData, keyname, databyDek, DEK, paddingMode);

	}

/*
 * 用Dek加密DataPlain
 * @param dataPlain 需要加密数据
 * @param DEK DEK会话密钥信息
 * @return 输出dek加密数据的密文
 * @exception CryptoException
 */
	@Override
	public byte[] SDF_DekEncrypt(byte[] dataPlain, SessionKeyContext DEK)
			throws CryptoException {

		try {

			// Local DEKs encrypt in software with the inverted key. Remote DEKs send the DEK bytes
			// to SDFCmd.SDF_DekEncrypt, and null input is refused by SKF_Encrypt's own check on
			// the local path.
			if(DEK.getLocal()){
				byte[] dek = DEK.getDek();
				for(int i=0; i<dek.length; i++){
					dek[i] = (byte) (dek[i] ^ 0xFF);
				}
				return SKF_Encrypt(dataPlain, dek, SGD_SM4_CBC, null);
			}else{
				return SDFCmd.SDF_DekEncrypt(dataPlain, DEK.getDek());
			}

		} catch (CryptoException ex) {
			throw new CryptoException("SDF_DekEncrypt error:"
					+ ex.getMessage(), ex);
		}
	}

	/*
	 * 用Dek加密DataPlain
	 * @param dataPlain 需要加密数据
	 * @param DEK DEK会话密钥信息
	 * @return 输出dek加密数据的密文
	 * @exception CryptoException
	 */
	@Override
	public byte[] CCSP_DekEncrypt(byte[] dataPlain, SessionKeyContext DEK)
			throws CryptoException {

		return this.SDF_DekEncrypt(dataPlain, DEK);
	}

	/*
	 * 用dek解密DataByDek
	 * @param dataByDek 要解密的数据密文
	 * @param DEK DEK会话密钥信息
	 * @return 输出dek解密数据的明文
	 * @exception CryptoException
	 */
	@Override
	public byte[] SDF_DekDecrypt(byte[] dataByDek, SessionKeyContext DEK)
			throws CryptoException {
		try {

			// Local DEKs decrypt and unpad in software with the inverted key, so the ciphertext
			// must be whole 16-byte blocks. Remote ones go to SDFCmd.SDF_DekDecrypt.
			if(DEK.getLocal()){
				//本地模式，调用软件对称算法解密
				byte[] dek = DEK.getDek();
				for(int i=0; i<dek.length; i++){
					dek[i] = (byte) (dek[i] ^ 0xFF);
				}
				return SKF_Decrypt(dataByDek, dek, SGD_SM4_CBC, null);
			}else{
				return SDFCmd.SDF_DekDecrypt(dataByDek, DEK.getDek());
			}

		} catch (CryptoException ex) {
			throw new CryptoException("SDF_DekDecrypt error:"
					+ ex.getMessage(), ex);
		}
	}

	/*
	 * 用dek解密DataByDek
	 * @param dataByDek 要解密的数据密文
	 * @param DEK DEK会话密钥信息
	 * @return 输出dek解密数据的明文
	 * @exception CryptoException
	 */
	@Override
	public byte[] CCSP_DekDecrypt(byte[] dataByDek, SessionKeyContext DEK)
			throws CryptoException {

		return this.SDF_DekDecrypt(dataByDek, DEK);
	}

	/**
	 * 发送请求并接收返回数据
	 * 
	 * @param pbReqParas
	 *            请求参数
	 * @return 不同命令返回数据
	 * @exception CryptoException
	 */
	@Override
	public byte[] SDF_RACAL_SendReqAndRecvRes(byte[] pbReqParas)
			throws CryptoException {

		try {
			// Raw request bytes are forwarded and the raw reply returned. No framing or checks are
			// applied here.
			return SDFCmd.RACAL_SendReqAndRecvRes(pbReqParas);

		} catch (CryptoException ex) {
			throw new CryptoException(
					"SDF_RACAL_SendReqAndRecvRes error:" + ex.getMessage(), ex);
		}
	}

	/**
	 * 发送请求并接收返回数据
	 * 
	 * @param pbReqParas
	 *            请求参数
	 * @return 不同命令返回数据
	 * @exception CryptoException
	 */
	@Override
	public byte[] CCSP_RACAL_SendReqAndRecvRes(byte[] pbReqParas)
			throws CryptoException {

		return this.SDF_RACAL_SendReqAndRecvRes(pbReqParas);
	}

	/**
	 * 导出内部RSA公钥
	 * 
	 * @param keyID
	 *            RSA密钥标识
	 * @return RSA公钥
	 * @exception CryptoException
	 */
	@Override
	public IRSArefPublicKey SDF_ExportPublicKey_RSA(String keyID)
			throws CryptoException {

		if (keyID == null || keyID.isEmpty()) {
			throw new CryptoException("keyID is null");
		}

		try {
			// RSA key-type code for the export command, distinct from the SM2 code used in
			// SDF_ExportPublicKey_ECC.
			int keytype = 65792;

			byte[] pubKeyData = SDFCmd.exportPublicKey(keyID, keytype);
			IRSArefPublicKey refPubKey = null;
			// The structure is chosen by size. Data of exactly RSArefPublicKey.sizeof() bytes
			// decodes as the standard layout, and any other length as the extended layout.
			if (pubKeyData.length == RSArefPublicKey.sizeof()) {
				refPubKey = new RSArefPublicKey();
			} else {
				refPubKey = new ExRSArefPublicKey();
			}
			refPubKey.decode(pubKeyData);
			return refPubKey;
		} catch (CryptoException ex) {
			throw new CryptoException("SDF_ExportPublicKey_RSA error:"
					+ ex.getMessage(), ex);
		}
	}

	/**
	 * 导出内部RSA公钥
	 * 
	 * @param keyID
	 *            RSA密钥标识
	 * @return RSA公钥
	 * @exception CryptoException
	 */
	@Override
	public IRSArefPublicKey CCSP_ExportPublicKey_RSA(String keyID)
			throws CryptoException {

		return SDF_ExportPublicKey_RSA(keyID);
	}

	/**
	 * 生成RSA密钥对并输出
	 * 
	 * @param keySize
	 *            密钥长度，可取值1024、2048、3072、4096
	 * @return RSA密钥对
	 * @exception CryptoException
	 */
	@Override
	public RSArefKeyPair SDF_GenerateKeyPair_RSA(int keySize)
			throws CryptoException {

		// Only the four listed modulus sizes are allowed, and all others fail before a device
		// call.
		if (keySize != 1024
				&& keySize != 2048
				&& keySize != 3072
				&& keySize != 4096) {
			throw new CryptoException("keySize is invalid");
		}

		try {

			ByteKeyPair keypair = SDFCmd.generateKeyPair(keySize,
					65536);
			byte[] pubKeyData = keypair.getPubKeyData();
			byte[] priKeyData = keypair.getPriKeyData();

			IRSArefPublicKey publicKey = null;
			IRSArefPrivateKey privateKey = null;
			// The public key's size picks the layout for both halves, so the private key always
			// uses the matching standard or extended structure.
			if (pubKeyData.length == RSArefPublicKey.sizeof()) {
				publicKey = new RSArefPublicKey();
				privateKey = new RSArefPrivateKey();
			} else {
				publicKey = new ExRSArefPublicKey();
				privateKey = new ExRSArefPrivateKey();
			}
			publicKey.decode(pubKeyData);
			privateKey.decode(priKeyData);
			return new RSArefKeyPair(publicKey, privateKey);
		} catch (CryptoException ex) {
			throw new CryptoException("SDF_GenerateKeyPair_RSA error:"
					+ ex.getMessage(), ex);
		}
	}

	/**
	 * 生成RSA密钥对并输出
	 * 
	 * @param keySize
	 *            密钥长度，可取值1024、2048、3072、4096
	 * @return RSA密钥对
	 * @exception CryptoException
	 */
	@Override
	public RSArefKeyPair CCSP_GenerateKeyPair_RSA(int keySize)
			throws CryptoException {

		return this.SDF_GenerateKeyPair_RSA(keySize);
	}

	/**
	 * 外部RSA公钥运算
	 * 
	 * @param publicKey
	 *            外部公钥
	 * @param inData
	 *            待运算的数据
	 * @return output 运算后数据
	 * @exception CryptoException
	 */
	@Override
	public byte[] SDF_ExternalPublicKeyOperation_RSA(
			IRSArefPublicKey publicKey, byte[] inData) throws CryptoException {

		if (publicKey == null) {
			throw new CryptoException("publicKey is null");
		}
		if (inData == null || inData.length == 0) {
			throw new CryptoException("inData is null");
		}
		try {
			// Operation code 0x00 goes with the public key object. The other RSA operations use
			// 0x01 for an external private key, 0x02 for an internal public key and 0x03 for an
			// internal private key, each filling only the argument slot it needs.
			return SDFCmd.SDF_Operation_RSA(0x00, null, publicKey, null, inData);
		} catch (CryptoException ex) {
			throw new CryptoException(
					"SDF_ExternalPublicKeyOperation_RSA error:"
							+ ex.getMessage(), ex);
		}
	}

	/**
	 * 外部RSA公钥运算
	 * 
	 * @param publicKey
	 *            外部公钥
	 * @param inData
	 *            待运算的数据
	 * @return output 运算后数据
	 * @exception CryptoException
	 */
	@Override
	public byte[] CCSP_ExternalPublicKeyOperation_RSA(
			IRSArefPublicKey publicKey, byte[] inData) throws CryptoException {

		return this.SDF_ExternalPublicKeyOperation_RSA(publicKey, inData);
	}

	/**
	 * 外部RSA私钥运算
	 * 
	 * @param privateKey
	 *            外部私钥
	 * @param inData
	 *            待运算的数据
	 * @return output 运算后数据
	 * @exception CryptoException
	 */
	@Override
	public byte[] SDF_ExternalPrivateKeyOperation_RSA(
			IRSArefPrivateKey privateKey, byte[] inData) throws CryptoException {

		if (privateKey == null) {
			throw new CryptoException("privateKey is null");
		}
		if (inData == null || inData.length == 0) {
			throw new CryptoException("inData is null");
		}
		try {
			// Code 0x01 with only the private key slot filled.
			return SDFCmd
					.SDF_Operation_RSA(0x01, null, null, privateKey, inData);
		} catch (CryptoException ex) {
			throw new CryptoException(
					"SDF_ExternalPrivateKeyOperation_RSA error:"
							+ ex.getMessage(), ex);
		}
	}

	/**
	 * 外部RSA私钥运算
	 * 
	 * @param privateKey
	 *            外部私钥
	 * @param inData
	 *            待运算的数据
	 * @return output 运算后数据
	 * @exception CryptoException
	 */
	@Override
	public byte[] CCSP_ExternalPrivateKeyOperation_RSA(
			IRSArefPrivateKey privateKey, byte[] inData) throws CryptoException {

		return this
				.SDF_ExternalPrivateKeyOperation_RSA(privateKey, inData);
	}

	/**
	 * 内部RSA公钥运算
	 * 
	 * @param keyID
	 *            RSA密钥标识
	 * @param inData
	 *            待运算的数据
	 * @return output 运算后数据
	 * @exception CryptoException
	 */
	@Override
	public byte[] SDF_InternalPublicKeyOperation_RSA(String keyID,
			byte[] inData) throws CryptoException {

		if (keyID == null || keyID.isEmpty()) {
			throw new CryptoException("keyID is null");
		}
		if (inData == null || inData.length == 0) {
			throw new CryptoException("inData is null");
		}
		try {
			// Code 0x02 with only keyID filled. The key stays on the device.
			return SDFCmd.SDF_Operation_RSA(0x02, keyID, null, null, inData);
		} catch (CryptoException ex) {
			throw new CryptoException(
					"SDF_InternalPublicKeyOperation_RSA error:"
							+ ex.getMessage(), ex);
		}
	}

	/**
	 * 内部RSA公钥运算
	 * 
	 * @param keyID
	 *            RSA密钥标识
	 * @param inData
	 *            待运算的数据
	 * @return output 运算后数据
	 * @exception CryptoException
	 */
	@Override
	public byte[] CCSP_InternalPublicKeyOperation_RSA(String keyID,
			byte[] inData) throws CryptoException {

		return this.SDF_InternalPublicKeyOperation_RSA(keyID, inData);
	}

	/**
	 * 内部RSA私钥运算
	 * 
	 * @param keyID
	 *            RSA密钥标识
	 * @param inData
	 *            待运算的数据
	 * @return output 运算后数据
	 * @exception CryptoException
	 */
	@Override
	public byte[] SDF_InternalPrivateKeyOperation_RSA(String keyID,
			byte[] inData) throws CryptoException {

		if (keyID == null || keyID.isEmpty()) {
			throw new CryptoException("keyID is null");
		}
		if (inData == null || inData.length == 0) {
			throw new CryptoException("inData is null");
		}
		try {
			// Code 0x03 with only keyID filled.
			return SDFCmd.SDF_Operation_RSA(0x03, keyID, null, null, inData);
		} catch (CryptoException ex) {
			throw new CryptoException(
					"SDF_InternalPrivateKeyOperation_RSA error:"
							+ ex.getMessage(), ex);
		}
	}

	/**
	 * 内部RSA私钥运算
	 * 
	 * @param keyID
	 *            RSA密钥标识
	 * @param inData
	 *            待运算的数据
	 * @return output 运算后数据
	 * @exception CryptoException
	 */
	@Override
	public byte[] CCSP_InternalPrivateKeyOperation_RSA(String keyID,
			byte[] inData) throws CryptoException {

		return this.SDF_InternalPrivateKeyOperation_RSA(keyID, inData);
	}

	/**
	 * 生成会话密钥并用内部RSA公钥加密输出
	 * 
	 * @param keyID
	 *            密钥身份标识
	 * @param keyBits
	 *            会话密钥的位长，可取64,128,256
	 * @return encryptData 会话密钥
	 * @exception CryptoException
	 */
	@Override
	public byte[] SDF_GenerateKeyWithIPK_RSA(String keyID, int keyBits) throws CryptoException {
		if (keyID == null || keyID.isEmpty()) {
			throw new CryptoException("keyID is null");
		}
		if (keyBits != 64 && keyBits != 128
				&& keyBits != 256) {
			throw new CryptoException("Illegal keyBits( " + keyBits + " )");
		}

		try {
			// Either the keyID or the public key is sent, not both. The EPK variant passes null
			// for keyID instead.
			return SDFCmd.SDF_GenerateKeyWithKey_RSA(keyID, null, keyBits);
		} catch (CryptoException ex) {
			throw new CryptoException("SDF_GenerateKeyWithIPK_RSA error:"
					+ ex.getMessage(), ex);
		}
	}

	/**
	 * 生成会话密钥并用内部RSA公钥加密输出
	 * 
	 * @param keyID
	 *            密钥身份标识
	 * @param keyBits
	 *            会话密钥的位长，可取64,128,256
	 * @return encryptData 会话密钥
	 * @exception CryptoException
	 */
	@Override
	public byte[] CCSP_GenerateKeyWithIPK_RSA(String keyID, int keyBits) throws CryptoException {
		return this.SDF_GenerateKeyWithIPK_RSA(keyID, keyBits);
	}

	/**
	 * 生成会话密钥，并用外部RSA公钥加密输出
	 * 
	 * @param publicKey
	 *            外部RSA公钥
	 * @param keyBits
	 *            会话密钥的位长，可取64,128,256
	 * @return encryptData 会话密钥
	 * @exception CryptoException
	 */
	@Override
	public byte[] SDF_GenerateKeyWithEPK_RSA(IRSArefPublicKey publicKey,
			int keyBits) throws CryptoException {
		if (publicKey == null) {
			throw new CryptoException("inData is null");
		}
		if (keyBits != 64 && keyBits != 128
				&& keyBits != 256) {
			throw new CryptoException("Illegal keyBits( " + keyBits + " )");
		}
		try {
			return SDFCmd.SDF_GenerateKeyWithKey_RSA(null, publicKey, keyBits);
		} catch (CryptoException ex) {
			throw new CryptoException("SDF_GenerateKeyWithEPK_RSA error:"
					+ ex.getMessage(), ex);
		}
	}

	/**
	 * 生成会话密钥，并用外部RSA公钥加密输出
	 * 
	 * @param publicKey
	 *            外部RSA公钥
	 * @param keyBits
	 *            会话密钥的位长，可取64,128,256
	 * @return encryptData 会话密钥
	 * @exception CryptoException
	 */
	@Override
	public byte[] CCSP_GenerateKeyWithEPK_RSA(IRSArefPublicKey publicKey,
			int keyBits) throws CryptoException {
		return this.SDF_GenerateKeyWithEPK_RSA(publicKey, keyBits);
	}

	/**
	 * 使用内部RSA密钥对加密的会话密钥解密
	 * 
	 * @param keyID
	 *            密钥身份标识
	 * @param encSessionKey
	 *            加密的会话密钥
	 * @return 导入结果
	 * @exception CryptoException
	 */
	@Override
	public byte[] SDF_ImportKeyWitISK_RSA(String keyID, byte[] encSessionKey)
			throws CryptoException {
		if (keyID == null || keyID.isEmpty()) {
			throw new CryptoException("keyID is null");
		}
		// An empty encSessionKey passes. Only null is refused.
		if (encSessionKey == null) {
			throw new CryptoException("inData is null");
		}
		try {
			return SDFCmd.SDF_ImportKeyWitISK_RSA(keyID, encSessionKey);
		} catch (CryptoException ex) {
			throw new CryptoException("SDF_ImportKeyWitISK_RSA error:"
					+ ex.getMessage(), ex);
		}
	}

	/**
	 * 使用内部RSA密钥对加密的会话密钥解密
	 * 
	 * @param keyID
	 *            密钥身份标识
	 * @param encSessionKey
	 *            加密的会话密钥
	 * @return 导入结果
	 * @exception CryptoException
	 */
	@Override
	public byte[] CCSP_ImportKeyWitISK_RSA(String keyID, byte[] encSessionKey)
			throws CryptoException {
		return this.SDF_ImportKeyWitISK_RSA(keyID, encSessionKey);
	} 
	/****************************************************************************************************************************************************************************/
	

	private static final int SGD_SM4_CBC = 1026;

	/***
	 * 对称加密 (工具方法)
	 * 
	 * @param indata
	 *            待加密数据
	 * @param symmkey
	 *            加密密钥
	 * @param encAlgo
	 *            加密算法
	 * @param iv
	 *            加密向量
	 * @return byte[]
	 * @throws CryptoException
	 * 
	 */
	@Override
	public byte[] SKF_Encrypt(byte[] indata, byte[] symmkey, int encAlgo,
			byte[] iv) throws CryptoException {
		// Zero IV used when iv is null.
		byte[] initIv = new byte[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
		byte[] nextiv = null;
		byte[] dataplain = null;
		
		if (symmkey == null)
			throw new CryptoException("symmkey is null");
		// The SM4 key must be exactly 16 bytes.
		if (symmkey.length != 16)
			throw new CryptoException("symmkey length is not equal to 16 byte error");
		if (indata == null)
			throw new CryptoException("indata is null");
		
		try {
	
			// Uses the same padding as SDF_EncryptWithPadding: 1 to 16 bytes of value n. An empty
			// input becomes one block of sixteen 0x10.
			if(indata.length%16 != 0){
				int paddingLen = 16 - indata.length%16;

				ByteArrayOutputStream out = new ByteArrayOutputStream();
				out.write(indata);
				for(int i=0; i<paddingLen; i++){
					out.write(paddingLen);
				}
				dataplain = out.toByteArray();
			}else {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				out.write(indata);
				for(int i =0;i<16;i++){
					out.write(16);
				}
				dataplain = out.toByteArray();
			}

			
		} catch (Exception e) {
			throw new CryptoException(e);
		}
		
		// Only SGD_SM4_CBC (1026) is accepted. The check comes after padding but before any block
		// is encrypted.
		if (encAlgo !=SGD_SM4_CBC)
			throw new CryptoException("encAlgo is not equal to SGD_SM4_CBC");

		try {
			if (encAlgo == SGD_SM4_CBC) {
				// The IV is copied through a ByteArrayOutputStream, so the chaining below never
				// writes into the caller's array.
				if (iv == null) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					out.write(initIv);
					nextiv = out.toByteArray();
				} else {
					if (iv.length != 16)
						throw new CryptoException("iv length is not equal to 16 byte error");
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					out.write(iv);
					nextiv = out.toByteArray();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		byte[] output = new byte[dataplain.length];
		byte[] block = new byte[16];
		
		SM4 proBlock = new SM4();
		
		// CBC: each plaintext block is XORed with the previous cipher block, or with the IV for
		// the first block, before SM4. The result becomes the next chaining value, and clone keeps
		// nextiv separate from block.
		for (int i = 0; i < dataplain.length; i = i + 16) {
			System.arraycopy(dataplain, i, block, 0, 16);
			if (encAlgo == SGD_SM4_CBC) {
				block = SM4.XOR(block, nextiv);
			}
			block = proBlock.processBlock(true,symmkey, block);
			if (encAlgo == SGD_SM4_CBC) {
				nextiv = block.clone();
			}
			System.arraycopy(block, 0, output, i, 16);
		}
		return output;
	}

	/**
	 * 对称解密 (工具方法)
	 * 
	 * @param indata
	 *            待解密数据
	 * @param symmkey
	 *            解密密钥
	 * @param decAlgo
	 *            解密算法
	 * @param iv
	 *            加密向量
	 * @return byte[]
	 * @throws CryptoException
	 */
	@Override
	public byte[] SKF_Decrypt(byte[] indata, byte[] symmkey, int decAlgo,
			byte[] iv) throws CryptoException {
		byte[] initIv = new byte[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
		byte[] nextiv = null;
		
		if (symmkey == null)
			throw new CryptoException("symmkey is null");
		if (symmkey.length != 16)
			throw new CryptoException("symmkey length is not equal to 16 byte error");
		if (indata == null)
			throw new CryptoException("indata is null");
		// Ciphertext must be whole 16-byte blocks.
		if (indata.length % 16 != 0)
			throw new CryptoException("indata length is not equal to 16 byte error");
		if (decAlgo !=SGD_SM4_CBC)
			throw new CryptoException("decAlgo is not equal to SGD_SM4_CBC");

		try {
			if (decAlgo == SGD_SM4_CBC) {
				if (iv == null) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					out.write(initIv);
					nextiv = out.toByteArray();
				} else {
					if (iv.length != 16)
						throw new CryptoException("iv length is not equal to 16 byte error");
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					out.write(iv);
					nextiv = out.toByteArray();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		byte[] output = new byte[indata.length];
		byte[] block = new byte[16];
		SM4 proBlock = new SM4();
		for (int i = 0; i < indata.length; i = i + 16) {
			System.arraycopy(indata, i, block, 0, 16);
			// Each block is decrypted first and then XORed with the previous ciphertext block.
			// nextiv is refreshed from indata, the ciphertext, not from the output.
			block = proBlock.processBlock(false,symmkey, block);
			if (decAlgo == SGD_SM4_CBC) {
				block = SM4.XOR(block, nextiv);
				System.arraycopy(indata, i, nextiv, 0, 16);
			}
			System.arraycopy(block, 0, output, i, 16);
		}
		
		// Padding is checked and stripped as in SDF_DecryptWithUnpadding. A last byte of 0x10
		// removes a whole block.
		int PaddingLen = output[output.length- 1] & 0xFF;
		for(int i = output.length-1;i >= output.length - PaddingLen ;i--){
			if(PaddingLen != output[i]){
				throw new CryptoException("padding error");
			}
		}
		byte[] decresult = new byte[output.length - PaddingLen];
		System.arraycopy(output, 0, decresult, 0, output.length - PaddingLen);
		
		return decresult;

	}
	
	/**
	 * 生成信封数据 (工具方法)
	 * 
	 * @param indata
	 *            待加密数据
	 * @param sm2Pubkey
	 *            加密公钥
	 * @return ResultData
	 * @throws CryptoException
	 * 
	 */
	@Override
	public ResultData SKF_Genenvelope(byte[] indata, SM2refPublicKey sm2Pubkey) throws CryptoException {
		byte[] iv = null;
		byte[] sm4key = null;
		byte[] Sm2EncResult = null;
		byte[] sm4encrypted = null;
		byte[] EnvelopeData = null;

		if (indata == null)
			throw new CryptoException("indata is null");
		if (sm2Pubkey == null)
			throw new CryptoException("sm2Pubkey is null");

		
			try {
				sm4key = new byte[16];
				// A fresh random 16-byte SM4 key is made for each envelope with the JDK
				// SecureRandom, not with the device.
				new SecureRandom().nextBytes(sm4key);
				
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Uses bytes 32 to 63 of X and Y, the right-hand half of each coordinate field.
				// SM2.encrypt receives the 64-byte X followed by Y.
				out.write(Bytes.subbytes(sm2Pubkey.getX(), 32, 32));
				out.write(Bytes.subbytes(sm2Pubkey.getY(), 32, 32));
				byte[] pubkey = out.toByteArray();
				
				SM2 engine = new SM2();
				// The random SM4 key is wrapped with SM2 under the recipient's public key.
				Sm2EncResult = engine.encrypt(pubkey,sm4key);
				
				int encAlgo = SGD_SM4_CBC;
				// iv is null here, so the data is encrypted with a zero IV and 16-byte padding.
				sm4encrypted = this.SKF_Encrypt(indata, sm4key, encAlgo, iv);
				// Ciphertext over 9999 bytes is refused. This CryptoException is not caught by the
				// IOException handler, so it reaches the caller.
				if (sm4encrypted.length > 9999)
					throw new CryptoException("indata length too big");				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				// Envelope layout: marker 0x71 through Bytes.intTobyte, one byte 0x04, the SM2
				// result, the ciphertext length through Bytes.intTobyte, then the SM4 ciphertext.
				out.write(Bytes.intTobyte(0x71));
				out.write(0x04);
				out.write(Sm2EncResult);
				out.write(Bytes.intTobyte(sm4encrypted.length));
				out.write(sm4encrypted);
				EnvelopeData = out.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}

		ResultData data = new ResultData();
		data.setEnvelopeData(EnvelopeData);
		// The caller also receives the plain SM4 key and the IV, which is null, in the result.
		data.setSM4Key(sm4key);
		data.setIv(iv);
		return data;
	}
	
	
	/**
	 * get envelope data 扩展  (工具方法)
	 * 
	 * @param indata
	 *            待加密数据
	 * @param sm2Pubkey
	 *            加密公钥
	 * @return ResultData
	 * @throws CryptoException
	 */
	@Override
	public ResultData SKF_Genenvelope_Ex(byte[] indata, SM2refPublicKey sm2Pubkey) throws CryptoException {
		byte[] iv = null;
		byte[] sm4key = null;
		byte[] PubkeyEncResult = null;
		byte[] sm4encrypted = null;
		byte[] EnvelopeData = null;
		byte[] pubkey = null;

		if (indata == null)
			throw new CryptoException("indata is null");
		if (sm2Pubkey == null)
			throw new CryptoException("sm2Pubkey is null");

		
			try {
				sm4key = new byte[16];
				new SecureRandom().nextBytes(sm4key);
				
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] X = new byte[32];
				byte[] Y = new byte[32];

				// Takes the right-hand 32 bytes of each coordinate, as SKF_Genenvelope does.
				System.arraycopy(sm2Pubkey.getX(), 32, X, 0, 32);
				System.arraycopy(sm2Pubkey.getY(), 32, Y, 0, 32);

				out.write(X);
				out.write(Y);
				pubkey = out.toByteArray();
				// 由公钥折叠异或得到16字节的对称密钥
				byte[] symmkey = new byte[16];
				byte[] pubkeyTmp = new byte[64];
				System.arraycopy(pubkey, 0, pubkeyTmp, 0, 64);
				// The 64 bytes are folded half onto half twice, so key byte j is P[j] ^ P[j+32] ^
				// P[j+16] ^ P[j+48] for j from 0 to 15.
				for (int i = 0; i < 32; i++) {
					pubkeyTmp[i] = (byte) (pubkeyTmp[i] ^ pubkeyTmp[i + 32]);
				}
				for (int j = 0; j < 16; j++) {
					pubkeyTmp[j] = (byte) (pubkeyTmp[j] ^ pubkeyTmp[j + 16]);
				}
				System.arraycopy(pubkeyTmp, 0, symmkey, 0, 16);
				
				int encAlgo = SGD_SM4_CBC;
				// The random SM4 key is encrypted under this derived key with SKF_Encrypt. Being
				// exactly 16 bytes, it gains a full padding block and becomes 32 bytes.
				PubkeyEncResult = this.SKF_Encrypt(sm4key, symmkey, encAlgo, iv);
				
				sm4encrypted = this.SKF_Encrypt(indata, sm4key, encAlgo, iv);
				if (sm4encrypted.length > 9999)
					throw new CryptoException("indata length too big");				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				// Layout: marker 0x60, the 32-byte wrapped key, the 64-byte X followed by Y, the
				// ciphertext length, and the ciphertext.
				out.write(Bytes.intTobyte(0x60));
				out.write(PubkeyEncResult);
				out.write(pubkey);
				out.write(Bytes.intTobyte(sm4encrypted.length));
				out.write(sm4encrypted);
				
				byte[] EnvelopeDataTmp = out.toByteArray();
				
				// SM3 without an ID runs over everything written so far. The first 16 of its 32
				// bytes are appended after a 0x10 marker, so the trailer covers the whole envelope
				// body.
				Object hashContext = this.SDF_HashInit(1, null, null);
				this.SDF_HashUpdate(hashContext, EnvelopeDataTmp);
				byte[] hashresult = this.SDF_HashFinal(hashContext, null);
				byte[] hash = new byte[16];
				System.arraycopy(hashresult, 0, hash, 0, 16);
				out.write(Bytes.intTobyte(0x10));
				out.write(hash);
				
				// toByteArray is called again after the trailer, so EnvelopeData includes it.
				EnvelopeData = out.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}

		ResultData data = new ResultData();
		data.setEnvelopeData(EnvelopeData);
		data.setSM4Key(sm4key);
		data.setIv(iv);
		return data;
	}

	/************************************************************* IBC ************************************************************/
	/*
	 * （IBC用）获取真随机数
	 * 
	 * @param length
	 *            随机数长度，超过8000时分段获取
	 * @return 随机数
	 * @exception CryptoException
	 */
	public byte[] SDF_GenerateRandom_IBC(int length) throws CryptoException {

		try {
			byte[] output = new byte[length];
			byte[] bufOutput = null;

			// Same segmentation as SDF_GenerateRandom; only the device command differs.
			int nLeftLen = length;
			while (nLeftLen > MAX_LENGTH) {
				bufOutput = SDFCmd.sdf_generateRandom_ibc(MAX_LENGTH);
				System.arraycopy(bufOutput, 0, output, output.length - nLeftLen,
						MAX_LENGTH);
				nLeftLen -= MAX_LENGTH;
			}

			bufOutput = SDFCmd.sdf_generateRandom_ibc(nLeftLen);
			System.arraycopy(bufOutput, 0, output, output.length - nLeftLen,
					nLeftLen);
			return output;
		} catch (CryptoException ex) {
			throw new CryptoException(
					"SDF_GenerateRandom_IBC error:" + ex.getMessage(), ex);
		}

	}

	/*
	 * （IBC用）获取真随机数
	 * 
	 * @param length
	 *            随机数长度
	 * @return 随机数
	 * @exception CryptoException
	 */
	@Override
	public byte[] CCSP_GenerateRandom_IBC(int length) throws CryptoException {
		return this.SDF_GenerateRandom_IBC(length);
	}

	/*
	 * （IBC用）导出公钥
	 * 
	 * @param keyID 密钥ID
	 * @return 公钥
	 * @exception CryptoException
	 */
	@Override
	public byte[] SDF_ExportPublicKey_IBC(String keyID) throws CryptoException {
		if (keyID == null) {
			throw new CryptoException("keyID is null");
		}
		try {

			return SDFCmd.sdf_exportPublicKey_ibc(keyID);
		} catch (CryptoException ex) {
			throw new CryptoException("SDF_ExportPublicKey_IBC(" + keyID
					+ ") error:" + ex.getMessage(), ex);
		}

	}

	/*
	 * （IBC用）导出公钥
	 * 
	 * @param keyID 密钥ID
	 * @return 公钥
	 * @exception CryptoException
	 */
	@Override
	public byte[] CCSP_ExportPublicKey_IBC(String keyID) throws CryptoException {
		return this.SDF_ExportPublicKey_IBC(keyID);
	}

	/*
	 * （IBC用） 加密数据
	 * 
	 * @param keyID 加密方的密钥ID
	 * 
	 * @param receptID 解密方的用户ID
	 * 
	 * @param receptIDLen 解密方的用户ID长度
	 * 
	 * @param DataInput 待加密的数据
	 * 
	 * @param DataInputLen 待加密的数据长度，超过4096字节时分段加密
	 * 
	 * @return 加密后的数据
	 * 
	 * @exception CryptoException
	 */	
	@Override
	public byte[] SDF_InternalEncrypt_IBC(String keyID, String privatekeyRight,
			String receptID, int receptIDLen, byte[] DataInput,
			int DataInputLen) throws CryptoException {
		if (keyID == null) {
			throw new CryptoException("keyID is null");
		}
		if (privatekeyRight == null) {
			throw new CryptoException("privatekeyRight is null");
		}
		if (receptID == null) {
			throw new CryptoException("receptID is null");
		}
		if (receptIDLen <= 0) {
			throw new CryptoException("receptIDLen error");
		}
		if (DataInput == null) {
			throw new CryptoException("Input data is null");
		}
		if (DataInputLen <= 0) {
			throw new CryptoException("DataInputLen error");
		}
		byte[] output = null;
		// Plaintext over 4096 bytes is encrypted in 4096-byte pieces. Each piece's ciphertext is
		// 65 bytes longer (SM9_MAXLEN_C - SM9_MAXLEN_P), so the output is DataInputLen plus 65 per
		// piece.
		if (DataInputLen > SM9_MAXLEN_P) {
			// The piece count is ceil(DataInputLen / 4096). 10000 bytes leave 1808 over and make 3
			// pieces, so the output holds 10000 + 3 × 65 = 10195 bytes.
			int div = DataInputLen % SM9_MAXLEN_P;
			int block = 0;
			if (div == 0) {
				block = DataInputLen / SM9_MAXLEN_P;
			} else {
				block = DataInputLen / SM9_MAXLEN_P + 1;
			}
			output = new byte[DataInputLen + block * (SM9_MAXLEN_C - SM9_MAXLEN_P)];

			byte[] bufIn = new byte[SM9_MAXLEN_P];
			byte[] bufOut = null;
			int nLeftLen = DataInputLen;
			int i = 0;
			while (nLeftLen > SM9_MAXLEN_P) {
				System.arraycopy(DataInput, DataInputLen - nLeftLen, bufIn, 0,
						SM9_MAXLEN_P);
				try {
					bufOut = SDFCmd.sdf_sm9Encrypt_ibc(keyID, privatekeyRight,
							receptID, receptIDLen, bufIn, SM9_MAXLEN_P);
				} catch (CryptoException ex) {
					throw new CryptoException(
							"SDF_InternalEncrypt_IBC error:" + ex.getMessage(),
							ex);
				}
				// Full pieces are written at multiples of 4161, at 0 and 4161 in the 10000-byte
				// example.
				System.arraycopy(bufOut, 0, output, SM9_MAXLEN_C * i,
						SM9_MAXLEN_C);
				nLeftLen -= SM9_MAXLEN_P;
				i++;
			}

			System.arraycopy(DataInput, DataInputLen - nLeftLen, bufIn, 0,
					nLeftLen);
			try {
				// nLeftLen is passed as the length, so only the first nLeftLen bytes of bufIn
				// count for the last piece.
				bufOut = SDFCmd.sdf_sm9Encrypt_ibc(keyID, privatekeyRight,
						receptID, receptIDLen, bufIn, nLeftLen);
			} catch (CryptoException ex) {
				throw new CryptoException("SDF_InternalEncrypt_IBC error:"
						+ ex.getMessage(), ex);
			}
			// The last piece yields nLeftLen + 65 bytes at 4161 × i. For 10000 bytes that is 1873
			// bytes at 8322, ending exactly at 10195.
			System.arraycopy(bufOut, 0, output,
					SM9_MAXLEN_C * i, nLeftLen + SM9_MAXLEN_C
							- SM9_MAXLEN_P);
			nLeftLen -= nLeftLen;
		} else {
			try {
				// Inputs of up to 4096 bytes go in one call with the caller's array and length.
				output = SDFCmd.sdf_sm9Encrypt_ibc(keyID, privatekeyRight,
						receptID, receptIDLen, DataInput, DataInputLen);

			} catch (CryptoException ex) {
				throw new CryptoException("SDF_InternalEncrypt_IBC error:"
						+ ex.getMessage(), ex);
			}
		}
		return output;

	}

	/*
	 * （IBC用） 加密数据
	 * 
	 * @param keyID 加密方的密钥ID
	 * 
	 * @param receptID 解密方的用户ID
	 * 
	 * @param receptIDLen 解密方的用户ID长度
	 * 
	 * @param DataInput 待加密的数据
	 * 
	 * @param DataInputLen 待加密的数据长度，超过4096字节时分段加密
	 * 
	 * @return 加密后的数据
	 * 
	 * @exception CryptoException
	 */	
	@Override
	public byte[] CCSP_InternalEncrypt_IBC(String keyID,
			String privatekeyRight, String receptID, int receptIDLen,
			byte[] DataInput, int DataInputLen) throws CryptoException {

		return this.SDF_InternalEncrypt_IBC(keyID, privatekeyRight, receptID,
				receptIDLen, DataInput, DataInputLen);
	}

	/*
	 * （IBC用） 解密数据
	 * 
	 * @param keyID 解密方的密钥ID
	 * 
	 * @param sendID 加密方的用户ID
	 * 
	 * @param sendIDLen 加密方的用户ID长度
	 * 
	 * @param DataInput 待解密的数据
	 * 
	 * @param DataInputLen 待解密的数据长度，超过4161字节时分段解密
	 * 
	 * @return 解密后的数据
	 * 
	 * @exception CryptoException
	 */	
	@Override
	public byte[] SDF_InternalDecrypt_IBC(String keyID, String privatekeyRight,
			String sendID, int sendIDLen, byte[] DataInput, int DataInputLen)
			throws CryptoException {
		if (keyID == null) {
			throw new CryptoException("keyID is null");
		}
		if (privatekeyRight == null) {
			throw new CryptoException("privatekeyRight is null");
		}
		if (sendID == null) {
			throw new CryptoException("sendID is null");
		}
		if (sendIDLen <= 0) {
			throw new CryptoException("sendIDLen error");
		}
		if (DataInput == null) {
			throw new CryptoException("Input data is null");
		}
		if (DataInputLen <= 0) {
			throw new CryptoException("DataInputLen error");
		}
		byte[] output = null;
		// Mirrors the encrypt split. Ciphertext is cut into 4161-byte pieces that each decrypt to
		// 4096 bytes, so the output is DataInputLen minus 65 per piece.
		if (DataInputLen > SM9_MAXLEN_C) {
			// For 10195 bytes the remainder is 1873, giving 3 pieces and an output of 10195 − 195
			// = 10000 bytes.
			int div = DataInputLen % SM9_MAXLEN_C;
			int block = 0;
			if (div == 0) {
				block = DataInputLen / SM9_MAXLEN_C;
			} else {
				block = DataInputLen / SM9_MAXLEN_C + 1;
			}
			output = new byte[DataInputLen - block
					* (SM9_MAXLEN_C - SM9_MAXLEN_P)];
			byte[] bufIn = new byte[SM9_MAXLEN_C];
			byte[] bufOut = null;
			int nLeftLen = DataInputLen;
			int i = 0;
			while (nLeftLen > SM9_MAXLEN_C) {
				System.arraycopy(DataInput, DataInputLen - nLeftLen, bufIn, 0,
						SM9_MAXLEN_C);
				try {
					bufOut = SDFCmd.sdf_sm9Decrypt_ibc(keyID, privatekeyRight,
							sendID, sendIDLen, bufIn, SM9_MAXLEN_C);
				} catch (CryptoException ex) {
					throw new CryptoException(
							"SDF_InternalDecrypt_IBC error:" + ex.getMessage(),
							ex);
				}
				// The plaintext of each full piece lands at a multiple of 4096.
				System.arraycopy(bufOut, 0, output, SM9_MAXLEN_P * i,
						SM9_MAXLEN_P);
				nLeftLen -= SM9_MAXLEN_C;
				i++;
			}

			System.arraycopy(DataInput, DataInputLen - nLeftLen, bufIn, 0,
					nLeftLen);
			try {
				bufOut = SDFCmd.sdf_sm9Decrypt_ibc(keyID, privatekeyRight,
						sendID, sendIDLen, bufIn, nLeftLen);
			} catch (CryptoException ex) {
				throw new CryptoException("SDF_InternalDecrypt_IBC error:"
						+ ex.getMessage(), ex);
			}
			// A last piece of 1873 bytes gives 1873 − 65 = 1808 bytes at 8192, ending at 10000.
			System.arraycopy(bufOut, 0, output, SM9_MAXLEN_P * i,
					nLeftLen - (SM9_MAXLEN_C - SM9_MAXLEN_P));
			nLeftLen -= nLeftLen;
		} else {
			try {
				output = SDFCmd.sdf_sm9Decrypt_ibc(keyID, privatekeyRight,
						sendID, sendIDLen, DataInput, DataInputLen);
			} catch (CryptoException ex) {
				throw new CryptoException("SDF_InternalDecrypt_IBC error:"
						+ ex.getMessage(), ex);
			}
		}
		return output;

	}

	/*
	 * （IBC用） 解密数据
	 * 
	 * @param keyID 解密方的密钥ID
	 * 
	 * @param sendID 加密方的用户ID
	 * 
	 * @param sendIDLen 加密方的用户ID长度
	 * 
	 * @param DataInput 待解密的数据
	 * 
	 * @param DataInputLen 待解密的数据长度，超过4161字节时分段解密
	 * 
	 * @return 解密后的数据
	 * 
	 * @exception CryptoException
	 */	
	@Override
	public byte[] CCSP_InternalDecrypt_IBC(String keyID,
			String privatekeyRight, String sendID, int sendIDLen,
			byte[] DataInput, int DataInputLen) throws CryptoException {
		return this.SDF_InternalDecrypt_IBC(keyID, privatekeyRight, sendID,
				sendIDLen, DataInput, DataInputLen);
	}

	/*
	 * （IBC用） 签名
	 * 
	 * @param keyID 签名方的密钥ID
	 * 
	 * @param signerID 签名方的用户ID
	 * 
	 * @param signerIDLen 签名方的用户ID长度
	 * 
	 * @param DataInput 待签名的数据
	 * 
	 * @param DataInputLen 待签名的数据长度
	 * 
	 * @return 签名值
	 * 
	 * @exception CryptoException
	 */	
	@Override
	public byte[] SDF_InternalSign_IBC(String keyID, String privatekeyRight,
			String signerID, int signerIDLen, byte[] DataInput,
			int DataInputLen) throws CryptoException {
		if (keyID == null) {
			throw new CryptoException("keyID is null");
		}
		if (privatekeyRight == null) {
			throw new CryptoException("privatekeyRight is null");
		}
		if (signerID == null) {
			throw new CryptoException("signerID is null");
		}
		if (signerIDLen <= 0) {
			throw new CryptoException("signerIDLen error");
		}
		if (DataInput == null) {
			throw new CryptoException("Input data is null");
		}
		if (DataInputLen <= 0) {
			throw new CryptoException("DataInputLen error");
		}
		try {
			// Signing is a single call with no segmentation. The lengths are only checked to be
			// positive, not compared with the arrays.
			return SDFCmd.sdf_sm9Sign_ibc(keyID, privatekeyRight,
					signerID, signerIDLen, DataInput, DataInputLen);
		} catch (CryptoException ex) {
			throw new CryptoException(
					"SDF_InternalSign_IBC error:" + ex.getMessage(), ex);
		}

	}

	/*
	 * （IBC用） 签名
	 * 
	 * @param keyID 签名方的密钥ID
	 * 
	 * @param signerID 签名方的用户ID
	 * 
	 * @param signerIDLen 签名方的用户ID长度
	 * 
	 * @param DataInput 待签名的数据
	 * 
	 * @param DataInputLen 待签名的数据长度
	 * 
	 * @return 签名值
	 * 
	 * @exception CryptoException
	 */
	@Override
	public byte[] CCSP_InternalSign_IBC(String keyID, String privatekeyRight,
			String signerID, int signerIDLen, byte[] DataInput,
			int DataInputLen) throws CryptoException {
		return this.SDF_InternalSign_IBC(keyID, privatekeyRight, signerID,
				signerIDLen, DataInput, DataInputLen);
	}

	/*
	 * （IBC用） 验签
	 * 
	 * @param keyID 验证方的密钥ID
	 * 
	 * @param signerID 签名方的用户ID
	 * 
	 * @param signerIDLen 签名方的用户ID长度
	 * 
	 * @param DataInput 待验证的数据
	 * 
	 * @param DataInputLen 待验证的数据长度
	 * 
	 * @param SignatureLen 签名的数据长度
	 * 
	 * @return 验签结果，true：成功，false：失败
	 * 
	 * @exception CryptoException
	 */
	@Override
	public boolean SDF_InternalVerify_IBC(String keyID,
			String privatekeyRight, String signerID, int signerIDLen,
			byte[] DataInput, int DataInputLen, byte[] Signature,
			int SignatureLen) throws CryptoException {
		if (keyID == null) {
			throw new CryptoException("keyID is null");
		}
		if (privatekeyRight == null) {
			throw new CryptoException("privatekeyRight is null");
		}
		if (signerID == null) {
			throw new CryptoException("signerID is null");
		}
		if (signerIDLen <= 0) {
			throw new CryptoException("signerIDLen error");
		}
		if (DataInput == null) {
			throw new CryptoException("Input data is null");
		}
		if (DataInputLen <= 0) {
			throw new CryptoException("DataInputLen error");
		}
		if (Signature == null) {
			throw new CryptoException("Signature data is null");
		}
		if (SignatureLen <= 0) {
			throw new CryptoException("SignatureLen error");
		}
		try {
			// Also a single unsegmented call. The device's verdict is returned unchanged.
			return SDFCmd.sdf_sm9Verify_ibc(keyID, privatekeyRight,
					signerID, signerIDLen, DataInput, DataInputLen, Signature,
					SignatureLen);
		} catch (CryptoException ex) {
			throw new CryptoException(
					"SDF_InternalVerify_IBC error:" + ex.getMessage(), ex);
		}

	}

	/*
	 * （IBC用） 验签
	 * 
	 * @param keyID 验证方的密钥ID
	 * 
	 * @param signerID 签名方的用户ID
	 * 
	 * @param signerIDLen 签名方的用户ID长度
	 * 
	 * @param DataInput 待验证的数据
	 * 
	 * @param DataInputLen 待验证的数据长度
	 * 
	 * @param SignatureLen 签名的数据长度
	 * 
	 * @return 验签结果，true：成功，false：失败
	 * 
	 * @exception CryptoException
	 */
	@Override
	public boolean CCSP_InternalVerify_IBC(String keyID,
			String privatekeyRight, String signerID, int signerIDLen,
			byte[] DataInput, int DataInputLen, byte[] Signature,
			int SignatureLen) throws CryptoException {
		return this.SDF_InternalVerify_IBC(keyID, privatekeyRight, signerID,
				signerIDLen, DataInput, DataInputLen, Signature, SignatureLen);
	}

}
