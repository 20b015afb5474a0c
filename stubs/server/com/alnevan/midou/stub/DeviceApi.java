/* Stand-in server: the device part of the API (see StubServer). */
package com.alnevan.midou.stub;

class DeviceApi {

    static void register(StubServer s) {
    }
}
