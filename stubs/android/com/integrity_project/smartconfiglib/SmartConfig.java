/*
 * Stand-in for the SmartConfig library (the device's WiFi set-up), written from the app's calls.
 * The real one broadcasts the network's name and password in UDP packet lengths for the device
 * to pick up; here the device is the stand-in server's, which takes the network through the
 * app's UP_MAC request. This one checks what it is given and keeps whether it is transmitting.
 */
package com.integrity_project.smartconfiglib;

public class SmartConfig {

    private volatile boolean transmitting;

    public SmartConfig(SmartConfigListener listener, byte[] freeData, String password, byte[] key,
            String gateway, String ssid, byte security, String deviceName) throws Exception {
        if (ssid == null || ssid.length() == 0) {
            throw new IllegalArgumentException("no network name");
        }
        if (key != null && key.length != 16) {
            throw new IllegalArgumentException("the key must be 16 bytes");
        }
    }

    /** Starts sending the settings; they go on until stopTransmitting. */
    public void transmitSettings() throws Exception {
        transmitting = true;
    }

    public void stopTransmitting() {
        transmitting = false;
    }
}
