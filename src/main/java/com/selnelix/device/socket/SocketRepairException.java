/*
 * Checked exception primaryService throws when repairing a socket fails; socketCommunication
 * reacts by setting status 1 and starting a RepairPool thread.
 */
package com.selnelix.device.socket;

/**
 * 重连异常
 */
public class SocketRepairException extends Exception {

	private static final long serialVersionUID = 1L;

	public SocketRepairException(){
		super();
	}
	
	public SocketRepairException(String msg) {
		super(msg);
	}
	
	public SocketRepairException(String message, Throwable cause){
		super(message, cause);
	}
	
	public SocketRepairException(Throwable cause) {
		super(cause);
	}
	
}
