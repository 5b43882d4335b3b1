/*
 * Tests RSA calls against one CcspStandIn: key pair generation at several sizes, raw public and
 * private operations with exported, internal and generated keys, and session keys wrapped under
 * RSA keys. Raw operations are fed blocks from block. Wrapped session keys are unwrapped with a
 * private operation and unpad. The key recovered from the internal key is then compared with the
 * imported handle by SM4 ECB encryption through assertEncryptsLike.
 */
package com.selnelix.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import algo.crypto.SM4Crypto;

import com.selnelix.device.bean.ExRSArefPrivateKey;
import com.selnelix.device.bean.ExRSArefPublicKey;
import com.selnelix.device.bean.RSArefKeyPair;
import com.selnelix.device.bean.SessionKeyContext;
import com.selnelix.device.bean.inf.IRSArefPublicKey;
import com.selnelix.device.crypto.CryptoException;
import com.selnelix.device.crypto.SDFCrypto;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class RsaTest {
	private static SDFCrypto crypto;
	private static final byte[] DATA = "0123456789abcdef".getBytes();

	@BeforeClass
	public static void connect() throws Exception {
		crypto = StandIns.connect();
	}

	/* 小于模数的分组：首字节为0 */
	private static byte[] block(int length) {
		byte[] block = new byte[length];
		// Leaves byte 0 as zero and fills the rest with 0xA5.
		Arrays.fill(block, 1, length, (byte) 0xA5);
		return block;
	}

	/* PKCS#1 v1.5 加密填充：00 02 PS 00 M */
	private static byte[] unpad(byte[] block) {
		// Byte 0 is not checked; byte 1 must be 2. The scan starts at index 2 and stops at the
		// first zero, and everything after that separator is the message.
		assertEquals(2, block[1]);
		int i = 2;
		while (block[i] != 0) {
			i++;
		}
		return Arrays.copyOfRange(block, i + 1, block.length);
	}

	private static void assertEncryptsLike(byte[] handle, byte[] sessionKey) throws Exception {
		SessionKeyContext context = new SessionKeyContext();
		context.setSessionKeyHandle(handle);
		// The device result for algorithm 1025 must equal local SM4 ECB of DATA under sessionKey,
		// so the handle must hold exactly that key.
		assertArrayEquals(new SM4Crypto().encrypt(SM4Crypto.ECB, sessionKey, null, DATA), crypto.SDF_Encrypt(context, 1025, null, DATA));
	}

	@Test
	public void generateKeyPairs() throws Exception {
		// 1024-bit and 2048-bit keys report their bit size; a 3072-bit pair comes back as the Ex
		// types.
		assertEquals(1024, crypto.SDF_GenerateKeyPair_RSA(1024).getPublicKey().getBits());
		assertEquals(2048, crypto.SDF_GenerateKeyPair_RSA(2048).getPrivateKey().getBits());
		RSArefKeyPair large = crypto.SDF_GenerateKeyPair_RSA(3072);
		assertTrue(large.getPublicKey() instanceof ExRSArefPublicKey);
		assertTrue(large.getPrivateKey() instanceof ExRSArefPrivateKey);
		try {
			// 1000 bits must be rejected.
			crypto.SDF_GenerateKeyPair_RSA(1000);
			fail("RSA key of 1000 bits");
		} catch (CryptoException expected) {
		}
	}

	@Test
	public void publicAndPrivateOperations() throws Exception {
		IRSArefPublicKey exported = crypto.SDF_ExportPublicKey_RSA("rsa-a");
		// A 256-byte block is used with rsa-a; the 1024-bit pair below takes 128 bytes, its
		// modulus length.
		byte[] block = block(256);
		byte[] encrypted = crypto.SDF_ExternalPublicKeyOperation_RSA(exported, block);
		// Public then private, and private then public, must each give back the original block.
		assertArrayEquals(block, crypto.SDF_InternalPrivateKeyOperation_RSA("rsa-a", encrypted));
		assertArrayEquals(block, crypto.SDF_InternalPublicKeyOperation_RSA("rsa-a",
				crypto.SDF_InternalPrivateKeyOperation_RSA("rsa-a", block)));

		RSArefKeyPair pair = crypto.SDF_GenerateKeyPair_RSA(1024);
		byte[] small = block(128);
		assertArrayEquals(small, crypto.SDF_ExternalPublicKeyOperation_RSA(pair.getPublicKey(),
				crypto.SDF_ExternalPrivateKeyOperation_RSA(pair.getPrivateKey(), small)));
	}

	@Test
	public void sessionKeysUnderRsa() throws Exception {
		byte[] byInternal = crypto.SDF_GenerateKeyWithIPK_RSA("rsa-b", 128);
		// The private operation returns the padded block, and unpad strips it to the 16-byte
		// session key asked for as 128 bits.
		byte[] sessionKey = unpad(crypto.SDF_InternalPrivateKeyOperation_RSA("rsa-b", byInternal));
		assertEquals(16, sessionKey.length);
		// Importing the same wrapped key must give a handle that encrypts like the recovered key.
		assertEncryptsLike(crypto.SDF_ImportKeyWitISK_RSA("rsa-b", byInternal), sessionKey);

		RSArefKeyPair pair = crypto.SDF_GenerateKeyPair_RSA(1024);
		byte[] byExternal = crypto.SDF_GenerateKeyWithEPK_RSA(pair.getPublicKey(), 128);
		assertEquals(16, unpad(crypto.SDF_ExternalPrivateKeyOperation_RSA(pair.getPrivateKey(), byExternal)).length);
		try {
			// 100 bits must be refused.
			crypto.SDF_GenerateKeyWithIPK_RSA("rsa-b", 100);
			fail("keyBits 100 accepted");
		} catch (CryptoException expected) {
		}
	}
}
