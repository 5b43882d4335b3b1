package com.selnelix.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnelix.device.crypto.SDFCrypto;
import com.selnelix.device.socket.AbstractHSMSocket;
import com.selnelix.stub.CcspStandIn;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ConfigReloadTest {
	/* Profile 的 watchdog 每 30 秒检查一次 swsds.ini，RepairPool 先等 3 秒再连接 */
	private static final long PERIOD = 30000 + 3000 + 5000;

	private static boolean joined(int port) {
		for (AbstractHSMSocket socket : StandIns.sockets(port)) {
			if (socket.getStatus() == 0) {
				return true;
			}
		}
		return false;
	}

	/* 等待期间不断调用：标记删除的连接在取连接时关闭并移出连接池 */
	private static boolean await(SDFCrypto crypto, int port, boolean inPool) throws Exception {
		long deadline = System.currentTimeMillis() + PERIOD;
		while (System.currentTimeMillis() < deadline) {
			assertEquals(8, crypto.SDF_GenerateRandom(8).length);
			if (inPool ? joined(port) : StandIns.sockets(port).isEmpty()) {
				return true;
			}
			Thread.sleep(500);
		}
		return false;
	}

	@Test
	public void serviceAddedAndReplacedAtRuntime() throws Exception {
		CcspStandIn first = StandIns.start(), added = StandIns.start();
		File dir = Files.createTempDirectory("ccsp").toFile();
		SDFCrypto crypto = StandIns.connect(dir, first);
		assertTrue(StandIns.sockets(added.getPort()).isEmpty());

		StandIns.ini(dir, first.getPort(), added.getPort());
		assertTrue(await(crypto, added.getPort(), true));
		int served = added.getServed();
		for (int i = 0; i < 4; i++) {
			assertEquals(8, crypto.SDF_GenerateRandom(8).length);
		}
		assertTrue(added.getServed() > served);

		// 同一次修改中替换：[first, added] 变为 [added, third]，added 保留其连接
		CcspStandIn third = StandIns.start();
		StandIns.ini(dir, added.getPort(), third.getPort());
		assertTrue(await(crypto, third.getPort(), true));
		assertTrue(await(crypto, first.getPort(), false));
		served = first.getServed();
		StandIns.callsGoOnWhenOneStops(crypto, third, added);
		assertEquals(served, first.getServed());
	}
}
