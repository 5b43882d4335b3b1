/*
 * 本文件是 CCSP 密码服务的替身(stand-in)，不是真实的 CCSP 服务或密码机。
 * 它在 127.0.0.1 上以 Thrift(TFramedTransport + TBinaryProtocol)提供 UniformService，
 * 按 SDFCmd 写入的格式读取每个请求，用本项目 algo/ 中的 SM2/SM3/SM4 与 JDK 计算应答，
 * 只用于测试与示例。其中 IBC(SM9)部分也只是替身，并非 SM9 算法，见 Ibc。
 */
package com.selnelix.stub;

import algo.crypto.SM4Crypto;
import algo.sm2.SM2;
import algo.sm3.SM3;

import com.quatetix.ccsp.rpc.business.AuthRequest;
import com.quatetix.ccsp.rpc.business.AuthResponse;
import com.quatetix.ccsp.rpc.business.InvokeInformation;
import com.quatetix.ccsp.rpc.business.InvokeResult;
import com.quatetix.ccsp.rpc.business.UniformService;
import com.quatetix.ccsp.rpc.common_defines.AuthType;
import com.selnelix.device.bean.ExRSArefPrivateKey;
import com.selnelix.device.bean.ExRSArefPublicKey;
import com.selnelix.device.bean.GlobalData;
import com.selnelix.device.bean.RSArefPrivateKey;
import com.selnelix.device.bean.RSArefPublicKey;
import com.selnelix.device.bean.SM2refCipher;
import com.selnelix.device.bean.SM2refPrivateKey;
import com.selnelix.device.bean.SM2refPublicKey;
import com.selnelix.device.bean.SM2refSignature;
import com.selnelix.device.bean.SwError;
import com.selnelix.device.bean.inf.IRSArefPrivateKey;
import com.selnelix.device.bean.inf.IRSArefPublicKey;
import com.selnelix.device.bean.inf.IStructure;
import com.selnelix.device.sdf.SDFDevice;
import com.selnelix.util.Bytes;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.server.ServerContext;
import org.apache.thrift.server.TServerEventHandler;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.layered.TFramedTransport;

/**
 * CCSP 服务替身。启动：CcspStandIn &lt;port&gt; &lt;appName&gt; &lt;password&gt; [maintained]
 */
public class CcspStandIn implements UniformService.Iface {
	/* 客户端加密登录口令所用的固定密钥(与 SDFDevice.getPasswdEnc 相同) */
	private static final byte[] PASSWD_KEY = Base64.decodeBase64("EvYiocZaIZ85LFJzC8J0sg==");
	private static final int SM2_KEY = 131584, SM2_PAIR = 131328, RSA_KEY = 65792, RSA_PAIR = 65536;
	private static final int SGD_SM4_ECB = 1025, SGD_SM4_CBC = 1026, SGD_SM4_MAC = 1040;

	final SecureRandom random = new SecureRandom();
	/* 软件 SKF(SM4-CBC、零IV、填充)：LMK/KEK 包装与 DEK 数据都用它 */
	final SDFDevice soft = new SDFDevice();
	final byte[] lmk = new byte[16];
	private final String appName;
	private final String password;
	private final String pingAnswer;
	private volatile boolean loggedIn;
	/* 已处理的 uniform_operate 请求数 */
	private final AtomicInteger served = new AtomicInteger();
	private final Set<String> tokens = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	private final Set<String> challenges = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	final Set<String> challengeCodes = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	/* 命名密钥，首次使用时生成 */
	private final Map<String, byte[]> sm2Keys = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, KeyPair> rsaKeys = new ConcurrentHashMap<String, KeyPair>();
	private final Map<String, byte[]> symmKeys = new ConcurrentHashMap<String, byte[]>();
	final Map<String, byte[]> deks = new ConcurrentHashMap<String, byte[]>();
	final Ibc ibc = new Ibc(this);

	private TServerSocket serverSocket;
	private TThreadPoolServer server;
	private Thread serving;
	private final Set<TTransport> connections = Collections.newSetFromMap(new ConcurrentHashMap<TTransport, Boolean>());

	public CcspStandIn(String appName, String password, boolean maintained) {
		this.appName = appName;
		this.password = password;
		this.pingAnswer = maintained ? "maintained" : "running";
		random.nextBytes(lmk);
	}

	public static void main(String[] args) throws Exception {
		CcspStandIn standIn = new CcspStandIn(args[1], args[2], args.length > 3 && "maintained".equals(args[3]));
		standIn.start(Integer.parseInt(args[0]));
		System.out.println("CCSP stand-in listening on 127.0.0.1:" + standIn.getPort());
		Thread.currentThread().join();
	}

	/** 在 127.0.0.1:port 上开始服务(port 为 0 时取空闲端口) */
	public CcspStandIn start(int port) throws Exception {
		serverSocket = new TServerSocket(new InetSocketAddress("127.0.0.1", port));
		server = new TThreadPoolServer(new TThreadPoolServer.Args(serverSocket)
				.processor(new UniformService.Processor<CcspStandIn>(this))
				.transportFactory(new TFramedTransport.Factory()).protocolFactory(new TBinaryProtocol.Factory())
				.minWorkerThreads(4).maxWorkerThreads(64));
		server.setServerEventHandler(new TServerEventHandler() {
			public void preServe() {
			}

			public ServerContext createContext(TProtocol input, TProtocol output) {
				connections.add(input.getTransport());
				return null;
			}

			public void deleteContext(ServerContext context, TProtocol input, TProtocol output) {
				connections.remove(input.getTransport());
			}

			public void processContext(ServerContext context, TTransport in, TTransport out) {
			}
		});
		serving = new Thread(new Runnable() {
			public void run() {
				server.serve();
			}
		}, "CcspStandIn");
		serving.setDaemon(true);
		serving.start();
		while (!server.isServing()) {
			Thread.sleep(10);
		}
		return this;
	}

	public int getPort() {
		return serverSocket.getServerSocket().getLocalPort();
	}

	/** @return 已处理的 uniform_operate 请求数 */
	public int getServed() {
		return served.get();
	}

	/** 停止服务并断开所有连接，服务线程结束(端口释放)后返回 */
	public void stop() throws InterruptedException {
		server.stop();
		for (TTransport c : connections) {
			c.close();
		}
		serving.join(10000);
	}

	@Override
	public String ping(String ip) {
		return pingAnswer;
	}

	@Override
	public AuthResponse auth_operate(AuthRequest request) {
		AuthResponse response = new AuthResponse();
		response.setResultCode(0);
		AuthType type = request.getType();
		if (type == AuthType.AUTH_TYPE_PASSWORD || type == AuthType.AUTH_TYPE_TOKEN) {
			if (!appName.equals(request.getAppName()) || !password.equals(passwd(request.getPasswd()))) {
				return refuse(response, "application name or password is wrong");
			}
			loggedIn = true;
			if (type == AuthType.AUTH_TYPE_TOKEN) {
				String token = Bytes.bytes2hex(random(16));
				tokens.add(token);
				response.setToken(token);
			}
		} else if (type == AuthType.AUTH_TYPE_CHALLENGE) {
			byte[] challenge = random(32);
			challenges.add(Bytes.bytes2hex(challenge));
			response.setChallenge(toList(challenge));
		} else if (type == AuthType.AUTH_TYPE_CERTLOGIN) {
			if (request.getChallenge() == null || !challenges.contains(Bytes.bytes2hex(toBytes(request.getChallenge())))
					|| request.getSigndata() == null || request.getSigndata().isEmpty()) {
				return refuse(response, "certificate login refused");
			}
			loggedIn = true;
		} else {
			return refuse(response, "authentication type not supported: " + type);
		}
		return response;
	}

	private static AuthResponse refuse(AuthResponse response, String message) {
		response.setResultCode(SwError.SDR_PARDENY);
		response.setResultMsg(message);
		return response;
	}

	/* 解出客户端以 Base64(SM4-CBC) 发送的口令 */
	private String passwd(String encoded) {
		try {
			return new String(soft.SKF_Decrypt(Base64.decodeBase64(encoded), PASSWD_KEY, SGD_SM4_CBC, null));
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public InvokeResult uniform_operate(InvokeInformation information, List<Byte> request) {
		InvokeResult result = new InvokeResult();
		String token = information.getToken();
		if (token != null ? !tokens.contains(token) : !loggedIn) {
			result.setResultCode(SwError.SDR_PARDENY);
			return result;
		}
		served.incrementAndGet();
		byte[] req = toBytes(request);
		int code = 0;
		byte[] data = new byte[0];
		try {
			In in = new In(req, 12);
			data = handle(Bytes.bytes2int(req, 8), information.getUniqFuncName(), in);
		} catch (Sdr e) {
			code = e.code;
		} catch (Exception e) {
			code = SwError.SDR_UNKNOWERR;
		}
		result.setResultCode(0);
		result.setResultContext(toList(Bytes.concat(Bytes.int2bytes(12 + data.length), Bytes.subbytes(req, 4, 4),
				Bytes.int2bytes(code), data)));
		return result;
	}

	/* 按命令码(及同一命令码的不同格式按接口名)处理请求，返回应答数据 */
	private byte[] handle(int cmd, String func, In in) throws Exception {
		Out out = new Out();
		boolean internal = func != null && func.startsWith("SDF_Internal");
		switch (cmd) {
		case 0xa00002: // GEN_RANDOM
		case 0x0900C0: // GEN_RANDOM_IBC
			return out.lv(random(in.i())).bytes();
		case 0xa00010: { // EXP_PUB_KEY
			String name = in.s();
			int type = in.i();
			if (type == SM2_KEY) {
				return out.lv(sm2Pub(sm2Key(name)).encode()).bytes();
			} else if (type == RSA_KEY) {
				return out.lv(rsaPub((RSAPublicKey) rsaKey(name).getPublic()).encode()).bytes();
			}
			throw new Sdr(SwError.SDR_KEYTYPEERR);
		}
		case 0x040002: { // GEN_KEY_PAIR
			int type = in.i();
			int bits = in.i();
			if (type == SM2_PAIR && bits == 256) {
				byte[] key = new SM2().generateKeyPair();
				return out.lv(sm2Pub(key).encode()).lv(new SM2refPrivateKey(256, Arrays.copyOf(key, 32)).encode()).bytes();
			} else if (type == RSA_PAIR && bits >= 1024 && bits <= 4096 && bits % 8 == 0) {
				KeyPair pair = newRsa(bits);
				return out.lv(rsaPub((RSAPublicKey) pair.getPublic()).encode())
						.lv(rsaPri((RSAPrivateCrtKey) pair.getPrivate()).encode()).bytes();
			}
			throw new Sdr(SwError.SDR_ALGNOTSUPPORT);
		}
		case 0xa00044: { // ECC_ENCRYPT
			byte[] pub;
			if (internal) {
				pub = Arrays.copyOfRange(sm2Key(in.s()), 32, 96);
				in.i();
			} else {
				in.skip(3);
				pub = pub64(decode(new SM2refPublicKey(), in.lv()));
			}
			return out.lv(sm2Cipher(new SM2().encrypt(pub, in.lv())).encode()).bytes();
		}
		case 0xa00045: { // ECC_DECRYPT
			byte[] pri;
			if (internal) {
				pri = Arrays.copyOf(sm2Key(in.s()), 32);
				in.i();
			} else {
				in.skip(3);
				pri = Bytes.rightAlign(decode(new SM2refPrivateKey(), in.lv()).getK(), 32);
			}
			return out.lv(sm2Decrypt(pri, decode(new SM2refCipher(), in.lv()))).bytes();
		}
		case 0xa00042: { // ECC_SIGN
			byte[] pri;
			if (internal) {
				pri = Arrays.copyOf(sm2Key(in.s()), 32);
				in.skip(1);
				in.lv();
			} else {
				in.skip(3);
				pri = Bytes.rightAlign(decode(new SM2refPrivateKey(), in.lv()).getK(), 32);
			}
			byte[] sig = new SM2().sign(pri, hash32(in.lv()));
			return out.lv(new SM2refSignature(Arrays.copyOf(sig, 32), Arrays.copyOfRange(sig, 32, 64)).encode()).bytes();
		}
		case 0xa00043: { // ECC_VERIFY
			byte[] pub;
			if (internal) {
				pub = Arrays.copyOfRange(sm2Key(in.s()), 32, 96);
				in.skip(1);
				in.lv();
			} else {
				in.skip(3);
				pub = pub64(decode(new SM2refPublicKey(), in.lv()));
			}
			byte[] hash = hash32(in.lv());
			SM2refSignature sig = decode(new SM2refSignature(), in.lv());
			if (!new SM2().verify(pub, hash, Bytes.concat(Bytes.rightAlign(sig.getR(), 32), Bytes.rightAlign(sig.getS(), 32)))) {
				throw new Sdr(SwError.SDR_VERIFYERR);
			}
			return out.bytes();
		}
		case 0xa00020: { // GEN_KEY_WITH_PUK
			byte[] pub = in.i() == 0 ? pub64(decode(new SM2refPublicKey(), in.lv()))
					: Arrays.copyOfRange(sm2Key(in.s()), 32, 96);
			byte[] key = random(in.i() / 8);
			return out.lv(sm2Cipher(new SM2().encrypt(pub, key)).encode()).lv(wrap(key)).bytes();
		}
		case 0xa00021: { // IMP_KEY_WITH_PRK
			byte[] pri = Arrays.copyOf(sm2Key(in.s()), 32);
			return out.lv(wrap(sm2Decrypt(pri, decode(new SM2refCipher(), in.lv())))).bytes();
		}
		case 0xa00022: { // GEN_KEY_WITH_KEK
			byte[] kek = symmKey(in.s());
			int alg = in.i();
			byte[] iv = in.lv();
			byte[] key = random(in.i() / 8);
			return out.lv(symm(true, alg, kek, iv, key)).lv(wrap(key)).bytes();
		}
		case 0xa00023: { // IMP_KEY_WITH_KEK
			byte[] kek = symmKey(in.s());
			int alg = in.i();
			byte[] iv = in.lv();
			return out.lv(wrap(symm(false, alg, kek, iv, in.lv()))).bytes();
		}
		case 0xa00030: // SYMM_ENCRYPT
		case 0xa00031: // SYMM_DECRYPT
		case 0xa00032: { // GENERATE_MAC
			String name = in.s();
			int alg = in.i();
			byte[] key = sessionKey(name, in.i(), in.lv());
			byte[] iv = in.lv();
			byte[] data = in.lv();
			if (cmd != 0xa00032) {
				return out.lv(symm(cmd == 0xa00030, alg, key, iv, data)).bytes();
			}
			if (alg != SGD_SM4_MAC) {
				throw new Sdr(SwError.SDR_ALGNOTSUPPORT);
			}
			byte[] cbc = symm(true, SGD_SM4_CBC, key, iv.length == 0 ? new byte[16] : iv, data);
			return out.lv(Arrays.copyOfRange(cbc, cbc.length - 16, cbc.length)).bytes();
		}
		case 0xa00033: { // GENERATE_HMAC
			int alg = in.i();
			String name = in.s();
			byte[] handle = in.lv();
			byte[] key = handle.length == 0 ? symmKey(name) : unwrap(handle);
			return out.lv(hmac(alg, key, in.lv())).bytes();
		}
		case 0xa00046: // RSA_OPER
			return out.lv(rsaOperation(in.i(), in.s(), in.lv(), in.lv(), in.lv())).bytes();
		case 0x040003: { // GEN_KEY_PUK_RSA
			String name = in.s();
			byte[] pubRef = in.lv();
			PublicKey pub = pubRef.length == 0 ? rsaKey(name).getPublic()
					: KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
							new BigInteger(1, decodeRsaPub(pubRef).getN()), new BigInteger(1, decodeRsaPub(pubRef).getE())));
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.ENCRYPT_MODE, pub);
			return out.lv(rsa.doFinal(random(in.i() / 8))).bytes();
		}
		case 0x040004: { // IMP_KEY_PRK_RSA
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.DECRYPT_MODE, rsaKey(in.s()).getPrivate());
			try {
				return out.lv(wrap(rsa.doFinal(in.lv()))).bytes();
			} catch (Exception e) {
				throw new Sdr(SwError.SDR_SKOPERR);
			}
		}
		default:
			return Dek.handle(this, cmd, in, out);
		}
	}

	/* ---------- SM2 ---------- */

	byte[] sm2Key(String name) {
		return sm2Keys.computeIfAbsent(name, n -> new SM2().generateKeyPair());
	}

	private static SM2refPublicKey sm2Pub(byte[] key) {
		return new SM2refPublicKey(256, Arrays.copyOfRange(key, 32, 64), Arrays.copyOfRange(key, 64, 96));
	}

	private static byte[] pub64(SM2refPublicKey pub) {
		return Bytes.concat(Bytes.rightAlign(pub.getX(), 32), Bytes.rightAlign(pub.getY(), 32));
	}

	/* C1(x||y) || C2 || C3 转为 ECCCipher */
	private static SM2refCipher sm2Cipher(byte[] c) {
		return new SM2refCipher(Arrays.copyOf(c, 32), Arrays.copyOfRange(c, 32, 64),
				Arrays.copyOfRange(c, c.length - 32, c.length), Arrays.copyOfRange(c, 64, c.length - 32));
	}

	static byte[] sm2Decrypt(byte[] pri, SM2refCipher cipher) throws Sdr {
		try {
			return new SM2().decrypt(pri, Bytes.concat(Bytes.rightAlign(cipher.getX(), 32),
					Bytes.rightAlign(cipher.getY(), 32), cipher.getC(), cipher.getM()));
		} catch (RuntimeException e) {
			throw new Sdr(SwError.SDR_ENCDATAERR);
		}
	}

	private static byte[] hash32(byte[] hash) throws Sdr {
		if (hash.length != 32) {
			throw new Sdr(SwError.SDR_INARGERR);
		}
		return hash;
	}

	/* ---------- 对称运算与会话密钥 ---------- */

	byte[] symmKey(String name) {
		return symmKeys.computeIfAbsent(name, n -> random(16));
	}

	/* 会话密钥句柄：LMK 包装的会话密钥 */
	byte[] wrap(byte[] key) throws Exception {
		return soft.SKF_Encrypt(key, lmk, SGD_SM4_CBC, null);
	}

	byte[] unwrap(byte[] handle) throws Sdr {
		try {
			return soft.SKF_Decrypt(handle, lmk, SGD_SM4_CBC, null);
		} catch (Exception e) {
			throw new Sdr(SwError.SDR_KEYERR);
		}
	}

	private byte[] sessionKey(String name, int type, byte[] handle) throws Sdr {
		return type == GlobalData.KEY_TYPE_KEK ? symmKey(name) : unwrap(handle);
	}

	/* SM4 ECB/CBC；其他算法不支持 */
	static byte[] symm(boolean encrypt, int alg, byte[] key, byte[] iv, byte[] data) throws Sdr {
		if (alg != SGD_SM4_ECB && alg != SGD_SM4_CBC) {
			throw new Sdr(SwError.SDR_ALGNOTSUPPORT);
		}
		int mode = alg == SGD_SM4_ECB ? SM4Crypto.ECB : SM4Crypto.CBC;
		try {
			SM4Crypto sm4 = new SM4Crypto();
			return encrypt ? sm4.encrypt(mode, key, iv, data) : sm4.decrypt(mode, key, iv, data);
		} catch (Exception e) {
			throw new Sdr(SwError.SDR_INARGERR);
		}
	}

	private static byte[] hmac(int alg, byte[] key, byte[] data) throws Exception {
		if (alg == 1) {
			return hmacSm3(key, data);
		}
		String name = alg == 2 ? "HmacSHA1" : alg == 32 ? "HmacSHA224" : alg == 4 ? "HmacSHA256"
				: alg == 16 ? "HmacSHA384" : alg == 8 ? "HmacSHA512" : alg == 128 ? "HmacMD5" : null;
		if (name == null) {
			throw new Sdr(SwError.SDR_ALGNOTSUPPORT);
		}
		Mac mac = Mac.getInstance(name);
		mac.init(new SecretKeySpec(key, name));
		return mac.doFinal(data);
	}

	static byte[] sm3(byte[] data) {
		SM3 sm3 = new SM3();
		sm3.update(data, 0, data.length);
		byte[] hash = new byte[32];
		sm3.doFinal(hash, 0);
		return hash;
	}

	static byte[] hmacSm3(byte[] key, byte[] data) {
		byte[] k = Arrays.copyOf(key.length > 64 ? sm3(key) : key, 64);
		byte[] ipad = new byte[64], opad = new byte[64];
		for (int i = 0; i < 64; i++) {
			ipad[i] = (byte) (k[i] ^ 0x36);
			opad[i] = (byte) (k[i] ^ 0x5c);
		}
		return sm3(Bytes.concat(opad, sm3(Bytes.concat(ipad, data))));
	}

	/* ---------- RSA ---------- */

	private KeyPair rsaKey(String name) throws Exception {
		KeyPair key = rsaKeys.get(name);
		if (key == null) {
			rsaKeys.putIfAbsent(name, newRsa(2048));
			key = rsaKeys.get(name);
		}
		return key;
	}

	private KeyPair newRsa(int bits) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(bits, random);
		return generator.generateKeyPair();
	}

	private static RSArefPublicKey rsaPub(RSAPublicKey key) {
		int bits = key.getModulus().bitLength();
		byte[] n = key.getModulus().toByteArray(), e = key.getPublicExponent().toByteArray();
		return bits > 2048 ? new ExRSArefPublicKey(bits, n, e) : new RSArefPublicKey(bits, n, e);
	}

	private static RSArefPrivateKey rsaPri(RSAPrivateCrtKey k) {
		int bits = k.getModulus().bitLength();
		byte[][] v = new byte[8][];
		BigInteger[] values = { k.getModulus(), k.getPublicExponent(), k.getPrivateExponent(), k.getPrimeP(),
				k.getPrimeQ(), k.getPrimeExponentP(), k.getPrimeExponentQ(), k.getCrtCoefficient() };
		for (int i = 0; i < 8; i++) {
			v[i] = values[i].toByteArray();
		}
		return bits > 2048 ? new ExRSArefPrivateKey(bits, v) : new RSArefPrivateKey(bits, v);
	}

	private static IRSArefPublicKey decodeRsaPub(byte[] data) throws Exception {
		return decode(data.length == RSArefPublicKey.sizeof() ? new RSArefPublicKey() : new ExRSArefPublicKey(), data);
	}

	/* 裸 RSA：0 外部公钥，1 外部私钥，2 内部公钥，3 内部私钥 */
	private byte[] rsaOperation(int keyType, String name, byte[] pubRef, byte[] priRef, byte[] data) throws Exception {
		BigInteger n, exp;
		if (keyType == 0) {
			IRSArefPublicKey pub = decodeRsaPub(pubRef);
			n = new BigInteger(1, pub.getN());
			exp = new BigInteger(1, pub.getE());
		} else if (keyType == 1) {
			IRSArefPrivateKey pri = decode(priRef.length == RSArefPrivateKey.sizeof() ? new RSArefPrivateKey()
					: new ExRSArefPrivateKey(), priRef);
			n = new BigInteger(1, pri.getM());
			exp = new BigInteger(1, pri.getD());
		} else if (keyType == 2 || keyType == 3) {
			KeyPair pair = rsaKey(name);
			n = ((RSAPublicKey) pair.getPublic()).getModulus();
			exp = keyType == 2 ? ((RSAPublicKey) pair.getPublic()).getPublicExponent()
					: ((RSAPrivateCrtKey) pair.getPrivate()).getPrivateExponent();
		} else {
			throw new Sdr(SwError.SDR_KEYTYPEERR);
		}
		int len = (n.bitLength() + 7) / 8;
		BigInteger m = new BigInteger(1, data);
		if (data.length != len || m.compareTo(n) >= 0) {
			throw new Sdr(SwError.SDR_INARGERR);
		}
		return Bytes.rightAlign(m.modPow(exp, n).toByteArray(), len);
	}

	/* ---------- 工具 ---------- */

	byte[] random(int length) {
		byte[] b = new byte[length];
		random.nextBytes(b);
		return b;
	}

	static <T extends IStructure> T decode(T structure, byte[] data) throws Sdr {
		try {
			structure.decode(data);
			return structure;
		} catch (Exception e) {
			throw new Sdr(SwError.SDR_INARGERR);
		}
	}

	static byte[] toBytes(List<Byte> list) {
		byte[] b = new byte[list.size()];
		for (int i = 0; i < b.length; i++) {
			b[i] = list.get(i);
		}
		return b;
	}

	static List<Byte> toList(byte[] b) {
		List<Byte> list = new ArrayList<Byte>(b.length);
		for (byte v : b) {
			list.add(v);
		}
		return list;
	}

	/** 以 GM/T 0018 错误码应答 */
	static class Sdr extends Exception {
		private static final long serialVersionUID = 1L;
		final int code;

		Sdr(int code) {
			super(SwError.toErrorInfo(code));
			this.code = code;
		}
	}

	/** 请求参数读取：整数均为大端4字节，变长字段为 长度||数据 */
	static class In {
		private final byte[] data;
		private int pos;

		In(byte[] data, int pos) {
			this.data = data;
			this.pos = pos;
		}

		int i() {
			int v = Bytes.bytes2int(data, pos);
			pos += 4;
			return v;
		}

		byte[] lv() {
			int n = i();
			byte[] b = Bytes.subbytes(data, pos, n);
			pos += n;
			return b;
		}

		String s() {
			return new String(lv());
		}

		void skip(int ints) {
			pos += 4 * ints;
		}

		byte[] rest() {
			return Bytes.subbytes(data, pos, data.length - pos);
		}
	}

	/** 应答数据写入 */
	static class Out {
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();

		Out lv(byte[] b) {
			out.write(Bytes.int2bytes(b.length), 0, 4);
			out.write(b, 0, b.length);
			return this;
		}

		byte[] bytes() {
			return out.toByteArray();
		}
	}
}
