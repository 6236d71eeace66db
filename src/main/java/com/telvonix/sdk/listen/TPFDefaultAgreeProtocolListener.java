/*
 * An onAgree that does nothing, for use where a listener is required.
 */
package com.telvonix.sdk.listen;

public class TPFDefaultAgreeProtocolListener implements ITPFAgreeProtocolListener {
    @Override
    public void onAgree() {
    }
}
