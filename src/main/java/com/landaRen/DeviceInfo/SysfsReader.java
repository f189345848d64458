package com.landaRen.DeviceInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

class SysfsReader {
	/**
	 * First line of a /proc or /sys file, or null when the file is missing or unreadable.
	 */
	public static String readLine(String path) {
		File file = new File(path);
		if (!file.exists() || !file.canRead()) {
			return null;
		}
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			return reader.readLine();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The leading number of the file; 0 when it is missing or holds no number.
	 */
	public static int readInt(String path) {
		return (int) readLong(path);
	}

	public static long readLong(String path) {
		String line = readLine(path);
		if (line == null) {
			return 0L;
		}
		try {
			return Long.parseLong(line.trim().split("\\s+")[0]);
		} catch (Exception e) {
			return 0L;
		}
	}
}
