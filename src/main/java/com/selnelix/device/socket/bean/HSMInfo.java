/*
 * Holds one device's type name, host, port and connection password, all set once by the
 * constructor and only read afterward.
 */
package com.selnelix.device.socket.bean;

/**  
 * 密码设备信息，由下面属性信息构成：
 * <li>类型（name）</li>
 * <li>IP地址（ip）</li>
 * <li>端口号（port）</li>
 * <li>连接密码（connectPwd）</li>
 * 
 */
public class HSMInfo {
	
	private String name;
	private String ip;
	/**
	 * 密码设备端口
	 */
	private int port;
	
	/*
	 * 连接密码（connectPwd）
	 */
	private String connectPwd;
	
	
	public String getName() {
		return name;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public String getConnectPwd() {
		return connectPwd;
	}
	
	/**
	 * 构造实例
	 */
	public HSMInfo(String name, String host, int port, String pwd) {
		// The host argument is stored as ip.
		this.name = name;
		this.ip = host;
		this.port = port;
		this.connectPwd = pwd;
	}
	
}
