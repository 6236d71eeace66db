/*
 * Share module that creates three share facades in init and, on each share call, builds a
 * TPFSdkInfo from the parameter string to read its platform value. init must run first; otherwise
 * every field is null and share does nothing.
 */
package com.telvonix.sdk.module;

import com.telvonix.sdk.TPFFacade;
import com.telvonix.sdk.constant.TPFSdkInfo;
import com.telvonix.sdk.facade.IShare;

public class TPFShare extends TPFAbsModule<IShare> {

    private IShare qq;
    private IShare wechat;
    private IShare huawei;

    private static volatile TPFShare instance;

    public static TPFShare getInstance() {
        if (instance == null) {
            synchronized (TPFShare.class) {
                if (instance == null) {
                    instance = new TPFShare();
                }
            }
        }
        return instance;
    }

    @Override
    protected int getType() {
        return 0;
    }

    @Override
    public void init() {
        qq = (IShare) TPFFacade.getInstance().initFacade(47);
        wechat = (IShare) TPFFacade.getInstance().initFacade(48);
        huawei = (IShare) TPFFacade.getInstance().initFacade(67);
    }

    /**
     * Platform "4", "1" and "9" select facades 47, 48 and 67. The original string, not the parsed
     * object, is passed on. Any other platform value, or a missing facade, sends nothing.
     */
    public void share(String param) {
        TPFSdkInfo params = new TPFSdkInfo(param);
        String platform = params.getString("platform");
        if ("4".equals(platform)) {
            if (qq != null) {
                qq.share(param);
            }
        }
        if ("1".equals(platform)) {
            if (wechat != null) {
                wechat.share(param);
            }
        }
        if ("9".equals(platform)) {
            if (huawei != null) {
                huawei.share(param);
            }
        }
    }
}
