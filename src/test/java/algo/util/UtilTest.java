/*
 * Tests FileUtil writing and reading bytes through a temporary file, including the error for a
 * missing folder, and tests the line layout of PrintUtil.toHexString.
 */
package algo.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.quatetix.util.PrintUtil;

import java.io.File;
import java.io.IOException;

import org.junit.Test;

public class UtilTest {

	@Test
	public void fileWriteThenRead() throws Exception {
		File file = File.createTempFile("fileutil", ".bin");
		file.deleteOnExit();
		byte[] data = new byte[3000];
		for (int i = 0; i < data.length; i++) {
			// Casting i to byte wraps every 256, so the 3000 bytes cycle through all byte values
			// many times.
			data[i] = (byte) i;
		}
		FileUtil.write(file.getPath(), data);
		assertArrayEquals(data, FileUtil.read(file.getPath()));
		try {
			// The parent folder, the temp file's path plus .missing, is never created, so write
			// must throw IOException.
			FileUtil.write(new File(file.getPath() + ".missing", "out.bin").getPath(), data);
			fail("write into a missing folder reported no error");
		} catch (IOException expected) {
		}
	}

	@Test
	public void hexStringBreaksLineEvery16Bytes() {
		byte[] data = new byte[17];
		data[0] = (byte) 0xAB;
		data[16] = 0x0F;
		// Each byte prints as two uppercase hex digits and a space. A newline follows the
		// sixteenth byte, so byte 17 (0F) starts the second line.
		assertEquals("AB 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 \n0F ", PrintUtil.toHexString(data));
	}
}
