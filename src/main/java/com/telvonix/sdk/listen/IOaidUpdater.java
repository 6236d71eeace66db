/*
 * Receives the OAID text from the OAID plugin.
 */
package com.telvonix.sdk.listen;

public interface IOaidUpdater {
    void onOaidUpdate(String oaid);
}
