/*
 * RSA private key as an encodable structure exposing bit count, modulus and both exponents.
 */
package com.selnelix.device.bean.inf;

public interface IRSArefPrivateKey extends IStructure {
    int getBits();

    byte[] getM();

    byte[] getE();

    byte[] getD();
}
