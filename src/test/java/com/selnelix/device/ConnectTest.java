/*
 * Loads the client from an explicit swsds.ini path. A missing file must raise CryptoException. A
 * file from StandIns.ini with a logfile entry appended must allow login and random-number calls,
 * and must produce a log in a SwxaLog folder beside the file.
 */
package com.selnelix.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selnelix.device.crypto.CryptoException;
import com.selnelix.device.crypto.SDFCrypto;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Test;

public class ConnectTest {

	@Test
	public void connectFromConfigFile() throws Exception {
		try {
			SDFFactory.getInstance("/nonexistent/swsds.ini");
			fail("missing config file accepted");
		} catch (CryptoException expected) {
		}
		File ini = StandIns.ini(Files.createTempDirectory("ccsp").toFile(), StandIns.start().getPort());
		// 配置值保留大小写：日志写入 SwxaLog/Client.log
		Files.write(ini.toPath(), "logfile = Client.log\n".getBytes(), StandardOpenOption.APPEND);
		SDFCrypto crypto = SDFFactory.getInstance(ini.getPath());
		crypto.SDF_LoginbyAppNameAndPwd(StandIns.APP, StandIns.PASSWORD);
		assertEquals(16, crypto.SDF_GenerateRandom(16).length);
		// The log appears with a .0 suffix inside SwxaLog next to the ini file, not in the working
		// directory.
		assertTrue(new File(ini.getParentFile(), "SwxaLog/Client.log.0").exists());
	}
}
