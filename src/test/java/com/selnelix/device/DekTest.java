/*
 * Exercises DEKs against one CcspStandIn: dekByLmk from SDF_getDek, DEKs generated under named
 * KEKs, and session key contexts acquired from them. Envelopes are sealed with the exported public
 * key of K, by SKF_Genenvelope or SKF_Genenvelope_Ex. The trans-encrypt calls move data from an
 * envelope into a DEK, or from a DEK back under the envelope's SM4 key. openUnder then opens those
 * results.
 */
package com.selnelix.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import com.selnelix.device.bean.ResultData;
import com.selnelix.device.bean.SM2refPublicKey;
import com.selnelix.device.bean.SessionKeyContext;
import com.selnelix.device.crypto.CryptoException;
import com.selnelix.device.crypto.SDFCrypto;
import com.selnelix.util.Bytes;

import org.junit.BeforeClass;
import org.junit.Test;

public class DekTest {
	/**
	 * Mode value handed to SKF_Decrypt in openUnder.
	 */
	private static final int CBC = 1026;
	/**
	 * Name of the internal key whose public key seals every envelope, and which the service uses
	 * to open them in the trans-encrypt calls.
	 */
	private static final String K = "sm2-envelope";
	private static final byte[] DATA = "data protected by a DEK".getBytes();
	private static SDFCrypto crypto;
	private static SM2refPublicKey pubK;
	private static byte[] dekByLmk;

	@BeforeClass
	public static void connect() throws Exception {
		crypto = StandIns.connect();
		pubK = crypto.SDF_ExportPublicKey_ECC(K);
		// One 128-bit DEK from SDF_getDek is shared by every test in the class.
		dekByLmk = crypto.SDF_getDek(128);
	}

	/* 信封(0x71 或 0x60)中装的是挑战码的十六进制文本 */
	private static ResultData codeEnvelope(byte[] code, boolean local) throws Exception {
		byte[] text = Bytes.bytes2hex(code).getBytes();
		// When local is true the _Ex builder is used, matching a local context in the loop of
		// dekUnderKekAndContexts.
		return local ? crypto.SKF_Genenvelope_Ex(text, pubK) : crypto.SKF_Genenvelope(text, pubK);
	}

	private static byte[] openUnder(ResultData envelope, byte[] encrypted) throws Exception {
		// Uses the SM4 key that the builder returned with the envelope, so it opens only results
		// wrapped for that same envelope. The IV argument is null.
		return crypto.SKF_Decrypt(encrypted, envelope.getSM4Key(), CBC, null);
	}

	@Test
	public void dekUnderLmk() throws Exception {
		assertArrayEquals(DATA, crypto.SDF_DekDecrypt(crypto.SDF_DekEncrypt(DATA, dekByLmk), dekByLmk));
		// Each of these sizes must be refused with CryptoException, while 128 succeeds in connect.
		for (int bits : new int[] { 0, 264, 100 }) {
			try {
				crypto.SDF_getDek(bits);
				fail("keyBits " + bits + " accepted");
			} catch (CryptoException expected) {
			}
		}
	}

	@Test
	public void transEncryptEnvelopeToDek() throws Exception {
		byte[] envelope = crypto.SKF_Genenvelope(DATA, pubK).getEnvelopeData();
		// The service opens the envelope with K and re-encrypts its content under the DEK, so
		// decrypting with the same DEK returns DATA.
		assertArrayEquals(DATA, crypto.SDF_DekDecrypt(crypto.SDF_TransEncryptData(envelope, K, dekByLmk, 1), dekByLmk));
	}

	@Test
	public void verifyChallengeAndTransEncrypt() throws Exception {
		byte[] secret = crypto.SDF_DekEncrypt(DATA, dekByLmk);
		byte[] code = crypto.SDF_GenerateChallengeCode();
		ResultData envelope = codeEnvelope(code, false);
		byte[] other = code.clone();
		// Flipping the low bit of the first byte gives a code that differs from the one sealed in
		// the envelope, and the service must refuse it.
		other[0] ^= 1;
		try {
			crypto.SDF_VerifyAndTransEncryptData(envelope.getEnvelopeData(), K, other, secret, dekByLmk, 1);
			fail("different challenge code accepted");
		} catch (CryptoException expected) {
		}
		// With the matching code, the secret held under the DEK comes back under the envelope's
		// SM4 key.
		assertArrayEquals(DATA, openUnder(envelope,
				crypto.SDF_VerifyAndTransEncryptData(envelope.getEnvelopeData(), K, code, secret, dekByLmk, 1)));
	}

	@Test
	public void getKeyAndTransEncrypt() throws Exception {
		// The envelope content does not matter here; only the SM4 key it carries is used to wrap
		// the result.
		ResultData envelope = crypto.SKF_Genenvelope("any".getBytes(), pubK);
		byte[] secret = crypto.SDF_DekEncrypt(DATA, dekByLmk);
		assertArrayEquals(DATA, openUnder(envelope,
				crypto.SDF_GetKeyAndTransEncryptData(envelope.getEnvelopeData(), K, secret, dekByLmk, 1)));
	}

	@Test
	public void dekUnderKekAndContexts() throws Exception {
		byte[] dekA = crypto.SDF_GenerateDEK(128, "kek-a");
		// Fetching dek-1 under kek-a twice must give identical bytes.
		assertArrayEquals(crypto.SDF_GetDEK("dek-1", "kek-a"), crypto.SDF_GetDEK("dek-1", "kek-a"));
		// dekB wraps the same key as dekA under kek-b, which is why both contexts below must
		// encrypt alike.
		byte[] dekB = crypto.SDF_ReacquireDEK(dekA, "kek-b");
		// The second argument differs between the contexts named local and remote; the loop below
		// reads that choice back through getLocal.
		SessionKeyContext local = crypto.SDF_AcquireDEKContext(dekA, 0);
		SessionKeyContext remote = crypto.SDF_AcquireDEKContext(dekB, 1);

		byte[] byLocal = crypto.SDF_DekEncrypt(DATA, local);
		// Encrypting DATA twice gives equal bytes, and remote gives the same bytes as local
		// because both hold one key.
		assertArrayEquals(byLocal, crypto.SDF_DekEncrypt(DATA, local));
		assertArrayEquals(byLocal, crypto.SDF_DekEncrypt(DATA, remote));
		assertArrayEquals(DATA, crypto.SDF_DekDecrypt(byLocal, local));
		assertArrayEquals(DATA, crypto.SDF_DekDecrypt(byLocal, remote));

		SessionKeyContext otherLocal = crypto.SDF_AcquireDEKContext(crypto.SDF_GenerateDEK(128, "kek-a"), 0);
		// otherLocal holds a different DEK. TransDataByDEK re-encrypts from local to otherLocal,
		// so otherLocal decrypts the result.
		assertArrayEquals(DATA, crypto.SDF_DekDecrypt(crypto.SDF_TransDataByDEK(local, otherLocal, byLocal), otherLocal));
		try {
			// local and remote are of different kinds, so the transfer must fail even though they
			// hold the same key.
			crypto.SDF_TransDataByDEK(local, remote, byLocal);
			fail("contexts of different types");
		} catch (CryptoException expected) {
		}

		for (SessionKeyContext context : new SessionKeyContext[] { local, remote }) {
			boolean isLocal = context.getLocal();
			// Each context is paired with the envelope builder of its kind: _Ex for local, the
			// plain builder for remote.
			ResultData envelope = isLocal ? crypto.SKF_Genenvelope_Ex(DATA, pubK) : crypto.SKF_Genenvelope(DATA, pubK);
			assertArrayEquals(DATA, crypto.SDF_DekDecrypt(crypto.SDF_TransEncryptData(envelope.getEnvelopeData(), K, context, 1), context));

			byte[] secret = crypto.SDF_DekEncrypt(DATA, context);
			assertArrayEquals(DATA, openUnder(envelope,
					crypto.SDF_GetKeyAndTransEncryptData(envelope.getEnvelopeData(), K, secret, context, 1)));

			byte[] code = crypto.SDF_GenerateChallengeCode();
			ResultData codeEnvelope = codeEnvelope(code, isLocal);
			assertArrayEquals(DATA, openUnder(codeEnvelope,
					crypto.SDF_VerifyAndTransEncryptData(codeEnvelope.getEnvelopeData(), K, code, secret, context, 1)));
		}
	}
}
