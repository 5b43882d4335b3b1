/*
 * Runs forever and pings every socket of every session. A reply of "running" sets the socket's
 * flag so selection may use it, and "maintained" clears the flag. A failed ping triggers a repair
 * and a second ping. Sockets are probed 2 seconds apart, and each full pass ends with a 2-minute
 * pause.
 */
package com.selnelix.device.socket;

import com.selnelix.device.bean.GlobalData;

import java.util.List;
import java.util.logging.Logger;

public class Keepalive implements Runnable{
	private Logger logger = GlobalData.logger;
	public void run(){
		while (true) {
			List<HSMSession> allSessions = HSMPool.getPool().getAllSessions();
			for (HSMSession session : allSessions) {
				// size is the slot capacity, so this loop walks every slot once through
				// getEverySocket and skips the empty ones.
				int size = session.getSize();
				for (int i = 0; i < size; i++) {
					AbstractHSMSocket socket = session.getEverySocket();
					if (socket == null) {
						continue;
					}
					ThriftSocket thriftSocket = (ThriftSocket)socket;
					//发送ping接口，响应为"running"则可用，"maintained"则不可用
					try{
					String ret = thriftSocket.ping();
					// Any other reply leaves the flag as it was.
					if("running".equals(ret)){
						thriftSocket.setFlag(true);
					}
					if("maintained".equals(ret)){
						thriftSocket.setFlag(false);
					}
					GlobalData.logger.info("ping:" + ret);
					}
					catch (Exception e) {
						try{
					    // Repair then ping again; if either throws, the failure is only logged and
					    // the socket is tried again on the next pass.
					    thriftSocket.repair(Thread.currentThread().getId());
					    String ret = thriftSocket.ping();
					    if("running".equals(ret)){
							thriftSocket.setFlag(true);
						}
						if("maintained".equals(ret)){
							thriftSocket.setFlag(false);
						}
					}catch (Exception ex){
						logger.info("thriftSocket.repair failed! " + ex.getMessage());
                    }
				}
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			try {
				Thread.sleep(120000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
