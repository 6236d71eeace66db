/*
 * Receives an HTTP request's outcome: the response text, or a failure code and message.
 */
package com.telvonix.sdk.net;

public interface TPFHttpCallback {
    void onSuccess(String result);

    void onFailure(int code, String message);
}
