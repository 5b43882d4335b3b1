package algo.sm2.asn1.pkcs;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.util.BigIntegers;

import java.math.BigInteger;
import java.security.spec.ECPoint;
import java.util.Enumeration;

/**
 * Stores the public point as affine x and y. The encoding is one octet string holding a 65-byte
 * uncompressed point.
 */
public class SM2PublicKeyStructure extends ASN1Encodable {
	private BigInteger x;
	private BigInteger y;

	public static SM2PublicKeyStructure getInstance(ASN1TaggedObject obj, boolean explicit) {
		return getInstance(ASN1Sequence.getInstance(obj, explicit));
	}

	public static SM2PublicKeyStructure getInstance(Object obj) {
		if (obj instanceof SM2PublicKeyStructure) {
			return (SM2PublicKeyStructure) obj;
		}
		if (obj instanceof ASN1Sequence) {
			return new SM2PublicKeyStructure((ASN1Sequence) obj);
		}

		throw new IllegalArgumentException("unknown object in factory: " + obj.getClass().getName());
	}

	/**
	 * constructor
	 *
	 * @param Q public key point
	 */
	public SM2PublicKeyStructure(
        ECPoint Q)
	{
		this.x = Q.getAffineX();
		this.y = Q.getAffineY();
	}

	/**
	 * construct an SM2PublicKeyStructure object from a sequence
	 *
	 * @param seq a sequence holding the uncompressed point as an octet string
	 */
	public SM2PublicKeyStructure(ASN1Sequence seq)
	{
	    Enumeration e = seq.getObjects();
	
	    byte[] octets = ((DEROctetString)e.nextElement()).getOctets();
	    
	    // Coordinates are taken as fixed 32-byte fields, so the octet string needs at least 65
	    // bytes: a format byte, x at offsets 1 to 32 and y at 33 to 64. Shorter input makes
	    // arraycopy throw.
	    byte[] bX = new byte[32];
	    byte[] bY = new byte[32];
	
	    // skip the leading point format byte
	    System.arraycopy(octets, 1, bX, 0, 32);
	    // Signum 1 keeps the value positive even when the top bit of the first byte is set.
	    x = new BigInteger(1, bX);
	    
	    System.arraycopy(octets, 33, bY, 0, 32);
	    y = new BigInteger(1, bY);
	}

	/**
	 * produce a Der encoding of the structure
	 *
	 * @return a der object
	 */
	@Override
	public DERObject toASN1Object() {
		byte[] buf = new byte[65];
		byte[] bX = BigIntegers.asUnsignedByteArray(x);
		byte[] bY = BigIntegers.asUnsignedByteArray(y);
		
		// The 0x04 prefix marks an uncompressed point.
		buf[0] = 0x04;
		// Each coordinate is right-aligned and zero-padded, so a 31-byte x lands at offsets 2 to
		// 32 and offset 1 stays zero.
		System.arraycopy(bX, 0, buf, 33-bX.length, bX.length);
		System.arraycopy(bY, 0, buf, 65-bY.length, bY.length);
		
		return new DERSequence(new DEROctetString(buf));
	}

	/**
	 * @return Q
	 */
	public ECPoint getQ()
	{
	    // A new point is built on each call from the stored coordinates.
	    return new ECPoint(x, y);
	}
}
