/* Stand-in server: the story part of the API (see StubServer). */
package com.alnevan.midou.stub;

class StoryApi {

    static void register(StubServer s) {
    }
}
