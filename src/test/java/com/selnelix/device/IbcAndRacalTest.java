/*
 * Runs the IBC calls and the RACAL pass-through against one CcspStandIn connected once for the
 * class. It covers random bytes, public key export by name, encrypt and sign with their reversal,
 * and masking of the privatekeyRight argument in FINEST logging. Every IBC call takes a key name,
 * that right string, the identity with its length, and the data with its length.
 */
package com.selnelix.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selnelix.device.bean.GlobalData;
import com.selnelix.device.crypto.CryptoException;
import com.selnelix.device.crypto.SDFCrypto;

import java.util.Arrays;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.BeforeClass;
import org.junit.Test;

public class IbcAndRacalTest {
	private static final String ID = "alice@example.com";
	private static SDFCrypto crypto;

	@BeforeClass
	public static void connect() throws Exception {
		crypto = StandIns.connect();
	}

	@Test
	public void randomIbc() throws Exception {
		assertEquals(16, crypto.SDF_GenerateRandom_IBC(16).length);
		// The final 100 bytes of an 8100-byte request must not all be zero, showing that the whole
		// length was filled and not just a leading part.
		byte[] large = crypto.SDF_GenerateRandom_IBC(8000 + 100);
		assertFalse(Arrays.equals(new byte[100], Arrays.copyOfRange(large, 8000, 8100)));
	}

	@Test
	public void exportPublicKeyIbc() throws Exception {
		byte[] a = crypto.SDF_ExportPublicKey_IBC("ibc-a");
		// Export must be stable for one name and must differ between names.
		assertArrayEquals(a, crypto.SDF_ExportPublicKey_IBC("ibc-a"));
		assertFalse(Arrays.equals(a, crypto.SDF_ExportPublicKey_IBC("ibc-b")));
	}

	@Test
	public void encryptAndDecryptIbc() throws Exception {
		// 4096 * 2 + 10 = 8202 bytes, longer than two lengths of 4096, so both a short and a long
		// message go through encrypt and decrypt.
		for (int length : new int[] { 20, 4096 * 2 + 10 }) {
			byte[] data = new byte[length];
			Arrays.fill(data, (byte) 0x3C);
			byte[] cipher = crypto.SDF_InternalEncrypt_IBC("ibc-a", "pin", ID, ID.length(), data, data.length);
			assertArrayEquals(data, crypto.SDF_InternalDecrypt_IBC("ibc-a", "pin", ID, ID.length(), cipher, cipher.length));
		}
		try {
			// A null identity with length 0 must raise CryptoException.
			crypto.SDF_InternalEncrypt_IBC("ibc-a", "pin", null, 0, new byte[4], 4);
			fail("null ID accepted");
		} catch (CryptoException expected) {
		}
	}

	@Test
	public void finestLogHidesPrivateKeyRight() throws Exception {
		final StringBuilder log = new StringBuilder();
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				log.append(record.getMessage()).append('\n');
			}
			public void flush() {
			}
			public void close() {
			}
		};
		// The old level is saved so that the finally block can restore it and remove the handler.
		// This leaves the shared logger as it was, even if the call throws.
		Level level = GlobalData.logger.getLevel();
		GlobalData.logger.setLevel(Level.FINEST);
		GlobalData.logger.addHandler(handler);
		try {
			crypto.SDF_InternalEncrypt_IBC("ibc-a", "right-2718", ID, ID.length(), new byte[4], 4);
		} finally {
			GlobalData.logger.removeHandler(handler);
			GlobalData.logger.setLevel(level);
		}
		// The right string may appear only as six asterisks after its label, never in clear.
		assertTrue(log.toString().contains("privatekeyRight=******"));
		assertFalse(log.toString().contains("right-2718"));
	}

	@Test
	public void signAndVerifyIbc() throws Exception {
		byte[] data = "signed by IBC".getBytes();
		byte[] sig = crypto.SDF_InternalSign_IBC("ibc-a", "pin", ID, ID.length(), data, data.length);
		assertTrue(crypto.SDF_InternalVerify_IBC("ibc-a", "pin", ID, ID.length(), data, data.length, sig, sig.length));
		// After one bit of the data flips, verification fails by throwing CryptoException rather
		// than by returning false.
		data[0] ^= 1;
		try {
			crypto.SDF_InternalVerify_IBC("ibc-a", "pin", ID, ID.length(), data, data.length, sig, sig.length);
			fail("changed data verified");
		} catch (CryptoException expected) {
		}
	}

	@Test
	public void racalCommands() throws Exception {
		// Requests go out as raw bytes. Each expected reply starts with the same four characters
		// as its request.
		String echo = new String(crypto.SDF_RACAL_SendReqAndRecvRes("0001B20005hello".getBytes()));
		assertEquals("0001B300hello", echo);
		assertTrue(new String(crypto.SDF_RACAL_SendReqAndRecvRes("0002NC".getBytes())).startsWith("0002ND00"));
		assertEquals("0003ZZ68", new String(crypto.SDF_RACAL_SendReqAndRecvRes("0003ZY".getBytes())));
	}
}
