/*
 * Contract for a plugin that reports the channel id as text.
 */
package com.telvonix.sdk.facade;

public interface IChannelDist extends IFacade {
    String getChannelId();
}
