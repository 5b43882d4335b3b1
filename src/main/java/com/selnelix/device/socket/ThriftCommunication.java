package com.selnelix.device.socket;

import com.quatetix.ccsp.rpc.business.AuthRequest;
import com.quatetix.ccsp.rpc.business.AuthResponse;
import com.quatetix.ccsp.rpc.common_defines.AuthType;

import java.util.List;

/**  
 * 实现认证功能。
 * 
 */
public class ThriftCommunication {

	/**
	 * Token requests stop at the first usable connection. Other requests go to every connection
	 * with status 0 in every session and stop at the first nonzero resultCode. The result is null
	 * when no connection is usable.
	 */
	public static AuthResponse auth_operate(AuthRequest request) throws HSMSocketException {
		//获取最新的连接池列表
		List<HSMSession> sessions = HSMPool.getPool().getAllSessions();
		AuthResponse response = null;
		for(HSMSession session : sessions) {
			int sockets = session.getSize();
			for(int i = 0; i < sockets; i++) {
				//逐个节点认证，跳过空位与不可用的连接
				AbstractHSMSocket socket = session.getEverySocket();
				if (socket == null || socket.getStatus() != 0) {
					continue;
				}
				assert(socket instanceof ThriftSocket);
				ThriftSocket thriftSocket = (ThriftSocket) socket;
				response = thriftSocket.auth(request);
				//令牌认证只需要操作一个节点，直接返回
				if(request.type == AuthType.AUTH_TYPE_TOKEN) {
					return response;
				}
				//某节点认证失败，无需继续处理
				if(response.resultCode != 0) {
					return response; 
				}
			} 
		}
		return response;
	} 
}
