/*
 * Runnable that calls onAgree on each listener in the SDK's secondaryAgreeListeners collection.
 */
package com.telvonix.sdk;

import com.telvonix.sdk.listen.ITPFAgreeProtocolListener;

class NullableAgreeListenersNotifier implements Runnable {
    final TPFSdk sdk;

    NullableAgreeListenersNotifier(TPFSdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public void run() {
        // The secondary collection may be null, and in that case a run does nothing.
        if (sdk.secondaryAgreeListeners != null) {
            for (ITPFAgreeProtocolListener listener : sdk.secondaryAgreeListeners) {
                listener.onAgree();
            }
        }
    }
}
