package algo.sm2.asn1.pkcs;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERSequence;

import java.math.BigInteger;
import java.util.Enumeration;

/**
 * Wraps the private value d in a one-element DER sequence that holds a single INTEGER.
 */
public class SM2PrivateKeyStructure extends ASN1Encodable
{
    private BigInteger d;

    public static SM2PrivateKeyStructure getInstance(
        ASN1TaggedObject obj,
        boolean explicit)
    {
        return getInstance(ASN1Sequence.getInstance(obj, explicit));
    }

    public static SM2PrivateKeyStructure getInstance(
        Object obj)
    {
        if (obj instanceof SM2PrivateKeyStructure)
        {
            return (SM2PrivateKeyStructure)obj;
        }
        if (obj instanceof ASN1Sequence)
        {
            return new SM2PrivateKeyStructure((ASN1Sequence)obj);
        }

        throw new IllegalArgumentException("unknown object in factory: "
                + obj.getClass().getName());
    }

    /**
     * constructor
     *
     * @param d	private key value
     */
    public SM2PrivateKeyStructure(
        BigInteger d)
    {
        this.d = d;
    }

    /**
     * construct an SM2PrivateKeyStructure object from a sequence
     *
     * @param seq
     *            a sequence holding the private key value
     */
    public SM2PrivateKeyStructure(ASN1Sequence seq)
    {
    	Enumeration e = seq.getObjects();
    	
        // Only the first element is read and it must be an INTEGER. An empty sequence throws
        // NoSuchElementException, and later elements are ignored.
        this.d = ((DERInteger)e.nextElement()).getValue();
    }

    /**
     * @return d
     */
    public BigInteger getD()
    {
        return d;
    }

    /**
     * produce a Der encoding of the structure
     * 
     * @return a der object
     */
    @Override
    public DERObject toASN1Object()
    {
        // A single-element sequence is used so the encoding round-trips through the sequence
        // constructor.
        return new DERSequence(new DERInteger(d));
    }
}
