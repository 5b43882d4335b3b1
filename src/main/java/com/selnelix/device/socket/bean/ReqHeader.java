/*
 * Builds the 12-byte request header of total length, sequence number and command code. Each
 * instance takes a new sequence number from a counter shared across all threads and instances.
 */
package com.selnelix.device.socket.bean;

import com.selnelix.util.Bytes;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

/**  
 * 请求包头格式如下：
 *<li><b>HEADER</b></li> 包括 <b>TOTALLEN</b> ， <b>TASKSN</b> 和 <b>COMMAND</b> 。
 *<li><b>BODY</b></li>为请求内容。
 *
 */
public class ReqHeader {
	
	/**
	 * (4Byte) 包总长度, 包括头部长度
	 */
	protected int nTotalLength;
	
	/**
	 * (4Byte) 请求包序列号
	 */
	protected int nTaskSN;
	
	/**
	 * (4Byte) 请求命令码
	 */
	protected int nCommand;
	
	/**
	 * The counter starts at 1 and is incremented before use, so the first header gets sequence
	 * number 2.
	 */
	private static AtomicInteger count = new AtomicInteger(1);
	
	public ReqHeader(int nTotalLength, int nCommand) {
		this.nTotalLength = nTotalLength;
		this.nCommand = nCommand;
		this.nTaskSN = count.incrementAndGet(); // 实现请求序列号自增长
	}
	
	
	public byte[] encode() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(this.nTotalLength));
			out.write(Bytes.int2bytes(this.nTaskSN));
			out.write(Bytes.int2bytes(this.nCommand));
		} catch(Exception e) {}
		return out.toByteArray();
	}
}
