/*
 * Verifies that rewriting swsds.ini while a client is connected changes which services the pool
 * uses. Services added to the file gain connections that take calls, and services dropped from it
 * lose every socket. Each step writes a new list through StandIns.ini and then polls with await
 * until the pool matches or PERIOD runs out. The steps replace a service while the list grows,
 * keeps its size and shrinks; during the growing step a walker thread traverses the pool at the
 * same time.
 */
package com.selnelix.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnelix.device.crypto.SDFCrypto;
import com.selnelix.device.socket.AbstractHSMSocket;
import com.selnelix.device.socket.HSMPool;
import com.selnelix.stub.CcspStandIn;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class ConfigReloadTest {
	/* Profile 的 watchdog 每 30 秒检查一次 swsds.ini，RepairPool 先等 3 秒再连接 */
	private static final long PERIOD = 30000 + 3000 + 5000;

	/* 每个会话都有连到该端口且已修复的连接 */
	private static boolean joined(int port) {
		List<AbstractHSMSocket> sockets = StandIns.sockets(port);
		for (AbstractHSMSocket socket : sockets) {
			if (socket.getStatus() != 0) {
				return false;
			}
		}
		// The port must have exactly as many sockets as there are sessions, so a port reached by
		// only some sessions does not count yet. An empty list passes the loop and fails here
		// unless there are no sessions.
		return sockets.size() == HSMPool.getPool().getAllSessions().size();
	}

	/* 像 Keepalive 一样不停遍历连接池的另一线程 */
	private static Thread walker() {
		Thread walker = new Thread() {
			public void run() {
				while (!isInterrupted()) {
					// The result is discarded; the call only walks every session and socket while
					// the reload changes the pool.
					StandIns.sockets(0);
				}
			}
		};
		walker.setDaemon(true);
		walker.start();
		return walker;
	}

	/* 等待期间不断调用：标记删除的连接在取连接时关闭并移出连接池 */
	private static boolean await(SDFCrypto crypto, int port, boolean inPool) throws Exception {
		// Returns false once PERIOD has passed, so the caller's assertTrue reports the timeout.
		long deadline = System.currentTimeMillis() + PERIOD;
		while (System.currentTimeMillis() < deadline) {
			assertEquals(8, crypto.SDF_GenerateRandom(8).length);
			// When inPool is true it waits for the port to join every session; when false it waits
			// until no pooled socket points to the port.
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
		// Four more calls must raise the added service's count, showing it takes traffic and is
		// not only connected.
		int served = added.getServed();
		for (int i = 0; i < 4; i++) {
			assertEquals(8, crypto.SDF_GenerateRandom(8).length);
		}
		assertTrue(added.getServed() > served);

		// 同一次修改中替换：[first, added] 变为 [added, third]，added 保留其连接
		CcspStandIn third = StandIns.start();
		StandIns.ini(dir, added.getPort(), third.getPort());
		assertTrue(await(crypto, third.getPort(), true));
		// first is absent from the new list, so its sockets must leave the pool. Its served count
		// is recorded to prove later that it gets no further calls.
		assertTrue(await(crypto, first.getPort(), false));
		served = first.getServed();

		// 数目增加时也替换：[added, third] 变为 [third, fourth, fifth]，其间另一线程一直遍历连接池
		CcspStandIn fourth = StandIns.start(), fifth = StandIns.start();
		Thread walker = walker();
		StandIns.ini(dir, third.getPort(), fourth.getPort(), fifth.getPort());
		assertTrue(await(crypto, fourth.getPort(), true));
		assertTrue(await(crypto, fifth.getPort(), true));
		// The walker is stopped once the new services have joined; added then has to disappear,
		// since it is not in the three-port list.
		walker.interrupt();
		assertTrue(await(crypto, added.getPort(), false));

		// 数目减少时也替换：[third, fourth, fifth] 变为 [fifth, sixth]
		CcspStandIn sixth = StandIns.start();
		StandIns.ini(dir, fifth.getPort(), sixth.getPort());
		assertTrue(await(crypto, sixth.getPort(), true));
		assertTrue(await(crypto, third.getPort(), false));
		assertTrue(await(crypto, fourth.getPort(), false));
		// With only fifth and sixth left, stopping whichever one took calls must leave the other
		// serving.
		StandIns.callsGoOnWhenOneStops(crypto, sixth, fifth);
		// first has been out of the file since the second step, so its count must not have moved.
		assertEquals(served, first.getServed());
	}
}
