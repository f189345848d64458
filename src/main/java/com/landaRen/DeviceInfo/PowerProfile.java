/*
 * Reads the platform's internal power profile by reflection. loadProfile builds
 * com.android.internal.os.PowerProfile, takes its static power map, and keeps the CPU speed table,
 * the CPU active-current table and the battery capacity. getActiveCurrent maps a frequency to a
 * current through findSpeedIndex and returns 0 whenever the tables are missing, so callers get 0
 * until loadProfile succeeds.
 */
package com.landaRen.DeviceInfo;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class PowerProfile {
	private static HashMap<String, Object> powerMap;
	private static Double[] cpuSpeeds;
	private static Double[] cpuActive;
	private static Double batteryCapacity = 0.0D;

	public static int getCapacity() {
		// Capacity can become null when the map lookup or the public method yields no value.
		if (batteryCapacity != null) {
			return batteryCapacity.intValue();
		}
		return 0;
	}

	public static int getActiveCurrent(int frequency) {
		if (cpuActive == null) {
			return 0;
		}
		try {
			int i = findSpeedIndex(frequency);
			if (i < 0) {
				return 0;
			}
			// The two tables come from separate keys, so an index that is valid for speeds may be
			// out of range for currents.
			if (i >= cpuActive.length) {
				return 0;
			}
			return cpuActive[i].intValue();
		} catch (Exception e) {
			return 0;
		}
	}

	public static void loadProfile(Context context) {
		if (context != null) {
			try {
				Class powerProfileClass = context.getClassLoader().loadClass("com.android.internal.os.PowerProfile");
				Constructor ctor = powerProfileClass.getConstructor(new Class[] { Context.class });
				Object powerProfile = ctor.newInstance(new Object[] { context });

				Object powerMapObj = null;
				Field[] declaredField = powerProfileClass.getDeclaredFields();
				for (int i = 0; i < declaredField.length; i++) {
					Field f = declaredField[i];
					if ("sPowerMap".equals(f.getName()) || "sPowerArrayMap".equals(f.getName())) {
						f.setAccessible(true);
						powerMapObj = f;
						break;
					}
				}

				if (powerMapObj != null) {
					// Any exception from here on, such as a value of an unexpected type, is caught
					// below and keeps the fields assigned up to that point.
					powerMap = (HashMap)((Field)powerMapObj).get(powerProfileClass);
					if (powerMap != null) {
						cpuSpeeds = (Double[])powerMap.get("cpu.speeds");
						cpuActive = (Double[])powerMap.get("cpu.active");

						batteryCapacity = ((Double)powerMap.get("battery.capacity"));
					}
				}

				// When no map is found, or the map lacks the capacity, capacity comes from the public
				// method instead; without a map the CPU tables stay null.
				if (powerMap == null || batteryCapacity == null) {
					Method getAveragePower = powerProfileClass.getMethod("getAveragePower", new Class[] { String.class });
					Method getBatteryCapacity = powerProfileClass.getMethod("getBatteryCapacity", new Class[0]);
					batteryCapacity = (Double)getBatteryCapacity.invoke(powerProfile, new Object[0]);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the first index whose speed is at least freq, clamped to the last index. Speeds
	 * 300000, 600000, 1200000 give 2 for 700000 and also 2 for 2000000, and an empty or missing
	 * table gives -1.
	 */
	static int findSpeedIndex(int freq) {
		if ((cpuSpeeds == null) || (cpuSpeeds.length < 1)) {
			return -1;
		}
		int i = 0;
		while (i < cpuSpeeds.length) {
			if (freq <= cpuSpeeds[i].doubleValue()) {
				break;
			}

			i++;
		}

		return Math.min(i, cpuSpeeds.length - 1);
	}
}
