/*
 * Maps two big integers and two byte arrays to and from a DER SEQUENCE of INTEGER x, INTEGER y,
 * OCTET STRING m and OCTET STRING c. getInstance accepts an existing instance or an ASN1Sequence,
 * the sequence constructor decodes one, and toASN1Object writes the four fields back in the same
 * order.
 */
package algo.sm2.asn1.pkcs;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;

import java.math.BigInteger;
import java.util.Enumeration;

public class SM2CipherStructure extends ASN1Encodable
{
    private BigInteger x;
    private BigInteger y;
    private byte[] m;
    private byte[] c;

    public static SM2CipherStructure getInstance(
        ASN1TaggedObject obj,
        boolean explicit)
    {
        return getInstance(ASN1Sequence.getInstance(obj, explicit));
    }

    public static SM2CipherStructure getInstance(
        Object obj)
    {
        if (obj instanceof SM2CipherStructure)
        {
            return (SM2CipherStructure)obj;
        }
        if (obj instanceof ASN1Sequence)
        {
            return new SM2CipherStructure((ASN1Sequence)obj);
        }

        // Any other argument type fails here, and a null argument raises NullPointerException at
        // getClass instead of this exception.
        throw new IllegalArgumentException("unknown object in factory: "
                + obj.getClass().getName());
    }

    /**
     * constructor
     *
     * @param x x
     * @param y y
     * @param c c
     * @param m m
     */
    public SM2CipherStructure(
        BigInteger x,
        BigInteger y,
        byte[] c,
        byte[] m)
    {
        // Arguments are stored as given, and c comes before m in this parameter list while m is
        // encoded before c.
        this.x = x;
        this.y = y;
        this.c = c;
        this.m = m;
    }

    /**
     * construct an SM2CipherStructure object from a sequence
     *
     * @param seq
     *            a sequence of x, y, m and c
     */
    public SM2CipherStructure(
        ASN1Sequence seq)
    {
    	Enumeration e = seq.getObjects();
    	
        // Elements are read by position. Fewer than four throws NoSuchElementException, a wrong
        // element type throws ClassCastException, and anything after the fourth is ignored.
        x = ((DERInteger)e.nextElement()).getValue();
        y = ((DERInteger)e.nextElement()).getValue();
        m = ((DEROctetString)e.nextElement()).getOctets();
        c = ((DEROctetString)e.nextElement()).getOctets();
    }

    public BigInteger getX()
    {
        return x;
    }

    public BigInteger getY()
    {
        return y;
    }

    public byte[] getM()
    {
        return m;
    }
    
    public byte[] getC()
    {
        return c;
    }

    /**
     * produce a Der encoding of the structure
     *
     * @return a der object
     */
    @Override
    public DERObject toASN1Object()
    {
    	// The order x, y, m, c matches the sequence constructor, so encoding then decoding gives
    	// back the same four fields.
    	ASN1EncodableVector v = new ASN1EncodableVector();
    	
    	v.add(new DERInteger(x));
    	v.add(new DERInteger(y));
    	v.add(new DEROctetString(m));
    	v.add(new DEROctetString(c));
    	
        return new DERSequence(v);
    }
}
