/*
 * Keeps a static snapshot of the device's network state for callers that poll. register stores the
 * system managers and wires two update paths: a broadcast receiver for the Wi-Fi state and RSSI,
 * and a ConnectivityManager callback for availability, transport type and IP address. The
 * accessors read those shared fields, or TrafficStats directly for byte counts. Traffic rates are
 * computed lazily: a rate getter marks the figures stale, and the next accumulateElapsed call
 * turns counter deltas over the summed milliseconds into bytes per second. register must run
 * first, because the address lookup and the callback use the managers it stores.
 */
package com.landaRen.DeviceInfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

class NetworkStatus {
    /**
     * Both managers are set only in register, and the Wi-Fi address lookup and the network
     * callback need them.
     */
    static private ConnectivityManager connectivityManager;
    static private WifiManager wifiManager;
    /**
     * Set true in onNetworkAvailable and false in resetNetworkState; no other code writes it.
     */
    static private Boolean networkAvailable = false;
    static private int signalStrength = 0;
    /**
     * Transport code from getTransportType; 0 means none or unknown and selects no IP address.
     */
    static private int networkType     = 0;
    static private String localIpAddress;
    static private String wifiIpAddress;
    /**
     * Set by any rate getter and cleared by accumulateElapsed after it recomputes, so rates are
     * only refreshed while something is reading them.
     */
    static private Boolean trafficStale = false;
    /**
     * Milliseconds summed across accumulateElapsed calls since the last recompute; it is the
     * divisor for every rate.
     */
    static private int elapsedMs        = 0;
    /**
     * Counter readings taken at the last recompute; a value of zero or below counts as no
     * baseline, so the matching rate is not computed.
     */
    static private long lastTotalRxBytes  = 0;
    static private long lastTotalTxBytes  = 0;
    static private long lastMobileRxBytes = 0;
    static private long lastMobileTxBytes = 0;
    static private long lastUidRxBytes    = 0;
    static private long lastUidTxBytes    = 0;
    /**
     * Bytes per second from the last recompute; the getters return these as they stand.
     */
    static private long totalRxRate  = 0;
    static private long totalTxRate  = 0;
    static private long mobileRxRate = 0;
    static private long mobileTxRate = 0;
    static private long uidRxRate    = 0;
    static private long uidTxRate    = 0;
    /**
     * Last WifiManager state constant seen; any value other than WIFI_STATE_ENABLED forces rssi to
     * 0.
     */
    static private int wifiState = 0;
    /**
     * Last Wi-Fi RSSI from the registration intent or from RSSI broadcasts, or 0 while Wi-Fi is
     * not enabled.
     */
    static private int rssi = 0;

    /**
     * Updates wifiState and rssi from the two broadcasts register subscribes it to; both branches
     * end in clearRssi, so an RSSI value never outlives an enabled Wi-Fi state.
     */
    static public class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A null action throws in the switch; the catch swallows that and any other failure,
            // so nothing propagates out of the receiver.
            try {
                switch (intent.getAction()) {
                    case WifiManager.WIFI_STATE_CHANGED_ACTION:
                        wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                        refreshWifiState();
                        break;

                    case WifiManager.RSSI_CHANGED_ACTION:
                        rssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, WifiManager.WIFI_STATE_UNKNOWN);
                        // An RSSI update that arrives while Wi-Fi is not enabled is zeroed at
                        // once.
                        clearRssi();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // <editor-fold desc="Public Accessors (Helpers)">
    // -------------------------------------------------------------------------
    static public void register(Context context) {
        if (context == null) return;
        try {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);

            // WIFI_STATE_CHANGED_ACTION is sticky, so registering returns its last intent, which
            // seeds the state before any new broadcast; rssi is read from that same intent and
            // falls back to the default when the extra is absent.
            Intent stateIntent = context.registerReceiver(new WifiStateReceiver(), intentFilter);
            wifiState = stateIntent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            rssi = stateIntent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, WifiManager.WIFI_STATE_UNKNOWN);
            refreshWifiState();

            // NetworkRequest and NetworkCallback need API 21, so older devices keep the defaults:
            // unavailable, type 0, no address.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (connectivityManager != null) {
                    // The request is built with no criteria. onAvailable goes through
                    // onNetworkAvailable; a capability change updates only the type and does not
                    // re-read the cached address; onLost clears everything.
                    connectivityManager.requestNetwork(
                            new NetworkRequest.Builder().build(),
                            new ConnectivityManager.NetworkCallback() {
                                @Override
                                public void onAvailable(Network network) {
                                    super.onAvailable(network);
                                    NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(network);
                                    onNetworkAvailable(nc);
                                }

                                @Override
                                public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                                    super.onCapabilitiesChanged(network, networkCapabilities);
                                    NetworkStatus.updateNetworkType(networkCapabilities);
                                }

                                @Override
                                public void onLost(Network network) {
                                    super.onLost(network);
                                    NetworkStatus.resetNetworkState();
                                }
                            }
                    );
                }
            }
        }
        catch (Exception e) {
            // A failure here can leave registration half done, for example with the managers set
            // but no network callback.
            e.printStackTrace();
        }
    }
    // </editor-fold>

    // <editor-fold desc="Connectivity Accessors">
    // -------------------------------------------------------------------------
    static public boolean isNetworkAvailable() {
        return networkAvailable;
    }

    static public int getSignalStrength() {
        return signalStrength;
    }
    /**
     * Scales signalStrength with the same 0 to 100 mapping used for the Wi-Fi RSSI.
     */
    static public int getSignalLevel() {
        return rssiToLevel(signalStrength);
    }

    static public int getNetworkType() {
        return networkType;
    }
    // </editor-fold>

    // <editor-fold desc="WIFI Access Point">
    // -------------------------------------------------------------------------
    static public int getWifiState() {
        return wifiState;
    }

    // -------------------------------------------------------------------------
    static public int getRssi() {
        return rssi;
    }

    /**
     * Example: an rssi of -70 gives 60, and 0 (Wi-Fi not enabled) gives 0.
     */
    static public int getRssiLevel() {
        return rssiToLevel(rssi);
    }
    // </editor-fold>

    // <editor-fold desc="Network Throughput">
    // -------------------------------------------------------------------------
    static public long getTotalRxBytes() {
        return android.net.TrafficStats.getTotalRxBytes();
    }

    static public long getTotalTxBytes() {
        return android.net.TrafficStats.getTotalTxBytes();
    }

    /**
     * Returns the rate from the previous recompute and marks it stale, so a newer value appears
     * only after the next accumulateElapsed call; the other rate getters work the same way.
     */
    static public long getTotalRxRate() {
        trafficStale = true;
        return totalRxRate;
    }

    static public long getTotalTxRate() {
        trafficStale = true;
        return totalTxRate;
    }

    // -------------------------------------------------------------------------
    static public long getMobileRxBytes() {
        return android.net.TrafficStats.getMobileRxBytes();
    }

    static public long getMobileTxBytes() {
        return android.net.TrafficStats.getMobileTxBytes();
    }

    static public long getMobileRxRate() {
        trafficStale = true;
        return mobileRxRate;
    }

    static public long getMobileTxRate() {
        trafficStale = true;
        return mobileTxRate;
    }

    // -------------------------------------------------------------------------
    static public long getUidRxBytes() {
        // Passes the value of Device.getProcessId() as the uid argument to TrafficStats.
        return android.net.TrafficStats.getUidRxBytes(Device.getProcessId());
    }

    static public long getUidTxBytes() {
        return android.net.TrafficStats.getUidTxBytes(Device.getProcessId());
    }

    static public long getUidRxRate() {
        trafficStale = true;
        return uidRxRate;
    }

    static public long getUidTxRate() {
        trafficStale = true;
        return uidTxRate;
    }
    // </editor-fold>

    // <editor-fold desc="Network Addresses">
    // -------------------------------------------------------------------------
    static public String getIpAddress2() {
        // Returns the address cached for the current transport. It is null before a network is
        // available, after one is lost, and for transports other than cellular and Wi-Fi.
        String address = null;
        // Network type codes as returned by getTransportType.
        switch (networkType)
        {
            case 1: // cellular
                address = localIpAddress;
                break;
            case 2: // Wi-Fi
                address = wifiIpAddress;
                break;
            default:
                break;
        }

        return address;
    }
    // </editor-fold>

    // <editor-fold desc="Helper Functions">
    // -------------------------------------------------------------------------
    static private void refreshIpAddress() {
        // Both caches are cleared first, so an address from the previous transport cannot be
        // returned for the new one.
        clearAddresses();
        switch (networkType)
        {
            case 1: // cellular
                findLocalIpAddress();
                break;
            case 2: // Wi-Fi
                readWifiIpAddress();
                break;
            default:
                break;
        }
    }

    static private void refreshWifiState() {
        clearRssi();
    }

    static private void findLocalIpAddress() {
        localIpAddress = null;
        try {
            // The break leaves only the inner loop, so the scan goes on across interfaces. The
            // value kept is the first non-loopback, non-link-local address of the last interface
            // that has one, in IPv4 or IPv6 text. A failure keeps whatever was found so far.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                 en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr =
                     intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        localIpAddress = inetAddress.getHostAddress();
                        break;
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    static private void readWifiIpAddress() {
        // If reading the connection fails, wifiIpAddress keeps the null that refreshIpAddress set
        // just before.
        if (wifiManager.isWifiEnabled()) {
            try {
                WifiInfo connection = wifiManager.getConnectionInfo();
                wifiIpAddress = formatIpAddress(connection.getIpAddress());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            wifiIpAddress = null;
        }
    }

    /**
     * Maps dBm to 0 to 100. Values from -50 up to -1 give 100; -100 or below, and any value of 0
     * or above, give 0. In between the result rises 2 per dB, so -70 gives (-70 + 100) * 2 = 60.
     */
    static private int rssiToLevel(int rssi) {
        int level = 0;
        if (rssi < 0) {
            if (rssi > -100)
                level = (rssi < -50) ? (rssi + 100) * 2 : 100;
        }
        return level;
    }

    static private void clearRssi() {
        if (wifiState != WifiManager.WIFI_STATE_ENABLED) {
            rssi = 0;
        }
    }

    static private void clearAddresses() {
        localIpAddress = null;
        wifiIpAddress = null;
    }

    /**
     * Called from onLost; it restores the values reported before any network was seen.
     */
    static private void resetNetworkState() {
        networkAvailable = false;
        signalStrength   = 0;
        networkType      = 0;
        clearAddresses();
    }

    // Maps the transport to 1 = cellular, 2 = Wi-Fi, 3 = Bluetooth,
    // 4 = Ethernet, 5 = VPN, 0 = unknown.
    static private int getTransportType(NetworkCapabilities networkCapabilities) {
        // Checks run in the order cellular, Wi-Fi, Ethernet, VPN, Bluetooth, and the first match
        // wins, so a network with several transports reports the earliest one in that order.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return 0;
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
            return 1;
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
            return 2;
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
            return 4;
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
            return 5;
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH))
            return 3;
        return 0;
    }

    static private void updateNetworkType(NetworkCapabilities networkCapabilities) {
        networkType = getTransportType(networkCapabilities);
    }

    /**
     * The type must be updated before refreshIpAddress, which picks the lookup by type.
     */
    static private void onNetworkAvailable(NetworkCapabilities networkCapabilities) {
        networkAvailable = true;
        updateNetworkType(networkCapabilities);
        refreshIpAddress();
    }

    /**
     * Adds up the milliseconds passed in. When the rates are stale, it reads all six counters and
     * divides each delta by the summed time, then stores the readings as the next baseline.
     * Example: calls of 500 and 500 ms while total RX goes from 20000 to 30000 bytes give 1000 *
     * 10000 / 1000 = 10000 bytes/s.
     */
    static public void accumulateElapsed(int elapsed) {
        // Rates are only recomputed after one of the rate getters was called
        elapsedMs += elapsed;
        if (!trafficStale)
            return;

        long totalRx  = getTotalRxBytes();
        long totalTx  = getTotalTxBytes();
        long mobileRx = getMobileRxBytes();
        long mobileTx = getMobileTxBytes();
        long uidRx    = getUidRxBytes();
        long uidTx    = getUidTxBytes();
        // The first recompute only records baselines, so each rate keeps its previous value (0 at
        // start) until the second one; multiplying by 1000 before dividing keeps millisecond
        // resolution.
        if (lastTotalRxBytes > 0)
            totalRxRate = (1000 * (totalRx - lastTotalRxBytes) / elapsedMs);
        if (lastTotalTxBytes > 0)
            totalTxRate = (1000 * (totalTx - lastTotalTxBytes) / elapsedMs);
        if (lastMobileRxBytes > 0)
            mobileRxRate = (1000 * (mobileRx - lastMobileRxBytes) / elapsedMs);
        if (lastMobileTxBytes > 0)
            mobileTxRate = (1000 * (mobileTx - lastMobileTxBytes) / elapsedMs);
        if (lastUidRxBytes > 0)
            uidRxRate = (1000 * (uidRx - lastUidRxBytes) / elapsedMs);
        if (lastUidTxBytes > 0)
            uidTxRate = (1000 * (uidTx - lastUidTxBytes) / elapsedMs);
        // Baselines are stored even when no rate was computed, which is how the first pass sets
        // them.
        lastTotalRxBytes  = totalRx;
        lastTotalTxBytes  = totalTx;
        lastMobileRxBytes = mobileRx;
        lastMobileTxBytes = mobileTx;
        lastUidRxBytes    = uidRx;
        lastUidTxBytes    = uidTx;

        trafficStale = false;
        // Resetting the sum here makes the next window start at this reading.
        elapsedMs    = 0;
    }

    /**
     * Treats the lowest byte as the first octet, so 16777226 (0x0100000A) gives 10.0.0.1. The last
     * term parses as (ipAddress >> 24) & 0xFF, and the mask removes the sign bits that the
     * arithmetic shift brings in.
     */
    static private String formatIpAddress(int ipAddress) {
        return (ipAddress & 0xFF) + "." +
                ((ipAddress >> 8) & 0xFF) + "." +
                ((ipAddress >> 16) & 0xFF) + "." +
                (ipAddress >> 24 & 0xFF);
    }
    // </editor-fold>

}
