/*
 * Checks that a service started with the third CcspStandIn argument set to true gets no calls. The
 * test waits until none of its sockets has the flag set, then makes four calls and expects all of
 * them to reach the normal service.
 */
package com.selnelix.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnelix.device.crypto.SDFCrypto;
import com.selnelix.device.socket.AbstractHSMSocket;
import com.selnelix.stub.CcspStandIn;

import java.nio.file.Files;

import org.junit.Test;

public class MaintainedTest {

	/**
	 * Returns true when no socket to the port has its flag set. An empty list also counts as
	 * passed by.
	 */
	private static boolean passedBy(int port) {
		for (AbstractHSMSocket socket : StandIns.sockets(port)) {
			if (socket.getFlag()) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void maintainedServiceIsPassedBy() throws Exception {
		CcspStandIn normal = StandIns.start();
		CcspStandIn maintained = new CcspStandIn(StandIns.APP, StandIns.PASSWORD, true).start(0);
		SDFCrypto crypto = StandIns.connect(Files.createTempDirectory("ccsp").toFile(), normal, maintained);
		// Keepalive 每 2 秒 ping 一个连接：4 个连接在 10 秒内都被看过
		long deadline = System.currentTimeMillis() + 10000;
		// Polls every 200 ms up to the deadline, then asserts once more so that a timeout fails
		// the test.
		while (!passedBy(maintained.getPort()) && System.currentTimeMillis() < deadline) {
			Thread.sleep(200);
		}
		assertTrue(passedBy(maintained.getPort()));
		int before = maintained.getServed();
		for (int i = 0; i < 4; i++) {
			assertEquals(8, crypto.SDF_GenerateRandom(8).length);
		}
		// The maintained service's count must not change across the four calls.
		assertEquals(before, maintained.getServed());
		assertTrue(normal.getServed() >= 4);
	}
}
