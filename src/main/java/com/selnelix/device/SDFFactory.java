/*
 * Builds and caches one process-wide SDFCrypto backed by a pool of HSM connections, through three
 * getInstance overloads that share the same volatile instance field. Each overload uses
 * double-checked locking on the class. It fills the HSMPool from a Profile or from explicit host
 * and timeout values, creates the SDFDevice, then starts a daemon Keepalive thread. Whichever
 * overload first succeeds fixes the instance, and later calls return it regardless of their
 * arguments. A failure inside the initialization try blocks resets instance to null and surfaces
 * as a CryptoException.
 */
package com.selnelix.device;

import com.selnelix.device.bean.GlobalData;
import com.selnelix.device.bean.config.ParseConfigException;
import com.selnelix.device.bean.config.Profile;
import com.selnelix.device.crypto.CryptoException;
import com.selnelix.device.crypto.SDFCrypto;
import com.selnelix.device.sdf.SDFDevice;
import com.selnelix.device.socket.HSMPool;
import com.selnelix.device.socket.Keepalive;
import com.selnelix.device.socket.bean.HSMInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SDFFactory {
	/**
	 * HSMM is the device type value that isCard treats as an HSM, and any other value counts as a
	 * card.
	 */
	public static final int SOFT = 0;
	public static final int HSMM = 2;

	private static Logger logger = GlobalData.logger;
	private static volatile SDFCrypto instance = null;
	/**
	 * This profile is set by isCard or by the config-file overload, and the no-argument overload
	 * reads it when initializing the pool.
	 */
	private static Profile profile = null;
	
	public static SDFCrypto getInstance() throws CryptoException {
		// The unsynchronized check keeps the common path lock-free. The second check inside the
		// lock stops two threads that both saw null from building two pools.
		if (instance == null) {
			synchronized (SDFFactory.class) {
				if (instance == null) {
					try {
			        	// isCard must run first because it loads the profile used below. A missing
			        	// config path or a non-HSMM device type both lead to the card branch and
			        	// an exception.
			        	if (isCard()) {
			        		if (logger.isLoggable(Level.INFO)) {
			        			logger.info("Crypto Device is Card");
			        		}
			        		throw new CryptoException("Card is not support");
			        	} else {
			        		if (logger.isLoggable(Level.INFO)) {
			        			logger.info("Crypto Device is HSM");
			        		}

			        		try { //连接HSM服务器
				    			HSMPool pool = HSMPool.getPool();
				    			pool.initialize(profile.getConnectPoolSize(),
				    							profile.getServer(),
				    							profile.getServerIndex(),
				    							profile.getConnectTimeout(),
				    							profile.getServiceTimeout(),
				    							profile.getProtocol());
				        		instance = new SDFDevice();
				        		
				        		// The thread is a daemon so it does not keep the JVM alive after
				        		// the application's own threads end, and it starts only after
				        		// instance is set.
				        		Thread t=new Thread(new Keepalive());
				        		t.setDaemon(true);
				        		t.start();
			        		} catch(Exception ex) {
			        			throw new CryptoException("CCSP failed to initialize the connection: " + ex.getMessage());
			        		}
			        	}
					} catch (Exception ex) {
						// The inner catch has already added a prefix to the message, so the final
						// CryptoException carries that prefix. Clearing instance lets a later call
						// try again.
						instance = null;
						ex.printStackTrace();
		        		throw new CryptoException(ex.getMessage());
					}
				}
			}
		}
		return instance;
	}
	
	public static SDFCrypto getInstance(String ip,int port, int connectTimeout, int serviceTimeout, int connectpoolsize) throws CryptoException {
		if (instance == null) {
			synchronized (SDFFactory.class) {
				if (instance == null) {
					try {
			        		if (logger.isLoggable(Level.INFO)) {
			        			logger.info("Crypto Device is HSM");
			        		}

			        		try { //连接HSM服务器
			        			// 设置server定义
			        			List<HSMInfo> serverList = new ArrayList<HSMInfo>();
			        			// A single server entry with pool index 1 and the fixed protocol
			        			// name "thrift" takes the place of profile values, and the shared
			        			// profile is not touched by this overload.
			        			HSMInfo hsminfo = new HSMInfo("HSM1", ip, port, null);
			        			serverList.add(hsminfo);			        			
			        			
				    			HSMPool pool = HSMPool.getPool();
				    			ArrayList<Integer> allHsmIndex = new ArrayList<Integer>();
				    			allHsmIndex.add(Integer.valueOf(1));
				    			pool.initialize(connectpoolsize,
				    							serverList,
				    							allHsmIndex,
				    							connectTimeout,
				    							serviceTimeout,
				    							"thrift");
				        		instance = new SDFDevice();
				        		
				        		Thread t=new Thread(new Keepalive());
				        		t.setDaemon(true);
				        		t.start();
			        		} catch(Exception ex) {
			        			throw new CryptoException("HSM failed to initialize the connection: " + ex.getMessage());
			        		}
					} catch (Exception ex) {
						instance = null;
						ex.printStackTrace();
		        		throw new CryptoException(ex.getMessage());
					}
				}
			}
		}
		return instance;
	}

	public static SDFCrypto getInstance(String UserConfigFile) throws CryptoException {
		if (instance == null) {
			synchronized (SDFFactory.class) {
				if (instance == null) {
					try {
			        	if (logger.isLoggable(Level.INFO)) {
			        		logger.info("Before read swsds.ini from UserConfigFile=" + UserConfigFile);
			        	}
		        		
			        	//解析用户指定的设备参数配置文件
		        		profile = Profile.getInstance();
		        		// When the file is absent, the else branch throws, and the outer catch
		        		// rethrows with the same message.
		        		if (new File(UserConfigFile).exists() == true) {
		        			try {
		        				profile.loadConfig(UserConfigFile);
		        			} catch (ParseConfigException ex) {
		        				// Parse errors are rewrapped so the outer catch turns them into a
		        				// CryptoException carrying the parser's message.
		        				throw new RuntimeException(ex.getMessage());
		        			}

			        		if (logger.isLoggable(Level.INFO)) {
			        			logger.info("Read swsds.ini from UserConfigFile=" + UserConfigFile);
			        			logger.info("Crypto Device is HSM");
			        		}

			        		try { //连接HSM服务器
				    			HSMPool pool = HSMPool.getPool();
				    			pool.initialize(profile.getConnectPoolSize(),
				    							profile.getServer(),
				    							profile.getServerIndex(),
				    							profile.getConnectTimeout(),
				    							profile.getServiceTimeout(),
				    							profile.getProtocol());
				        		instance = new SDFDevice();
				        		
				        		Thread t=new Thread(new Keepalive());
				        		t.setDaemon(true);
				        		t.start();
			        		} catch(Exception ex) {
			        			throw new CryptoException("CCSP failed to initialize the connection: " + ex.getMessage());
			        		}
		        		} else {
							instance = null;
			        		if (logger.isLoggable(Level.SEVERE)) {
			        			logger.severe("The configuration file specified by the SwxaProvider parameter does not exist.");
			        		}
			        		throw new CryptoException("The configuration file specified by the SwxaProvider parameter does not exist. ");
		        		}
					} catch (Exception ex) {
						instance = null;
		        		if (logger.isLoggable(Level.SEVERE)) {
		        			logger.severe(ex.getMessage());
		        		}
		        		throw new CryptoException(ex.getMessage());
					}
				}
			}
		}
		return instance;
	}
	
	private static boolean isCard() {
		// If no config path is found, the method returns true, which getInstance() reports as
		// unsupported. Otherwise it loads the shared profile as a side effect.
		String path = Profile.findConfigFilePath();
		if (path == null) {
			return true;
		}
		
		profile = Profile.getInstance();
		try {
			profile.loadConfig(path);
		} catch (ParseConfigException ex) {
			throw new RuntimeException(ex.getMessage());
		}
		
		// For example, device type 2 returns false (HSM), while 0 or any other value returns true.
		if (HSMM == profile.getDeviceType()) {
			return false;
		}
		return true;
	}
}
