/*
 * Contract for one-touch sharing: reads, sets and shares the share data.
 */
package com.telvonix.sdk.facade;

public interface IOneTouch extends IFacade {
    String getShareData();

    void setShareData(String shareData);

    void share(String shareData);
}
