/* Stand-in server: the chat part of the API (see StubServer). */
package com.alnevan.midou.stub;

class ChatApi {

    static void register(StubServer s) {
    }
}
