/*
 * Checks that SDFFactory.getInstance with no arguments finds swsds.ini under the etc folder of
 * user.home.
 */
package com.selnelix.device;

import static org.junit.Assert.assertEquals;

import com.selnelix.device.crypto.SDFCrypto;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ConnectDefaultTest {

	@Test
	public void findsIniInHomeEtc() throws Exception {
		File home = Files.createTempDirectory("home").toFile();
		File etc = new File(home, "etc");
		etc.mkdirs();
		StandIns.ini(etc, StandIns.start().getPort());
		// user.home is changed before getInstance so the lookup reaches the freshly written file.
		// The property stays changed for the rest of the JVM.
		System.setProperty("user.home", home.getPath());
		SDFCrypto crypto = SDFFactory.getInstance();
		crypto.SDF_LoginbyAppNameAndPwd(StandIns.APP, StandIns.PASSWORD);
		assertEquals(8, crypto.SDF_GenerateRandom(8).length);
	}
}
