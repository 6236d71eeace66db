/*
 * Called when TPFSdk.agreeProtocol records the user's consent.
 */
package com.telvonix.sdk.listen;

public interface ITPFAgreeProtocolListener {
    void onAgree();
}
