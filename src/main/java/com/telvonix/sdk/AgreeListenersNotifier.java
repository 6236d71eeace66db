/*
 * Runnable that, when run, calls onAgree on every listener in the SDK's agreeListeners collection,
 * in that collection's iteration order.
 */
package com.telvonix.sdk;

import com.telvonix.sdk.listen.ITPFAgreeProtocolListener;

class AgreeListenersNotifier implements Runnable {
    final TPFSdk sdk;

    AgreeListenersNotifier(TPFSdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public void run() {
        for (ITPFAgreeProtocolListener listener : sdk.agreeListeners) {
            listener.onAgree();
        }
    }
}
