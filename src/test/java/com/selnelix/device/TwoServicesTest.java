package com.selnelix.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnelix.device.crypto.SDFCrypto;
import com.selnelix.stub.CcspStandIn;

import java.nio.file.Files;

import org.junit.Test;

public class TwoServicesTest {

	@Test
	public void callsGoOnWhenOneServiceStops() throws Exception {
		CcspStandIn first = StandIns.start(), second = StandIns.start();
		SDFCrypto crypto = StandIns.connect(Files.createTempDirectory("ccsp").toFile(), first, second);
		for (int i = 0; i < 4; i++) {
			assertEquals(8, crypto.SDF_GenerateRandom(8).length);
		}
		CcspStandIn serving = first.getServed() > 0 ? first : second;
		CcspStandIn other = serving == first ? second : first;
		serving.stop();
		int before = other.getServed();
		for (int i = 0; i < 4; i++) {
			assertEquals(8, crypto.SDF_GenerateRandom(8).length);
		}
		assertTrue(other.getServed() >= before + 4);
	}
}
