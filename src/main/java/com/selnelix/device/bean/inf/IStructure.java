/*
 * Sets the byte-array encode and decode contract for fixed-size structures, with RSA, ECC and
 * ECDSA size limits given in bits and rounded-up bytes.
 */
package com.selnelix.device.bean.inf;

import com.selnelix.device.crypto.CryptoException;

public interface IStructure {
    int ExRSAref_MAX_BITS = 4096;
    /**
     * (bits + 7) / 8 rounds up to whole bytes: 4096 bits gives 512.
     */
    int ExRSAref_MAX_LEN = (ExRSAref_MAX_BITS + 7) / 8;
    /**
     * Half the bit limit, rounded up: 4096 gives 2048, which the PLEN line below turns into 256
     * bytes.
     */
    int ExRSAref_MAX_PBITS = (ExRSAref_MAX_BITS + 1) / 2;
    int ExRSAref_MAX_PLEN = (ExRSAref_MAX_PBITS + 7) / 8;

    int RSAref_MAX_BITS = 2048;
    int RSAref_MAX_LEN = (RSAref_MAX_BITS + 7) / 8;
    int RSAref_MAX_PBITS = (RSAref_MAX_BITS + 1) / 2;
    int RSAref_MAX_PLEN = (RSAref_MAX_PBITS + 7) / 8;

    int LiteRSAref_MAX_BITS = RSAref_MAX_BITS;
    int LiteRSAref_MAX_LEN = (LiteRSAref_MAX_BITS + 7) / 8;
    int LiteRSAref_MAX_PBITS = ((LiteRSAref_MAX_BITS + 1) / 2);
    int LiteRSAref_MAX_PLEN = (LiteRSAref_MAX_PBITS + 7) / 8;

    int ECCref_MAX_CIPHER_LEN = 136;
    int ECCref_MAX_BITS =  512;
    int ECCref_MAX_LEN =  ((ECCref_MAX_BITS+7) / 8);

    int ECDSAref_MAX_BITS = 640;
    int ECDSAref_MAX_LEN = ((ECDSAref_MAX_BITS+7) / 8);

    byte[] encode();

    void decode(byte[] data) throws CryptoException;
    int size();
}
