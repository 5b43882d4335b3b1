/*
 * JUnit checks for the local algorithms. They cover SM3 against fixed digests and SM3 with an ID
 * against a Z value built by hand. SM4 is tested in ECB and CBC, along with rejection of a wrong
 * key length. SM2 is tested for sign, verify and encrypt round trips and for verification of a
 * fixed signature.
 */
package algo.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import algo.sm2.SM2;
import algo.sm3.SM3;

import com.selnelix.util.Bytes;

import java.util.Arrays;

import org.junit.Test;

public class AlgoTest {

	private static byte[] sm3(byte[] data) {
		SM3 sm3 = new SM3();
		sm3.update(data, 0, data.length);
		byte[] hash = new byte[32];
		sm3.doFinal(hash, 0);
		return hash;
	}

	@Test
	public void sm3StandardVectors() throws Exception {
		SM3Crypto crypto = new SM3Crypto();
		assertEquals("66C7F0F462EEEDD9D1F2D46BDC10E4E24167C4875CF2F7A2297DA02B8F4BA8E0",
				Bytes.bytes2hex(crypto.doSm3("abc".getBytes())));
		StringBuilder abcd = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			abcd.append("abcd");
		}
		// The 64-byte input fills exactly one block, so doFinal adds a whole extra padding block.
		assertEquals("DEBE9FF92275B8A138604889C18E5A4D6FDB70E5387E5765293DCBA39C0C5732",
				Bytes.bytes2hex(crypto.doSm3(abcd.toString().getBytes())));
	}

	@Test
	public void sm3WithIdPrependsZ() throws Exception {
		byte[] key = new SM2Crypto().generateKeyPair();
		// The test reads bytes 0 to 31 as the private scalar and bytes 32 to 95 as public x||y.
		byte[] pub = Arrays.copyOfRange(key, 32, 96);
		byte[] id = "1234567812345678".getBytes();
		byte[] data = "message digest".getBytes();
		// Z follows the field order of SM3.initWithId: ENTL {0, 128} for the 16-byte ID (16 × 8 =
		// 128), the ID, four 32-byte constants, then the 64-byte public key.
		byte[] z = sm3(Bytes.concat(new byte[] { 0, (byte) 128 }, id,
				Bytes.hex2bytes("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFC"),
				Bytes.hex2bytes("28E9FA9E9D9F5E344D5A9E4BCF6509A7F39789F515AB8F92DDBCBD414D940E93"),
				Bytes.hex2bytes("32C4AE2C1F1981195F9904466A39C9948FE30BBFF2660BE1715A4589334C74C7"),
				Bytes.hex2bytes("BC3736A2F4F6779C59BDCEE36B692153D0A9877CC62A474002DF32E52139F0A0"), pub));
		// doSm3WithID must equal a plain SM3 over Z followed by the message.
		assertArrayEquals(sm3(Bytes.concat(z, data)), new SM3Crypto().doSm3WithID(pub, id, data));
	}

	@Test
	public void sm4StandardVectorAndCbc() throws Exception {
		SM4Crypto crypto = new SM4Crypto();
		byte[] key = Bytes.hex2bytes("0123456789ABCDEFFEDCBA9876543210");
		// The key also serves as plaintext; the single ECB block is compared with a fixed
		// ciphertext.
		assertEquals("681EDF34D206965E86B3E94F536E4246", Bytes.bytes2hex(crypto.encrypt(SM4Crypto.ECB, key, null, key)));
		byte[] iv = Bytes.hex2bytes("000102030405060708090A0B0C0D0E0F");
		// Two identical 16-byte blocks, so the check below can tell CBC chaining from ECB.
		byte[] plain = "0123456789abcdef0123456789abcdef".getBytes();
		byte[] cipher = crypto.encrypt(SM4Crypto.CBC, key, iv, plain);
		// CBC：相同明文块得到不同密文块
		assertFalse(Arrays.equals(Arrays.copyOf(cipher, 16), Arrays.copyOfRange(cipher, 16, 32)));
		assertArrayEquals(plain, crypto.decrypt(SM4Crypto.CBC, key, iv, cipher));
	}

	@Test(expected = ParameterException.class)
	public void sm4RejectsWrongKeyLength() throws Exception {
		// A 15-byte key must be rejected before any encryption.
		new SM4Crypto().encrypt(SM4Crypto.ECB, new byte[15], null, new byte[16]);
	}

	@Test
	public void sm2SignVerifyEncryptDecrypt() throws Exception {
		SM2Crypto crypto = new SM2Crypto();
		byte[] key = crypto.generateKeyPair();
		byte[] pri = Arrays.copyOf(key, 32);
		byte[] pub = Arrays.copyOfRange(key, 32, 96);
		byte[] hash = sm3("data".getBytes());
		byte[] sig = crypto.sign(pri, hash);
		assertTrue(crypto.verify(pub, hash, sig));
		// Flipping one bit of the digest must make the same signature fail.
		hash[0] ^= 1;
		assertFalse(crypto.verify(pub, hash, sig));
		byte[] plain = "plain text".getBytes();
		assertArrayEquals(plain, crypto.decrypt(pri, crypto.encrypt(pub, plain)));
	}

	@Test
	public void sm2FixedVectorOfSM2TestVerifies() {
		byte[] pub = Bytes.hex2bytes("CFF9BD7E94684DEE1BB8FF593C3E8207C07156033CFDF57C67E89D1F519EA4A3"
				+ "E9169FAE09120B94AA212426BA14EB0F5C4751B8A340A83142AB58240E79B151");
		byte[] sig = Bytes.hex2bytes("0EE8CE1F3F7CEBCE16E912952C832FECA01EC234D9E8A1DC884100B254C603E6"
				+ "6D70A6A70A0E08B0470DBB90A27E1980AD33F847D5B53C87E37710B38545F42D");
		// A fixed 10-byte input is hashed and checked through SM2.verify directly, against a fixed
		// public key x||y and signature r||s of 64 bytes each.
		byte[] hash = sm3(new byte[] { 4, 1, 0, 0, 0, 0, 0, 0, 0, 0 });
		assertTrue(new SM2().verify(pub, hash, sig));
	}
}
