/*
 * Contract for a share plugin that takes one text parameter.
 */
package com.telvonix.sdk.facade;

public interface IShare extends IFacade {
    void share(String param);
}
