/* Stand-in server: the me part of the API (see StubServer). */
package com.alnevan.midou.stub;

class MeApi {

    static void register(StubServer s) {
    }
}
