/*
 * Sends one request to an HSM through the pool. socketCommunication borrows a session, tries its
 * usable sockets one after another and returns the first successful response. primaryService
 * performs the send, retries once after repairing the socket, and turns a non-zero error code into
 * a CryptoException. A SocketRepairException marks the socket for background repair and moves on
 * to the next socket, while a CryptoException stops the attempts at once.
 */
package com.selnelix.device.socket;

import com.selnelix.device.bean.GlobalData;
import com.selnelix.device.crypto.CryptoException;
import com.selnelix.device.socket.bean.Request;
import com.selnelix.device.socket.bean.Response;
import com.selnelix.util.Bytes;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 对CCSP的网络通信
 * 
 */
public class NetCommunication {
	Logger logger = GlobalData.logger;
	//连接池
	 private HSMPool pool = HSMPool.getPool();
     /**
      * Copied onto each socket before use, so it must be set before socketCommunication is called.
      */
     private String funcName;
     
	public String getFuncName() {
		return funcName;
	}
	
	public void setFuncName(String funcName) {
		this.funcName = funcName;
	}

	/**
	 * 网络通信
	 * 
	 * @param request  请求CCSP的参数
	 * @return Response 请求后的返回结果
	 * */
	public Response socketCommunication(Request request, String token) throws CryptoException {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("-> socketCommunication()...");
		}
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("=> request=" + Bytes.hexEncode(request.encode()));
		}
		
		//返回结果
		Response response = null;
		//获取连接池
		HSMSession session = this.pool.getSession();
		// The number of occupied slots bounds the attempts, and each attempt asks for the
		// least-loaded socket again. If it is 0 the loop never runs and null is returned. The
		// session goes back to the pool in the outer finally whatever happens.
		int size = session.getAvailableSize();
		try {
			for (int i = 0; i < size; i++) {
				AbstractHSMSocket hsmSocket = session.getHsmSocket();
				// Null means no slot is usable right now, so the request fails without further
				// attempts.
				if (hsmSocket == null) {
					throw new CryptoException("error: all Socket( in session ) can not connected failed! session size" );
				}
				//将请求封装在hsmSocket
				hsmSocket.setFuncName(getFuncName());
				try {
					// Only a socket with status 0 and its flag set is sent to; any other socket
					// uses up one attempt.
					if (hsmSocket.getStatus() == 0 && hsmSocket.getFlag()) {
						// 如果当前状态是正常，则使用正常处理逻辑
						// 正常处理
						try {
							// 请求后的返回处理结果
							response = primaryService(session, hsmSocket, request, false, token);
						} catch (Exception ex) {
							// 如果是重链异常
							if (ex instanceof SocketRepairException) {
								// Status 1 keeps selection away from this socket while the
								// RepairPool thread started below works on it.
								hsmSocket.setStatus(1); 
								//启动repairpool修复socket
								if (logger.isLoggable(Level.FINEST)) {
									logger
											.finest("info: new Thread.RepairPool(hsmSocket)).start(), ip="
													+ hsmSocket.getIp()
													+ " status="
													+ hsmSocket
															.getStatus());
								}
								RepairPool rt = new RepairPool(hsmSocket);
								Thread t1 = new Thread(rt);
								t1.setDaemon(true);
								t1.setName("RepairPool");
								t1.start();
							}
							// 如果是业务异常，直接抛出
							else if (ex instanceof CryptoException) {
								// Business errors, including a non-zero error code from the HSM,
								// are not retried on other sockets.
								throw (CryptoException) ex;
							}
							// 如果已经是最后一个了,抛出业务异常
							if (i == (size - 1)) {
								// Other failures, such as a second send failure, move on to the
								// next socket unless this was the last attempt.
								if (logger.isLoggable(Level.SEVERE)) {
									logger
											.severe("error: all Socket( in session ) can not connected failed!... session size="
													+ size);
								}
								throw new CryptoException("error ", ex);
							} else {
								if (logger.isLoggable(Level.SEVERE)) {
									logger
											.severe("select another ccsp,continue,i="
													+ i + " size=" + size);
								}
								continue;
							}
						}

					}
					else {
						// A socket that is not ready fails the whole call only on the last
						// attempt; otherwise the next one is tried.
						if (i == (size - 1)) {
							if (logger.isLoggable(Level.SEVERE)) {
								logger
										.severe("error: all Socket( in session ) can not connected failed! session size="
												+ size);
							}
							throw new CryptoException("error ");
						}
						continue;
					}
				} finally {
					// Runs on every path, continue included, so each reservation made by
					// getHsmSocket is released once.
					session.releaseHsmSocket(hsmSocket);
				}
				// Reached only after a successful response.
				break;
			}
		} finally {
			//释放连接
			this.pool.release(session);
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("<- socketCommunication() end");
		}
		return response;
	}

	/**
	 * 开始一个请求数据
	 * 
	 * @param session  连接池
	 * @param hsmSocket 链接池中的连接
	 * @param request 请求数据
	 * @param repair 是否需要进行修复
	 * @param token 令牌
	 * @return 返回
	 * @throws CryptoException 抛出异常
	 * @throws SocketRepairException 修复异常
	 * @throws HSMSocketException 连接异常
	 */
	private Response primaryService(HSMSession session,
			AbstractHSMSocket hsmSocket,  Request request, boolean repair, String token)
			throws CryptoException, SocketRepairException,
			HSMSocketException {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("-> primaryService()...");
		}
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("=> hsmSocket=" + hsmSocket);
			logger.finest("=> request=" + Bytes.hexEncode(request.encode()));
			logger.finest("=> repair=" + repair);
		}

		// A repair runs only on the recursive call, and its failure becomes a
		// SocketRepairException so the caller can schedule a background repair.
		if (repair) {
			try {
				hsmSocket.repair(Thread.currentThread().getId());
			} catch (HSMSocketException ex) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE,
							hsmSocket + " repair socket failed: ", ex);
				}
				throw new SocketRepairException(hsmSocket + " repair failed: "
						+ ex.getMessage(), ex);
			}
		}
		Response response = null;
		try {
			//socket发送指令,  接受包 
			response = hsmSocket.sendAndReceive(request.encode(),token);
		} catch (HSMSocketException ex) {
			// The first send failure recurses once with repair set, so each socket gets at most
			// two sends per attempt.
			if (!repair) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, hsmSocket
							+ " first sendAndReceive failded: ", ex);
				}
				return primaryService(session,  hsmSocket, request,
						true,token);
			} else {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, hsmSocket
							+ " second sendAndReceive failded: ", ex);
				}
				// A send that fails again after the repair is reported as a plain socket failure;
				// the socket's status is not changed here.
				throw new HSMSocketException(hsmSocket
						+ " sendAndReceive failded", ex);
			}
		}
		// A non-zero error code is a business error, and the caller rethrows it without trying
		// another socket.
		if (response.getErrorCode() != 0) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.severe(hsmSocket + " sendAndReceive return: "+ response.getErrorInfo());
			}
			throw new CryptoException(hsmSocket + " return( "+ response.getErrorInfo()+" )");
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("<- primaryService() end");
		}
		return response;
	}

	
}
