/*
 * Initializes Device with the Robolectric application and checks its getters against this machine:
 * the package name, a positive CPU count, total memory in bytes, and available memory, CPU time
 * and CPU usage within their ranges.
 */
package com.landaRen.DeviceInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.landaren.host.GameHostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

/** The device getters as a game calls them, after Initialize: what /proc and /sys hold here. */
@RunWith(GameHostRunner.class)
public class DeviceTest {

    @Test
    public void gettersReadThisMachine() throws Exception {
        Device.Initialize(RuntimeEnvironment.getApplication());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), Device.getPackageName());
        assertEquals(Runtime.getRuntime().availableProcessors() > 0, Device.getCpuNumber() > 0);
        // On Linux the first line of /proc/meminfo is MemTotal in kB. Stripping non-digits turns
        // "16318344 kB" into 16318344, and times 1024 that is 16709984256 bytes.
        String memTotal = Files.readAllLines(Paths.get("/proc/meminfo")).get(0).replaceAll("\\D+", "");
        assertEquals(Long.parseLong(memTotal) * 1024L, Device.getMemoryTotal());
        assertTrue(Device.getMemoryAvailable() > 0 && Device.getMemoryAvailable() <= Device.getMemoryTotal());
        assertTrue(Device.getCpuTimeUsed() > 0 && Device.getCpuTimeUsed() <= Device.getCpuTimeTotal());
        // Lets over a second pass before usage is read, and usage is then only required to lie
        // between 0 and 100.
        Thread.sleep(1200);
        assertTrue(Device.getCpuUsage() >= 0 && Device.getCpuUsage() <= 100);
    }
}
