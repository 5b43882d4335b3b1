/*
 * Base class for one connection to the service. It stores endpoint, password and timeouts, plus
 * status and flag fields that are read and changed through public accessors. Connecting, closing
 * and the request exchange are left to subclasses. repair combines them by closing, logging in
 * again and recording the outcome in status.
 */
package com.selnelix.device.socket;

import com.selnelix.device.crypto.CryptoException;
import com.selnelix.device.socket.bean.Response;

/**
 * 与CCSP服务的一条连接
 */
public abstract class AbstractHSMSocket {

	protected String ip;
	protected String password;
	protected int port;
	protected int connectTimeout;
	protected int serviceTimeout;
	/** 在HSMSession中的位置 */
	protected int indexOfSession;
	/** 状态：0 正常，1 待修复，3 已标记删除 */
	protected int status = 0;
	/** 可用标志：Keepalive收到"maintained"时清除，NetCommunication只使用置位的连接 */
	protected boolean flag = true;
	/** 当前请求的接口名 */
	private String funcName;

	public AbstractHSMSocket(String ip, String password, int port, int connectTimeout, int serviceTimeout,
			int indexOfSession) {
		this.ip = ip;
		this.password = password;
		this.port = port;
		this.connectTimeout = connectTimeout;
		this.serviceTimeout = serviceTimeout;
		this.indexOfSession = indexOfSession;
	}

	public abstract void login() throws HSMSocketException;

	public abstract void close();

	public abstract Response sendAndReceive(byte[] command, String token) throws HSMSocketException, CryptoException;

	/**
	 * 重新建立连接，成功后状态置0，失败置1
	 * @param threadId 发起修复的线程
	 */
	public void repair(long threadId) throws HSMSocketException {
		// close runs before login, so the old connection is shut down before a new one is made.
		close();
		try {
			login();
			status = 0;
		} catch (HSMSocketException e) {
			// A failed login marks the socket as needing repair (1) and still passes the exception
			// to the caller.
			status = 1;
			throw e;
		}
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public int getIndexOfSession() {
		return indexOfSession;
	}

	public void setIndexOfSession(int indexOfSession) {
		this.indexOfSession = indexOfSession;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean getFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public String getFuncName() {
		return funcName;
	}

	public void setFuncName(String funcName) {
		this.funcName = funcName;
	}

	@Override
	public String toString() {
		return ip + ":" + port;
	}
}
