/*
 * Keeps one process-wide pool of HSMSession objects. initialize builds poolsize sessions once,
 * each holding sockets to every configured HSM, and queues them in sessions. Callers borrow a
 * session with getSession, which blocks until one is idle, and must hand it back with release.
 * allSessions keeps every session ever built, so addHsm and the repair and keepalive threads can
 * reach the sockets of sessions that are currently checked out.
 */
package com.selnelix.device.socket;

import com.selnelix.device.bean.config.Profile;
import com.selnelix.device.crypto.CryptoException;
import com.quatetix.ccsp.rpc.business.AuthRequest;

import java.util.ArrayList;
import java.util.List;

/** 
 * ccsps的socket连接池
 */
public class HSMPool {
	
	/**
	 * Every session created, idle or borrowed; RepairPool and Keepalive walk it to reach all
	 * sockets.
	 */
	private List<HSMSession> allSessions = new ArrayList<HSMSession>();
	/**
	 * Idle sessions in FIFO order; the list is also the monitor that getSession waits on and
	 * release notifies.
	 */
	private List<HSMSession> sessions = new ArrayList<HSMSession>();
	private static HSMPool pool = new HSMPool();
	/**
	 * Set only after the first session exists, so later initialize calls do nothing.
	 */
	private boolean initialize = false;
	private AuthRequest authRequestCache;
	

	public void setAuthRequestCache(AuthRequest authRequestCache) {
		this.authRequestCache = authRequestCache;
	}
	
	public AuthRequest getAuthRequestCache() {
		return authRequestCache;
	}


	private HSMPool() {
	}

	public static HSMPool getPool() {
		return pool;
	}
	
	/**
	 * 动态添加CCSP
	 * @param configFile
	 * @param i
	 * @param index 
	 */
	public void addHsm(Profile configFile, int i, int index) {
		ThriftSocket socket = null;
		// Each session gets a fresh socket in slot i, and socket ends up holding the one from the
		// last session in the list.
		for (HSMSession session : allSessions) {
			socket = session.addHsm(configFile, i, index);
		}
		//当为socket状态为1时，需要去连接
		try {
			// One repair thread is enough here, because RepairPool visits every session's socket
			// with the same IP and port.
			RepairPool rt = new RepairPool(socket);
			Thread t1 = new Thread(rt);
			t1.setDaemon(true);
			t1.setName("RepairPool");
			t1.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化
	 * @param poolsize
	 * @param allHsm
	 * @param allHsmIndex
	 * @param connectTimeout
	 * @param serviceTimeout
	 * @param protocol
	 * @throws CryptoException
	 * */
	@SuppressWarnings("rawtypes")
	public synchronized void initialize(int poolsize, List allHsm, List allHsmIndex,
			int connectTimeout, int serviceTimeout, String protocol)
			throws CryptoException {
		if (!initialize) {
			try {
				// The first session is built before the flag is set; if it throws, the catch makes
				// one more attempt, and a second failure propagates and leaves initialize false.
				HSMSession session = new HSMSession(allHsm,allHsmIndex,
						connectTimeout, serviceTimeout, protocol);
				release(session);
				allSessions.add(session);

			}catch (Exception e) {
				//至少初始化一个。
				HSMSession session = new HSMSession(allHsm, allHsmIndex, connectTimeout,
				serviceTimeout, protocol);
				release(session);
				allSessions.add(session);
			}

			initialize = true;

			try {
				// run is called directly rather than on a new thread, so the remaining sessions
				// are built before initialize returns; its lock on pool re-enters the lock this
				// synchronized method already holds, since pool is this sole instance.
				new Pool(poolsize, allHsm, allHsmIndex, connectTimeout,
						serviceTimeout, protocol).run();
			} catch (Exception e) {
				// Any failure here, including the RuntimeException that run wraps around a
				// CryptoException, is rethrown with only its message, and the sessions already
				// built stay in place with initialize true.
				throw new CryptoException(e.getMessage());
			}
		}
	}

	/**
	 * pool对象
	 * 
	 */
	private class Pool implements Runnable {
		private int poolsize;
		private int connectTimeout;
		private int serviceTimeout;
		@SuppressWarnings("rawtypes")
		private List allHsm;
		@SuppressWarnings("rawtypes")
		private List allHsmIndex;
		private String protocol;

		public Pool(int poolsize, List allHsm, List allHsmIndex,
				int connectTimeout, int serviceTimeout, String protocol){
			this.poolsize = poolsize;
			this.connectTimeout = connectTimeout;
			this.serviceTimeout = serviceTimeout;
			this.allHsm = allHsm;
			this.allHsmIndex = allHsmIndex;
			this.protocol = protocol;
		}

		public void run() {
			synchronized (pool) {
				// The loop runs poolsize - 1 times because initialize already made one session;
				// poolsize 4 gives 3 here and 4 in total, while poolsize 0 or 1 gives none here.
				for (int i = 0; i < this.poolsize - 1; i++) {
					try{
					HSMSession session = new HSMSession(this.allHsm, allHsmIndex,
							this.connectTimeout, this.serviceTimeout,
							this.protocol);
					release(session);
					allSessions.add(session);
					}catch (CryptoException ex){
						throw new RuntimeException(ex);
					}
				}
			}
			synchronized (sessions) {
				if (sessions.size() >= 1) {
					sessions.notifyAll();
				}
			}
		}
	}

	public HSMSession getSession() throws CryptoException {
		HSMSession session = null;
		synchronized (sessions) {
			// The loop re-checks after each wake-up, since another waiter may take the only
			// released session first.
			while (sessions.size() == 0) {
				try {
					sessions.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new CryptoException("interrupted while waiting for a session");
				}
			}
			// Takes the oldest idle session; release appends to the tail.
			session = sessions.remove(0);
		}
		return session;
	}

	/**
	 * Taking the pool lock first means a release from another thread waits while initialize or
	 * Pool.run is building sessions.
	 */
	public synchronized void release(HSMSession session) {
		synchronized (sessions) {
			sessions.add(session);
			if (sessions.size() >= 1) {
				sessions.notifyAll();
			}
		}
	}
	
	public List<HSMSession> getAllSessions() {
		synchronized (pool) {
			// The lock covers only the return, so callers iterate the shared list itself without
			// holding it.
			return allSessions;
		}
	}

}
