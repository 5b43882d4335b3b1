/*
 * Covers login by password, token and certificate, random-number limits, and SM2 key generation,
 * signing, verification and encryption. All of it runs against one CcspStandIn that is connected
 * without logging in. The @Before hook uses the TestName rule to log in by password before every
 * test except certificateLogin. Device results are also checked with the local SM2Crypto; pub64
 * and sig64 join the two halves of a key or signature into the byte string it takes.
 */
package com.selnelix.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import algo.crypto.SM2Crypto;
import algo.crypto.SM3Crypto;

import com.selnelix.device.bean.SM2refCipher;
import com.selnelix.device.bean.SM2refKeyPair;
import com.selnelix.device.bean.SM2refPublicKey;
import com.selnelix.device.bean.SM2refSignature;
import com.selnelix.device.crypto.CryptoException;
import com.selnelix.device.crypto.SDFCrypto;
import com.selnelix.device.sdf.cmd.SDFCmd;
import com.selnelix.util.Bytes;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runners.MethodSorters;

/* certificateLogin 按名排在最前，在尚未口令登录的替身上运行；其余测试先口令登录 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginAndSm2Test {
	private static SDFCrypto crypto;
	/**
	 * Thirty-two bytes of 7, filled in connect, serve as the digest for every sign and verify
	 * call.
	 */
	private static final byte[] HASH = new byte[32];

	@Rule
	public TestName test = new TestName();

	@BeforeClass
	public static void connect() throws Exception {
		// SDFFactory is used directly rather than StandIns.connect, so no login happens here and
		// certificateLogin sees a client without a session.
		crypto = SDFFactory.getInstance(StandIns.ini(Files.createTempDirectory("ccsp").toFile(), StandIns.start().getPort()).getPath());
		Arrays.fill(HASH, (byte) 7);
	}

	@Before
	public void login() throws Exception {
		if (!"certificateLogin".equals(test.getMethodName())) {
			crypto.SDF_LoginbyAppNameAndPwd(StandIns.APP, StandIns.PASSWORD);
		}
	}

	private static byte[] pub64(SM2refPublicKey pub) {
		// Joins x and y, each passed through Bytes.rightAlign with width 32, in that order.
		return Bytes.concat(Bytes.rightAlign(pub.getX(), 32), Bytes.rightAlign(pub.getY(), 32));
	}

	private static byte[] sig64(SM2refSignature sig) {
		return Bytes.concat(Bytes.rightAlign(sig.getR(), 32), Bytes.rightAlign(sig.getS(), 32));
	}

	@Test
	public void wrongPasswordCarriesServiceMessage() {
		try {
			crypto.SDF_LoginbyAppNameAndPwd(StandIns.APP, "wrong");
			fail("wrong password accepted");
		} catch (CryptoException e) {
			// The check is on the message text, so the service's own error wording must reach the
			// exception.
			assertTrue(e.getMessage(), e.getMessage().contains("password is wrong"));
		}
	}

	@Test
	public void tokenLogin() throws Exception {
		String token = crypto.SDF_LoginAndGetToken(StandIns.APP, StandIns.PASSWORD);
		try {
			crypto.SDF_SetToken(token);
			assertEquals(4, crypto.SDF_GenerateRandom(4).length);
			// A well-formed token that was never issued must make the next call fail.
			crypto.SDF_SetToken("0123456789ABCDEF0123456789ABCDEF");
			crypto.SDF_GenerateRandom(4);
			fail("token never issued was accepted");
		} catch (CryptoException expected) {
		} finally {
			// Clearing the token in finally keeps the rejected token from affecting later tests.
			crypto.SDF_SetToken("");
		}
	}

	@Test
	public void certificateLogin() throws Exception {
		try {
			// Before any login, the call must be refused.
			crypto.SDF_GenerateRandom(4);
			fail("call accepted before any login");
		} catch (CryptoException expected) {
		}
		byte[] challenge = SDFCmd.askforcertlogin();
		assertEquals(32, challenge.length);
		// A 64-byte all-zero signature is accepted, while the empty one below must be refused.
		assertTrue(SDFCmd.loginbyCertAndKey(StandIns.APP, new byte[64]));
		assertEquals(4, crypto.SDF_GenerateRandom(4).length);
		try {
			SDFCmd.loginbyCertAndKey(StandIns.APP, new byte[0]);
			fail("empty signature accepted");
		} catch (CryptoException expected) {
		}
	}

	@Test
	public void random() throws Exception {
		assertEquals(1, crypto.SDF_GenerateRandom(1).length);
		byte[] large = crypto.SDF_GenerateRandom(8000 + 100);
		// Length 0 must be rejected, not answered with an empty array.
		assertFalse(Arrays.equals(new byte[100], Arrays.copyOfRange(large, 8000, 8100)));
		try {
			crypto.SDF_GenerateRandom(0);
			fail("length 0 accepted");
		} catch (CryptoException expected) {
		}
	}

	@Test
	public void generatedSm2PairSignsAndVerifies() throws Exception {
		SM2refKeyPair pair = crypto.SDF_GenerateSM2KeyPair(256);
		// The generated private key signs locally and the public key verifies the result, showing
		// that the two halves belong together.
		byte[] sig = new SM2Crypto().sign(Bytes.rightAlign(pair.getPrivateKey().getK(), 32), HASH);
		assertTrue(new SM2Crypto().verify(pub64(pair.getPublicKey()), HASH, sig));
		try {
			// Only 256 bits is accepted for SM2 keys; 384 must fail.
			crypto.SDF_GenerateSM2KeyPair(384);
			fail("SM2 key of 384 bits");
		} catch (CryptoException expected) {
		}
	}

	@Test
	public void namedInternalSm2Key() throws Exception {
		SM2refPublicKey pub = crypto.SDF_ExportPublicKey_ECC("sm2-a");
		SM2refSignature sig = crypto.SDF_InternalSign_ECC("sm2-a", HASH);
		assertTrue(crypto.SDF_InternalVerify_ECC("sm2-a", HASH, sig));
		assertTrue(crypto.SDF_ExternalVerify_ECC(pub, HASH, sig));
		try {
			// Verifying against the SM3 digest of HASH instead of HASH itself must fail, with
			// SDR_VERIFYERR in the message.
			crypto.SDF_InternalVerify_ECC("sm2-a", new SM3Crypto().doSm3(HASH), sig);
			fail("signature verified against another hash");
		} catch (CryptoException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("SDR_VERIFYERR"));
		}

		byte[] data = "internal SM2".getBytes();
		SM2refCipher cipher = crypto.SDF_InternalEncrypt_ECC("sm2-a", data);
		assertArrayEquals(data, crypto.SDF_InternalDecrypt_ECC("sm2-a", cipher));
		// Ciphertext made with the exported public key decrypts under the named key, showing that
		// export returns that key's public half.
		assertArrayEquals(data, crypto.SDF_InternalDecrypt_ECC("sm2-a", crypto.SDF_ExternalEncrypt_ECC(pub, data)));
	}

	@Test
	public void externalSm2Key() throws Exception {
		SM2refKeyPair pair = crypto.SDF_GenerateSM2KeyPair(256);
		byte[] data = "external SM2".getBytes();
		SM2refCipher cipher = crypto.SDF_ExternalEncrypt_ECC(pair.getPublicKey(), data);
		assertArrayEquals(data, crypto.SDF_ExternalDecrypt_ECC(pair.getPrivateKey(), cipher));
		SM2refSignature sig = crypto.SDF_ExternalSign_ECC(pair.getPrivateKey(), HASH);
		assertTrue(crypto.SDF_ExternalVerify_ECC(pair.getPublicKey(), HASH, sig));
		// The device signature, joined by sig64, must also verify with the local SM2Crypto.
		assertTrue(new SM2Crypto().verify(pub64(pair.getPublicKey()), HASH, sig64(sig)));
	}
}
