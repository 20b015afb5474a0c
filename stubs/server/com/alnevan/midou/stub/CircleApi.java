/* Stand-in server: the circle part of the API (see StubServer). */
package com.alnevan.midou.stub;

class CircleApi {

    static void register(StubServer s) {
    }
}
