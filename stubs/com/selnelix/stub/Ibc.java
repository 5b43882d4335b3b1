/*
 * CCSP 服务替身(stand-in)的 IBC 与 RACAL 部分，不是 SM9，也不是真实的密码机。
 * 没有可用的 SM9 实现，这里每个密钥ID有一个自己的随机秘密：
 * 签名是对签名者ID与数据的带密钥 SM3(HMAC-SM3)；加密是以密钥ID与调用中的ID导出密钥的 SM4 计数器模式，
 * 密文 = nonce(33) || 校验值(32) || 密文正文，比明文长 SM9_MAXLEN_C - SM9_MAXLEN_P = 65 字节。
 * RACAL 命令：应答 头部 || 命令码(第二个字母加一) || 错误码 || 数据。
 */
package com.selnelix.stub;

import algo.sm4.SM4;

import com.selnelix.device.bean.SwError;
import com.selnelix.stub.CcspStandIn.In;
import com.selnelix.stub.CcspStandIn.Out;
import com.selnelix.stub.CcspStandIn.Sdr;
import com.selnelix.util.Bytes;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class Ibc {
	private static final int NONCE = 33;
	private final CcspStandIn s;
	private final Map<String, byte[]> secrets = new ConcurrentHashMap<String, byte[]>();

	Ibc(CcspStandIn s) {
		this.s = s;
	}

	byte[] handle(int cmd, In in, Out out) throws Exception {
		switch (cmd) {
		case 0x0900C1: // EXP_PUB_KEY_IBC
			return out.lv(CcspStandIn.sm3(secret(in.s()))).bytes();
		case 0x0900C2: // ENCRYPT_IBC
		case 0x0900C3: { // DECRYPT_IBC
			byte[] key = Arrays.copyOf(CcspStandIn.hmacSm3(secret(in.s()), idAndSkipRight(in)), 16);
			byte[] data = in.lv();
			return out.lv(cmd == 0x0900C2 ? encrypt(key, data) : decrypt(key, data)).bytes();
		}
		case 0x0900C4: // SIGN_IBC
		case 0x0900C5: { // VERIFY_IBC
			byte[] secret = secret(in.s());
			byte[] sig = CcspStandIn.hmacSm3(secret, Bytes.concat(idAndSkipRight(in), in.lv()));
			if (cmd == 0x0900C4) {
				return out.lv(sig).bytes();
			}
			if (!Arrays.equals(sig, in.lv())) {
				throw new Sdr(SwError.SDR_VERIFYERR);
			}
			return out.bytes();
		}
		case 0x0B0001: // RACAL_CMD
			return out.lv(racal(in.rest())).bytes();
		default:
			throw new Sdr(SwError.SDR_NOTSUPPORT);
		}
	}

	private byte[] secret(String keyId) {
		return secrets.computeIfAbsent(keyId, n -> s.random(32));
	}

	/* 跳过私钥使用权限，读出调用中的ID */
	private static byte[] idAndSkipRight(In in) {
		in.s();
		return in.lv();
	}

	private byte[] encrypt(byte[] key, byte[] plain) {
		byte[] nonce = s.random(NONCE);
		byte[] body = ctr(key, nonce, plain);
		return Bytes.concat(nonce, CcspStandIn.hmacSm3(key, Bytes.concat(nonce, body)), body);
	}

	private static byte[] decrypt(byte[] key, byte[] cipher) throws Sdr {
		if (cipher.length < NONCE + 32) {
			throw new Sdr(SwError.SDR_INARGERR);
		}
		byte[] nonce = Arrays.copyOf(cipher, NONCE);
		byte[] body = Arrays.copyOfRange(cipher, NONCE + 32, cipher.length);
		if (!Arrays.equals(CcspStandIn.hmacSm3(key, Bytes.concat(nonce, body)), Arrays.copyOfRange(cipher, NONCE, NONCE + 32))) {
			throw new Sdr(SwError.SDR_ENCDATAERR);
		}
		return ctr(key, nonce, body);
	}

	/* SM4 计数器模式：第 i 块密钥流 = SM4(key, nonce[0..12] || i) */
	private static byte[] ctr(byte[] key, byte[] nonce, byte[] data) {
		byte[] out = new byte[data.length];
		SM4 sm4 = new SM4();
		for (int i = 0; i < data.length; i += 16) {
			byte[] stream = sm4.processBlock(true, key, Bytes.concat(Arrays.copyOf(nonce, 12), Bytes.int2bytes(i / 16)));
			for (int j = i; j < Math.min(i + 16, data.length); j++) {
				out[j] = (byte) (data[j] ^ stream[j - i]);
			}
		}
		return out;
	}

	/*
	 * 已知命令：NC 诊断(返回 LMK 校验值)，B2 回显(4位十六进制长度 || 数据)；其他命令错误码 68
	 */
	private byte[] racal(byte[] request) {
		String header = new String(request, 0, 4);
		String command = new String(request, 4, 2);
		String answer = header + command.charAt(0) + (char) (command.charAt(1) + 1);
		if ("NC".equals(command)) {
			byte[] check = new SM4().processBlock(true, s.lmk, new byte[16]);
			return (answer + "00" + Bytes.bytes2hex(Arrays.copyOf(check, 8)) + "0007-E000").getBytes();
		} else if ("B2".equals(command) && request.length >= 10) {
			int len = Integer.parseInt(new String(request, 6, 4), 16);
			return Bytes.concat((answer + "00").getBytes(), Arrays.copyOfRange(request, 10, 10 + len));
		}
		return (answer + "68").getBytes();
	}
}
