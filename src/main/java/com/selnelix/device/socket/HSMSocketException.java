/*
 * Checked exception for socket-level send failures; primaryService catches it from sendAndReceive
 * to retry once after a repair.
 */
package com.selnelix.device.socket;

public class HSMSocketException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public HSMSocketException() {
		super();
	}
	
	public HSMSocketException(String message) {
		super(message);
	}
	
	public HSMSocketException(Throwable cause){
		super(cause);
	}
	
	public HSMSocketException(String message, Throwable cause){
		super(message, cause);
	}
}
