/*
 * Serves as a static facade over the device-information classes. Initialize stores the context,
 * process id and package name, and initializes memory, CPU, network and battery state. It then
 * starts a timer that calls refresh every second to advance each class's interval-based counters.
 * The getters only delegate, so state-dependent values read as defaults until Initialize has run.
 * The battery power getters also trigger the next recompute in BatteryInfo.
 */
package com.landaRen.DeviceInfo;

import android.content.Context;
import android.os.Process;

import java.util.Timer;
import java.util.TimerTask;

public class Device {
	private static Timer timer;
	private static Context context = null;
	private static int processId;
	private static String packageName;
	public static void Initialize(Context context) {
		Device.context = context;

		// With a null context the process id and package name stay unset, but the subsystems below
		// are still initialized with null.
		if (Device.context != null) {
			try {
				processId = Process.myPid();
				packageName = Device.context.getPackageName();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		MemoryInfo.init(Device.context);
		CpuInfo.init(Device.context);
		NetworkStatus.register(Device.context);
		BatteryInfo.init(Device.context);

		try {
			// Calling Initialize again cancels the previous timer, so only one refresh task runs.
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			// The first run is immediate, then runs repeat with a fixed delay of 1000 ms. new
			// Timer() uses a non-daemon thread, which keeps running until it is cancelled.
			timer.schedule(new TimerTask() {
				public void run() {
					// Passes the nominal 1000 ms rather than the measured time, so every
					// interval-based rate assumes exactly one second per tick.
					Device.refresh(1000);
				}
			}, 0L, 1000L);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private static void refresh(int interval) {
		// One try covers all four updates, so an exception in an earlier one skips the later ones
		// for that tick only.
		try {
			MemoryInfo.update(interval);
			CpuInfo.update(interval);
			NetworkStatus.accumulateElapsed(interval);
			BatteryInfo.accumulate(interval);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int getBatteryCapacity() {
		return BatteryInfo.getCapacity();
	}
	public static int getBatteryCurrent() {
		return BatteryInfo.getCurrent();
	}
	public static int getBatteryLevel() {
		return BatteryInfo.getLevel();
	}
	public static int getBatteryMaxLevel() {
		return BatteryInfo.getMaxLevel();
	}
	public static int getBatteryPower() {
		// Besides returning the value, this marks the battery average for recompute on the next
		// tick. The first call therefore returns what the previous window produced, which is 0 at
		// start.
		return BatteryInfo.getPower();
	}
	public static int getBatteryPowerCurrent() {
		return BatteryInfo.getPowerCurrent();
	}
	public static int getBatteryStatus() {
		return BatteryInfo.getStatus();
	}
	public static String getBatteryTechnolegy() {
		return BatteryInfo.getTechnology();
	}
	public static int getBatteryTemperature() {
		return BatteryInfo.getTemperature();
	}
	public static int getBatteryVoltage() {
		return BatteryInfo.getVoltage();
	}
	public static int getCpuCurFreq(int cpuIndex) {
		return CpuInfo.getCurFreq(cpuIndex);
	}
	public static int getCpuCurrent(int cpuIndex) {
		return BatteryInfo.getCpuCurrent(cpuIndex);
	}
	public static double getCpuCurrentTotal() {
		return BatteryInfo.getCpuCurrentTotal();
	}
	public static int getCpuMaxFreq(int cpuIndex) {
		return CpuInfo.getMaxFreq(cpuIndex);
	}
	public static int getCpuMinFreq(int cpuIndex) {
		return CpuInfo.getMinFreq(cpuIndex);
	}
	public static int getCpuNumber() {
		return CpuInfo.getCoreCount();
	}
	public static long getCpuPowerTimeTotal() {
		return BatteryInfo.getCpuPowerTimeTotal();
	}
	public static int getCpuTemp() {
		return CpuInfo.getTemperature();
	}
	public static long getCpuTimeApp() {
		// Uses the pid stored by Initialize, which is 0 if Initialize never ran with a context.
		return CpuInfo.getAppTime(processId);
	}
	public static long getCpuTimeTotal() {
		return CpuInfo.getTotalTime();
	}
	public static long getCpuTimeUsed() {
		return CpuInfo.getUsedTime();
	}
	public static int getCpuUsage() {
		return CpuInfo.getUsage();
	}
	public static int getCpuUsageApp() {
		return CpuInfo.getAppUsage();
	}
	public static int getGpuCurFreq() {
		return GpuInfo.getCurFreq();
	}
	public static int getGpuMaxFreq() {
		return GpuInfo.getMaxFreq();
	}
	public static int getGpuMinFreq() {
		return GpuInfo.getMinFreq();
	}
	public static long getMemoryApp() {
		return MemoryInfo.getAppMemory();
	}
	public static long getMemoryAvailable() {
		return MemoryInfo.getAvailable();
	}
	public static int getMemoryCurFreq() {
		return MemoryInfo.getCurFreq();
	}
	public static long getMemoryTotal() {
		return MemoryInfo.getTotal();
	}
	public static String getNetworkAddress() {
		return NetworkStatus.getIpAddress2();
	}
	public static long getNetworkAppRxBytes() {
		return NetworkStatus.getUidRxBytes();
	}
	public static long getNetworkAppRxRate() {
		return NetworkStatus.getUidRxRate();
	}
	public static long getNetworkAppTxBytes() {
		return NetworkStatus.getUidTxBytes();
	}
	public static long getNetworkAppTxRate() {
		return NetworkStatus.getUidTxRate();
	}
	public static long getNetworkMobileRxBytes() {
		return NetworkStatus.getMobileRxBytes();
	}
	public static long getNetworkMobileRxRate() {
		return NetworkStatus.getMobileRxRate();
	}
	public static long getNetworkMobileTxBytes() {
		return NetworkStatus.getMobileTxBytes();
	}
	public static long getNetworkMobileTxRate() {
		return NetworkStatus.getMobileTxRate();
	}
	public static int getNetworkSignal() {
		return NetworkStatus.getSignalStrength();
	}
	public static int getNetworkStrength() {
		return NetworkStatus.getSignalLevel();
	}
	public static long getNetworkTotalRxBytes() {
		return NetworkStatus.getTotalRxBytes();
	}
	public static long getNetworkTotalRxRate() {
		return NetworkStatus.getTotalRxRate();
	}
	public static long getNetworkTotalTxBytes() {
		return NetworkStatus.getTotalTxBytes();
	}
	public static long getNetworkTotalTxRate() {
		return NetworkStatus.getTotalTxRate();
	}
	public static int getNetworkType() {
		return NetworkStatus.getNetworkType();
	}
	public static int getNetworkWifiRssi() {
		return NetworkStatus.getRssi();
	}
	public static int getNetworkWifiState() {
		return NetworkStatus.getWifiState();
	}
	public static int getNetworkWifiStrength() {
		return NetworkStatus.getRssiLevel();
	}
	public static String getPackageName() {
		// Null until Initialize runs with a non-null context.
		return packageName;
	}
	public static int getProcessId() {
		return processId;
	}
	public static long getStorageAvailableSize() {
		return StorageStats.getAvailableStorage();
	}
	public static long getStorageTotalSize() {
		return StorageStats.getTotalStorage();
	}
	public static boolean isNetworkAvailable() {
		return NetworkStatus.isNetworkAvailable();
	}
}
