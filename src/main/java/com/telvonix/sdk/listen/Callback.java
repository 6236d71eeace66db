/*
 * Used by TPFLogin's account calls: a success flag plus reply details.
 */
package com.telvonix.sdk.listen;

import com.telvonix.sdk.constant.TPFSdkInfo;

public interface Callback {
    void onResult(boolean success, TPFSdkInfo extra);
}
