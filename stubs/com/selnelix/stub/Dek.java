/*
 * CCSP 服务替身(stand-in)的 DEK 与信封转加密部分，不是真实的 CCSP 服务。
 * DEK 只以 LMK 或命名 KEK 包装的形式往来；DEK 下的数据与 SDFDevice 本地模式相同：SM4-CBC、零IV、填充。
 */
package com.selnelix.stub;

import algo.sm2.SM2;

import com.selnelix.device.bean.EnvelopeData;
import com.selnelix.device.bean.SwError;
import com.selnelix.stub.CcspStandIn.In;
import com.selnelix.stub.CcspStandIn.Out;
import com.selnelix.stub.CcspStandIn.Sdr;
import com.selnelix.util.Bytes;

import java.util.Arrays;

class Dek {
	private static final int SGD_SM4_CBC = 1026;

	static byte[] handle(CcspStandIn s, int cmd, In in, Out out) throws Exception {
		switch (cmd) {
		case 0x0800C0: // GET_DEK_BYLMK
			return out.lv(s.wrap(s.random(in.i() / 8))).bytes();
		case 0x0800C4: { // Dek_Encrypt
			byte[] plain = in.lv();
			return out.lv(s.soft.SKF_Encrypt(plain, s.unwrap(in.lv()), SGD_SM4_CBC, null)).bytes();
		}
		case 0x0800C5: { // Dek_Decrypt
			byte[] cipher = in.lv();
			return out.lv(decrypt(s, cipher, s.unwrap(in.lv()))).bytes();
		}
		case 0x0800C2: { // GEN_CHALLENGE_CODE
			byte[] code = s.random(16);
			s.challengeCodes.add(Bytes.bytes2hex(code));
			return out.lv(code).bytes();
		}
		case 0x0800C1: { // TRANS_ENCRY：信封中的数据转为 DEK 加密
			byte[][] envelope = open(s, in.lv(), in.s());
			return out.lv(s.soft.SKF_Encrypt(envelope[1], s.unwrap(in.lv()), SGD_SM4_CBC, null)).bytes();
		}
		case 0x0800C3: // VERIFY_AND_TRANS_ENCRY：校验信封中的挑战码，DEK 下的数据转为信封密钥加密
		case 0x0800C6: { // GET_TRANS_ENCRY
			byte[][] envelope = open(s, in.lv(), in.s());
			if (cmd == 0x0800C3) {
				byte[] code = in.lv();
				if (!Arrays.equals(code, Bytes.hex2bytes(new String(envelope[1])))
						|| !s.challengeCodes.remove(Bytes.bytes2hex(code))) {
					throw new Sdr(SwError.SDR_VERIFYERR);
				}
			}
			byte[] data = in.lv();
			byte[] content = decrypt(s, data, s.unwrap(in.lv()));
			return out.lv(s.soft.SKF_Encrypt(content, envelope[0], SGD_SM4_CBC, null)).bytes();
		}
		case 0x070010: { // GEN_DEK_BYKEK
			byte[] dek = s.random(in.i() / 8);
			return out.lv(wrapByKek(s, dek, in.s())).bytes();
		}
		case 0x070011: { // GET_DEK_BYID：同名 DEK 首次使用时生成
			byte[] dek = s.deks.computeIfAbsent(in.s(), n -> s.random(16));
			return out.lv(wrapByKek(s, dek, in.s())).bytes();
		}
		case 0x070012: { // RE_ACQUIRE_DEK：转为指定 KEK 包装
			byte[] dek = unwrapByKek(s, in.lv());
			return out.lv(wrapByKek(s, dek, in.s())).bytes();
		}
		case 0x070013: { // ACQUIRE_DEK_LOCAL：DEK 取反后交出
			byte[] dek = unwrapByKek(s, in.lv());
			for (int i = 0; i < dek.length; i++) {
				dek[i] ^= (byte) 0xFF;
			}
			return out.lv(dek).bytes();
		}
		case 0x070014: // ACQUIRE_DEK_REMOTE：转为 LMK 包装
			return out.lv(s.wrap(unwrapByKek(s, in.lv()))).bytes();
		default:
			return s.ibc.handle(cmd, in, out);
		}
	}

	/* KEK 包装的 DEK：KEK名称长度(4) || KEK名称 || SM4-CBC(KEK, DEK) */
	private static byte[] wrapByKek(CcspStandIn s, byte[] dek, String kek) throws Exception {
		byte[] name = kek.getBytes();
		return Bytes.concat(Bytes.int2bytes(name.length), name, s.soft.SKF_Encrypt(dek, s.symmKey(kek), SGD_SM4_CBC, null));
	}

	private static byte[] unwrapByKek(CcspStandIn s, byte[] wrapped) throws Sdr {
		try {
			In in = new In(wrapped, 0);
			byte[] kek = s.symmKey(in.s());
			return s.soft.SKF_Decrypt(in.rest(), kek, SGD_SM4_CBC, null);
		} catch (Exception e) {
			throw new Sdr(SwError.SDR_KEYERR);
		}
	}

	private static byte[] decrypt(CcspStandIn s, byte[] data, byte[] dek) throws Sdr {
		try {
			return s.soft.SKF_Decrypt(data, dek, SGD_SM4_CBC, null);
		} catch (Exception e) {
			throw new Sdr(SwError.SDR_SYMOPERR);
		}
	}

	/**
	 * 打开数字信封：0x60 本地打开；0x71 用命名内部 SM2 私钥解出 SM4 密钥
	 * @return {SM4密钥, 数据明文}
	 */
	private static byte[][] open(CcspStandIn s, byte[] envelope, String keyName) throws Exception {
		EnvelopeData evp;
		try {
			evp = new EnvelopeData(envelope);
		} catch (Exception e) {
			throw new Sdr(SwError.SDR_INARGERR);
		}
		if (evp.getEnvelopeType() != 0) {
			return new byte[][] { evp.getKey(), evp.getPlaindata() };
		}
		byte[] encryptedKey = evp.getEncryptedKey();
		byte[] key;
		try {
			key = new SM2().decrypt(Arrays.copyOf(s.sm2Key(keyName), 32), Bytes.subbytes(encryptedKey, 1, encryptedKey.length - 1));
		} catch (RuntimeException e) {
			throw new Sdr(SwError.SDR_ENCDATAERR);
		}
		return new byte[][] { key, decrypt(s, evp.getData(), key) };
	}
}
