/*
 * Keeps battery readings in static fields and estimates CPU current from per-core frequency
 * residency and the platform power profile. init must run first: it registers a receiver whose
 * broadcasts refresh status, level, temperature and voltage, and it loads PowerProfile. A periodic
 * caller, Device's timer, feeds accumulate. getPower and getPowerCurrent set updatePending, so the
 * next accumulate turns the change in getCpuCurrentTotal into averageCurrent.
 */
package com.landaRen.DeviceInfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.io.File;
import java.util.Scanner;

public class BatteryInfo {
	private static BatteryManager batteryManager;
	private static int status;
	private static int scale;
	private static int level;
	private static int temperature;
	private static int voltage;
	private static String technology;
	private static Boolean updatePending = false;
	private static int elapsedMs = 0;
	private static int averageCurrent = 0;
	private static double lastTotal = 0.0D;
	public static int getStatus() {
		return status;
	}
	public static int getCpuCurrent(int cpuIndex) {
		int MHz = CpuInfo.getCurFreq(cpuIndex);
		return PowerProfile.getActiveCurrent(MHz);
	}
	private static void refreshStatus() {
	}

	public static void init(Context context) {
		if (context != null) {
			try {
				batteryManager = ((BatteryManager)context.getSystemService("batterymanager"));
				IntentFilter ifilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
				BatteryReceiver batteryReceiver = new BatteryReceiver();
				// The battery broadcast is sticky, so registering returns its latest intent. If
				// that intent is null, the exception is caught, and the fields below and the power
				// profile stay unloaded.
				Intent batteryStatus = context.registerReceiver(batteryReceiver, ifilter);

				// Shifts the reported status down by one, so a missing extra gives 0.
				status = batteryStatus.getIntExtra("status", 1) - 1;
				scale = batteryStatus.getIntExtra("scale", 0);
				level = batteryStatus.getIntExtra("level", 0);
				BatteryInfo.temperature = batteryStatus.getIntExtra("temperature", 0);
				BatteryInfo.voltage = batteryStatus.getIntExtra("voltage", 0);
				BatteryInfo.technology = batteryStatus.getStringExtra("technology");
				BatteryInfo.refreshStatus();

				PowerProfile.loadProfile(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static int getMaxLevel() {
		return scale;
	}

	// The average current is only recomputed after getPower or getPowerCurrent has been called
	public static void accumulate(int intervalMs) {
		elapsedMs += intervalMs;
		if (!BatteryInfo.updatePending) {
			return;
		}

		double total = BatteryInfo.getCpuCurrentTotal();
		if (BatteryInfo.lastTotal > 0.0D) {
			// Converts the change in current-hours since the last recompute into a current over
			// elapsedMs, which has been accumulating since then. For example, 0.5 over 2000 ms
			// gives 0.5 * 3600000 / 2000 = 900. The first recompute only records lastTotal.
			BatteryInfo.averageCurrent = (int)((total - BatteryInfo.lastTotal) * 1000.0D * 3600.0D / elapsedMs);
		}

		BatteryInfo.lastTotal = total;
		BatteryInfo.updatePending = false;

		elapsedMs = 0;
	}

	public static int getLevel() {
		return level;
	}

	public static int getTemperature() {
		return temperature;
	}

	public static int getVoltage() {
		// The sysfs value is taken as microvolts and scaled to millivolts, so 3850000 gives 3850.
		// A read of 0 or less falls back to the broadcast value.
		int uv = SysfsReader.readInt("/sys/class/power_supply/Battery/voltage_now");
		if (uv > 0) {
			return uv / 1000;
		}
		return voltage;
	}

	public static String getTechnology() {
		return technology;
	}

	public static int getCapacity() {
		return PowerProfile.getCapacity();
	}

	public static int getCurrent() {
		return SysfsReader.readInt("/sys/class/power_supply/Battery/current_now");
	}

	public static long getCpuPowerTimeTotal() {
		File file;
		int count = CpuInfo.getCoreCount();
		long total = 0L;

		for (int i = 0; i < count; i++) {
			String path = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/stats/time_in_state";
			try {
				file = new File(path);
				if ((file.exists()) && (file.canRead())) {
					Scanner scan = new Scanner(file);
					try {
						// Each line holds a frequency followed by a time. The frequency is skipped
						// and only the times are summed across all cores, and a parse error ends
						// the sum for that file alone.
						while (scan.hasNext()) {
							scan.next();
							total += scan.nextLong();
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						scan.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return total;
	}

	public static double getCpuCurrentTotal() {
		File file;
		int count = CpuInfo.getCoreCount();
		double total = 0.0D;

		for (int i = 0; i < count; i++) {
			String path = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/stats/time_in_state";

			try {
				file = new File(path);
				if ((file.exists()) && (file.canRead())) {
					Scanner scan = new Scanner(file);
					try {
						while (scan.hasNext()) {
							int freq = scan.nextInt();
							// time_in_state counts in 10 ms units; converted to milliseconds.
							long time = scan.nextLong() * 10L;
							total += PowerProfile.getActiveCurrent(freq) * time;
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						scan.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Dividing by 3600000 turns milliseconds into hours: a current of 200 over 18000 ticks
		// (180000 ms) adds 36000000, giving 10.
		return total / 3600000.0D;
	}

	public static int getPower() {
		updatePending = true;
		// Returns the average from the last recompute (0 before any), multiplied by voltage in mV
		// and divided by 1000, so 900 at 3850 mV gives 3465.
		return averageCurrent * getVoltage() / 1000;
	}

	public static int getPowerCurrent() {
		updatePending = true;
		return averageCurrent;
	}
	
	public static class BatteryReceiver extends BroadcastReceiver
	{
		public void onReceive(Context context, Intent intent) {
			try {
				// Scale and technology are set only by init; each broadcast refreshes just these
				// four values.
				status = intent.getIntExtra("status", 1) - 1;
				level = intent.getIntExtra("level", 0);
				temperature = intent.getIntExtra("temperature", 0);
				voltage = intent.getIntExtra("voltage", 0);
				refreshStatus();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
