/*
 * Finds the directory holding the class's code. The path is URL-decoded; a jar file resolves to
 * its parent folder, anything else to the path itself, and any failure to ".".
 */
package com.selnelix.util;

import java.io.File;
import java.net.URLDecoder;

/**
 * 获取类所在jar包(或classes目录)的路径
 */
public class JarUtil {

	private String jarPath;

	public JarUtil(Class<?> clazz) {
		try {
			String path = clazz.getProtectionDomain().getCodeSource().getLocation().getPath();
			File file = new File(URLDecoder.decode(path, "UTF-8"));
			jarPath = file.isFile() ? file.getParent() : file.getPath();
		} catch (Exception e) {
			jarPath = ".";
		}
	}

	/**
	 * @return jar包或classes目录所在的文件夹
	 */
	public String getJarPath() {
		return jarPath;
	}
}
