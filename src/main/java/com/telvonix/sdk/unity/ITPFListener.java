/*
 * Receives each SDK result as an event key and value from TPFUnitySdk.sendCallback.
 */
package com.telvonix.sdk.unity;

public interface ITPFListener {
    void sendCallback(String eventKey, String eventValue);
}
