/*
 * Contract for a plugin reporting whether the game runs in the cloud.
 */
package com.telvonix.sdk.facade;

public interface ICloudGame extends IFacade {
    boolean isRunningCloud();
}
