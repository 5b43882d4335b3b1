/*
 * Talks to a crypto device over Thrift. login opens a plain or TLS socket, wraps it in a framed
 * binary transport, builds the service client and pings once as a handshake. auth, ping and
 * sendAndReceive all use that client, so login must succeed before any of them is called. auth
 * also caches its request in the shared pool so that repair can authenticate again after the
 * connection is rebuilt.
 */
package com.selnelix.device.socket;

import com.selnelix.device.bean.GlobalData;
import com.selnelix.device.crypto.CryptoException;
import com.selnelix.device.socket.bean.Response;
import com.selnelix.util.Bytes;
import com.quatetix.ccsp.rpc.business.AuthRequest;
import com.quatetix.ccsp.rpc.business.AuthResponse;
import com.quatetix.ccsp.rpc.business.InvokeInformation;
import com.quatetix.ccsp.rpc.business.InvokeResult;
import com.quatetix.ccsp.rpc.business.UCSPException;
import com.quatetix.ccsp.rpc.business.UniformService;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.layered.TFramedTransport;
import org.apache.thrift.transport.TSSLTransportFactory;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransportException;

/** 
 * 工作于加密设备通信。
 * <p>协议: Thrift</b>
 * 
 */
public class ThriftSocket extends AbstractHSMSocket {
	
	//日志
	private Logger logger = GlobalData.logger;
	
	/**
	 * 连接对象
	 */
	private TSocket tSocket = null;
	
	/**
	 * 客户端
	 */
	private UniformService.Client client;
	
	/**
	 * 构造实例 
	 */
	public ThriftSocket(String ip, String passwd, int port, int connectTimeout, int serviceTimeout, int indexOfSession) {
		super(ip, passwd, port, connectTimeout, serviceTimeout, indexOfSession);
	}
 
	/**
	 * The request is cached before the call, so even a failed auth leaves it for repair to replay.
	 * On success status becomes 0, and any Thrift error becomes an HSMSocketException carrying
	 * only the message.
	 */
	public synchronized AuthResponse auth(AuthRequest req) throws HSMSocketException {
		//首先需要保存最新的认证请求，用于"断网！"时重新认证！
		HSMPool.getPool().setAuthRequestCache(req);
		try {
			AuthResponse response = client.auth_operate(req); 
			status = 0;
			return response;
		} catch (TException e) {
			throw new HSMSocketException(String.format("认证异常:[%s]", e.getMessage()));
		}
	}

	/**
	 * Each failure is rethrown as the same Thrift exception type with a fixed message, so callers
	 * can still tell application errors from transport errors, but the original cause is not
	 * attached.
	 */
	public synchronized String ping() throws TException {
		try {
			return client.ping(ip);
		} catch (TApplicationException e) {
			throw new TApplicationException("keepalive ping failed");
		} catch(TTransportException e) {
			throw new TTransportException("keepalive ping failed");
		} catch (TException e) {
			throw new TException("keepalive ping failed");
		}
	}

	/**
	 * Thrift的发数据
	 */
	@Override
	public synchronized Response sendAndReceive(byte[] command, String token) throws HSMSocketException, CryptoException {
		if(logger.isLoggable(Level.FINER)) logger.finer("-> sendAndReceive()...");
		if(logger.isLoggable(Level.FINEST)) logger.finest("=> command=" + Bytes.hexEncode(command));
		
		InvokeInformation infor = new InvokeInformation();
		infor.uniqFuncName = getFuncName();
		infor.requestProtocol = "QUATETIX_SDF";
		
		// A null or empty token leaves infor.token unset instead of sending an empty string.
		if(token != null && token.length()>0) {
			infor.token = token;
		}
		
		//增加一个路由节点列表！
		List<String> waypoints = new ArrayList<String>();
		infor.waypoints = waypoints;
		// The service takes a List<Byte>, so each byte is boxed one at a time; a 3-byte command
		// becomes a 3-element list.
		List<Byte> listByte = new ArrayList<Byte>();
		for(int i=0; i<command.length; i++) {
			listByte.add(command[i]);
		}
		byte[] respData = null; 
		try {
			InvokeResult ret = client.uniform_operate(infor, listByte);
			// A nonzero result code is reported in hex, e.g. 16 gives "resultCode[10 ]".
			if(ret.resultCode != 0) { // 协议访问失败
				throw new CryptoException(
						"resultCode[" + Integer.toHexString(ret.resultCode) + " ]");
			}
			int len = ret.resultContext.size();
			respData = new byte[len];
			for(int i=0; i<len; i++) {
				respData[i] = ret.resultContext.get(i);
			}
		} catch (UCSPException e) {
			throw new HSMSocketException(
					"读取返回响应失败[ " + e.getErrorCode() + "] [" + e.getMessage() + " ]");
		} catch (TException e) {
			throw new HSMSocketException(
					"读取返回响应失败[ " + e.getMessage() + " ]");
		}
		// Response reads the first 12 bytes as its header, so the device reply must carry that
		// header itself.
		return new Response(respData);
	}

	@Override
	public void login() throws HSMSocketException {
		if(logger.isLoggable(Level.INFO)) logger.finer("-> login()...");
		if(logger.isLoggable(Level.FINEST)) logger.finest("=> ip=" + ip);
		if(logger.isLoggable(Level.FINEST)) logger.finest("=> port=" + port);
		if(logger.isLoggable(Level.FINEST)) logger.finest("=> passwd=******");
		if(logger.isLoggable(Level.FINEST)) logger.finest("=> status=" + status);
		if(logger.isLoggable(Level.FINEST)) logger.finest("=> connectTimeout=" + connectTimeout);
		if(logger.isLoggable(Level.FINEST)) logger.finest("=> serviceTimeout=" + serviceTimeout);

		try {
			String trustStore;
			try {
				// An unset property yields null and an error while reading it yields empty; both
				// choose a plain TCP socket below.
				trustStore = System.getProperty("ccsp.truststore");
			} catch (Exception e) {
				trustStore = "";
			}
			try {
				if(trustStore != null && !trustStore.isEmpty()) {
					TSSLTransportFactory.TSSLTransportParameters params = 
							new TSSLTransportFactory.TSSLTransportParameters();
					params.setTrustStore(trustStore, "123456");
					params.requireClientAuth(false);
					// TLS socket that verifies the server against the trust store, with a 10000 ms
					// timeout and no client certificate.
					tSocket = TSSLTransportFactory.getClientSocket(ip, port, 10000, params); 
				} else {
					tSocket = new TSocket(ip, port);
				}
			} catch (Exception e) {
				throw new HSMSocketException(e.getMessage());
			}
			// Connect timeout 5000 ms and read timeout 8000 ms apply to either kind of socket.
			tSocket.setConnectTimeout(5000);
			tSocket.setSocketTimeout(8000);
			
			// Frames each message with a length prefix, which the server side must match.
			TFramedTransport tTransport = new TFramedTransport(tSocket);
			if(!tTransport.isOpen()) {
				tTransport.open();
			}
			
			TProtocol tProtocol = new TBinaryProtocol(tTransport);
			client = new UniformService.Client(tProtocol);
			/******** 调用ping接口为了Thrift通信握手 **********/
			client.ping(ip);
			
		} catch (TException x) {
			// A failure while opening or during the handshake ping closes the socket and clears
			// it, so a later close does nothing.
			tSocket.close(); 
			tSocket = null;
			
			throw new HSMSocketException("Try to connect to server " + ip + ":" 
					+ port +" failed!!! Please check the server and whitelist!!!", x);

		} catch (Exception e) {
			throw new HSMSocketException(e.getMessage(), e);
		}
	}
	
	@Override
	public void close() { 
		try {
			if(tSocket != null) {
				tSocket.close(); 
				tSocket = null;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 修复连接后，使用缓存的认证请求重新认证
	 */
	@Override
	public void repair(long threadid) throws HSMSocketException { 
		// Authenticates again with the last cached request only after the base repair has run;
		// with nothing cached, nothing more happens.
		super.repair(threadid);
		if(HSMPool.getPool().getAuthRequestCache() != null) {
			this.auth(HSMPool.getPool().getAuthRequestCache()); 
		}
	}
 
}
