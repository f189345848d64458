/*
 * Keeps byte counts of total and available system memory and of this process's resident memory.
 * Only update refreshes them, and init calls it once, so the getters return the last sample.
 * getCurFreq reads the memory bus clock fresh on each call. Any missing file or key gives 0.
 */
package com.landaRen.DeviceInfo;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

class MemoryInfo {
	private static long total = 0L;
	private static long available = 0L;
	private static long appMemory = 0L;

	public static void init(Context context) {
		update(0);
	}

	/** Sizes in bytes: MemTotal and MemAvailable of /proc/meminfo, VmRSS of this process. */
	public static void update(int interval) {
		// meminfo lists kB, so a line "MemTotal:  3805184 kB" becomes 3805184 * 1024 bytes.
		total = readKb("/proc/meminfo", "MemTotal:") * 1024L;
		available = readKb("/proc/meminfo", "MemAvailable:") * 1024L;
		appMemory = readKb("/proc/" + Device.getProcessId() + "/status", "VmRSS:") * 1024L;
	}

	public static long getTotal() {
		return total;
	}

	public static long getAvailable() {
		return available;
	}

	public static long getAppMemory() {
		return appMemory;
	}

	/** The memory bus clock in MHz from the devfreq node whose name holds "ddr" (Hz); 0 if none. */
	public static int getCurFreq() {
		File[] nodes = new File("/sys/class/devfreq").listFiles();
		if (nodes != null) {
			for (File node : nodes) {
				if (node.getName().toLowerCase().contains("ddr")) {
					return (int) (SysfsReader.readLong(node.getPath() + "/cur_freq") / 1000000L);
				}
			}
		}
		return 0;
	}

	private static long readKb(String path, String key) {
		File file = new File(path);
		if (!file.canRead()) {
			return 0L;
		}
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith(key)) {
					// Takes the first token after the key. A value that is not a number throws, is
					// caught below, and gives 0.
					return Long.parseLong(line.substring(key.length()).trim().split("\\s+")[0]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0L;
	}
}
