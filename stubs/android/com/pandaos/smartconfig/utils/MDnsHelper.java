/*
 * Stand-in for the SmartConfig sample's mDNS helper (written from the app's calls). The real one
 * browses the WiFi for devices that announce themselves over multicast DNS; here the device is
 * the stand-in server's and announces nothing, so discovery holds the multicast lock while it
 * runs and finds no device (no screen depends on what it finds).
 */
package com.pandaos.smartconfig.utils;

import android.app.Activity;
import android.net.wifi.WifiManager;

public class MDnsHelper {

    private WifiManager.MulticastLock lock;
    private MDnsCallbackInterface callback;
    private boolean discovering;

    public void init2(WifiManager.MulticastLock lock, WifiManager wifiManager, Activity activity, MDnsCallbackInterface callback) {
        this.lock = lock;
        this.callback = callback;
    }

    public synchronized void startDiscovery() {
        if (!discovering && lock != null) {
            lock.setReferenceCounted(false);
            lock.acquire();
        }
        discovering = true;
    }

    public synchronized void stopDiscovery() {
        if (discovering && lock != null && lock.isHeld()) {
            lock.release();
        }
        discovering = false;
    }
}
