package algo.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtil {
	public static void main(String[] args) {
	}
	
	public static byte[] read(String filename) {
		byte[] buf = null;
		try {
			FileInputStream in = new FileInputStream(filename);
			int len = in.available();
			buf = new byte[len];
			for (int n = 0; n < len; n += in.read(buf, n, len -n));
			in.close();
		} catch (Exception exc) {}
		return buf;
	}

	public static void write(String filename, byte[] buf) {
		try {
			FileOutputStream out = new FileOutputStream(filename);
			out.write(buf);
			out.close();
		} catch (Exception exc) {}
	}
}
