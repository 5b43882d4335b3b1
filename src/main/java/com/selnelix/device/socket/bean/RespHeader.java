package com.selnelix.device.socket.bean;

import com.selnelix.device.bean.SwError;
import com.selnelix.util.Bytes;

/**  
 * 服务器响应格式如下：
 * 
<pre>
+--------------------------+--------------------------+---------------+
| TOTALLEN (4 bytes)       | TASKSN (4Byte)           | ERROCODE (4Byte)|
+--------------------------+--------------------------+---------------+
|                                                                     |
|           RESPCONTENT                                             |
|                                                                     |
+---------------------------------------------------------------------+
</pre>
<li><b>HEADER</b></li> 包括 <b>TOTALLEN</b> ， <b>TASKSN</b> 和 <b>ERROCODE</b> 。
<li><b>BODY</b></li>为响应内容。
 *
 */
public class RespHeader {
	
	/** <b>TOTALLEN</b>，(4Byte) 包总长度, 包括头部长度 */
	protected int nTotalLength;
	
	/** <b>TASKSN</b> (4Byte) 请求包序列号 */
	protected int nTaskSN;
	
	/** <b>ERROCODE</b> (4Byte) 错误码 */
	protected int nErrorCode;
	
	/**
	 * Resp构造函数
	 */
	public RespHeader(byte[] header) {
		// Reads three 4-byte ints at offsets 0, 4 and 8, so header must hold at least 12 bytes.
		this.nTotalLength = Bytes.bytes2int(header);
		this.nTaskSN = Bytes.bytes2int(header, 4);
		this.nErrorCode = Bytes.bytes2int(header, 8);
	}
	
	/**
	 * 返回总长度, 包括头部长度
	 */
	public int getTotalLength() {
		return this.nTotalLength;
	}
	
	/**
	 * 返回TASKSN
	 */
	public int getTaskSN() {
		return this.nTaskSN;
	}
	
	/**
	 * 返回错误码
	 */
	public int getErrorCode() {
		return this.nErrorCode;
	}
	
	/** 
	 * 返回头部总长度
	 */
	public int size() {
		// Always 12, the fixed header size, whatever the header fields contain.
		return 12;
	}
	
	public String getErrorInfo() {
		// The error code is turned into text by SwError.
		return SwError.toErrorInfo(this.nErrorCode);
	}
	
}
