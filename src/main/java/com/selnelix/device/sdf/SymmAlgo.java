/*
 * Maps a numeric symmetric algorithm id to a block length and an IV length. Ids that share a case
 * share both values, and an IV length of 0 goes with the ids that take no IV. Any other id raises
 * a CryptoException that shows the id in hex.
 */
package com.selnelix.device.sdf;

import com.selnelix.device.crypto.CryptoException;

public class SymmAlgo {

    private int blockLen;
    private int ivBlockLen;
    
    public SymmAlgo(int algId) throws CryptoException {
        switch (algId) {
        case 257:
        case 513:
        case 1025:
        case 8193:
            this.blockLen = 16;
            this.ivBlockLen = 0;
            break;
        case 258:
        case 514:
        case 1026:
        case 8194:
            this.blockLen = 16;
            this.ivBlockLen = 16;
            break;
        case 2049:
            this.blockLen = 8;
            this.ivBlockLen = 0;
            break;
        case 2050:
            this.blockLen = 8;
            this.ivBlockLen = 8;
            break;
        // This is the only id with block length 1, and it still takes a 16-long IV.
        case 8256:
        	this.blockLen = 1;
            this.ivBlockLen = 16;
            break;
        default:
            throw new CryptoException("Unsupported algorithm type( 0x" + Integer.toHexString(algId) + " )");
        }
    }

    public int getBlockLen() {
        return blockLen;
    }

    public int getIvBlockLen() {
        return ivBlockLen;
    }

}
