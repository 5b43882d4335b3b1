/*
 * Describes an RSA public key as a bit count plus modulus and exponent byte arrays.
 */
package com.selnelix.device.bean.inf;

public interface IRSArefPublicKey extends IStructure {
    int getBits();

    byte[] getN();

    byte[] getE();
}
