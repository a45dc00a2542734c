/*
 * Callback that receives an operation's outcome as an error code and message.
 */
package com.brivevo.securesurf.core.callback;

public interface ResultCallback {
    void onResult(int errorCode, String message);
}
