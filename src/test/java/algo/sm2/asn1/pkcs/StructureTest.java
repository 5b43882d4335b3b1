/*
 * Checks that the SM2 ASN.1 structures survive a DER round trip. Each test builds a structure from
 * known values, encodes it with getDEREncoded, and parses the bytes back with
 * ASN1Object.fromByteArray and the structure's getInstance. It then compares the fields. The
 * key-pair test nests the private and public structures inside SM2KeyPairStructure, and unwraps
 * each one with its own getInstance.
 */
package algo.sm2.asn1.pkcs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.security.spec.ECPoint;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.junit.Test;

public class StructureTest {

	/**
	 * X and Y serve as the point coordinates, and X also serves as the private scalar, so one pair
	 * of constants covers every structure.
	 */
	private static final BigInteger X = new BigInteger("32C4AE2C1F1981195F9904466A39C9948FE30BBFF2660BE1715A4589334C74C7", 16);
	private static final BigInteger Y = new BigInteger("BC3736A2F4F6779C59BDCEE36B692153D0A9877CC62A474002DF32E52139F0A0", 16);

	@Test
	public void cipherDerRoundTrip() throws Exception {
		// The third argument comes back through getC and the fourth through getM. Their lengths
		// differ (3 and 32 bytes), so a swap between them would show up.
		SM2CipherStructure cipher = new SM2CipherStructure(X, Y, new byte[] { 1, 2, 3 }, new byte[32]);
		SM2CipherStructure back = SM2CipherStructure.getInstance(ASN1Object.fromByteArray(cipher.getDEREncoded()));
		assertEquals(X, back.getX());
		assertEquals(Y, back.getY());
		assertArrayEquals(new byte[32], back.getM());
		assertArrayEquals(new byte[] { 1, 2, 3 }, back.getC());
	}

	@Test
	public void privateKeyDerRoundTrip() throws Exception {
		byte[] der = new SM2PrivateKeyStructure(X).getDEREncoded();
		assertEquals(X, SM2PrivateKeyStructure.getInstance(ASN1Object.fromByteArray(der)).getD());
	}

	@Test
	public void publicKeyDerRoundTrip() throws Exception {
		DERSequence seq = (DERSequence) new SM2PublicKeyStructure(new ECPoint(X, Y)).toASN1Object();
		// The first octet of the encoded point must be 4, the uncompressed-point marker. This is
		// checked before the decode.
		assertEquals(4, ((DEROctetString) seq.getObjectAt(0)).getOctets()[0]);
		SM2PublicKeyStructure back = SM2PublicKeyStructure.getInstance(ASN1Object.fromByteArray(seq.getDEREncoded()));
		assertEquals(new ECPoint(X, Y), back.getQ());
	}

	@Test
	public void keyPairDerRoundTrip() throws Exception {
		DERObject pri = new SM2PrivateKeyStructure(X).toASN1Object();
		DERObject pub = new SM2PublicKeyStructure(new ECPoint(X, Y)).toASN1Object();
		SM2KeyPairStructure back = SM2KeyPairStructure
				.getInstance(ASN1Object.fromByteArray(new SM2KeyPairStructure(pri, pub).getDEREncoded()));
		assertEquals(X, SM2PrivateKeyStructure.getInstance(back.getPrivateKey()).getD());
		assertEquals(new ECPoint(X, Y), SM2PublicKeyStructure.getInstance(back.getPublicKey()).getQ());
	}
}
