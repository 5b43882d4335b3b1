/*
 * Starts two services with StandIns.start, connects one SDFCrypto to both using a fresh temporary
 * directory, and leaves the checks to StandIns.callsGoOnWhenOneStops.
 */
package com.selnelix.device;

import com.selnelix.device.crypto.SDFCrypto;
import com.selnelix.stub.CcspStandIn;

import java.nio.file.Files;

import org.junit.Test;

public class TwoServicesTest {

	@Test
	public void callsGoOnWhenOneServiceStops() throws Exception {
		CcspStandIn first = StandIns.start(), second = StandIns.start();
		SDFCrypto crypto = StandIns.connect(Files.createTempDirectory("ccsp").toFile(), first, second);
		StandIns.callsGoOnWhenOneStops(crypto, first, second);
	}
}
