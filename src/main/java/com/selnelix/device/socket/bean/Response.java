/*
 * Splits a received packet into a 12-byte header and a body whose size comes from the header's
 * total length.
 */
package com.selnelix.device.socket.bean;

import com.selnelix.util.Bytes;

public class Response extends RespHeader {
	
	/** 整个响应包头数据 */
	private byte[] header = new byte[12];
	
	/** 响应数据 */
	private byte[] data;
	
	public Response(byte[] recvData) {
		super(recvData);
		
		System.arraycopy(recvData, 0, header, 0, 12);
		int nDataLength = getTotalLength() - 12;// 去掉头部长度，剩下的为响应数据长度
		// Rejects lengths below 12 or beyond the bytes received. For example, 40 bytes with a
		// total of 32 give a 20-byte body, and the last 8 bytes are ignored.
		if(nDataLength < 0 || nDataLength > recvData.length - 12) {
			throw new IllegalArgumentException("invalid response total length: " + getTotalLength());
		}
		data = new byte[nDataLength];
		System.arraycopy(recvData, 12, data, 0, data.length);
	}
	
	/**
	 * 获取响应数据
	 */
	public byte[] getData() {
		return this.data;
	}
	
	@Override
	public String toString() {
		return "ResponseHeader=" + Bytes.hexEncode(this.header) + ",ResponseBody=" + Bytes.hexEncode(this.data); 
	}
}
