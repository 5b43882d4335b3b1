/*
 * Exposes cryptographic device operations as static calls that pack their arguments into a byte
 * buffer, send it with a command code through NetCommunication, and unpack the reply. Requests are
 * a fixed sequence of int fields and length-prefixed byte fields. Most replies are read as a
 * 4-byte length followed by that many payload bytes. A nonzero device error code becomes a
 * CryptoException, except that the SM2 verify calls turn SDR_VERIFYERR into false. Password, token
 * and certificate logins go through ThriftCommunication.auth_operate instead, while the static
 * token set by setToken goes with every socket request, and askforcertlogin must run before
 * loginbyCertAndKey.
 */
package com.selnelix.device.sdf.cmd;

import com.selnelix.device.bean.ByteKeyPair;
import com.selnelix.device.bean.GlobalData;
import com.selnelix.device.bean.SM2refCipher;
import com.selnelix.device.bean.SM2refPrivateKey;
import com.selnelix.device.bean.SM2refPublicKey;
import com.selnelix.device.bean.SM2refSignature;
import com.selnelix.device.bean.SwError;
import com.selnelix.device.bean.inf.IRSArefPrivateKey;
import com.selnelix.device.bean.inf.IRSArefPublicKey;
import com.selnelix.device.crypto.CryptoException;
import com.selnelix.device.socket.HSMSocketException;
import com.selnelix.device.socket.NetCommunication;
import com.selnelix.device.socket.ThriftCommunication;
import com.selnelix.device.socket.bean.Request;
import com.selnelix.device.socket.bean.Response;
import com.selnelix.util.Bytes;
import com.selnelix.util.StringUtil;
import com.quatetix.ccsp.rpc.business.AuthRequest;
import com.quatetix.ccsp.rpc.business.AuthResponse;
import com.quatetix.ccsp.rpc.common_defines.AuthType;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds no per-instance state; the static token and challenge fields are shared by every caller in
 * the JVM, so a second askforcertlogin replaces the challenge cached by the first.
 */
public class SDFCmd {

	/**
	 * Command codes placed in each Request to select the device operation. The internal and
	 * external SM2 encrypt, decrypt, sign and verify variants share one code per pair and differ
	 * only in body layout and the function name set on NetCommunication.
	 */
	static final int SWC_LOG_IN = 0xa00001;
	static final int SWC_VER_CERT = 0xa00003;

	static final int SWC_GEN_RANDOM = 0xa00002;

	static final int SWC_EXP_PUB_KEY = 0xa00010;

	static final int SWC_GEN_KEY_WITH_PUK = 0xa00020;
	static final int SWC_IMP_KEY_WITH_PRK = 0xa00021;
	static final int SWC_GEN_KEY_WITH_KEK = 0xa00022;
	static final int SWC_IMP_KEY_WITH_KEK = 0xa00023;
	static final int SWC_GEN_KEY_PAIR = 0x040002;
	static final int SWC_GEN_KEY_PUK_RSA = 0x040003;
	static final int SWC_IMP_KEY_PRK_RSA = 0x040004;
	static final int SWC_SYMM_ENCRYPT = 0xa00030;
	static final int SWC_SYMM_DECRYPT = 0xa00031;

	static final int SWC_GENERATE_MAC = 0xa00032;
	static final int SWC_GENERATE_HMAC = 0xa00033;

	static final int SWC_RSA_PUB_KEY_OPT = 0xa00040;
	static final int SWC_RSA_PRI_KEY_OPT = 0xa00041;
	static final int SWC_ECC_SIGN = 0xa00042;
	static final int SWC_ECC_VERIFY = 0xa00043;
	static final int SWC_ECC_ENCRYPT = 0xa00044;
	static final int SWC_ECC_DECRYPT = 0xa00045;
	static final int SWC_RSA_OPER = 0xa00046;

	static final int SWC_HASH_INIT = 0x00a00050;
	static final int SWC_HASH_UPDATE = 0x00a00051;
	static final int SWC_HASH_FINAL = 0x00a00052;
	static final int SWC_HASH_SIGNAL =0x00a00053;

	// 日志
	static Logger logger = GlobalData.logger;

	static final int LOGIN_TYPE_BYAPPNAMEANDPWD = 1; //应用账号密码登陆
	static final int LOGIN_TYPE_GETTOKEN = 2; //令牌登陆
	static final int LOGIN_TYPE_BYCERTANDKEY = 3; //用户证书登陆
	static final int LOGIN_TYPE_BYPFX = 4; //pfx证书登陆

	/**
	 * Codes for the DEK/LMK calls; SDF_getDek, SDF_TransEncryptData, SDF_GenerateChallengeCode,
	 * SDF_VerifyAndTransEncryptData, SDF_DekEncrypt, SDF_DekDecrypt and
	 * SDF_GetKeyAndTransEncryptData each send one of these, in that order of the constants.
	 */
	static final int SWC_GET_DEK_BYLMK = 0x0800C0;
	static final int SWC_TRANS_ENCRY = 0x0800C1;
	static final int SWC_GEN_CHALLENGE_CODE = 0x0800C2;
	static final int SWC_VERIFY_AND_TRANS_ENCRY = 0x0800C3;
	static final int SWC_Dek_Encrypt = 0x0800C4;
	static final int SWC_Dek_Decrypt = 0x0800C5;
	static final int SWC_GET_TRANS_ENCRY = 0x0800C6;

	/**
	 * Codes for the KEK-based DEK calls; the local and remote context fetches send the same
	 * function name, so these two codes are all that separates them.
	 */
	static final int SWC_GEN_DEK_BYKEK = 0x070010;
	static final int SWC_GET_DEK_BYID = 0x070011;
	static final int SWC_RE_ACQUIRE_DEK = 0x070012;
	static final int SWC_ACQUIRE_DEK_LOCAL = 0x070013;
	static final int SWC_ACQUIRE_DEK_REMOTE = 0x070014;

	/**
	 * Codes for the SM9 identity-based calls; SWC_GEN_RANDOM_IBC is a different code from
	 * SWC_GEN_RANDOM even though both requests carry the same one-int body.
	 */
	static final int SWC_GEN_RANDOM_IBC = 0x0900C0;
	static final int SWC_EXP_PUB_KEY_IBC = 0x0900C1;
	static final int SWC_ENCRYPT_IBC = 0x0900C2;
	static final int SWC_DECRYPT_IBC = 0x0900C3;
	static final int SWC_SIGN_IBC = 0x0900C4;
	static final int SWC_VERIFY_IBC = 0x0900C5;

	/**
	 * Code for RACAL_SendReqAndRecvRes, whose body is the caller's bytes with no length field
	 * added.
	 */
	static final int SWC_RACAL_CMD = 0x0B0001;

	// 请求时携带的令牌
	static String token = "";

	/**
	 * 获取字节数组中指定的子数组
	 * 
	 * @param bytesResponse
	 *            源字节数组
	 * @param offset
	 *            子数组在源字节数组中的段位
	 * @param length
	 *            子数组的长度
	 * @return 字节数组
	 */
	private static byte[] getBytes(byte[] bytesResponse, int offset, int length) {
		// Copies length bytes starting at offset. Every reply parser in this class calls it with
		// offset 4 to skip the leading length field; for reply data of 20 bytes whose first field
		// reads 16, bytes 4 to 19 are returned.
		return Bytes.subbytes(bytesResponse, offset, length);
	}

	/**
	 * 根据appName和passwd验证账户
	 * @param appName
	 * @param passwd
	 * @throws CryptoException
	 */
	public static void loginbyAppnameAndpwd(String appName,String passwd) throws CryptoException {
		if(logger.isLoggable(Level.INFO)){
			logger.info("-> loginbyAppnameAndpwd()...");
		}
		// Only the app name reaches the log; the password is replaced by asterisks even at FINEST.
		if(logger.isLoggable(Level.FINEST)){
			logger.finest("=> appName=" + appName+",passwd=******");
		}
		// Password login uses the auth_operate exchange rather than the socket path, so it neither
		// sends nor changes the static token.
		AuthRequest request = new AuthRequest();
		request.setType(AuthType.AUTH_TYPE_PASSWORD);
		request.setPasswd(passwd);
		request.setAppName(appName);
		AuthResponse response;
		try {
			// Transport failures are rethrown as CryptoException with only the message text, so
			// callers catch one exception type for network failures and server refusals alike.
			response = ThriftCommunication.auth_operate(request);
		} catch (HSMSocketException e) {
			throw new CryptoException(e.getMessage());
		}
		// Any nonzero result code is a refusal; the server's message becomes the exception text
		// and GlobalData is left as it was.
		if(response.getResultCode() != 0){
			//错误
			throw new CryptoException(response.getResultMsg());
		}
		if(logger.isLoggable(Level.INFO)){
			logger.info("<- loginbyAppnameAndpwd() end");
		}
		// The app name is recorded only after a successful response, so a failed login keeps the
		// previous GlobalData.appName.
		GlobalData.appName = appName;
	}

	/**
	 * 验证账户并获取令牌
	 * @param appName
	 * @param passwd
	 * @throws CryptoException
	 */
	public static String loginAndGetToken(String appName,String passwd) throws CryptoException {
		if(logger.isLoggable(Level.INFO)){
			logger.info("-> loginAndGetToken()...");
		}
		if(logger.isLoggable(Level.FINEST)){
			logger.finest("=> appName=" + appName+",passwd=******");
		}
		// Same exchange as loginbyAppnameAndpwd but with AUTH_TYPE_TOKEN, and the token is read
		// from the response afterwards.
		AuthRequest request = new AuthRequest();
		request.setType(AuthType.AUTH_TYPE_TOKEN);
		request.setPasswd(passwd);
		request.setAppName(appName);
		AuthResponse response;
		try {
			response = ThriftCommunication.auth_operate(request);
		} catch (HSMSocketException e) {
			throw new CryptoException(e.getMessage());
		}
		if(response.getResultCode() != 0){
			//错误
			throw new CryptoException(response.getResultMsg());
		}
		if(logger.isLoggable(Level.INFO)){
			logger.info("<- loginAndGetToken() end");
		}
		// The token is stored in GlobalData.appToken and returned, but the static token field that
		// socket requests carry is not touched here; a caller that wants later device calls to
		// send it has to pass it to setToken.
		GlobalData.appToken = response.getToken();
		GlobalData.appName = appName;
		return response.getToken();
	}

	/**
	 * 配置时设置token
	 * @param token1
	 */
	public static void setToken(String token1) {
		// Every socketCommunication call in this class passes this field, so the new value applies
		// to all following requests on all threads until replaced.
		token = token1;
	}

	/**
	 * 用户证书登录获取challenge
	 * @throws CryptoException
	 */
	public static byte[] askforcertlogin() throws CryptoException  {
		if(logger.isLoggable(Level.INFO)){
			logger.info("-> askforcertlogin()...");
		}
		// The app name is fixed to "temp" for the challenge request; the caller's real app name is
		// only sent later in loginbyCertAndKey.
		AuthRequest request = new AuthRequest();
		request.setType(AuthType.AUTH_TYPE_CHALLENGE);
		request.setAppName("temp");
		AuthResponse response;
		try {
			response = ThriftCommunication.auth_operate(request);
		} catch (HSMSocketException e) {
			throw new CryptoException(e.getMessage());
		}
		if(response.getResultCode() != 0){
			//错误
			throw new CryptoException(response.getResultMsg());
		}
		if(logger.isLoggable(Level.INFO)){
			logger.info("<- askforcertlogin() end");
		}
		int challengeSize = response.getChallengeSize();
		// Only a 32-byte challenge is accepted; any other size throws before the cached challenge
		// is replaced, so a previously cached one stays in place.
		if(challengeSize != 32){
			throw new CryptoException("get Challenge error,challenge.size=" + challengeSize);
		}
		// The response carries the challenge as a list of boxed bytes, which is unboxed into a
		// primitive array one element at a time.
		byte[] buf=new byte[challengeSize];
		for(int i=0;i<response.getChallengeSize();i++){
			buf[i]=response.getChallenge().get(i);
		}
		// Caching the array is what lets loginbyCertAndKey resend it; because each successful call
		// replaces it, the caller has to sign the array returned by the most recent call.
		challenge = buf;
		return challenge;
	}

	/**
	 * Challenge shared between askforcertlogin, which fills it, and loginbyCertAndKey, which sends
	 * it; it holds no server challenge until askforcertlogin has succeeded.
	 */
	static byte[] challenge=new byte[32];	//缓存challenge
	/**
	 * 用户证书登陆
	 * @param appName 应用名称
	 * @param SignData 使用用户的签名私钥对缓存的challenge进行签名的结果
	 * @return 返回登陆成功
	 * @throws CryptoException
	 */
	public static boolean loginbyCertAndKey(String appName,byte[] SignData) throws CryptoException {
		if(logger.isLoggable(Level.INFO)){
			logger.info("-> loginbyAppnameAndpwd()...");
		}
		if(logger.isLoggable(Level.FINEST)){
			logger.finest("=> appName=" + appName);
			logger.finest("=> challenge=" + Bytes.hexEncode(challenge));
			logger.finest("=> SignData=" + Bytes.hexEncode(SignData));
		}
		// Depends on a prior askforcertlogin: the cached challenge, not a parameter, is sent
		// alongside SignData, so SignData has to be a signature over exactly the bytes
		// askforcertlogin returned.
		AuthRequest request = new AuthRequest();
		request.setType(AuthType.AUTH_TYPE_CERTLOGIN);

		// The auth request takes List<Byte>, so both the challenge and the signature are boxed
		// byte by byte; SignData is copied in full with no length check.
		List<Byte> chal=new ArrayList<Byte>();
		for(int i=0;i<challenge.length;i++){
			chal.add(challenge[i]);
		}
		request.setChallenge(chal);

		List<Byte>  sign=new ArrayList<Byte>();
		for(int i=0;i<SignData.length;i++){
			sign.add(SignData[i]);
		}
		request.setSigndata(sign);
		request.setAppName(appName);
		AuthResponse response;
		try {
			response = ThriftCommunication.auth_operate(request);
		} catch (HSMSocketException e) {
			throw new CryptoException(e.getMessage());
		}
		// Every failure surfaces as an exception, so the method either returns true or throws; the
		// boolean never reports a failed login.
		if(response.getResultCode() != 0){
			//错误
			throw new CryptoException(response.getResultMsg());
		}
		if(logger.isLoggable(Level.INFO)){
			logger.info("<- loginbyAppnameAndpwd() end");
		}
		GlobalData.appName = appName;
		return true;
	}

	/**
	 * pfx证书登录
	 * @param appName 应用名称
	 * @param clientPfx 客户端证书
	 * @param pfxPasswd clientPfx密码
	 * @param rootCert 根证
	 * @throws CryptoException 调用错误是提示异常信息
	 */
	public static void loginbyPfx(String appName,String clientPfx,String pfxPasswd,String rootCert ) throws CryptoException  {
		// PFX login is refused in every case; all four arguments are ignored and nothing is sent.
		throw new CryptoException("loginbyPfx not support");
	}

	/**
	 * 取随机数
	 * 
	 * @param length
	 *            生成随机数的长度
	 * @return
	 * @throws CryptoException
	 */
	public static byte[] generateRandom(int length) throws CryptoException {
		if(logger.isLoggable(Level.INFO)){
			logger.info("-> generateRandom()...");
		}
		if(logger.isLoggable(Level.FINEST)){
			logger.finest("=> length=" + length);
		}
		// 判断length是否合法
		if (length < 1)
			throw new CryptoException("The random number that needs to be generated is too short(" + length + ")");

		// Accepted lengths run from 1 to 8192 inclusive; for example 0 and 8193 both throw before
		// any request is built.
		if (length > 8192)
			throw new CryptoException("The random number that needs to be generated is too long(" + length + ")");

		// The body is the requested length as a single int field.
		java.io.ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(length));
		} catch (Exception e) {
		}

		byte[] param = out.toByteArray();

		// 构造请求Request
		Request request = new Request(SWC_GEN_RANDOM, param);
		NetCommunication net = new NetCommunication();
		net.setFuncName("SDF_GenerateRandom");
		// 发送请求
		Response response = net.socketCommunication(request,token);
		// A nonzero device error code becomes a CryptoException carrying the device's error text.
		if (response.getErrorCode() != 0) {
			throw new CryptoException(response.getErrorInfo());
		}

		// The reply is a length field followed by the random bytes; the size returned follows this
		// field, not the requested length, so a request for 16 expects data of 4 plus 16 bytes and
		// returns bytes 4 to 19.
		int rndLen = Bytes.bytes2int(response.getData());

		byte[] rnd = getBytes(response.getData(), 4, rndLen);

		if(logger.isLoggable(Level.INFO)){
			logger.info("<- generateRandom() end");
		}
		return rnd;
	}

	/**
	 * 输出指定类型的SM2 公钥
	 * @param keyname 要输出公钥的密钥名称
	 * @param keytype 要输出公钥的密钥类型
	 * @return
	 * @throws CryptoException
	 */
	public static byte[] exportPublicKey(String keyname, int keytype) throws CryptoException {
		// Only a null name is refused up front; an empty name is still sent to the device.
		if(keyname==null){
			throw new CryptoException("Illegal key name");
		}
		if(logger.isLoggable(Level.INFO)){
			logger.info("-> exportPublicKey()...");
		}
		if(logger.isLoggable(Level.FINEST)){
			logger.finest("=> keyname=" + keyname);
		}

		// Body: the count from StringUtil.getWordCount as the name's length field, the name's
		// bytes in the platform default charset, then keytype as an int.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(StringUtil.getWordCount(keyname)));
			out.write(keyname.getBytes());
			out.write(Bytes.int2bytes(keytype));
		} catch (Exception e) {
		}

		byte[] param = out.toByteArray();

		// 构造请求Request
		Request request = new Request(SWC_EXP_PUB_KEY, param);
		NetCommunication net = new NetCommunication();
		net.setFuncName("SDF_ExportPublicKey_ECC");
		// 发送请求
		Response response = net.socketCommunication(request,token);
		if (response.getErrorCode() != 0) {
			throw new CryptoException(response.getErrorInfo());
		}
		// The public key comes back as raw bytes after the length field and is returned without
		// being decoded into an SM2refPublicKey.
		int pubKeyLen = Bytes.bytes2int(response.getData());

		byte[] pubKeyData = getBytes(response.getData(), 4, pubKeyLen);

		if(logger.isLoggable(Level.FINEST)){
			logger.finest("<- SDF_ExportPublicKey_ECC response data=" + Bytes.hexEncode(pubKeyData));
		}

		if(logger.isLoggable(Level.INFO)){
			logger.info("<- exportPublicKey() end");
		}

		return pubKeyData;
	}

	/**
	 * 生成ECC密钥对
	 * 
	 * @param keyBits
	 *            密钥长度
	 * @param kpTypeCode 密钥类型
	 * @return ByteKeyPair 密钥对象
	 * @throws CryptoException
	 */
	public static ByteKeyPair generateKeyPair(int keyBits, int kpTypeCode) throws CryptoException {
		if(logger.isLoggable(Level.INFO)){
			logger.info("-> generateKeyPair()...");
		}
		if(logger.isLoggable(Level.FINEST)){
			logger.finest("=> keyBits=" + keyBits);
			logger.finest("=> kpTypeCode=" + kpTypeCode);
		}

		// Body order is the key-pair type first and the key bits second, the reverse of the
		// parameter order.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(kpTypeCode));
			out.write(Bytes.int2bytes(keyBits));
		} catch (Exception e) {
		}

		byte[] param = out.toByteArray();

		// 构造请求Request
		Request request = new Request(SWC_GEN_KEY_PAIR, param);

		NetCommunication net = new NetCommunication();
		net.setFuncName("SDF_GenerateSM2KeyPair");

		// 发送请求
		Response response = net.socketCommunication(request,token);

		if (response.getErrorCode() != 0) {
			throw new CryptoException(response.getErrorInfo());
		}

		// 解析数据
		int pubKeyLen = Bytes.bytes2int(response.getData());
		// The reply holds two length-prefixed blobs back to back, the public key first and the
		// private key second.
		byte[] pubKeyData = getBytes(response.getData(), 4, pubKeyLen);

		// The private key's length field sits right after the public blob; with a 64-byte public
		// key it is read at offset 68 and the private bytes start at offset 72.
		int priKeyLen = Bytes.bytes2int(response.getData(), 4 + pubKeyLen);
		byte[] priKeyData = getBytes(response.getData(), 4 + pubKeyLen + 4, priKeyLen);

		if(logger.isLoggable(Level.INFO)){
			logger.info("<- generateKeyPair() end");
		}
		// Both blobs are returned undecoded in a ByteKeyPair, public key first, matching the order
		// they were read.
		return new ByteKeyPair(pubKeyData, priKeyData);
	}

	/**
	 * Encrypts with an SM2 key held on the device and named by KeyID. The body is the name's
	 * length and bytes, keyUsage, then the data's length and bytes. The reply blob is decoded into
	 * an SM2refCipher whose ciphertext length is compared with the input length, and a mismatch
	 * throws an unchecked RuntimeException rather than CryptoException, so callers that only catch
	 * CryptoException will not see it.
	 */
	public static SM2refCipher sm2InternalEncrypt(int keyUsage,String KeyID, byte[] dataInput) throws CryptoException{
		if(logger.isLoggable(Level.INFO)){
			logger.info("-> sm2Encrypt()...");
		}
		if(logger.isLoggable(Level.FINEST)){
			logger.finest("=> keyUsage=" + keyUsage);
			logger.finest("=> KeyID=" + KeyID);
			logger.finest("=> dataInput=" + Bytes.hexEncode(dataInput));
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			out.write(Bytes.int2bytes(StringUtil.getWordCount(KeyID)));
			out.write(KeyID.getBytes());
			out.write(Bytes.int2bytes(keyUsage));
			// Null input is sent as length 0 with no bytes, and the length check further down then
			// expects a ciphertext length of 0.
			if(dataInput==null){
				out.write(Bytes.int2bytes(0));
			}else{
				out.write(Bytes.int2bytes(dataInput.length));
				out.write(dataInput);
			}
		} catch (Exception e) {
		}

		byte[] param = out.toByteArray();

		// 构造请求Request
		Request request = new Request(SWC_ECC_ENCRYPT, param);
		NetCommunication net = new NetCommunication();
		// Shares SWC_ECC_ENCRYPT with sm2Encrypt; the function name and the body layout are what
		// set the two apart.
		net.setFuncName("SDF_InternalEncrypt_ECC");
		// 发送请求
		Response response = net.socketCommunication(request,token);

		if (response.getErrorCode() != 0) {
			throw new CryptoException("SM2 encryption operation error: " + response.getErrorInfo());
		}

		int dataLen = Bytes.bytes2int(response.getData());
		SM2refCipher refCipher = new SM2refCipher();
		byte[] bytes = getBytes(response.getData(), 4, dataLen);

		if(logger.isLoggable(Level.FINEST)){
			logger.finest("<- SDF_InternalEncrypt_ECC response data=" + Bytes.hexEncode(bytes));
		}

		// decode fills the cipher object from the length-prefixed payload, after which its
		// ciphertext length can be checked.
		refCipher.decode(bytes);

		// An SM2 ciphertext part is as long as the plaintext, so a 20-byte input must decode to a
		// CLength of 20; any other value raises RuntimeException.
		if (refCipher.getCLength() != (dataInput == null ? 0 : dataInput.length))
			throw new RuntimeException();
		if(logger.isLoggable(Level.INFO)){
			logger.info("<- sm2Encrypt() end");
		}
		return refCipher;
	}

	/**
	 * Decrypts an SM2refCipher with a device-held key named by KeyID; the cipher is sent as its
	 * size followed by its encoding, and the reply's length-prefixed plaintext is returned. At
	 * FINEST the cipher is encoded for the log before the null branch below is reached.
	 */
	public static byte[] sm2InternalDecrypt(int keyUsage,String KeyID, SM2refCipher dataInput) throws CryptoException{
		if(logger.isLoggable(Level.INFO)){
			logger.info("-> sm2InternalDecrypt()...");
		}
		if(logger.isLoggable(Level.FINEST)){
			logger.finest("=> keyUsage=" + keyUsage);
			logger.finest("=> KeyID=" + KeyID);
			logger.finest("=> cipher=" + Bytes.hexEncode(dataInput.encode()));
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			out.write(Bytes.int2bytes(StringUtil.getWordCount(KeyID)));
			out.write(KeyID.getBytes());
			out.write(Bytes.int2bytes(keyUsage));
			if(dataInput==null){
				out.write(Bytes.int2bytes(0));
			}else{
				// The cipher's size() is written as the length field and its encode() output as
				// the bytes that follow.
				out.write(Bytes.int2bytes(dataInput.size()));
				out.write(dataInput.encode());
			}
		} catch (Exception e) {
		}

		byte[] param = out.toByteArray();

		// 构造请求Request
		Request request = new Request(SWC_ECC_DECRYPT, param);

		NetCommunication net = new NetCommunication();
		net.setFuncName("SDF_InternalDecrypt_ECC");
		// 发送请求
		Response response = net.socketCommunication(request,token);

		if (response.getErrorCode() != 0) {
			throw new CryptoException("SM2 private key decryption: " + response.getErrorInfo());
		}

		// Plaintext is the payload after the reply's length field, returned as raw bytes.
		int dataLength = Bytes.bytes2int(response.getData());
		byte[] dataOutput = getBytes(response.getData(), 4, dataLength);
		if(logger.isLoggable(Level.INFO)){
			logger.info("<- sm2InternalDecrypt() end");
		}
		return dataOutput;
	}

	/**
	 * SM2外部公钥加密操作
	 * 
	 * @param dataInput
	 *            需要加密的数据
	 * @return SM2refCipher sm2加密后的数据
	 * @throws CryptoException
	 */
	public static SM2refCipher sm2Encrypt(int keyUsage,int keyIndex, SM2refPublicKey publicKey, byte[] dataInput)
			throws CryptoException {
		if(logger.isLoggable(Level.INFO)){
			logger.info("-> sm2Encrypt()...");
		}
		if(logger.isLoggable(Level.FINEST)){
			logger.finest("=> keyIndex=" + keyIndex);
			logger.finest("=> keyUsage=" + keyUsage);
			logger.finest("=> publicKey=" + (publicKey == null ? "null" : Bytes.hexEncode(publicKey.encode())));
			logger.finest("=> dataInput=" + Bytes.hexEncode(dataInput));
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			// External-key layout starts with keyIndex and keyUsage instead of a key name,
			// followed by the open-mode field fixed at 0.
			out.write(Bytes.int2bytes(keyIndex));
			out.write(Bytes.int2bytes(keyUsage));
			out.write(Bytes.int2bytes(0));// 打开方式，始终设置为0
			if(publicKey==null){
				out.write(Bytes.int2bytes(0));
			}else{
				// A supplied public key goes as its size() then its encode() bytes; a missing one
				// is marked only by the zero length written above.
				out.write(Bytes.int2bytes(publicKey.size()));
				out.write(publicKey.encode());
			}
			out.write(Bytes.int2bytes(dataInput.length));
			out.write(dataInput);
		} catch (Exception e) {
		}

		byte[] param = out.toByteArray();

		// 构造请求Request
		Request request = new Request(SWC_ECC_ENCRYPT, param);
		NetCommunication net = new NetCommunication();
		net.setFuncName("SDF_ExternalEncrypt_ECC");
		// 发送请求
		Response response = net.socketCommunication(request,token);

		if (response.getErrorCode() != 0) {
			throw new CryptoException("SM2 encryption operation error: " + response.getErrorInfo());
		}

		int dataLen = Bytes.bytes2int(response.getData());
		SM2refCipher refCipher = new SM2refCipher();
		byte[] bytes = getBytes(response.getData(), 4, dataLen);

		if(logger.isLoggable(Level.FINEST)){
			logger.finest("<- SDF_ExternalEncrypt_ECC response data=" + Bytes.hexEncode(bytes));
		}

		refCipher.decode(bytes);

		// Same ciphertext-length check as sm2InternalEncrypt: the decoded CLength must equal
		// dataInput.length or an unchecked RuntimeException is thrown.
		if (refCipher.getCLength() != dataInput.length)
			throw new RuntimeException();
		if(logger.isLoggable(Level.INFO)){
			logger.info("<- sm2Encrypt() end");
		}
		return refCipher;
	}

	/**
	 * sm2解密
	 * @param keyUsage
	 * @param keyIndex
	 * @param refPrivateKey
	 * @param inData
	 * @return
	 * @throws CryptoException
	 */
	public static byte[] sm2Decrypt(int keyUsage,int keyIndex, SM2refPrivateKey refPrivateKey, SM2refCipher inData)
			throws CryptoException {
		if(logger.isLoggable(Level.INFO)){
			logger.info("-> sm2Decrypt()...");
		}
		if(logger.isLoggable(Level.FINEST)){
			logger.finest("=> keyIndex=" + keyIndex);
			logger.finest("=> keyUsage=" + keyUsage);
			// The private key is never written to the log, only whether one was given, while the
			// cipher is logged in hex.
			logger.finest("=> privateKey=" + (refPrivateKey == null ? "null" : "******"));
			logger.finest("=> cipher=" + Bytes.hexEncode(inData.encode()));
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			out.write(Bytes.int2bytes(keyIndex));
			out.write(Bytes.int2bytes(keyUsage));
			out.write(Bytes.int2bytes(0));// 打开方式，始终设置为0
			// With a null refPrivateKey the key length field is 0 and no key bytes follow, leaving
			// keyIndex as the only key reference in the request.
			if(refPrivateKey==null){
				out.write(Bytes.int2bytes(0));
			}else{
				out.write(Bytes.int2bytes(refPrivateKey.size()));
				out.write(refPrivateKey.encode());
			}
			// The cipher follows the key fields as its size() and encode() output, in the same
			// form as in sm2InternalDecrypt.
			out.write(Bytes.int2bytes(inData.size()));
			out.write(inData.encode());
		} catch (Exception e) {
		}

		byte[] param = out.toByteArray();

		// 构造请求Request
		Request request = new Request(SWC_ECC_DECRYPT, param);

		NetCommunication net = new NetCommunication();
		net.setFuncName("SDF_ExternalDecrypt_ECC");
		// 发送请求
		Response response = net.socketCommunication(request,token);

		if (response.getErrorCode() != 0) {
			throw new CryptoException("SM2 private key decryption: " + response.getErrorInfo());
		}

		// Plaintext comes back as a length field followed by that many bytes, and only those bytes
		// are returned.
		int dataLength = Bytes.bytes2int(response.getData());
		byte[] dataOutput = getBytes(response.getData(), 4, dataLength);

		if(logger.isLoggable(Level.INFO)){
			logger.info("<- sm2Decrypt() end");
		}
		return dataOutput;
	}

	/**
	 * SM2签名操作
	 * 
	 * @param keyUsage
	 *            密钥使用方式标识
	 * @param keyIndex
	 *            密钥索引
	 * @param hash
	 *            将要签名的数据
	 * @return SM2refSignature
	 * @throws CryptoException
	 */
	public static SM2refSignature sm2Sign(int keyUsage, int keyIndex, SM2refPrivateKey refPrivateKey, byte[] hash)
			throws CryptoException {
		if(logger.isLoggable(Level.INFO)){
			logger.info("-> sm2Sign()...");
		}
		if(logger.isLoggable(Level.FINEST)){
			logger.finest("=> keyIndex=" + keyIndex);
			logger.finest("=> keyUsage=" + keyUsage);
			logger.finest("=> privateKey=" + (refPrivateKey == null ? "null" : "******"));
			logger.finest("=> hash=" + Bytes.hexEncode(hash));
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			// Body: keyIndex, keyUsage, open mode 0, private key length and bytes (length 0 when
			// none), then the hash length and hash.
			out.write(Bytes.int2bytes(keyIndex));
			out.write(Bytes.int2bytes(keyUsage));
			out.write(Bytes.int2bytes(0));// 打开方式，始终设置为0
			if(refPrivateKey==null){
				out.write(Bytes.int2bytes(0));
			}else{
				out.write(Bytes.int2bytes(refPrivateKey.size()));
				out.write(refPrivateKey.encode());
			}
			// The hash is sent exactly as given; its length is not checked here, so matching the
			// digest size the device expects is up to the caller.
			out.write(Bytes.int2bytes(hash.length));
			out.write(hash);
		} catch (Exception e) {
		}

		byte[] param = out.toByteArray();

		// 构造请求Request
		Request request = new Request(SWC_ECC_SIGN, param);

		NetCommunication net = new NetCommunication();
		net.setFuncName("SDF_ExternalSign_ECC");
		// 发送请求
		Response response = net.socketCommunication(request,token);

		if (response.getErrorCode() != 0) {
			throw new CryptoException("SM2 signature operation error: " + response.getErrorInfo());
		}

		int dataLen = Bytes.bytes2int(response.getData());

		byte[] data = getBytes(response.getData(), 4, dataLen);

		if(logger.isLoggable(Level.FINEST)){
			logger.finest("<- SDF_ExternalSign_ECC response data=" + Bytes.hexEncode(data));
		}

		// The length-prefixed signature blob is handed to SM2refSignature.decode instead of being
		// returned raw.
		SM2refSignature sigData = new SM2refSignature();

		sigData.decode(data);
		if(logger.isLoggable(Level.INFO)){
			logger.info("<- sm2Sign() end");
		}
		return sigData;
	}

	/**
	 * SM2验证签名操作
	 * 
	 * @param keyUsage
	 *            密钥使用方式标识
	 * @param keyIndex
	 *            密钥索引
	 * @param sigData
	 *            将验证的签名数据
	 * @return boolean 验证的结果 true为验证成功 false为失败
	 * @throws CryptoException
	 */
	public static boolean sm2Verify(int keyUsage, int keyIndex, SM2refPublicKey publicKey, byte[] hash,
			SM2refSignature sigData) throws CryptoException {
		if(logger.isLoggable(Level.INFO)){
			logger.info("-> sm2Verify()...");
		}
		if(logger.isLoggable(Level.FINEST)){
			logger.finest("=> keyIndex=" + keyIndex);
			logger.finest("=> keyUsage=" + keyUsage);
			logger.finest("=> publicKey=" + (publicKey == null ? "null" : Bytes.hexEncode(publicKey.encode())));
			logger.finest("=> sigData=" + Bytes.hexEncode(sigData.encode()));
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			// Same key fields as sm2Sign, but with a public key, followed by the hash and the
			// encoded signature, each with its own length.
			out.write(Bytes.int2bytes(keyIndex));
			out.write(Bytes.int2bytes(keyUsage));
			out.write(Bytes.int2bytes(0));// 打开方式，始终设置为0
			if(publicKey==null){
				out.write(Bytes.int2bytes(0));
			}else{
				out.write(Bytes.int2bytes(publicKey.size()));
				out.write(publicKey.encode());
			}
			out.write(Bytes.int2bytes(hash.length));
			out.write(hash);
			out.write(Bytes.int2bytes(sigData.size()));
			out.write(sigData.encode());
		} catch (Exception e) {
		}

		byte[] param = out.toByteArray();

		// 构造请求Request
		Request request = new Request(SWC_ECC_VERIFY, param);

		NetCommunication net = new NetCommunication();
		net.setFuncName("SDF_ExternalVerify_ECC");

		// 发送请求
		Response response = net.socketCommunication(request,token);
		// SDR_VERIFYERR is the one error code treated as an ordinary result: it is logged at
		// SEVERE and returned as false. Any other nonzero code throws, and code 0 means the
		// signature verified.
		if (response.getErrorCode() == SwError.SDR_VERIFYERR) {
			if(logger.isLoggable(Level.SEVERE)){
				logger.severe("SM2 verify operation error: " + response.getErrorInfo());
			}
			return false;
		}else if (response.getErrorCode() != 0) {
			throw new CryptoException("SM2 verify operation error: " + response.getErrorInfo());
		}
		if(logger.isLoggable(Level.INFO)){
			logger.info("<- sm2Verify() end");
		}
		return true;
	}

	/**
	 * 使用内部存储的密钥对数据签名
	 * @param keyID 密钥名称
	 * @param privateKey
	 * @param hash
	 * @return
	 * @throws CryptoException
	 */
	public static SM2refSignature sm2Sign( String keyID, SM2refPrivateKey privateKey,byte[] hash) 
		throws CryptoException {
		if(logger.isLoggable(Level.INFO)){
			logger.info("-> sm2Sign()...");
		}
		if(logger.isLoggable(Level.FINEST)){
			logger.finest("=> keyIndex=" + keyID);
			logger.finest("=> privateKey=" + (privateKey == null ? "null" : "******"));
			logger.finest("=> hash=" + Bytes.hexEncode(hash));
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();

		// Named-key variant: the key name replaces keyIndex and keyUsage, so the open-mode 0 field
		// comes directly after the name.
		try {
			out.write(Bytes.int2bytes(StringUtil.getWordCount(keyID)));
			out.write(keyID.getBytes());
			out.write(Bytes.int2bytes(0));// 打开方式，始终设置为0
			if(privateKey==null){
				out.write(Bytes.int2bytes(0));
			}else{
				out.write(Bytes.int2bytes(privateKey.size()));
				out.write(privateKey.encode());
			}
			out.write(Bytes.int2bytes(hash.length));
			out.write(hash);
		} catch (Exception e) {
		}

		byte[] param = out.toByteArray();

		// 构造请求Request
		Request request = new Request(SWC_ECC_SIGN, param);

		NetCommunication net = new NetCommunication();
		net.setFuncName("SDF_InternalSign_ECC");
		// 发送请求
		Response response = net.socketCommunication(request,token);

		// Any nonzero code throws; unlike the verify calls there is no code that maps to a quiet
		// failure.
		if (response.getErrorCode() != 0) {
			throw new CryptoException("SM2 signature operation error: " + response.getErrorInfo());
		}

		int dataLen = Bytes.bytes2int(response.getData());

		byte[] data = getBytes(response.getData(), 4, dataLen);

		if(logger.isLoggable(Level.FINEST)){
			logger.finest("<- SDF_InternalSign_ECC response data=" + Bytes.hexEncode(data));
		}

		SM2refSignature sigData = new SM2refSignature();

		sigData.decode(data);

		if(logger.isLoggable(Level.INFO)){
			logger.info("<- sm2Sign() end");
		}
		return sigData;
	}

	/**
	 * 用公钥验签
	 * @param keyID 密钥名称
	 * @param publicKey 公钥
	 * @param hash
	 * @param sigData
	 * @return
	 * @throws CryptoException
	 */
	public static boolean sm2Verify(String keyID, SM2refPublicKey publicKey, byte[] hash,
			SM2refSignature sigData) throws CryptoException {
		if(logger.isLoggable(Level.INFO)){
			logger.info("-> sm2Verify()...");
		}
		if(logger.isLoggable(Level.FINEST)){
			logger.finest("=> key name=" + keyID);
			logger.finest("=> publicKey=" + (publicKey == null ? "null" : Bytes.hexEncode(publicKey.encode())));
			logger.finest("=> sigData=" + Bytes.hexEncode(sigData.encode()));
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			// Named-key verify body: name, open mode 0, public key (length 0 when null), hash,
			// then the encoded signature.
			out.write(Bytes.int2bytes(StringUtil.getWordCount(keyID)));
			out.write(keyID.getBytes());
			out.write(Bytes.int2bytes(0));// 打开方式，始终设置为0
			if(publicKey==null){
				out.write(Bytes.int2bytes(0));
			}else{
				out.write(Bytes.int2bytes(publicKey.size()));
				out.write(publicKey.encode());
			}
			out.write(Bytes.int2bytes(hash.length));
			out.write(hash);
			out.write(Bytes.int2bytes(sigData.size()));
			out.write(sigData.encode());
		} catch (Exception e) {
		}

		byte[] param = out.toByteArray();

		// 构造请求Request
		Request request = new Request(SWC_ECC_VERIFY, param);

		NetCommunication net = new NetCommunication();
		net.setFuncName("SDF_InternalVerify_ECC");

		// 发送请求
		Response response = net.socketCommunication(request,token);
		// Same result mapping as the index-based sm2Verify: SDR_VERIFYERR gives false, any other
		// nonzero code throws, 0 gives true.
		if (response.getErrorCode() == SwError.SDR_VERIFYERR) {
			if(logger.isLoggable(Level.SEVERE)){
				logger.severe("SM2 verify operation error: " + response.getErrorInfo());
			}
			return false;
		}else if (response.getErrorCode() != 0) {
			throw new CryptoException("SM2 verify operation error: " + response.getErrorInfo());
		}
		if(logger.isLoggable(Level.INFO)){
			logger.info("<- sm2Verify() end");
		}
		return true;
	}

	/**
	 * 对称加密
	 * 
	 * @param algoType
	 *            算法类型
	 * @param keyID
	 *            密钥ID
	 * @param key
	 *            外部密钥，为null时使用keyID指定的密钥
	 * @param iv
	 *            初始向量
	 * @param dataInput
	 *            明文数据
	 * @return 密文数据
	 * @throws CryptoException
	 */
	public static byte[] encrypt(int algoType,String keyID,
			byte[] key,byte[] iv,byte[] dataInput) throws CryptoException {
		if(logger.isLoggable(Level.INFO)){
			logger.info("-> encrypt()...");
		}
		if(logger.isLoggable(Level.FINEST)){
			logger.finest("=> keyID=" + keyID);
			logger.finest("=> key=" + (key == null ? "null" : "******"));
			logger.finest("=> iv=" + (iv == null ? "null" : Bytes.hexEncode(iv)));
			logger.finest("=> dataInput=" + Bytes.hexEncode(dataInput));
		}

		// Without an external key the device key named by keyID is used, marked by KEY_TYPE_KEK;
		// passing key selects KEY_TYPE_EXTERNAL_KEY whether or not keyID is also set.
		int type = GlobalData.KEY_TYPE_EXTERNAL_KEY;
		if(key==null){
			type=GlobalData.KEY_TYPE_KEK;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			// Each optional field (keyID, key, iv) is written as length 0 with no bytes when null,
			// so the device always receives the same field order.
			if(keyID==null){
				out.write(Bytes.int2bytes(0));
			}else{
				out.write(Bytes.int2bytes(StringUtil.getWordCount(keyID)));
				out.write(keyID.getBytes());
			}
			// The algorithm id and the chosen key type come between the key name and the key
			// bytes; moving them would shift every later field.
			out.write(Bytes.int2bytes(algoType));
			out.write(Bytes.int2bytes(type));
			if(key==null){
				out.write(Bytes.int2bytes(0));
			}else{
				out.write(Bytes.int2bytes(key.length));
				out.write(key);
			}
			if(iv==null){
				out.write(Bytes.int2bytes(0));
			}else{
				out.write(Bytes.int2bytes(iv.length));
				out.write(iv);
			}
			// The data is sent as given, with no padding or block alignment added here, so it has
			// to already suit the chosen algorithm.
			out.write(Bytes.int2bytes(dataInput.length));
			out.write(dataInput);
		} catch (Exception e) {
		}

		byte[] param = out.toByteArray();

		// 构造请求Request
		Request request = new Request(SWC_SYMM_ENCRYPT, param);
		NetCommunication net = new NetCommunication();
		net.setFuncName("SDF_Encrypt");
		// 发送请求
		Response response = net.socketCommunication(request,token);

		if (response.getErrorCode() != 0) {
			throw new CryptoException("Symmetric encryption operation error: " + response.getErrorInfo());
		}

		// The ciphertext is the payload after the reply's length field.
		int dataLength = Bytes.bytes2int(response.getData());
		byte[] dataOutput = getBytes(response.getData(), 4, dataLength);

		if(logger.isLoggable(Level.INFO)){
			logger.info("<- encrypt() end");
		}
		return dataOutput;
	}

	/**
	 * 对称解密
	 * 
	 * @param algoType
	 *            算法类型
	 * @param keyID
	 *            密钥ID
	 * @param key
	 *            外部密钥，为null时使用keyID指定的密钥
	 * @param iv
	 *            初始向量
	 * @param dataInput
	 *            密文数据
	 * @return 明文数据
	 * @throws CryptoException
	 */
	public static byte[] decrypt(int algoType,String keyID,
			byte[] key,byte[] iv,byte[] dataInput) throws CryptoException {
		if(logger.isLoggable(Level.INFO)){
			logger.info("-> decrypt()...");
		}
		if(logger.isLoggable(Level.FINEST)){
			logger.finest("=> algoType=" + algoType);
			logger.finest("=> keyID=" + keyID);
			logger.finest("=> key=" + (key == null ? "null" : "******"));
			logger.finest("=> iv=" + (iv == null ? "null" : Bytes.hexEncode(iv)));
			logger.finest("=> dataInput=" + Bytes.hexEncode(dataInput));
		}

		// Key source is chosen exactly as in encrypt, so data encrypted with an external key has
		// to be decrypted by passing that same key again.
		int type = GlobalData.KEY_TYPE_EXTERNAL_KEY;
		if(key==null){
			type=GlobalData.KEY_TYPE_KEK;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			if(keyID==null){
				out.write(Bytes.int2bytes(0));
			}else{
				out.write(Bytes.int2bytes(StringUtil.getWordCount(keyID)));
				out.write(keyID.getBytes());
			}
			out.write(Bytes.int2bytes(algoType));
			out.write(Bytes.int2bytes(type));
			if(key==null){
				out.write(Bytes.int2bytes(0));
			}else{
				out.write(Bytes.int2bytes(key.length));
				out.write(key);
			}
			if(iv==null){
				out.write(Bytes.int2bytes(0));
			}else{
				out.write(Bytes.int2bytes(iv.length));
				out.write(iv);
			}
			out.write(Bytes.int2bytes(dataInput.length));
			out.write(dataInput);
		} catch (Exception e) {
		}

		byte[] param = out.toByteArray();

		// Body layout matches encrypt field for field; only the command code and the function name
		// differ.
		Request request = new Request(SWC_SYMM_DECRYPT, param);

		NetCommunication net = new NetCommunication();
		net.setFuncName("SDF_Decrypt");

		// 发送请求
		Response response = net.socketCommunication(request,token);

		if (response.getErrorCode() != 0) {
			throw new CryptoException("Symmetric decryption operation error: " + response.getErrorInfo());
		}

		// Plaintext is the payload after the reply's length field.
		int dataLength = Bytes.bytes2int(response.getData());
		byte[] dataOutput = getBytes(response.getData(), 4, dataLength);

		if(logger.isLoggable(Level.INFO)){
			logger.info("<- decrypt() end");
		}
		return dataOutput;
	}

	/**
	 * 基于ECC公钥产生会话密钥
	 * @param keyFlag 为0时使用外部公钥publicKey，否则使用keyID指定的内部密钥
	 * @param keyID 内部密钥ID
	 * @param publicKey 外部公钥
	 * @param keyBits 密钥长度
	 * @return
	 * @throws CryptoException
	 */
	public static byte[] genkeyWithecc(int keyFlag,String keyID,SM2refPublicKey publicKey,int keyBits) throws CryptoException{
		if(logger.isLoggable(Level.INFO)){
			logger.info("-> genkeyWithecc()...");
		}
		if(logger.isLoggable(Level.FINEST)){
			logger.finest("=> keyFlag=" + keyFlag);
			logger.finest("=> keyID =" + keyID);
			logger.finest("=> publicKey=" + (publicKey == null ? "null" : Bytes.hexEncode(publicKey.encode())));
			logger.finest("=> keyBits=" + keyBits);
		}

		// Refuses the combination each mode cannot encode: keyFlag 0 needs publicKey and any other
		// flag needs keyID; for example keyFlag 1 with a null keyID throws before any request is
		// built.
		if((keyFlag==0 && publicKey==null) || (keyFlag!=0 && keyID==null)){
			throw new CryptoException("genkeyWitheccpubkey input error ");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			out.write(Bytes.int2bytes(keyFlag));
			// keyFlag picks the single key field that is written, the encoded public key for 0 or
			// the device key name otherwise; the other argument is ignored.
			if(keyFlag==0){
				out.write(Bytes.int2bytes(publicKey.size()));
				out.write(publicKey.encode());
			}else{
				out.write(Bytes.int2bytes(StringUtil.getWordCount(keyID)));
				out.write(keyID.getBytes());
			}
			out.write(Bytes.int2bytes(keyBits));
		} catch (Exception e) {
		}

		byte[] param = out.toByteArray();

		// 构造请求Request
		Request request = new Request(SWC_GEN_KEY_WITH_PUK, param);

		NetCommunication net = new NetCommunication();
		// The function name follows the same keyFlag split as the key field above.
		if(keyFlag==0){
			net.setFuncName("SDF_GenerateKeyWithEPK_ECC");
		}else{
			net.setFuncName("SDF_GenerateKeyWithIPK_ECC");
		}
		// 发送请求
		Response response = net.socketCommunication(request, token);
		if (response.getErrorCode() != 0) {
			throw new CryptoException("genkeyWitheccpubkey error: " + response.getErrorInfo());
		}

		if(logger.isLoggable(Level.INFO)){
			logger.info("<- genkeyWitheccpubkey() end");
		}
		// Unlike most calls here, the reply data is returned whole without reading a length field,
		// so callers receive every field the device placed in it.
		return response.getData();
	}

	/**
	 * 基于KEK加密方式的密钥生成密钥
	 * @param keyID KEK密钥ID
	 * @param algID 算法ID
	 * @param iv 初始向量
	 * @param keyBits 密钥bit数
	 * @return
	 * @throws CryptoException
	 */
	public static byte[] genkeyWithkek(String keyID,int algID,byte[] iv,int keyBits) throws CryptoException{
		if(logger.isLoggable(Level.INFO)){
			logger.info("-> genkeyWithkek()...");
		}
		if(logger.isLoggable(Level.FINEST)){
			logger.finest("=> keyID =" + keyID);
			logger.finest("=> algID=" + algID);
			logger.finest("=> iv=" + (iv == null ? "null" : Bytes.hexEncode(iv)));
			logger.finest("=> keyBits=" + keyBits);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			// Body: KEK name, algorithm id, IV (length 0 when null), then the requested key bits.
			out.write(Bytes.int2bytes(StringUtil.getWordCount(keyID)));
			out.write(keyID.getBytes());
			out.write(Bytes.int2bytes(algID));
			if(iv==null){
				out.write(Bytes.int2bytes(0));
			}else{
				out.write(Bytes.int2bytes(iv.length));
				out.write(iv);
			}
			out.write(Bytes.int2bytes(keyBits));
		} catch (Exception e) {
		}

		byte[] param = out.toByteArray();

		// 构造请求Request
		Request request = new Request(SWC_GEN_KEY_WITH_KEK, param);

		NetCommunication net = new NetCommunication();
		net.setFuncName("SDF_GenerateKeyWithKEK");
		
		// 发送请求
		Response response = net.socketCommunication(request, token);
		if (response.getErrorCode() != 0) {
			throw new CryptoException("genkeyWithkek error: " + response.getErrorInfo());
		}

		if(logger.isLoggable(Level.INFO)){
			logger.info("<- genkeyWithkek() end");
		}
		// Reply data is returned untrimmed, as in genkeyWithecc, with no length field removed.
		return response.getData();
	}

	/**
	 * Imports a session key that was encrypted under an SM2 key, naming the device key by keyID
	 * and sending the cipher as its size() followed by its encode() bytes. The reply's
	 * length-prefixed payload is returned as raw bytes.
	 */
	public static byte[] importkeyWithecc(String keyID,SM2refCipher sessionKey) throws CryptoException {
		if(logger.isLoggable(Level.INFO)){
			logger.info("-> importkeyWithecc()...");
		}
		if(logger.isLoggable(Level.FINEST)){
			logger.finest("=> keyID =" + keyID);
			logger.finest("=> sessionKey=" + Bytes.hexEncode(sessionKey.encode()));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			out.write(Bytes.int2bytes(StringUtil.getWordCount(keyID)));
			out.write(keyID.getBytes());
			out.write(Bytes.int2bytes(sessionKey.size()));
			out.write(sessionKey.encode());
		} catch (Exception e) {
		}

		byte[] param = out.toByteArray();

		// 构造请求Request
		Request request = new Request(SWC_IMP_KEY_WITH_PRK, param);

		NetCommunication net = new NetCommunication();
		net.setFuncName("SDF_ImportKeyWithISK_ECC");
		// 发送请求
		Response response = net.socketCommunication(request, token);
		if (response.getErrorCode() != 0) {
			throw new CryptoException("importkeyWithecckey error: " + response.getErrorInfo());
		}

		// Only the payload after the reply's length field is returned.
		int dataLength = Bytes.bytes2int(response.getData());
		byte[] dataOutput = getBytes(response.getData(), 4, dataLength);

		if(logger.isLoggable(Level.INFO)){
			logger.info("<- importkeyWithecckey() end");
		}
		return dataOutput;
	}

	/**
	 * 基于KEK加密方式的密钥导入密钥
	 * @param keyID KEK密钥ID
	 * @param algID 算法ID
	 * @param iv 初始向量
	 * @param sessionKey 加密的会话密钥-用KEK加密
	 * @return byte[] 以数据结构返回导入到设备中的密钥内容
	 * @throws CryptoException
	 */
	public static byte[] importkeyWithkek(String keyID,int algID,byte[] iv,byte[] sessionKey) throws CryptoException{
		if(logger.isLoggable(Level.INFO)){
			logger.info("-> importkeyWithkek()...");
		}
		if(logger.isLoggable(Level.FINEST)){
			logger.finest("=> keyID =" + keyID);
			logger.finest("=> algID=" + algID);
			logger.finest("=> iv=" + Bytes.hexEncode(iv));
			logger.finest("=> sessionKey=" + Bytes.hexEncode(sessionKey));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			// Order is KEK name, algorithm id, IV and the KEK-wrapped session key; a null IV is
			// sent as length 0 with no bytes.
			out.write(Bytes.int2bytes(StringUtil.getWordCount(keyID)));
			out.write(keyID.getBytes());
			out.write(Bytes.int2bytes(algID));
			if(iv==null){
				out.write(Bytes.int2bytes(0));
			}else{
				out.write(Bytes.int2bytes(iv.length));
				out.write(iv);
			}
			out.write(Bytes.int2bytes(sessionKey.length));
			out.write(sessionKey);
		} catch (Exception e) {
		}

		byte[] param = out.toByteArray();

		// 构造请求Request
		Request request = new Request(SWC_IMP_KEY_WITH_KEK, param);

		NetCommunication net = new NetCommunication();
		net.setFuncName("SDF_ImportKeyWithKEK");
		
		// 发送请求
		Response response = net.socketCommunication(request,token);
		if (response.getErrorCode() != 0) {
			throw new CryptoException("importkeyWithkek error: " + response.getErrorInfo());
		}

		// The payload after the length field describes the imported key and is returned without
		// decoding.
		int dataLength = Bytes.bytes2int(response.getData());
		byte[] dataOutput = getBytes(response.getData(), 4, dataLength);

		if(logger.isLoggable(Level.INFO)){
			logger.info("<- importkeyWithkek() end");
		}
		return dataOutput;
	}

	/**
	 * 计算明文数据的MAC
	 * 
	 * @param algoType
	 *            算法类型
	 * @param keyID
	 *            密钥ID
	 * @param key
	 *            外部密钥，为null时使用keyID指定的密钥
	 * @param iv
	 *            初始向量
	 * @param dataInput
	 *            明文数据
	 * @return MAC值
	 * @throws CryptoException
	 */
	public static byte[] generateMAC(int algoType,String keyID,
			byte[] key,byte[] iv,byte[] dataInput) throws CryptoException {
		if(logger.isLoggable(Level.INFO)){
			logger.info("-> encrypt()...");
		}
		if(logger.isLoggable(Level.FINEST)){
			logger.finest("=> keyID=" + keyID);
			logger.finest("=> key=" + (key == null ? "null" : "******"));
			logger.finest("=> iv=" + (iv == null ? "null" : Bytes.hexEncode(iv)));
			logger.finest("=> dataInput=" + Bytes.hexEncode(dataInput));
		}

		// Key selection and body layout are the same as in encrypt; SWC_GENERATE_MAC and the
		// function name are what make this a MAC request, and an IV given here is sent in the same
		// position as for encryption.
		int type = GlobalData.KEY_TYPE_EXTERNAL_KEY;
		if(key==null){
			type=GlobalData.KEY_TYPE_KEK;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			if(keyID==null){
				out.write(Bytes.int2bytes(0));
			}else{
				out.write(Bytes.int2bytes(StringUtil.getWordCount(keyID)));
				out.write(keyID.getBytes());
			}
			out.write(Bytes.int2bytes(algoType));
			out.write(Bytes.int2bytes(type));
			if(key==null){
				out.write(Bytes.int2bytes(0));
			}else{
				out.write(Bytes.int2bytes(key.length));
				out.write(key);
			}
			if(iv==null){
				out.write(Bytes.int2bytes(0));
			}else{
				out.write(Bytes.int2bytes(iv.length));
				out.write(iv);
			}
			out.write(Bytes.int2bytes(dataInput.length));
			out.write(dataInput);
		} catch (Exception e) {
		}

		byte[] param = out.toByteArray();

		// 构造请求Request
		Request request = new Request(SWC_GENERATE_MAC, param);
		NetCommunication net = new NetCommunication();
		net.setFuncName("SDF_CalculateMAC");
		// 发送请求
		Response response = net.socketCommunication(request, token);

		if (response.getErrorCode() != 0) {
			throw new CryptoException("Generate MAC error: " + response.getErrorInfo());
		}

		// The MAC comes back length-prefixed, so its size is set by the reply, not by this method.
		int dataLength = Bytes.bytes2int(response.getData());
		byte[] dataOutput = getBytes(response.getData(), 4, dataLength);
		if(logger.isLoggable(Level.INFO)){
			logger.info("<- generateMAC() end");
		}
		return dataOutput;
	}

	/**
	 * 计算明文数据的HMAC
	 * 
	 * @param algoType
	 *            算法类型
	 * @param keyID
	 *            密钥ID
	 * @param key
	 *            外部密钥
	 * @param dataInput
	 *            明文数据
	 * @return HMAC值
	 * @throws CryptoException
	 */
	public static byte[] HMAC(int algoType,String keyID,
			byte[] key,byte[] dataInput) throws CryptoException {
		if(logger.isLoggable(Level.INFO)){
			logger.info("-> encrypt()...");
		}
		if(logger.isLoggable(Level.FINEST)){
			logger.finest("=> keyID=" + keyID);
			logger.finest("=> key=" + (key == null ? "null" : "******"));
			logger.finest("=> dataInput=" + Bytes.hexEncode(dataInput));
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			// HMAC puts algoType before the key name, unlike encrypt and generateMAC, and sends
			// neither a key-type field nor an IV; a null key or keyID is sent as length 0.
			out.write(Bytes.int2bytes(algoType));
			if(keyID==null){
				out.write(Bytes.int2bytes(0));
			}else{
				out.write(Bytes.int2bytes(StringUtil.getWordCount(keyID)));
				out.write(keyID.getBytes());
			}
			if(key==null){
				out.write(Bytes.int2bytes(0));
			}else{
				out.write(Bytes.int2bytes(key.length));
				out.write(key);
			}
			out.write(Bytes.int2bytes(dataInput.length));
			out.write(dataInput);
		} catch (Exception e) {
		}

		byte[] param = out.toByteArray();

		// 构造请求Request
		Request request = new Request(SWC_GENERATE_HMAC, param);
		NetCommunication net = new NetCommunication();
		net.setFuncName("SDF_HMAC");
		// 发送请求
		Response response = net.socketCommunication(request, token);

		if (response.getErrorCode() != 0) {
			throw new CryptoException("HMAC error: " + response.getErrorInfo());
		}

		// The HMAC value is the payload after the reply's length field.
		int dataLength = Bytes.bytes2int(response.getData());
		byte[] dataOutput = getBytes(response.getData(), 4, dataLength);
		if(logger.isLoggable(Level.INFO)){
			logger.info("<- generateMAC() end");
		}
		return dataOutput;
	}

	/**
	 * 从密码机中取出可用的数据加密密钥DEK
	 * 
	 * @param keyBits 指定密钥长度
	 * @return 加密后的DEK
	 * @throws CryptoException
	 */
	public static byte[] SDF_getDek(int keyBits) throws CryptoException {
		if(logger.isLoggable(Level.INFO)){
			logger.info("-> SJF_getDek()...");
		}
		if(logger.isLoggable(Level.FINEST)){
			logger.finest("=> keyBits=" + keyBits);
		}

		// 输入参数
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Write failures in this and the following DEK calls are rethrown as CryptoException
		// wrapping the cause.
		try {
			out.write(Bytes.int2bytes(keyBits));
		} catch (Exception e) {
			throw new CryptoException(e);
		}
		byte[] param = out.toByteArray();

		// 构造请求Request
		Request request = new Request(SWC_GET_DEK_BYLMK, param);
		NetCommunication net = new NetCommunication();
		net.setFuncName("SDF_getDek");
		// 发送请求
		Response response = net.socketCommunication(request, token);

		// 解析返回码
		if (response.getErrorCode() != 0) {
			throw new CryptoException(response.getErrorInfo());
		}
		if(logger.isLoggable(Level.INFO)){
			logger.info("<- SJF_getDek() end");
		}

		// The DEK is returned as the payload after the reply's length field, undecoded.
		int dataLength = Bytes.bytes2int(response.getData());
		byte[] dataOutput = getBytes(response.getData(), 4, dataLength);
		if(logger.isLoggable(Level.INFO)){
			logger.info("<- SJF_getDek() end");
		}
		return dataOutput;
	}

	/**
	 * 将用DEK加密的数据转换为LMK加密
	 * 
	 * @param envelopeData
	 *            用DEK加密的解密数据
	 * @param keyname
	 *            密钥名称
	 * @param dekByLMK
	 *            LMK加密的DEK
	 * @param paddingMode
	 *            填充方式
	 * @return LMK加密的数据
	 * @throws CryptoException
	 */
	public static byte[] SDF_TransEncryptData(byte[] envelopeData, String keyname, byte[] dekByLMK, int paddingMode)
			throws CryptoException {
		if(logger.isLoggable(Level.INFO)){
			logger.info("-> SJF_TransEncryptData()...");
		}
		if(logger.isLoggable(Level.FINEST)){
			logger.finest("=> envelopeData=" + (envelopeData == null ? "null" : Bytes.hexEncode(envelopeData)));
			logger.finest("=> keyname=" + keyname);
			logger.finest("=> dekByLMK=" + (dekByLMK == null ? "null" : Bytes.hexEncode(dekByLMK)));
			logger.finest("=> paddingMode=" + paddingMode);
		}

		// 输入参数
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// Body: envelope length and bytes, key name, LMK-wrapped DEK, then padding mode. A
			// null array or name makes the write fail, and that failure is rethrown as
			// CryptoException.
			out.write(Bytes.int2bytes(envelopeData.length));
			out.write(envelopeData);
			out.write(Bytes.int2bytes(StringUtil.getWordCount(keyname)));
			out.write(keyname.getBytes());
			out.write(Bytes.int2bytes(dekByLMK.length));
			out.write(dekByLMK);
			out.write(Bytes.int2bytes(paddingMode));
		} catch (Exception e) {
			throw new CryptoException(e);
		}
		byte[] param = out.toByteArray();

		// 构造请求Request
		Request request = new Request(SWC_TRANS_ENCRY, param);
		NetCommunication net = new NetCommunication();
		net.setFuncName("SDF_TransEncryptData");
		// 发送请求
		Response response = net.socketCommunication(request, token);

		// 解析返回码
		if (response.getErrorCode() != 0) {
			throw new CryptoException(response.getErrorInfo());
		}

		if(logger.isLoggable(Level.INFO)){
			logger.info("<- SJF_TransEncryptData() end");
		}

		// The re-encrypted data is the payload after the reply's length field.
		int dataLength = Bytes.bytes2int(response.getData());
		byte[] dataOutput = getBytes(response.getData(), 4, dataLength);
		if(logger.isLoggable(Level.INFO)){
			logger.info("<- SJF_TransEncryptData() end");
		}
		return dataOutput;
	}

	/**
	 * 生成challengeCode
	 * 
	 * @return challengeCode
	 * @throws CryptoException
	 */
	public static byte[] SDF_GenerateChallengeCode() throws CryptoException {
		if(logger.isLoggable(Level.INFO)){
			logger.info("-> SJF_GenerateChallengeCode()...");
		}
		// 构造请求Request，暂不需要输入参数
		Request request = new Request(SWC_GEN_CHALLENGE_CODE);
		Response response = null;

		// Any exception from creating the connection or sending, unchecked ones included, is
		// wrapped in CryptoException here.
		try {
			NetCommunication net = new NetCommunication();
			net.setFuncName("SDF_GenerateChallengeCode");
			// 发送请求
			/**
			 * Return：Parameter length & data
			 */
			response = net.socketCommunication(request, token);
		} catch (Exception e) {
			throw new CryptoException(e);
		}

		// The message holds the error code in hex instead of getErrorInfo; for example code 255
		// gives "Get device information error: 0xff".
		if (response.getErrorCode() != 0) {
			throw new CryptoException("Get device information error: 0x" + Integer.toHexString(response.getErrorCode()));
		}
		// The challenge code is the payload after the reply's 4-byte length field.
		int infoLen = Bytes.bytes2int(response.getData());
		byte[] info = getBytes(response.getData(), 4, infoLen);
		if(logger.isLoggable(Level.INFO)){
			logger.info("<- SJF_GenerateChallengeCode() end");
		}
		return info;
	}

	/**
	 * 验证并转换加密
	 * 
	 * @param envelopeData
	 *            信封数据
	 * @param keyname
	 *            密钥名称
	 * @param challengeCode
	 *            challengeCode
	 * @param databyDek
	 *            通过DEK加密后的数据
	 * @param dekByLMK
	 *            LMK加密的DEK
	 * @param paddingMode
	 *            填充方式
	 * @return 转换加密后的数据
	 * @throws CryptoException
	 */
	public static byte[] SDF_VerifyAndTransEncryptData(byte[] envelopeData, String keyname, byte[] challengeCode,
			byte[] databyDek, byte[] dekByLMK, int paddingMode) throws CryptoException {
		if(logger.isLoggable(Level.INFO)){
			logger.info("-> SJF_VerifyAndTransEncryptData()...");
		}
		if(logger.isLoggable(Level.FINEST)){
			logger.finest("=> envelopeData=" + (envelopeData == null ? "null" : Bytes.hexEncode(envelopeData)));
			logger.finest("=> keyname=" + keyname);
			logger.finest("=> dekByLMK=" + (challengeCode == null ? "null" : Bytes.hexEncode(challengeCode)));
			logger.finest("=> dekByLMK=" + (databyDek == null ? "null" : Bytes.hexEncode(databyDek)));
			logger.finest("=> dekByLMK=" + (dekByLMK == null ? "null" : Bytes.hexEncode(dekByLMK)));
			logger.finest("=> paddingMode=" + paddingMode);
		}

		// 输入参数
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// Fields in order: envelope, key name, challenge code, data under the DEK, LMK-wrapped
			// DEK, each with its length, then padding mode; a null array or name is rethrown as
			// CryptoException.
			out.write(Bytes.int2bytes(envelopeData.length));
			out.write(envelopeData);
			out.write(Bytes.int2bytes(StringUtil.getWordCount(keyname)));
			out.write(keyname.getBytes());
			out.write(Bytes.int2bytes(challengeCode.length));
			out.write(challengeCode);
			out.write(Bytes.int2bytes(databyDek.length));
			out.write(databyDek);
			out.write(Bytes.int2bytes(dekByLMK.length));
			out.write(dekByLMK);
			out.write(Bytes.int2bytes(paddingMode));
		} catch (Exception e) {
			throw new CryptoException(e);
		}
		byte[] param = out.toByteArray();

		// 构造请求Request
		Request request = new Request(SWC_VERIFY_AND_TRANS_ENCRY, param);
		NetCommunication net = new NetCommunication();
		net.setFuncName("SDF_VerifyAndTransEncryptData");

		// 发送请求
		Response response = net.socketCommunication(request, token);

		if (response.getErrorCode() != 0) {
			throw new CryptoException(response.getErrorInfo());
		}
		if(logger.isLoggable(Level.INFO)){
			logger.info("<- SJF_VerifyAndTransEncryptData() end");
		}

		// Converted data is the payload after the reply's length field.
		int dataLength = Bytes.bytes2int(response.getData());
		byte[] dataOutput = getBytes(response.getData(), 4, dataLength);
		if(logger.isLoggable(Level.INFO)){
			logger.info("<- SJF_VerifyAndTransEncryptData() end");
		}
		return dataOutput;
	}

	/**
	 * 获取密钥，并转换加密
	 * 
	 * @param envelopeData
	 *            信封数据
	 * @param keyname
	 *            密钥名称
	 * @param databyDek
	 *            通过DEK加密后的数据
	 * @param dekByLMK
	 *            LMK加密的DEK
	 * @param paddingMode
	 *            填充方式
	 * @return 转换加密后的数据
	 * @throws CryptoException
	 */
	public static byte[] SDF_GetKeyAndTransEncryptData(byte[] envelopeData, String keyname, byte[] databyDek,
			byte[] dekByLMK, int paddingMode) throws CryptoException {
		if(logger.isLoggable(Level.INFO)){
			logger.info("-> SJF_GetKeyAndTransEncryptData()...");
		}
		if(logger.isLoggable(Level.FINEST)){
			logger.finest("=> envelopeData=" + (envelopeData == null ? "null" : Bytes.hexEncode(envelopeData)));
			logger.finest("=> keyname=" + keyname);
			logger.finest("=> dekByLMK=" + (databyDek == null ? "null" : Bytes.hexEncode(databyDek)));
			logger.finest("=> dekByLMK=" + (dekByLMK == null ? "null" : Bytes.hexEncode(dekByLMK)));
			logger.finest("=> paddingMode=" + paddingMode);
		}

		// 输入参数
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// Same layout as SDF_VerifyAndTransEncryptData without the challenge-code field:
			// envelope, key name, DEK-encrypted data, LMK-wrapped DEK, padding mode.
			out.write(Bytes.int2bytes(envelopeData.length));
			out.write(envelopeData);
			out.write(Bytes.int2bytes(StringUtil.getWordCount(keyname)));
			out.write(keyname.getBytes());
			out.write(Bytes.int2bytes(databyDek.length));
			out.write(databyDek);
			out.write(Bytes.int2bytes(dekByLMK.length));
			out.write(dekByLMK);
			out.write(Bytes.int2bytes(paddingMode));
		} catch (Exception e) {
			throw new CryptoException(e);
		}
		byte[] param = out.toByteArray();

		// 构造请求Request
		Request request = new Request(SWC_GET_TRANS_ENCRY, param);
		NetCommunication net = new NetCommunication();
		net.setFuncName("SDF_GetKeyAndTransEncryptData");

		// 发送请求
		Response response = net.socketCommunication(request, token);
		if (response.getErrorCode() != 0) {
			throw new CryptoException(response.getErrorInfo());
		}
		if(logger.isLoggable(Level.INFO)){
			logger.info("<- SJF_GetKeyAndTransEncryptData() end");
		}

		// Converted data is the payload after the reply's length field.
		int dataLength = Bytes.bytes2int(response.getData());
		byte[] dataOutput = getBytes(response.getData(), 4, dataLength);
		if(logger.isLoggable(Level.INFO)){
			logger.info("<- SJF_GetKeyAndTransEncryptData() end");
		}
		return dataOutput;
	}

	/**
	 * 使用DEK加密数据
	 * 
	 * @param DataPlain
	 *            明文数据
	 * @param DekByLMK
	 *            使用LMK保护的DEK，根据业务类型选择相应的DEK
	 * @return 返回数据，
	 * @throws CryptoException
	 */
	public static byte[] SDF_DekEncrypt(byte[] DataPlain, byte[] DekByLMK) throws CryptoException {
		if(logger.isLoggable(Level.INFO)){
			logger.info("-> SJF_DekEncrypt()...");
		}
		if(logger.isLoggable(Level.FINEST)){
			logger.finest("=> DataPlain=" + (DataPlain == null ? "null" : Bytes.hexEncode(DataPlain)));
			logger.finest("=> DekByLMK=" + (DekByLMK == null ? "null" : Bytes.hexEncode(DekByLMK)));
		}

		// 输入参数
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// Body is the plaintext and the LMK-wrapped DEK, each preceded by its length; a null
			// argument makes the write fail, which is rethrown as CryptoException.
			out.write(Bytes.int2bytes(DataPlain.length));
			out.write(DataPlain);
			out.write(Bytes.int2bytes(DekByLMK.length));
			out.write(DekByLMK);
		} catch (Exception e) {
			throw new CryptoException(e);
		}
		byte[] param = out.toByteArray();

		// 构造请求Request
		Request request = new Request(SWC_Dek_Encrypt, param);
		NetCommunication net = new NetCommunication();
		net.setFuncName("SDF_DekEncrypt");

		// 发送请求
		Response response = net.socketCommunication(request, token);
		if (response.getErrorCode() != 0) {
			throw new CryptoException(response.getErrorInfo());
		}
		if(logger.isLoggable(Level.INFO)){
			logger.info("<- SJF_DekEncrypt() end");
		}
		/*
		 * ** Return： Parameter length & data **
		 */
		int dataBydeklen = Bytes.bytes2int(response.getData());
		// The DEK ciphertext is the payload after the reply's length field; its size follows that
		// field, not the plaintext length.
		byte[] dataBydek = getBytes(response.getData(), 4, dataBydeklen);
		if(logger.isLoggable(Level.INFO)){
			logger.info("<- SJF_DekEncrypt() end");
		}
		return dataBydek;
	}

	/**
	 * 使用DEK解密数据
	 * 
	 * @param DataByDek
	 *            通过DEK加密后的数据
	 * @param DekByLMK
	 *            使用LMK保护的DEK，根据业务类型选择相应的DEK
	 * @return 返回数据，通过DEK解密
	 * @throws CryptoException
	 */
	public static byte[] SDF_DekDecrypt(byte[] DataByDek, byte[] DekByLMK) throws CryptoException {
		if(logger.isLoggable(Level.INFO)){
			logger.info("-> SJF_DekDecrypt()...");
		}
		if(logger.isLoggable(Level.FINEST)){
			logger.finest("=> DataByDek=" + (DataByDek == null ? "null" : Bytes.hexEncode(DataByDek)));
			logger.finest("=> DekByLMK=" + (DekByLMK == null ? "null" : Bytes.hexEncode(DekByLMK)));
		}

		// 输入参数
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// Same two-field body as SDF_DekEncrypt, with the DEK ciphertext in place of the
			// plaintext.
			out.write(Bytes.int2bytes(DataByDek.length));
			out.write(DataByDek);
			out.write(Bytes.int2bytes(DekByLMK.length));
			out.write(DekByLMK);
		} catch (Exception e) {
			throw new CryptoException(e);
		}
		byte[] param = out.toByteArray();

		// 构造请求Request
		Request request = new Request(SWC_Dek_Decrypt, param);
		NetCommunication net = new NetCommunication();
		net.setFuncName("SDF_DekDecrypt");
		// 发送请求
		Response response = net.socketCommunication(request, token);

		if (response.getErrorCode() != 0) {
			throw new CryptoException(response.getErrorInfo());
		}
		if(logger.isLoggable(Level.INFO)){
			logger.info("<- SJF_DekDecrypt() end");
		}
		/*
		 * ** Return： Parameter length & data **
		 */
		int dataBydekDecLen = Bytes.bytes2int(response.getData());
		// Decrypted data is the payload after the reply's length field.
		byte[] dataBydekDec = getBytes(response.getData(), 4, dataBydekDecLen);
		if(logger.isLoggable(Level.INFO)){
			logger.info("<- SJF_DekDecrypt() end");
		}
		return dataBydekDec;
	}

	/**
	 * 取IBC随机数
	 * 
	 * @param length
	 *            生成随机数的长度
	 * @return
	 * @throws CryptoException
	 */
	public static byte[] sdf_generateRandom_ibc(int length) throws CryptoException {
		if(logger.isLoggable(Level.INFO)){
			logger.info("-> sdf_generateRandom_ibc()...");
		}
		if(logger.isLoggable(Level.FINEST)){
			logger.finest("=> length=" + length);
		}
		// 判断length是否合法
		if (length < 1)
			throw new CryptoException("The random number that needs to be generated is too short(" + length + ")");

		// Same 1 to 8192 bound and same one-int body as generateRandom; only the command code and
		// the function name differ.
		if (length > 8192)
			throw new CryptoException("The random number that needs to be generated is too long(" + length + ")");

		java.io.ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(length));
		} catch (Exception e) {
		}

		byte[] param = out.toByteArray();

		// 构造请求Request
		Request request = new Request(SWC_GEN_RANDOM_IBC, param);
		NetCommunication net = new NetCommunication();
		net.setFuncName("SDF_GenerateRandom_IBC");
		// 发送请求
		Response response = net.socketCommunication(request,token);
		if (response.getErrorCode() != 0) {
			throw new CryptoException(response.getErrorInfo());
		}

		// Random bytes are the payload after the reply's length field, sized by that field.
		int rndLen = Bytes.bytes2int(response.getData());

		byte[] rnd = getBytes(response.getData(), 4, rndLen);

		if(logger.isLoggable(Level.INFO)){
			logger.info("<- sdf_generateRandom_ibc() end");
		}
		return rnd;
	}

	/**
	 * 输出SM9 公钥
	 * @param keyname 要输出公钥的密钥名称
	 * @return
	 * @throws CryptoException
	 */
	public static byte[] sdf_exportPublicKey_ibc(String keyname) throws CryptoException {
		if(logger.isLoggable(Level.INFO)){
			logger.info("-> sdf_exportPublicKey_ibc()...");
		}
		if(logger.isLoggable(Level.FINEST)){
			logger.finest("=> keyname=" + keyname);
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// Body is only the key name with its length; unlike exportPublicKey there is no
			// key-type field.
			out.write(Bytes.int2bytes(StringUtil.getWordCount(keyname)));
			out.write(keyname.getBytes());
		} catch (Exception e) {
		}

		byte[] param = out.toByteArray();

		// 构造请求Request
		Request request = new Request(SWC_EXP_PUB_KEY_IBC, param);
		NetCommunication net = new NetCommunication();
		net.setFuncName("SDF_ExportPublicKey_IBC");
		// 发送请求
		Response response = net.socketCommunication(request,token);
		if (response.getErrorCode() != 0) {
			throw new CryptoException(response.getErrorInfo());
		}
		// The public key bytes are returned raw from the length-prefixed reply.
		int pubKeyLen = Bytes.bytes2int(response.getData());

		byte[] pubKeyData = getBytes(response.getData(), 4, pubKeyLen);

		if(logger.isLoggable(Level.FINEST)){
			logger.finest("<- UCSP_ExportPublicKey_IBC response data=" + Bytes.hexEncode(pubKeyData));
		}

		if(logger.isLoggable(Level.INFO)){
			logger.info("<- sdf_exportPublicKey_ibc() end");
		}

		return pubKeyData;
	}


	/**
	 * Encrypts for the identity receptID using the device key keyID. The ID and data lengths come
	 * from the caller and are written as given, while the whole receptID and DataInput follow
	 * them, so receptIDLen has to equal receptID's byte count in the default charset and
	 * DataInputLen has to equal DataInput.length for the fields to line up. The cipher is the
	 * reply's length-prefixed payload.
	 */
	public static byte[] sdf_sm9Encrypt_ibc(String keyID,String privatekeyRight,String receptID,int receptIDLen,
			byte[] DataInput,int DataInputLen) throws CryptoException{
		if(logger.isLoggable(Level.INFO)){
			logger.info("-> sdf_sm9Encrypt_ibc()...");
		}
		if(logger.isLoggable(Level.FINEST)){
			logger.finest("=> keyID=" + keyID);
			logger.finest("=> privatekeyRight=" + (privatekeyRight == null ? "null" : "******"));
			logger.finest("=> receptID=" + receptID);
			logger.finest("=> receptIDLen=" + receptIDLen);
			logger.finest("=> DataInput=" + (DataInput == null ? "null" : Bytes.hexEncode(DataInput)));
			logger.finest("=> DataInputLen=" + DataInputLen);
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			out.write(Bytes.int2bytes(StringUtil.getWordCount(keyID)));
			out.write(keyID.getBytes());
			// privatekeyRight is sent like a second name, with its own length field from
			// StringUtil.getWordCount, and is masked in the log.
			out.write(Bytes.int2bytes(StringUtil.getWordCount(privatekeyRight)));
			out.write(privatekeyRight.getBytes());
			out.write(Bytes.int2bytes(receptIDLen));
			out.write(receptID.getBytes());
			out.write(Bytes.int2bytes(DataInputLen));
			out.write(DataInput);
		} catch (Exception e) {
		}

		byte[] param = out.toByteArray();

		// 构造请求Request
		Request request = new Request(SWC_ENCRYPT_IBC, param);
		NetCommunication net = new NetCommunication();
		net.setFuncName("SDF_InternalEncrypt_IBC");
		// 发送请求
		Response response = net.socketCommunication(request,token);

		if (response.getErrorCode() != 0) {
			throw new CryptoException("SM9 encryption operation error: " + response.getErrorInfo());
		}

		// The cipher bytes are returned undecoded, unlike the SM2 path, which builds an
		// SM2refCipher.
		int dataLen = Bytes.bytes2int(response.getData());
		byte[] refCipher = getBytes(response.getData(), 4, dataLen);

		if(logger.isLoggable(Level.FINEST)){
			logger.finest("<- UCSP_InternalEncrypt_IBC response data=" + Bytes.hexEncode(refCipher));
		}

		if(logger.isLoggable(Level.INFO)){
			logger.info("<- sdf_sm9Encrypt_ibc() end");
		}
		return refCipher;

	}

	/**
	 * Mirror of sdf_sm9Encrypt_ibc: sendID and sendIDLen take the place of the recipient fields,
	 * and the ciphertext goes in DataInput with DataInputLen written as given, so both lengths
	 * have to match the bytes actually written. The plaintext is the reply's length-prefixed
	 * payload.
	 */
	public static byte[] sdf_sm9Decrypt_ibc(String keyID, String privatekeyRight,String sendID,int sendIDLen, 
			byte[] DataInput, int DataInputLen) throws CryptoException{
		if(logger.isLoggable(Level.INFO)){
			logger.info("-> sdf_sm9Decrypt_ibc()...");
		}
		if(logger.isLoggable(Level.FINEST)){
			logger.finest("=> keyID=" + keyID);
			logger.finest("=> privatekeyRight=" + (privatekeyRight == null ? "null" : "******"));
			logger.finest("=> sendID=" + sendID);
			logger.finest("=> sendIDLen=" + sendIDLen);
			logger.finest("=> DataInput=" + (DataInput == null ? "null" : Bytes.hexEncode(DataInput)));
			logger.finest("=> DataInputLen=" + DataInputLen);
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			out.write(Bytes.int2bytes(StringUtil.getWordCount(keyID)));
			out.write(keyID.getBytes());
			out.write(Bytes.int2bytes(StringUtil.getWordCount(privatekeyRight)));
			out.write(privatekeyRight.getBytes());
			out.write(Bytes.int2bytes(sendIDLen));
			out.write(sendID.getBytes());
			out.write(Bytes.int2bytes(DataInputLen));
			out.write(DataInput);
		} catch (Exception e) {
		}

		byte[] param = out.toByteArray();

		// 构造请求Request
		Request request = new Request(SWC_DECRYPT_IBC, param);

		NetCommunication net = new NetCommunication();
		net.setFuncName("SDF_InternalDecrypt_IBC");
		// 发送请求
		Response response = net.socketCommunication(request,token);

		if (response.getErrorCode() != 0) {
			throw new CryptoException("SM9 decryption operation error: " + response.getErrorInfo());
		}

		// Plaintext is the payload after the reply's length field.
		int dataLen = Bytes.bytes2int(response.getData());
		byte[] output = getBytes(response.getData(), 4, dataLen);
		if(logger.isLoggable(Level.FINEST)){
			logger.finest("<- UCSP_InternalDecrypt_IBC response data=" + Bytes.hexEncode(output));
		}
		if(logger.isLoggable(Level.INFO)){
			logger.info("<- sdf_sm9Decrypt_ibc() end");
		}
		return output;
	}

	/**
	 * Signs DataInput as the identity signerID with the device key keyID. The field order is key
	 * name, privatekeyRight, signer ID length and bytes, data length and data, with both of the
	 * last lengths taken from the caller rather than computed. The signature is the raw payload
	 * after the reply's length field.
	 */
	public static byte[] sdf_sm9Sign_ibc( String keyID, String privatekeyRight,String signerID,int signerIDLen,
			byte[] DataInput, int DataInputLen) throws CryptoException{
		if(logger.isLoggable(Level.INFO)){
			logger.info("-> sdf_sm9Sign_ibc()...");
		}
		if(logger.isLoggable(Level.FINEST)){
			logger.finest("=> keyID=" + keyID);
			logger.finest("=> privatekeyRight=" + (privatekeyRight == null ? "null" : "******"));
			logger.finest("=> signerID=" + signerID);
			logger.finest("=> signerIDLen=" + signerIDLen);
			logger.finest("=> DataInput=" + (DataInput == null ? "null" : Bytes.hexEncode(DataInput)));
			logger.finest("=> DataInputLen=" + DataInputLen);
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(StringUtil.getWordCount(keyID)));
			out.write(keyID.getBytes());
			out.write(Bytes.int2bytes(StringUtil.getWordCount(privatekeyRight)));
			out.write(privatekeyRight.getBytes());
			out.write(Bytes.int2bytes(signerIDLen));
			out.write(signerID.getBytes());
			out.write(Bytes.int2bytes(DataInputLen));
			out.write(DataInput);
		} catch (Exception e) {
		}

		byte[] param = out.toByteArray();

		// 构造请求Request
		Request request = new Request(SWC_SIGN_IBC, param);
		NetCommunication net = new NetCommunication();
		net.setFuncName("SDF_InternalSign_IBC");
		// 发送请求
		Response response = net.socketCommunication(request,token);

		if (response.getErrorCode() != 0) {
			throw new CryptoException("SM9 sign operation error: " + response.getErrorInfo());
		}

		// The signature is returned undecoded, as raw bytes.
		int dataLen = Bytes.bytes2int(response.getData());
		byte[] output = getBytes(response.getData(), 4, dataLen);
		if(logger.isLoggable(Level.FINEST)){
			logger.finest("<- UCSP_InternalSign_IBC response data=" + Bytes.hexEncode(output));
		}
		if(logger.isLoggable(Level.INFO)){
			logger.info("<- sdf_sm9Sign_ibc() end");
		}
		return output;
	}

	/**
	 * Verifies an SM9 signature using the fields of sdf_sm9Sign_ibc plus SignatureLen and
	 * Signature at the end. Unlike sm2Verify no error code is mapped to false: code 0 returns true
	 * and any nonzero code throws CryptoException, so callers have to treat that exception as the
	 * rejection.
	 */
	public static boolean sdf_sm9Verify_ibc(String keyID,String privatekeyRight,String signerID,int signerIDLen,
			byte[] DataInput,int DataInputLen, byte[] Signature, int SignatureLen) throws CryptoException{
		if(logger.isLoggable(Level.INFO)){
			logger.info("-> sdf_sm9Verify_ibc()...");
		}
		if(logger.isLoggable(Level.FINEST)){
			logger.finest("=> keyID=" + keyID);
			logger.finest("=> privatekeyRight=" + (privatekeyRight == null ? "null" : "******"));
			logger.finest("=> signerID=" + signerID);
			logger.finest("=> signerIDLen=" + signerIDLen);
			logger.finest("=> DataInput=" + (DataInput == null ? "null" : Bytes.hexEncode(DataInput)));
			logger.finest("=> DataInputLen=" + DataInputLen);
			logger.finest("=> Signature=" + (Signature == null ? "null" : Bytes.hexEncode(Signature)));
			logger.finest("=> SignatureLen=" + SignatureLen);
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(StringUtil.getWordCount(keyID)));
			out.write(keyID.getBytes());
			out.write(Bytes.int2bytes(StringUtil.getWordCount(privatekeyRight)));
			out.write(privatekeyRight.getBytes());
			out.write(Bytes.int2bytes(signerIDLen));
			out.write(signerID.getBytes());
			out.write(Bytes.int2bytes(DataInputLen));
			out.write(DataInput);
			out.write(Bytes.int2bytes(SignatureLen));
			out.write(Signature);
		} catch (Exception e) {
		}

		byte[] param = out.toByteArray();

		// 构造请求Request
		Request request = new Request(SWC_VERIFY_IBC, param);
		NetCommunication net = new NetCommunication();
		net.setFuncName("SDF_InternalVerify_IBC");
		// 发送请求
		Response response = net.socketCommunication(request,token);

		if (response.getErrorCode() != 0) {
			throw new CryptoException("IBC verify operation error: " + response.getErrorInfo());
		}
		if(logger.isLoggable(Level.INFO)){
			logger.info("<- sdf_sm9Verify_ibc() end");
		}
		return true;
	}

	/**
	 * 产生DEK
	 * 
	 * @param keyBits
	 *            密钥长度
	 * @param KEKID
	 *            产生DEK所用KEK的ID
	 * @return 产生的DEK
	 * @throws CryptoException
	 */
	public static byte[] sdf_generateDEK(int keyBits,String KEKID) throws CryptoException {
		if(logger.isLoggable(Level.INFO)){
			logger.info("-> sdf_generateDEK()...");
		}
		if(logger.isLoggable(Level.FINEST)){
			logger.finest("=> keyBits=" + keyBits);
			logger.finest("=> KEKID=" + KEKID);
		}

		// 输入参数
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// Body: key bits first, then the KEK name with its length; a null KEKID makes the
			// write fail, which is rethrown as CryptoException.
			out.write(Bytes.int2bytes(keyBits));
			out.write(Bytes.int2bytes(StringUtil.getWordCount(KEKID)));
			out.write(KEKID.getBytes());
		} catch (Exception e) {
			throw new CryptoException(e);
		}
		byte[] param = out.toByteArray();

		// 构造请求Request
		Request request = new Request(SWC_GEN_DEK_BYKEK, param);
		NetCommunication net = new NetCommunication();
		net.setFuncName("SDF_GenerateDEK");
		// 发送请求
		Response response = net.socketCommunication(request,token);

		if (response.getErrorCode() != 0) {
			throw new CryptoException(response.getErrorInfo());
		}
		if(logger.isLoggable(Level.INFO)){
			logger.info("<- sdf_generateDEK() end");
		}
		// 解析数据
		int dataLength = Bytes.bytes2int(response.getData());
		// The generated DEK is the payload after the reply's length field.
		byte[] dataOutput = getBytes(response.getData(), 4, dataLength);
		if(logger.isLoggable(Level.INFO)){
			logger.info("<- sdf_generateDEK() end");
		}
		return dataOutput;
	}

	/**
	 * 获取DEK
	 * 
	 * @param DEKID
	 *            需要获取的DEK的ID
	 * @param KEKID
	 *            KEK的ID
	 * @return 结果DEK
	 * @throws CryptoException
	 */
	public static byte[] sdf_getDEK(String DEKID,String KEKID) throws CryptoException {
		if(logger.isLoggable(Level.INFO)){
			logger.info("-> sdf_getDEK()...");
		}
		if(logger.isLoggable(Level.FINEST)){
			logger.finest("=> DEKID=" + DEKID);
			logger.finest("=> KEKID=" + KEKID);
		}

		// 输入参数
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// Two names in order, the DEK id and then the KEK id, each preceded by its length.
			out.write(Bytes.int2bytes(StringUtil.getWordCount(DEKID)));;
			out.write(DEKID.getBytes());
			out.write(Bytes.int2bytes(StringUtil.getWordCount(KEKID)));
			out.write(KEKID.getBytes());
		} catch (Exception e) {
			throw new CryptoException(e);
		}
		byte[] param = out.toByteArray();

		// 构造请求Request
		Request request = new Request(SWC_GET_DEK_BYID, param);
		NetCommunication net = new NetCommunication();
		net.setFuncName("SDF_GetDEK");
		// 发送请求
		Response response = net.socketCommunication(request,token);

		if (response.getErrorCode() != 0) {
			throw new CryptoException(response.getErrorInfo());
		}
		if(logger.isLoggable(Level.INFO)){
			logger.info("<- sdf_getDEK() end");
		}
		// 解析数据
		int dataLength = Bytes.bytes2int(response.getData());
		// The DEK is the payload after the reply's length field.
		byte[] dataOutput = getBytes(response.getData(), 4, dataLength);
		if(logger.isLoggable(Level.INFO)){
			logger.info("<- sdf_getDEK() end");
		}
		return dataOutput;
	}

	/**
	 * 用KEK加密的DEK，重新获取可用DEK
	 * 
	 * @param DEKbyKEK
	 *            KEK加密的DEK
	 * @param KEKID
	 *            KEK的ID
	 * @return 结果DEK
	 * @throws CryptoException
	 */
	public static byte[] sdf_reacquireDEK(byte[] DEKbyKEK,String KEKID)throws CryptoException {
		if(logger.isLoggable(Level.INFO)){
			logger.info("-> sdf_reacquireDEK()...");
		}
		if(logger.isLoggable(Level.FINEST)){
			logger.finest("=> DEKbyKEK=" + DEKbyKEK);
			logger.finest("=> KEKID=" + KEKID);
		}

		// 输入参数
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// The wrapped DEK goes first as its length and raw bytes, followed by the KEK name.
			out.write(Bytes.int2bytes(DEKbyKEK.length));;
			out.write(DEKbyKEK);
			out.write(Bytes.int2bytes(StringUtil.getWordCount(KEKID)));
			out.write(KEKID.getBytes());
		} catch (Exception e) {
			throw new CryptoException(e);
		}
		byte[] param = out.toByteArray();

		// 构造请求Request
		Request request = new Request(SWC_RE_ACQUIRE_DEK, param);
		NetCommunication net = new NetCommunication();
		net.setFuncName("SDF_ReacquireDEK");
		// 发送请求
		Response response = net.socketCommunication(request,token);

		if (response.getErrorCode() != 0) {
			throw new CryptoException(response.getErrorInfo());
		}
		if(logger.isLoggable(Level.INFO)){
			logger.info("<- sdf_reacquireDEK() end");
		}
		// 解析数据
		int dataLength = Bytes.bytes2int(response.getData());
		// The reacquired DEK is the payload after the reply's length field.
		byte[] dataOutput = getBytes(response.getData(), 4, dataLength);
		if(logger.isLoggable(Level.INFO)){
			logger.info("<- sdf_reacquireDEK() end");
		}
		return dataOutput;
	}

	/**
	 * 获取DEK上下文（本地）
	 * 
	 * @param DEKbyKEK KEK加密的DEK
	 * @return 返回数据
	 * @throws CryptoException
	 */
	public static byte[] sdf_acquireDekLocal(byte[] DEKbyKEK)throws CryptoException {
		if(logger.isLoggable(Level.INFO)){
			logger.info("-> sdf_acquireDekLocal()...");
		}
		if(logger.isLoggable(Level.FINEST)){
			logger.finest("=> DEKbyKEK=" + DEKbyKEK);
		}

		// 输入参数
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Body is the KEK-wrapped DEK with its length and nothing else.
		try {
			out.write(Bytes.int2bytes(DEKbyKEK.length));;
			out.write(DEKbyKEK);
		} catch (Exception e) {
			throw new CryptoException(e);
		}
		byte[] param = out.toByteArray();

		// 构造请求Request
		Request request = new Request(SWC_ACQUIRE_DEK_LOCAL, param);
		NetCommunication net = new NetCommunication();
		// The local and remote variants send this same function name and body; only the command
		// code tells them apart.
		net.setFuncName("SDF_AcquireDEKContext");
		// 发送请求
		Response response = net.socketCommunication(request,token);

		if (response.getErrorCode() != 0) {
			throw new CryptoException(response.getErrorInfo());
		}
		if(logger.isLoggable(Level.INFO)){
			logger.info("<- sdf_acquireDekLocal() end");
		}
		// 解析数据
		int dataBydeklen = Bytes.bytes2int(response.getData());
		// The DEK context is the payload after the reply's length field.
		byte[] dataBydek = getBytes(response.getData(), 4, dataBydeklen);
		if(logger.isLoggable(Level.INFO)){
			logger.info("<- sdf_acquireDekLocal() end");
		}
		return dataBydek;
	}

	/**
	 * 获取DEK上下文（远程）
	 * 
	 * @param DEKbyKEK KEK加密的DEK
	 * @return 返回数据
	 * @throws CryptoException
	 */
	public static byte[] sdf_acquireDekRemote(byte[] DEKbyKEK)throws CryptoException {
		if(logger.isLoggable(Level.INFO)){
			logger.info("-> sdf_acquireDekRemote()...");
		}
		if(logger.isLoggable(Level.FINEST)){
			logger.finest("=> DEKbyKEK=" + DEKbyKEK);
		}

		// 输入参数
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(DEKbyKEK.length));;
			out.write(DEKbyKEK);
		} catch (Exception e) {
			throw new CryptoException(e);
		}
		byte[] param = out.toByteArray();

		// 构造请求Request
		Request request = new Request(SWC_ACQUIRE_DEK_REMOTE, param);
		NetCommunication net = new NetCommunication();
		// Shares the function name with sdf_acquireDekLocal; SWC_ACQUIRE_DEK_REMOTE is the only
		// difference in the request.
		net.setFuncName("SDF_AcquireDEKContext");
		// 发送请求
		Response response = net.socketCommunication(request,token);

		if (response.getErrorCode() != 0) {
			throw new CryptoException(response.getErrorInfo());
		}
		if(logger.isLoggable(Level.INFO)){
			logger.info("<- sdf_acquireDekRemote() end");
		}
		// 解析数据
		int dataBydeklen = Bytes.bytes2int(response.getData());
		// The DEK context is the payload after the reply's length field.
		byte[] dataBydek = getBytes(response.getData(), 4, dataBydeklen);
		if(logger.isLoggable(Level.INFO)){
			logger.info("<- sdf_acquireDekRemote() end");
		}
		return dataBydek;
	}

	/**
	 * RACAL指令接口，发送请求并接收返回结果
	 *
	 */
	public static byte[] RACAL_SendReqAndRecvRes(byte[] pbReqParas)throws CryptoException {
		if(logger.isLoggable(Level.INFO)){
			logger.info("-> RACAL_SendReqAndRecvRes()...");
		}
		if(logger.isLoggable(Level.FINEST)){
			logger.finest("=> pbReqParas=" + pbReqParas);
		}

		// 输入参数
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// The caller's bytes become the whole body unchanged with no length field, so
			// pbReqParas has to be a complete command already; a null array is rethrown as
			// CryptoException.
			out.write(pbReqParas);
		} catch (Exception e) {
			throw new CryptoException(e);
		}
		byte[] param = out.toByteArray();

		// 构造请求Request
		Request request = new Request(SWC_RACAL_CMD, param);
		NetCommunication net = new NetCommunication();
		net.setFuncName("RACAL_SendReqAndRecvRes");
		// 发送请求
		Response response = net.socketCommunication(request,token);

		if (response.getErrorCode() != 0) {
			throw new CryptoException(response.getErrorInfo());
		}
		if(logger.isLoggable(Level.INFO)){
			logger.info("<- sdf_acquireDekRemote() end");
		}
		// 解析数据
		int dataBydeklen = Bytes.bytes2int(response.getData());
		// The reply is still read as a length field plus payload, so only the payload is returned
		// to the caller.
		byte[] dataBydek = getBytes(response.getData(), 4, dataBydeklen);
		if(logger.isLoggable(Level.INFO)){
			logger.info("<- sdf_acquireDekRemote() end");
		}
		return dataBydek;
	}

	/**
	 * RSA运算
	 * @param keyType 密钥类型
	 * @param keyID 内部密钥ID
	 * @param publicKey 外部公钥
	 * @param privateKey 外部私钥
	 * @param inData 数据
	 * @return
	 * @throws CryptoException
	 */
	public static byte[] SDF_Operation_RSA(int keyType, String keyID, IRSArefPublicKey publicKey, 
			IRSArefPrivateKey privateKey, byte[] inData) throws CryptoException{
		if(logger.isLoggable(Level.INFO)){
			logger.info("-> SDF_Operation_RSA()...");
		}
		if(logger.isLoggable(Level.FINEST)){
			logger.finest("=> keyType=" + keyType);
			logger.finest("=> keyID=" + keyID);
			logger.finest("=> publicKey=" + publicKey);
			logger.finest("=> privateKey=" + privateKey);
			logger.finest("=> keyType=" + keyType);
		}
		// keyType 0 together with a non-null keyID is treated as a conflict and rejected; any
		// other keyType passes this check whatever keyID is.
		if (keyType == 0 && keyID != null)
		{
			throw new CryptoException("keyType and keyID both exists!");
		}

		// At most one external key may be given, and supplying both throws; supplying neither is
		// allowed and sends two zero lengths.
		if (publicKey != null && privateKey != null)
		{
			throw new CryptoException("publicKey and privateKey both exists!");
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// Body: keyType, key name, public key, private key, then input data; each optional
			// part is length 0 when null, and each key's size() is written before its encode()
			// bytes.
			out.write(Bytes.int2bytes(keyType));
			if (keyID == null) {
				out.write(Bytes.int2bytes(0));
			} else {
				out.write(Bytes.int2bytes(StringUtil.getWordCount(keyID)));
				out.write(keyID.getBytes());
			}
			if (publicKey == null) {
				out.write(Bytes.int2bytes(0));
			} else {
				out.write(Bytes.int2bytes(publicKey.size()));
				out.write(publicKey.encode());
			}
			if (privateKey == null) {
				out.write(Bytes.int2bytes(0));
			} else {
				out.write(Bytes.int2bytes(privateKey.size()));
				out.write(privateKey.encode());
			}
			out.write(Bytes.int2bytes(inData.length));
			out.write(inData);
		} catch (Exception e) {
			throw new CryptoException(e);
		}

		byte[] param = out.toByteArray();

		Request request = new Request(SWC_RSA_OPER, param);

		NetCommunication net = new NetCommunication();
		net.setFuncName("SDF_Operation_RSA");
		Response response = net.socketCommunication(request,token);
		if (response.getErrorCode() != 0) {
			throw new CryptoException(response.getErrorInfo());
		}
		if(logger.isLoggable(Level.INFO)){
			logger.info("<- SDF_GenerateKeyPair_RSA() end");
		}
		// The result is the payload after the reply's length field.
		int datalen = Bytes.bytes2int(response.getData());
		return getBytes(response.getData(), 4, datalen);
	}

	/**
	 * 基于RSA公钥产生会话密钥
	 * @param keyID 内部密钥ID
	 * @param publicKey 外部RSA公钥
	 * @param keyBits 密钥长度
	 * @return
	 * @throws CryptoException
	 */
	public static byte[] SDF_GenerateKeyWithKey_RSA (String keyID, IRSArefPublicKey publicKey, int keyBits)
			throws CryptoException    {
		if(logger.isLoggable(Level.INFO)){
			logger.info("-> SDF_GenerateKeyWithKey_RSA()...");
		}
		if(logger.isLoggable(Level.FINEST)){
			logger.finest("=> keyID=" + keyID);
			logger.finest("=> publicKey=" + publicKey);
			logger.finest("=> keyBits=" + keyBits);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// A device key name, an external public key, both or neither may be sent; nothing is
			// checked here, and each missing one is written as length 0.
			if (keyID == null) {
				out.write(Bytes.int2bytes(0));
			} else {
				out.write(Bytes.int2bytes(StringUtil.getWordCount(keyID)));
				out.write(keyID.getBytes());
			}
			if (publicKey == null) {
				out.write(Bytes.int2bytes(0));
			} else {
				out.write(Bytes.int2bytes(publicKey.size()));
				out.write(publicKey.encode());
			}
			// keyBits comes last, after both optional key fields, so the device can only find it
			// once both length fields have been read.
			out.write(Bytes.int2bytes(keyBits));
		} catch (Exception e) {
			throw new CryptoException(e);
		}

		byte[] param = out.toByteArray();
		Request request = new Request(SWC_GEN_KEY_PUK_RSA, param);
		NetCommunication net = new NetCommunication();
		net.setFuncName("SDF_GenerateKeyWithKey_RSA");
		Response response = net.socketCommunication(request, token);
		if (response.getErrorCode() != 0) {
			throw new CryptoException(response.getErrorInfo());
		}

		if(logger.isLoggable(Level.INFO)){
			logger.info("<- SDF_GenerateKeyWithKey_RSA() end");
		}
		// The session key data is the payload after the reply's length field, returned undecoded.
		int datalen = Bytes.bytes2int(response.getData());
		return getBytes(response.getData(), 4, datalen);    }
	/**
	 * 导入用内部RSA密钥加密的会话密钥
	 * @param keyID 内部密钥ID
	 * @param encSessionKey 加密的会话密钥
	 * @return
	 * @throws CryptoException
	 */
	public static byte[]  SDF_ImportKeyWitISK_RSA(String keyID, byte[] encSessionKey)
            throws CryptoException    {
		if(logger.isLoggable(Level.INFO)){
			logger.info("-> SDF_ImportKeyWitISK_RSA()...");
		}
		if(logger.isLoggable(Level.FINEST)){
			logger.finest("=> keyID=" + keyID);
			logger.finest("=> encSessionKey=" + encSessionKey);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// Both fields are optional here: a null keyID or encSessionKey is sent as length 0
			// rather than refused locally.
			if (keyID == null) {
				out.write(Bytes.int2bytes(0));
			} else {
				out.write(Bytes.int2bytes(StringUtil.getWordCount(keyID)));
				out.write(keyID.getBytes());
			}

			if (encSessionKey == null) {
				out.write(Bytes.int2bytes(0));
			} else {
				out.write(Bytes.int2bytes(encSessionKey.length));
				out.write(encSessionKey);
			}
		} catch (Exception e) {
			throw new CryptoException(e);
		}

		byte[] param = out.toByteArray();
		Request request = new Request(SWC_IMP_KEY_PRK_RSA, param);
		NetCommunication net = new NetCommunication();
		net.setFuncName("SDF_ImportKeyWitISK_RSA");
		Response response = net.socketCommunication(request,token);
		if (response.getErrorCode() != 0) {
			throw new CryptoException(response.getErrorInfo());
		}

		if(logger.isLoggable(Level.INFO)){
			logger.info("<- SDF_ImportKeyWitISK_RSA() end");
		}
		// The imported key data is the payload after the reply's length field.
		int datalen = Bytes.bytes2int(response.getData());
		return getBytes(response.getData(), 4, datalen);    }

}
