/*
 * Reads a whole file into a byte array, and writes a byte array to a file, replacing its contents.
 */
package algo.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
	public static void main(String[] args) {
	}
	
	public static byte[] read(String filename) throws IOException {
		byte[] buf = null;
		try (FileInputStream in = new FileInputStream(filename)) {
			int len = in.available();
			buf = new byte[len];
			// The buffer size comes from available(), and the loop repeats because read may return
			// fewer bytes than asked.
			for (int n = 0; n < len; n += in.read(buf, n, len -n));
		}
		return buf;
	}

	public static void write(String filename, byte[] buf) throws IOException {
		try (FileOutputStream out = new FileOutputStream(filename)) {
			out.write(buf);
		}
	}
}
