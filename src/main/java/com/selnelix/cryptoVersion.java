/*
 * Holds a fixed multi-line banner string that main prints to standard output and getVersion
 * returns unchanged.
 */
package com.selnelix;

public class cryptoVersion {
	  /**
	   * The text is a compile-time constant with package access, so callers outside the package
	   * must go through getVersion.
	   */
	  final static String VERSION = "/**************************************\n"+
									" *         crypto v5 info             *\n"+
									" *                                    *\n"+
									" *  by     : vendor                   *\n"+
									" *  time   : 2018-08-09               *\n"+
									" *  version: v5.1.9                   *\n"+
									" *  company: vendor                   *\n"+
									" *  cloud HSM Agent Code=0x0900000C Repair   *\n"+
									" *  Random Check on login()           *\n"+
									" *                                    *\n"+
									" *  support zmq                       *\n"+
									" *  CloudHSM maintain version v1.1.1  *\n"+
									" *  time   : 2018-09-29               *\n"+
									" **************************************/";
	  
	 public static void main(String[] args) {
		 System.out.println(VERSION);
	 }
	 
	 public static String getVersion() {
		 return VERSION;
	 }
}
