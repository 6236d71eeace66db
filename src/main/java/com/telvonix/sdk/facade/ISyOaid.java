/*
 * Contract for an OAID plugin that reports the value through an IOaidUpdater.
 */
package com.telvonix.sdk.facade;

import com.telvonix.sdk.listen.IOaidUpdater;

public interface ISyOaid extends IFacade {
    void getOAID(IOaidUpdater updater);
}
