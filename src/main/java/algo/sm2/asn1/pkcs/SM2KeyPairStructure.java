package algo.sm2.asn1.pkcs;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERSequence;

import java.util.Enumeration;

/**
 * Pairs a private key object and a public key object as a two-element DER sequence, with the
 * private key first.
 */
public class SM2KeyPairStructure extends ASN1Encodable 
{
    private DERObject privateKey;
    private DERObject publicKey;

    public static SM2KeyPairStructure getInstance(
        ASN1TaggedObject obj,
        boolean explicit)
    {
        return getInstance(ASN1Sequence.getInstance(obj, explicit));
    }

    public static SM2KeyPairStructure getInstance(
        Object obj)
    {
        if (obj instanceof SM2KeyPairStructure)
        {
            return (SM2KeyPairStructure)obj;
        }
        if (obj instanceof ASN1Sequence)
        {
            return new SM2KeyPairStructure((ASN1Sequence)obj);
        }

        throw new IllegalArgumentException("unknown object in factory: "
                + obj.getClass().getName());
    }

    /**
     * constructor
     *
     * @param privateKey	private key
     * @param publicKey	public key
     */
    public SM2KeyPairStructure(
        DERObject privateKey,
        DERObject publicKey)
    {
    	this.privateKey = privateKey;
        this.publicKey = publicKey;
    }

    /**
     * construct an SM2KeyPairStructure object from a sequence
     *
     * @param seq
     *            a sequence of private key and public key
     */
    public SM2KeyPairStructure(ASN1Sequence seq)
    {
    	Enumeration e = seq.getObjects();
    	
        // Both elements are kept as raw DERObject values and are not parsed here. Callers decode
        // them, for example with SM2PrivateKeyStructure.getInstance.
        this.privateKey = (DERObject)e.nextElement();
        this.publicKey = (DERObject)e.nextElement();
    }

    /**
     * @return the private key
     */
    public DERObject getPrivateKey()
    {
        return privateKey;
    }
    
    public DERObject getPublicKey()
    {
    	return publicKey;
    }

    /**
     * produce a Der encoding of the structure
     * 
     * @return a der object
     */
    @Override
    public DERObject toASN1Object()
    {
    	ASN1EncodableVector v = new ASN1EncodableVector();
    	
    	// The private key must come first to match the sequence constructor.
    	v.add(privateKey);
    	v.add(publicKey);
    	
        return new DERSequence(v);
    }
}
