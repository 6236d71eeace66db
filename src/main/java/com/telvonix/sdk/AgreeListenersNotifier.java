package com.telvonix.sdk;

import com.telvonix.sdk.listen.ITPFAgreeProtocolListener;

import java.util.Iterator;

class AgreeListenersNotifier implements Runnable {
    final TPFSdk sdk;

    AgreeListenersNotifier(TPFSdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public void run() {
        // Calls onAgree on each listener in order; unlike the secondary list, agreeListeners must
        // not be null.
        Iterator<ITPFAgreeProtocolListener> iterator = sdk.agreeListeners.iterator();
        while (iterator.hasNext()) {
            ITPFAgreeProtocolListener listener = iterator.next();
            listener.onAgree();
        }
    }
}
