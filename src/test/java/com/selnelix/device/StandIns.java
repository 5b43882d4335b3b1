/*
 * Helpers shared by the device tests. They connect and log in through SDFFactory, and list which
 * pooled sockets reach a given port. ini rewrites the whole file on each call, which lets tests
 * change the service list of a running client.
 */
package com.selnelix.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnelix.device.crypto.SDFCrypto;
import com.selnelix.device.socket.AbstractHSMSocket;
import com.selnelix.device.socket.HSMPool;
import com.selnelix.device.socket.HSMSession;
import com.selnelix.stub.CcspStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * 测试用：在空闲端口启动 CCSP 服务替身，写出指向它们的 swsds.ini
 */
public class StandIns {
	public static final String APP = "app";
	public static final String PASSWORD = "P@ssw0rd";

	public static CcspStandIn start() throws Exception {
		// Port 0 lets the system choose, and getPort reads the choice back. The false flag is the
		// one MaintainedTest sets to true for its maintained service.
		return new CcspStandIn(APP, PASSWORD, false).start(0);
	}

	/** 在 dir 中写 swsds.ini，[HSMn] 依次指向各端口 */
	public static File ini(File dir, int... ports) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ports.length; i++) {
			// Sections are numbered from 1, so ports 5000 and 5001 give [HSM1] for 5000 and [HSM2]
			// for 5001, both on 127.0.0.1.
			sb.append("[HSM").append(i + 1).append("]\nip = 127.0.0.1\nport = ").append(ports[i]).append("\n");
		}
		// The fixed trailing sections set connect and service timeouts of 5 and 10, a pool size of
		// 2 and log level 0.
		sb.append("[Timeout]\nconnect = 5\nservice = 10\n[ConnectionPool]\npoolsize = 2\n[ErrorLog]\nlevel = 0\n");
		File file = new File(dir, "swsds.ini");
		// FileOutputStream replaces any earlier content, so sections from a previous list do not
		// remain.
		FileOutputStream out = new FileOutputStream(file);
		out.write(sb.toString().getBytes());
		out.close();
		return file;
	}

	/** 启动一个替身，经 SDFFactory 按配置文件连接并登录 */
	public static SDFCrypto connect() throws Exception {
		return connect(Files.createTempDirectory("ccsp").toFile(), start());
	}

	/** 连接到各替身并登录 */
	public static SDFCrypto connect(File dir, CcspStandIn... standIns) throws Exception {
		int[] ports = new int[standIns.length];
		for (int i = 0; i < ports.length; i++) {
			ports[i] = standIns[i].getPort();
		}
		SDFCrypto crypto = SDFFactory.getInstance(ini(dir, ports).getPath());
		// Logs in once after getInstance so callers can make calls at once.
		crypto.SDF_LoginbyAppNameAndPwd(APP, PASSWORD);
		return crypto;
	}

	/** 调用 4 次后停掉接到调用的那个替身，其后 4 次调用须都由另一个完成 */
	public static void callsGoOnWhenOneStops(SDFCrypto crypto, CcspStandIn a, CcspStandIn b) throws Exception {
		for (int i = 0; i < 4; i++) {
			assertEquals(8, crypto.SDF_GenerateRandom(8).length);
		}
		// The one that has served any call is stopped; if neither has, b is stopped, and if both
		// have, a is.
		CcspStandIn serving = a.getServed() > 0 ? a : b;
		CcspStandIn other = serving == a ? b : a;
		serving.stop();
		int before = other.getServed();
		for (int i = 0; i < 4; i++) {
			assertEquals(8, crypto.SDF_GenerateRandom(8).length);
		}
		// At least four, not exactly four, new calls must reach the remaining service.
		assertTrue(other.getServed() >= before + 4);
	}

	/** 连接池中连到该端口的连接 */
	public static List<AbstractHSMSocket> sockets(int port) {
		List<AbstractHSMSocket> found = new ArrayList<AbstractHSMSocket>();
		for (HSMSession session : HSMPool.getPool().getAllSessions()) {
			// getEverySocket is called getSize times per session; each non-null result on the port
			// is kept.
			for (int i = 0; i < session.getSize(); i++) {
				AbstractHSMSocket socket = session.getEverySocket();
				if (socket != null && socket.getPort() == port) {
					found.add(socket);
				}
			}
		}
		return found;
	}
}
