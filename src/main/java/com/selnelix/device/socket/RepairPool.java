/*
 * Runs on a daemon thread to bring one HSM endpoint back into service. A static registry of IP and
 * port pairs lets only the first thread for an endpoint go on. That thread marks every matching
 * socket in every session with status 1, waits 3 seconds, then retries the repair of each such
 * socket every 10 seconds until its status leaves 1. At the end it removes the endpoint from the
 * registry so a later failure can start a new thread.
 */
package com.selnelix.device.socket;

import com.selnelix.device.bean.GlobalData;
import com.selnelix.device.socket.bean.HSMInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 远程修复池，用于修复连接池dead的连接
 */
public class RepairPool implements Runnable {
	
	private Logger logger = GlobalData.logger;
	//连接池对象
	private AbstractHSMSocket hsmSocket;
	//私有的Hsm集合对象
	private static List<HSMInfo> repairHsm = new ArrayList<HSMInfo>();
	
	/**
	 * Captured once when the class loads; allSessions is the pool's live list, so sessions added
	 * later are still visited.
	 */
	static HSMPool pool = HSMPool.getPool();
	
	static List<HSMSession> allSessions = pool.getAllSessions();
	
	/**
	 * 构造函数
	 * @param hsmSocket 一个对应节点的连接
	 * */
	public RepairPool(AbstractHSMSocket hsmSocket) {
		this.hsmSocket = hsmSocket;
	}
	
	/**
	 * 用于检验设备IP有没有在私有的repairHsm集合中，
	 * 不在则加入集合并将同IP同端口的连接状态置为1
	 * @param IP IP地址
	 * @param port 端口
	 * @return 1 IP地址存在 0 IP地址没有存在
	 * */
	public static synchronized int CheckHsmIP(String IP, int port) {
		// Returns 1 if a thread already owns this endpoint, and the caller then exits. The
		// registry match ignores case, but the socket match below uses exact equals.
		for (int i = 0; i < repairHsm.size(); i++) {
			if (repairHsm.get(i).getIp().equalsIgnoreCase(IP) && repairHsm.get(i).getPort() == port) {
				return 1;
			}
		}
		// Registering and marking happen in one synchronized call, so two threads for the same
		// endpoint cannot both get 0.
		repairHsm.add(new HSMInfo("",IP,port,""));
		// Marking every matching socket with status 1 takes the whole endpoint out of selection in
		// every session.
		for (int i = 0; i < allSessions.size(); i++) {
			HSMSession session = allSessions.get(i);
			int size = session.getSize();
			for (int j = 0; j < size; j++) {
				AbstractHSMSocket hsmSocket2 = session.getEverySocket();
				if (hsmSocket2 != null && hsmSocket2.getIp().equals(IP) && (hsmSocket2.getPort() == port)) {
					hsmSocket2.setStatus(1);
				}
			}
		}
		return 0;
	}
	/**
	 * 线程启动
	 * */
	public void run() {
		Thread curthread = Thread.currentThread();
		if (logger.isLoggable(Level.INFO)) {
			logger
					.info("class RepairPool ->run......first line...... , curthread.getId="
							+ curthread.getId());
		}
		// A second thread for an endpoint already being repaired exits at once.
		if (CheckHsmIP(hsmSocket.getIp(),hsmSocket.getPort()) == 1) {
			if (logger.isLoggable(Level.FINEST)) {
				logger
						.finest("class RepairPool -> CheckHsmIP(hsmSocket.getIp())==1......return , curthread.getId="
								+ curthread.getId());
			}
			return;
		}
		try {
			// 启动后先等待3秒再开始修复
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			if (logger.isLoggable(Level.INFO)) {
				logger
						.info("class RepairPool -> Thread.sleep InterruptedException ,IP:"
								+ hsmSocket.getIp() + " " + e.getMessage());
			}
		}
		// Each session is scanned in full; getEverySocket starts at slot 0 on this new thread.
		for (int i = 0; i < allSessions.size(); i++) {
			HSMSession session = allSessions.get(i);
			int size = session.getSize();
			for (int j = 0; j < size; j++) {
				AbstractHSMSocket hsmSocket2 = session.getEverySocket();
				if (hsmSocket2 == null) {
					continue;
				}
				if (!hsmSocket2.getIp().equals(hsmSocket.getIp()) || (hsmSocket2.getPort() != hsmSocket.getPort())) {
					continue;
				}
				// A socket that is no longer status 1, for example one already repaired, is left
				// alone.
				if (hsmSocket2.getStatus() == 1) {
					do {
						try {
						if (logger.isLoggable(Level.INFO)) {
							logger
									.info("class RepairPool -> hsmSocket.repair() run...... , curthread.getId="
											+ curthread.getId());
						}
						// Exceptions are only logged; the loop relies on the status to decide
						// whether to try again.
						hsmSocket2.repair(curthread.getId());
						} catch (Exception e) {
							if (logger.isLoggable(Level.INFO)) {
								logger
										.info("class RepairPool -> hsmSocket.repair() CryptoException ,IP:"
												+ hsmSocket.getIp() + " " + e.getMessage());
							}
						}
						// An interrupt during the wait is logged and ignored, so this loop exits
						// only when the status leaves 1.
						if (hsmSocket2.getStatus() == 1) {// 修复失败，sleep后继续修复直到成功
							try {
								Thread.sleep(10000);
							} catch (InterruptedException e) {
								if (logger.isLoggable(Level.INFO)) {
									logger
											.info("class RepairPool -> Thread.sleep InterruptedException ,IP:"
													+ hsmSocket.getIp() + " " + e.getMessage());
								}
							}
						}
					} while ( hsmSocket2.getStatus() == 1);
				}
			}
		}
		// Frees the endpoint once every matching socket has left status 1.
		RemoveHsmIP(hsmSocket.getIp(),hsmSocket.getPort()); 
		if (logger.isLoggable(Level.INFO)) {
			logger
					.info("class RepairPool -> hsmSocket.repair()   success......last line..... , curthread.getId="
							+ curthread.getId());
		}
	}
	
	/**
	 * 将IP地址从repairHsm移除
	 * @param IP IP地址
	 * @param port 端口
	 * */
	public static synchronized int RemoveHsmIP(String IP, int port){
		// Returns 0 when the pair was removed and 1 when it was not registered, the reverse of
		// what CheckHsmIP's return values mean.
		for (int i = 0; i < repairHsm.size(); i++) {
			if (repairHsm.get(i).getIp().equalsIgnoreCase(IP) && repairHsm.get(i).getPort() == port) {
				repairHsm.remove(i);
				return 0;
			}
		}
		return 1;
	}
}
