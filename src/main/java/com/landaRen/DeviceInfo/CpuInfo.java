package com.landaRen.DeviceInfo;

import android.content.Context;

import java.io.File;

class CpuInfo {
	private static int coreCount = 0;
	private static long totalTime = 0L;
	private static long idleTime = 0L;
	private static long appTime = 0L;
	private static int usage = 0;
	private static int appUsage = 0;

	public static void init(Context context) {
		coreCount = countCores();
		update(0);
	}

	/**
	 * Samples /proc/stat and this process's /proc/[pid]/stat; usage is the share of the jiffies
	 * since the previous sample that were busy (all cores) or spent by this process.
	 */
	public static void update(int interval) {
		long[] times = readStat();
		if (times == null) {
			return;
		}
		long appNow = getAppTime(Device.getProcessId());
		long deltaTotal = times[0] - totalTime;
		if (totalTime > 0L && deltaTotal > 0L) {
			usage = (int) ((deltaTotal - (times[1] - idleTime)) * 100L / deltaTotal);
			appUsage = (int) ((appNow - appTime) * 100L / deltaTotal);
		}
		totalTime = times[0];
		idleTime = times[1];
		appTime = appNow;
	}

	public static int getCoreCount() {
		return coreCount;
	}

	/** Frequencies in MHz; the cpufreq files hold kHz. */
	public static int getCurFreq(int cpuIndex) {
		return SysfsReader.readInt(cpuFreqPath(cpuIndex, "scaling_cur_freq")) / 1000;
	}

	public static int getMaxFreq(int cpuIndex) {
		return SysfsReader.readInt(cpuFreqPath(cpuIndex, "cpuinfo_max_freq")) / 1000;
	}

	public static int getMinFreq(int cpuIndex) {
		return SysfsReader.readInt(cpuFreqPath(cpuIndex, "cpuinfo_min_freq")) / 1000;
	}

	/** Degrees Celsius from the first thermal zone whose type names the CPU, else zone 0. */
	public static int getTemperature() {
		String zone = "/sys/class/thermal/thermal_zone0";
		File[] zones = new File("/sys/class/thermal").listFiles();
		if (zones != null) {
			for (File z : zones) {
				String type = SysfsReader.readLine(z.getPath() + "/type");
				if (type != null && type.toLowerCase().contains("cpu")) {
					zone = z.getPath();
					break;
				}
			}
		}
		int temp = SysfsReader.readInt(zone + "/temp");
		// Most kernels report millidegrees.
		return temp > 1000 ? temp / 1000 : temp;
	}

	/** utime + stime of the process, in jiffies; 0 when its stat file cannot be read. */
	public static long getAppTime(int pid) {
		String line = SysfsReader.readLine("/proc/" + pid + "/stat");
		if (line == null) {
			return 0L;
		}
		try {
			// The command name may hold spaces; fields are counted after its closing parenthesis.
			String[] fields = line.substring(line.lastIndexOf(')') + 2).split("\\s+");
			return Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
		} catch (Exception e) {
			return 0L;
		}
	}

	public static long getTotalTime() {
		long[] times = readStat();
		return times == null ? 0L : times[0];
	}

	public static long getUsedTime() {
		long[] times = readStat();
		return times == null ? 0L : times[0] - times[1];
	}

	public static int getUsage() {
		return usage;
	}

	public static int getAppUsage() {
		return appUsage;
	}

	private static String cpuFreqPath(int cpuIndex, String name) {
		return "/sys/devices/system/cpu/cpu" + cpuIndex + "/cpufreq/" + name;
	}

	/** The "cpu" line of /proc/stat: {all jiffies, idle + iowait jiffies}. */
	private static long[] readStat() {
		String line = SysfsReader.readLine("/proc/stat");
		if (line == null || !line.startsWith("cpu ")) {
			return null;
		}
		String[] fields = line.trim().split("\\s+");
		long total = 0L;
		for (int i = 1; i < fields.length && i <= 8; i++) {
			total += Long.parseLong(fields[i]);
		}
		long idle = Long.parseLong(fields[4]) + (fields.length > 5 ? Long.parseLong(fields[5]) : 0L);
		return new long[] { total, idle };
	}

	/** Cores listed in /sys/devices/system/cpu/possible ("0-7"), else the JVM's count. */
	private static int countCores() {
		String possible = SysfsReader.readLine("/sys/devices/system/cpu/possible");
		if (possible != null) {
			try {
				int count = 0;
				for (String range : possible.trim().split(",")) {
					String[] ends = range.split("-");
					count += ends.length == 2 ? Integer.parseInt(ends[1]) - Integer.parseInt(ends[0]) + 1 : 1;
				}
				return count;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return Runtime.getRuntime().availableProcessors();
	}
}
