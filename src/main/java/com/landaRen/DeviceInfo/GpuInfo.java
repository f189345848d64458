/*
 * Reports the GPU's current, maximum and minimum clock in MHz from sysfs. Each getter uses the
 * kgsl directory when it exists, else devfreq, which takes the first /sys/class/devfreq node whose
 * name suggests a GPU. Unreadable files give 0.
 */
package com.landaRen.DeviceInfo;

import java.io.File;

class GpuInfo {
	private static final String KGSL = "/sys/class/kgsl/kgsl-3d0";

	/** GPU clocks in MHz: Adreno's kgsl node, else a devfreq node named for the GPU; 0 if none. */
	public static int getCurFreq() {
		if (new File(KGSL).exists()) {
			return (int) (SysfsReader.readLong(KGSL + "/gpuclk") / 1000000L);
		}
		return devfreq("cur_freq");
	}

	public static int getMaxFreq() {
		if (new File(KGSL).exists()) {
			return (int) (SysfsReader.readLong(KGSL + "/max_gpuclk") / 1000000L);
		}
		return devfreq("max_freq");
	}

	public static int getMinFreq() {
		if (new File(KGSL).exists()) {
			// Unlike the other kgsl files, this one is read as MHz already, so it is not divided.
			return SysfsReader.readInt(KGSL + "/min_clock_mhz");
		}
		return devfreq("min_freq");
	}

	private static int devfreq(String name) {
		File[] nodes = new File("/sys/class/devfreq").listFiles();
		if (nodes != null) {
			for (File node : nodes) {
				String n = node.getName().toLowerCase();
				if (n.contains("gpu") || n.contains("mali") || n.contains("kgsl")) {
					return (int) (SysfsReader.readLong(node.getPath() + "/" + name) / 1000000L);
				}
			}
		}
		return 0;
	}
}
