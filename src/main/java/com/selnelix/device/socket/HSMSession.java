/*
 * Holds one socket per configured HSM in an array indexed by the HSM's slot number, and hands out
 * the least-loaded usable socket for each request. A static counter per slot, shared by every
 * session, is raised when getHsmSocket hands out a socket and lowered by releaseHsmSocket, so the
 * counts reflect use across the whole pool. Socket status drives selection: 0 is usable, 1 waits
 * for a RepairPool thread, and 3 is marked deleted and is closed on the next selection pass. A
 * usable socket must also have getFlag true.
 */
package com.selnelix.device.socket;

import com.selnelix.device.bean.GlobalData;
import com.selnelix.device.bean.config.Profile;
import com.selnelix.device.crypto.CryptoException;
import com.selnelix.device.socket.bean.HSMInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * socket管理对象
 */
public class HSMSession {
	private Logger logger = GlobalData.logger;
	/**
	 * Count of occupied slots; it bounds the scan in getMinHsmIndex and changes with deletion and
	 * addHsm.
	 */
	private int size;
	/**
	 * Indexed by HSM slot, not by list position, so occupied slots can have null gaps between
	 * them.
	 */
	private AbstractHSMSocket[] sockets = null;
	/**
	 * Static, so every session's socket in slot k shares one load counter; each counter is created
	 * lazily on first use of its slot.
	 */
	private static AtomicInteger[] customerCount = new AtomicInteger[Profile.MAX_HSM_COUNT];
	/** getEverySocket的轮转位置，每个线程各自一个 */
	private ThreadLocal<Integer> cnt = ThreadLocal.withInitial(() -> 0);

	/**
	 * 
	 * 创建广播的对象
	 * */
	public AbstractHSMSocket[] NewHsmSockets(String type, int num) {
		// type is ignored and the array is always ThriftSocket.
		return new ThriftSocket[num];
	}

	/**
	 * 创建单个对象
	 * */
	public AbstractHSMSocket NewHsmSocket(String type, String ip,
			String passwd, int port, int connectTimeout, int serviceTimeout,int indexOfSession)
			throws CryptoException {
		return new ThriftSocket(ip, passwd, port, connectTimeout, serviceTimeout,indexOfSession);
	}

	 public HSMSession(List<HSMInfo> allHsm, List<Integer> allHsmIndex,
				int connectTimeout, int serviceTimeout, String protocol)
				throws CryptoException {
			this.sockets = this.NewHsmSockets(protocol, allHsm.size());
		    // Replaces the array sized by the HSM list with one of Profile.MAX_HSM_COUNT slots,
		    // because allHsmIndex holds slot numbers that can exceed the list length.
		    this.sockets = new ThriftSocket[Profile.MAX_HSM_COUNT];
			this.size = allHsm.size();
			boolean connect = false;
			for (int i = 0; i < allHsm.size(); i++) {
				HSMInfo info = allHsm.get(i);
				if(customerCount[allHsmIndex.get(i)] == null){
					customerCount[allHsmIndex.get(i)] = new AtomicInteger();
				}
				try {
					this.sockets[allHsmIndex.get(i)] = this.NewHsmSocket(protocol, info.getIp(),info.getConnectPwd(), info.getPort(), connectTimeout,serviceTimeout,allHsmIndex.get(i));
					this.sockets[allHsmIndex.get(i)].login();
					// Status becomes 0 only after login succeeds, and connect records that at
					// least one HSM answered.
					this.sockets[allHsmIndex.get(i)].status = 0;
					connect = true;
				} catch (Exception e) {
					System.out.println(e.getMessage());
					if (logger.isLoggable(Level.WARNING)) {
						logger.warning("Init -- IP( " + info.getIp() + " ) cannot connect to HSM");
					}
					// A socket that failed login keeps its slot with status 1, so selection skips
					// it until the repair thread started below restores it.
					this.sockets[allHsmIndex.get(i)].setStatus(1);
					try {
							if (logger.isLoggable(Level.INFO)) {
								logger
										.info("info: new Thread.RepairPool(hsmSocket)).start(), ip="
												+ this.sockets[allHsmIndex.get(i)].getIp()
												+ " status="
												+ this.sockets[allHsmIndex.get(i)]
														.getStatus());
							}
							RepairPool rt = new RepairPool(this.sockets[allHsmIndex.get(i)]);
							Thread t1 = new Thread(rt);
							t1.setDaemon(true);
							t1.setName("RepairPool");
							t1.start();
						} catch (Exception e1)
						{
							
							if (logger.isLoggable(Level.SEVERE)) {
								logger
										.severe("error: create RepairPool Thread failed! ip="
												+ this.sockets[allHsmIndex.get(i)].getIp()+e1.getMessage());
							}
							throw new CryptoException(e1.getMessage());
						
						}
				}
			}
			// At least one HSM must log in, or the session is not built at all.
			if (!connect) {
				throw new CryptoException(
						"Init -- All HSM cannot be connected");
			}
		}

	/**
	 * 获取HSM连接
	 * 
	 * @return
	 * */
	public AbstractHSMSocket getHsmSocket() {
		AbstractHSMSocket socket = null;
			// The socket returned already has its counter raised by getMinHsmIndex, so the caller
			// must pass it to releaseHsmSocket; null means no slot is usable.
			int minIndex = getMinHsmIndex();
			if (minIndex ==-1) {
				return null;
			}
			socket = this.sockets[minIndex];
		return socket;
	}
	/**
	 * 立即返回本线程的下一个sockets，连续调用getSize()次即遍历所有位置
	 * */
	public AbstractHSMSocket getEverySocket(){
            // Cycles over all getSize() slots, null ones included, so callers skip nulls.
            // getSize() calls in a row visit each slot once and leave this thread's position where
            // it started.
            AbstractHSMSocket socket = this.sockets[this.cnt.get()];
            this.cnt.set((this.cnt.get()+1)%this.getSize());
    return socket;
	}

	/**
	 * 释放HSM连接
	 * 
	 * @param socket
	 * */
	public void releaseHsmSocket(AbstractHSMSocket socket) {
			// Lowers the shared counter of the socket's slot, undoing the reservation made in
			// getMinHsmIndex.
			customerCount[socket.getIndexOfSession()].decrementAndGet();
	}

	/**
	 * 获取连接数最小的连接
	 * 
	 * @return
	 * */
	private synchronized int getMinHsmIndex() {
		int minIndex = 0;
		Map<Integer,Integer> map = new TreeMap<Integer,Integer>();
		// count is fixed on entry, so a deletion below does not shorten this pass. i counts
		// occupied slots met and offset counts null slots skipped, making i + offset the slot
		// index. With slots A, null, B and size 2, the pass visits slot 0, skips slot 1 with
		// offset 1, visits slot 2, then stops at i = 2.
		int count = size;
		int offset=0;
		int i = 0;
		// 空位只增加偏移量，不计入count
		while (i < count) {
			if(sockets[i + offset] != null){
				// 状态3表示已标记删除，关闭并移除
				if (sockets[i+offset].getStatus() == 3) {
					// The socket is marked deleted, so it is closed and its counter reset, and a
					// socket later added to this slot starts from zero.
					sockets[i+offset].close();
					customerCount[i+offset] = new  AtomicInteger();
					sockets[i + offset] = null;
					size--;
				}else if(sockets[i+offset].getStatus() != 1)
				{
					if(sockets[i+offset].getFlag()){
						int cusCount = customerCount[i + offset].get();
						// The map is keyed by load, so two sockets with equal counts share one key
						// and the later slot wins.
						map.put(cusCount, i + offset);
					}
				}
				i++;
			}else{
				offset+=1;
			}
		}		
		if(!map.isEmpty()){
		//TreeMap按连接数升序，第一项即连接数最小的连接
			List<Map.Entry<Integer,Integer>> list = new ArrayList<Map.Entry<Integer,Integer>>(map.entrySet());
					Collections.sort(list , new Comparator<Map.Entry<Integer,Integer>>() {
					@Override
					public int compare(Map.Entry<Integer, Integer> o1, Map.Entry<Integer, Integer> o2) {
						return o1.getKey().compareTo(o2.getKey());
					}});
				// TreeMap iterates keys in ascending order, so the first entry has the lowest
				// load. Counts of 2 at slot 0 and 0 at slot 2 give the map {0=2, 2=0} and select
				// slot 2.
				Iterator<Map.Entry<Integer, Integer>> iter = map.entrySet().iterator();
				if(iter.hasNext()){
				Map.Entry<Integer,Integer> entry = iter.next();
					minIndex = entry.getValue();
				}
		}
        
		if(!map.isEmpty() && customerCount[minIndex] != null)
		{
			// The count is raised inside this synchronized pass, which reserves the slot before
			// another caller on this session can read the same count.
			customerCount[minIndex].incrementAndGet();
			return minIndex;
		}
		return -1;
	}

	/**
	 * 获取连接池的大小
	 * 
	 * @return
	 * */
	public int getSize() {
		// This is the slot capacity, Profile.MAX_HSM_COUNT, not the number of HSMs;
		// getAvailableSize gives that number.
		return sockets.length;
	}
	
	/**
	 * 获取连接池的可用大小
	 * 
	 * @return
	 * */
	public int getAvailableSize() {
		return this.size;
	}

	/**
	 * 关闭连接，此方法只在Pool中使用
	 * */
	public void close() {
		for (int i = 0; i < this.getSize(); i++) {
			if (this.sockets[i] != null)
				this.sockets[i].close();
		}
	}
	
	/**
	 * 动态添加CCSP
	 * @param configFile
	 * @param i - 动态添加的位置
	 * @param index - 在当前config中的位置。
	 * @return
	 */
	public synchronized ThriftSocket addHsm(Profile configFile, int i, int index){
		// index selects the server entry in the profile, and i is the slot that entry takes in
		// this session.
		HSMInfo info = configFile.getServer().get(index);
			if(customerCount[i] == null){
				customerCount[i] = new AtomicInteger();
			}
			ThriftSocket socket = new ThriftSocket(info.getIp(),
					info.getConnectPwd(), info.getPort(), configFile.getConnectTimeout(),
					configFile.getServiceTimeout(), i);
			socket.setIndexOfSession(i);
			//状态改为1，需要去连接
			socket.setStatus(1);
			// An empty slot raises size. An occupied slot keeps size, and its old socket is closed
			// before it is replaced.
			if(sockets[i] == null){
				size++;
			}else{
				//已删除CCSP尚未关闭的连接
				sockets[i].close();
			}
			// The socket returned has not logged in; with status 1 it stays out of selection until
			// a repair succeeds.
			sockets[i] = socket;
		return socket;
	}
	
	/**
	 * 改变标志位，表明已被删除
	 * @param index
	 */
	public void changeDelState(int index){
		// Deletion is lazy: status 3 makes the next getMinHsmIndex pass close the socket, clear
		// the slot, reset its counter and lower size.
		sockets[index].setStatus(3);
	}
}
