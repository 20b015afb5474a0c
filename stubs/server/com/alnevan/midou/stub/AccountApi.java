/* Stand-in server: the account part of the API (see StubServer). */
package com.alnevan.midou.stub;

class AccountApi {

    static void register(StubServer s) {
    }
}
