/*
 * Checks SDFCrypto's symmetric, MAC, HMAC, hash and envelope calls against the same operations
 * done locally with SM2Crypto, SM3Crypto, SM4Crypto and the JDK. Before any test runs, connect
 * opens the shared connection, creates an SM2 pair and a 128-bit session key encrypted under its
 * public key, then decrypts that key locally. Each test then compares device results with local
 * results computed from that plaintext key. All tests share these static fields, so they rely on
 * the @BeforeClass method having run.
 */
package com.selnelix.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import algo.crypto.SM2Crypto;
import algo.crypto.SM3Crypto;
import algo.crypto.SM4Crypto;

import com.selnelix.device.bean.EnvelopeData;
import com.selnelix.device.bean.ResultData;
import com.selnelix.device.bean.SM2refCipher;
import com.selnelix.device.bean.SM2refKeyPair;
import com.selnelix.device.bean.SM2refPublicKey;
import com.selnelix.device.bean.SessionKeyContext;
import com.selnelix.device.crypto.CryptoException;
import com.selnelix.device.crypto.SDFCrypto;
import com.selnelix.util.Bytes;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

public class SymmetricTest {
	/**
	 * Algorithm ids passed to crypto; the local SM4Crypto calls take SM4Crypto.ECB and
	 * SM4Crypto.CBC instead.
	 */
	private static final int ECB = 1025, CBC = 1026;
	private static SDFCrypto crypto;
	private static SM2refKeyPair pair;
	/* 以外部公钥生成的会话密钥上下文及其明文密钥 */
	private static SessionKeyContext context;
	private static byte[] key;
	/**
	 * Device calls mostly get IV.clone(), so this shared array keeps its value from one assertion
	 * to the next whatever a call does with its argument.
	 */
	private static final byte[] IV = Bytes.hex2bytes("000102030405060708090A0B0C0D0E0F");
	/**
	 * 32 bytes, exactly two SM4 blocks, so the unpadded ECB and CBC calls accept it.
	 */
	private static final byte[] DATA = "0123456789abcdef0123456789ABCDEF".getBytes();

	@BeforeClass
	public static void connect() throws Exception {
		crypto = StandIns.connect();
		pair = crypto.SDF_GenerateSM2KeyPair(256);
		context = crypto.SDF_GenerateKeyWithEPK_ECC(pair.getPublicKey(), 128);
		// The plaintext session key, used as the local reference in every test.
		key = sm2Decrypt(pair, context.getEncryptedSessionKeybySM2());
	}

	/**
	 * Rebuilds the ciphertext as x, y, C, M, with the scalar and coordinates right-aligned to 32
	 * bytes, for SM2Crypto.decrypt.
	 */
	private static byte[] sm2Decrypt(SM2refKeyPair pair, SM2refCipher cipher) throws Exception {
		return new SM2Crypto().decrypt(Bytes.rightAlign(pair.getPrivateKey().getK(), 32),
				Bytes.concat(Bytes.rightAlign(cipher.getX(), 32), Bytes.rightAlign(cipher.getY(), 32), cipher.getC(), cipher.getM()));
	}

	private static byte[] sm3(byte[] data) throws Exception {
		return new SM3Crypto().doSm3(data);
	}

	@Test
	public void sessionKeys() throws Exception {
		// Equality here shows that context holds the same key that was decrypted locally.
		assertArrayEquals(new SM4Crypto().encrypt(SM4Crypto.ECB, key, null, DATA), crypto.SDF_Encrypt(context, ECB, null, DATA));

		// The key stays inside the device, so the generated and imported contexts are compared by
		// encrypting the same data under both.
		SessionKeyContext ipk = crypto.SDF_GenerateKeyWithIPK_ECC("sm2-session", 128);
		SessionKeyContext imported = crypto.SDF_ImportKeyWithISK_ECC("sm2-session", ipk.getEncryptedSessionKeybySM2());
		assertArrayEquals(crypto.SDF_Encrypt(ipk, ECB, null, DATA), crypto.SDF_Encrypt(imported, ECB, null, DATA));

		// The key is wrapped under a named KEK with ECB, but the two contexts are compared under
		// CBC.
		SessionKeyContext kek = crypto.SDF_GenerateKeyWithKEK("kek-session", ECB, 128);
		SessionKeyContext fromKek = crypto.SDF_ImportKeyWithKEK("kek-session", ECB, kek.getEncryptedSessionKey());
		assertArrayEquals(crypto.SDF_Encrypt(kek, CBC, IV.clone(), DATA), crypto.SDF_Encrypt(fromKek, CBC, IV.clone(), DATA));
		// 100 bits must raise CryptoException; fail runs only if the call returns.
		try {
			crypto.SDF_GenerateKeyWithIPK_ECC("sm2-session", 100);
			fail("keyBits 100 accepted");
		} catch (CryptoException expected) {
		}
	}

	@Test
	public void encryptAndDecrypt() throws Exception {
		SM4Crypto sm4 = new SM4Crypto();
		byte[] cbc = crypto.SDF_Encrypt(context, CBC, IV.clone(), DATA);
		assertArrayEquals(sm4.encrypt(SM4Crypto.CBC, key, IV, DATA), cbc);
		assertArrayEquals(DATA, crypto.SDF_Decrypt(context, CBC, IV.clone(), cbc));
		assertArrayEquals(DATA, crypto.SDF_Decrypt(context, ECB, null, crypto.SDF_Encrypt(context, ECB, null, DATA)));

		// A context with only a key ID set has no local key to check against, so only the round
		// trip is tested.
		SessionKeyContext named = new SessionKeyContext();
		named.setKeyID("kek-named".getBytes());
		assertArrayEquals(DATA, crypto.SDF_Decrypt(named, CBC, IV.clone(), crypto.SDF_Encrypt(named, CBC, IV.clone(), DATA)));

		// 超过8000字节时分段并串联IV
		byte[] large = new byte[8000 + 160];
		// 8160 bytes is 510 whole blocks, so no padding applies. The device output can equal one
		// local CBC pass over the whole buffer only if the chain carries across every split.
		Arrays.fill(large, (byte) 0x5A);
		byte[] whole = sm4.encrypt(SM4Crypto.CBC, key, IV, large);
		assertArrayEquals(whole, crypto.SDF_Encrypt(context, CBC, IV.clone(), large));
		assertArrayEquals(large, crypto.SDF_Decrypt(context, CBC, IV.clone(), whole));

		// 21 bytes is one block plus 5. The padding calls must round-trip it, and unpadded ECB
		// must refuse it.
		byte[] odd = Arrays.copyOf(DATA, 21);
		assertArrayEquals(odd, crypto.SDF_DecryptWithUnpadding(context, CBC, IV.clone(),
				crypto.SDF_EncryptWithPadding(context, CBC, IV.clone(), odd)));
		try {
			crypto.SDF_Encrypt(context, ECB, null, odd);
			fail("partial block accepted");
		} catch (CryptoException expected) {
		}
	}

	@Test
	public void macAndHmac() throws Exception {
		byte[] cbc = new SM4Crypto().encrypt(SM4Crypto.CBC, key, IV, DATA);
		// Algorithm 1040 must give the last CBC block of DATA: bytes 16 to 32 of its 32-byte
		// ciphertext.
		assertArrayEquals(Arrays.copyOfRange(cbc, 16, 32), crypto.SDF_CalculateMAC(context, 1040, IV, DATA));

		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key, "HmacSHA256"));
		assertArrayEquals(mac.doFinal(DATA), crypto.SDF_HMAC(context, 4, DATA));

		// Algorithm 1 is checked against HMAC built by hand with SM3. The 16-byte key is
		// zero-padded to the 64-byte block, so no key hashing step is needed.
		byte[] k = Arrays.copyOf(key, 64), ipad = new byte[64], opad = new byte[64];
		for (int i = 0; i < 64; i++) {
			ipad[i] = (byte) (k[i] ^ 0x36);
			opad[i] = (byte) (k[i] ^ 0x5c);
		}
		assertArrayEquals(sm3(Bytes.concat(opad, sm3(Bytes.concat(ipad, DATA)))), crypto.SDF_HMAC(context, 1, DATA));
	}

	@Test
	public void hash() throws Exception {
		// Splitting the data at byte 10 between update and final must give the same digest as
		// one-shot SM3.
		Object sm3 = crypto.SDF_HashInit(1, null, null);
		crypto.SDF_HashUpdate(sm3, Arrays.copyOf(DATA, 10));
		assertArrayEquals(sm3(DATA), crypto.SDF_HashFinal(sm3, Arrays.copyOfRange(DATA, 10, DATA.length)));

		SM2refPublicKey pub = pair.getPublicKey();
		byte[] id = "1234567812345678".getBytes();
		// With a public key and ID, the digest must match doSm3WithID over the 64-byte x||y key.
		Object withId = crypto.SDF_HashInit(1, pub, id);
		byte[] pub64 = Bytes.concat(Bytes.rightAlign(pub.getX(), 32), Bytes.rightAlign(pub.getY(), 32));
		assertArrayEquals(new SM3Crypto().doSm3WithID(pub64, id, DATA), crypto.SDF_HashFinal(withId, DATA));

		// Ids and JDK digest names are paired by index. HashFinal gets null, so every byte comes
		// from the single update.
		int[] algorithms = { 2, 32, 4, 16, 8, 128 };
		String[] names = { "SHA-1", "SHA-224", "SHA-256", "SHA-384", "SHA-512", "MD5" };
		for (int i = 0; i < algorithms.length; i++) {
			Object handle = crypto.SDF_HashInit(algorithms[i], null, null);
			crypto.SDF_HashUpdate(handle, DATA);
			assertArrayEquals(names[i], MessageDigest.getInstance(names[i]).digest(DATA), crypto.SDF_HashFinal(handle, null));
		}
		try {
			crypto.SDF_HashInit(64, null, null);
			fail("unknown hash algorithm accepted");
		} catch (CryptoException expected) {
		}
	}

	@Test
	public void skfEncryptAndEnvelopes() throws Exception {
		byte[] data = "SKF envelope data".getBytes();
		assertArrayEquals(data, crypto.SKF_Decrypt(crypto.SKF_Encrypt(data, key, CBC, null), key, CBC, null));

		// Opening the Ex envelope locally must recover both the data and the SM4 key reported
		// beside it.
		ResultData ex = crypto.SKF_Genenvelope_Ex(data, pair.getPublicKey());
		EnvelopeData opened = new EnvelopeData(ex.getEnvelopeData());
		assertArrayEquals(data, opened.getPlaindata());
		assertArrayEquals(ex.getSM4Key(), opened.getKey());

		ResultData sm2 = crypto.SKF_Genenvelope(data, pair.getPublicKey());
		assertEquals(0, new EnvelopeData(sm2.getEnvelopeData()).getEnvelopeType());
		// A 16-byte key under SM2 gives 64 + 32 + 16 = 112 bytes of ciphertext, which must decrypt
		// to the reported SM4 key.
		byte[] encryptedKey = Arrays.copyOfRange(sm2.getEnvelopeData(), 3, 3 + 112);
		assertArrayEquals(sm2.getSM4Key(), new SM2Crypto().decrypt(Bytes.rightAlign(pair.getPrivateKey().getK(), 32), encryptedKey));
	}
}
