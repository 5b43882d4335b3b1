/*
 * Checks that a client recovers on its next call, without the test logging in again, after its
 * service stops and a new one starts on the same port.
 */
package com.selnelix.device;

import static org.junit.Assert.assertEquals;

import com.selnelix.device.crypto.SDFCrypto;
import com.selnelix.stub.CcspStandIn;

import java.nio.file.Files;

import org.junit.Test;

public class RepairTest {

	@Test
	public void reconnectsAndLogsInAgainAfterRestart() throws Exception {
		CcspStandIn standIn = StandIns.start();
		SDFCrypto crypto = StandIns.connect(Files.createTempDirectory("ccsp").toFile(), standIn);
		assertEquals(8, crypto.SDF_GenerateRandom(8).length);
		// The port is kept so the restarted service binds the same one the pool reconnects to.
		int port = standIn.getPort();
		standIn.stop();
		// 新服务不知道之前的登录：调用成功须经修复连接并以缓存的认证请求重新登录
		CcspStandIn restarted = new CcspStandIn(StandIns.APP, StandIns.PASSWORD, false).start(port);
		assertEquals(8, crypto.SDF_GenerateRandom(8).length);
		assertEquals(1, restarted.getServed());
	}
}
