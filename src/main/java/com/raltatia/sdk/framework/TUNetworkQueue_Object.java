/*
 * A queued operation's runnable plus a tag used in failure logs.
 */
package com.raltatia.sdk.framework;

class TUNetworkQueue_Object {
    final Runnable executable;
    final String tag;

    TUNetworkQueue_Object(Runnable executable, String tag) {
        this.executable = executable;
        this.tag = tag;
    }
}
