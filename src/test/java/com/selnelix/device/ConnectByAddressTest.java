/*
 * Connects by host and port without a config file. A port with nothing listening must fail with
 * CryptoException, and a running CcspStandIn must accept login and return random bytes.
 */
package com.selnelix.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.selnelix.device.crypto.CryptoException;
import com.selnelix.device.crypto.SDFCrypto;
import com.selnelix.stub.CcspStandIn;

import java.net.ServerSocket;

import org.junit.Test;

public class ConnectByAddressTest {

	@Test
	public void connectByAddress() throws Exception {
		ServerSocket free = new ServerSocket(0);
		int unused = free.getLocalPort();
		// Closing the socket frees the port the system chose, so nothing listens there when
		// getInstance tries it.
		free.close();
		try {
			SDFFactory.getInstance("127.0.0.1", unused, 5, 10, 1);
			fail("connected to a port where nothing listens");
		} catch (CryptoException expected) {
		}
		CcspStandIn standIn = StandIns.start();
		SDFCrypto crypto = SDFFactory.getInstance("127.0.0.1", standIn.getPort(), 5, 10, 2);
		crypto.SDF_LoginbyAppNameAndPwd(StandIns.APP, StandIns.PASSWORD);
		assertEquals(32, crypto.SDF_GenerateRandom(32).length);
	}
}
