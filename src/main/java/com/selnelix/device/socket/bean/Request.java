/*
 * Appends an optional parameter body to the header and counts it in the total length.
 */
package com.selnelix.device.socket.bean;

import java.io.ByteArrayOutputStream;

public class Request extends ReqHeader {
	private byte[] reqParams;
	
	public Request(int nCommand, byte[] params) {
		// 12 header bytes plus the body, e.g. 20 parameter bytes give 32; null gives 12.
		super(12 + (params == null ? 0 : params.length), nCommand);
		this.reqParams = params;
	}
	
	public Request(int nCommand) {
		this(nCommand, null);
	}

	@Override
	public byte[] encode() {
		if(reqParams == null) {
			return super.encode();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(super.encode());
			out.write(reqParams);
		} catch(Exception e) {}
		return out.toByteArray();
	}
}
