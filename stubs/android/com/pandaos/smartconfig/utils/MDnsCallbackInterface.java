/*
 * Stand-in for the SmartConfig sample's mDNS callback (written from the app's calls): a device
 * found on the network, as {name, host}.
 */
package com.pandaos.smartconfig.utils;

import org.json.JSONObject;

public interface MDnsCallbackInterface {

    void onDeviceResolved(JSONObject deviceJSON);
}
