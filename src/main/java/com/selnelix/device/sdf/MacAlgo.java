/*
 * Maps a numeric MAC algorithm id to its fixed block length, 16 for three ids and 8 for one, and
 * rejects any other id with a CryptoException that shows the id in hex.
 */
package com.selnelix.device.sdf;

import com.selnelix.device.crypto.CryptoException;

public class MacAlgo {
	private int blockLen;
    public MacAlgo(int algId) throws CryptoException{
    	switch (algId) {
		case 272:
			this.blockLen = 16;
			break;
		case 1040:
			this.blockLen = 16;
			break;
		case 2064:
			this.blockLen = 8;
			break;
		case 8208:
			this.blockLen = 16;
			break;
		default:
			throw new CryptoException("Unsupported algorithm type( 0x" + Integer.toHexString(algId) + " )");
		}
    }
    
    public int getBlockLen() {
		return blockLen;
	}
}
