/*
 * Routes login, logout, share, pay and mini-program calls to per-platform facades, keyed by the
 * PLATFORM_ID constants. init creates eight facades through TPFFacade and stores them in
 * platformMap. That map is assigned only in init, so the routing methods need init to have run
 * first. Each call looks up the id and does nothing, or returns false, when no facade is stored.
 * Most calls also skip a facade that lacks the named method, but loginCallback and logout check
 * only that the facade is present.
 */
package com.telvonix.sdk.module;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import com.telvonix.sdk.TPFFacade;
import com.telvonix.sdk.constant.TPFSdkInfo;
import com.telvonix.sdk.facade.IPlatform;
import com.telvonix.sdk.util.TPFLog;

public class TPFPlatform extends TPFAbsModule<IPlatform> {

    public static final String TAG = "TPF.Platform";

    /**
     * 平台方法的方法定义
     */
    public static final String METHOD_NAME_LOGIN = "login";
    public static final String METHOD_NAME_SHARE = "share";
    public static final String METHOD_NAME_PAY = "pay";
    public static final String METHOD_NAME_MINI_PROGRAM = "miniProgram";

    /**
     * Plat Id
     */
    public static final int PLATFORM_ID_TAPTAP = 1;
    public static final int PLATFORM_ID_WECHAT = 2;
    public static final int PLATFORM_ID_QQ = 3;
    public static final int PLATFORM_ID_ALI = 4;
    public static final int PLATFORM_ID_WEIBO = 5;
    public static final int PLATFORM_ID_DOUYIN = 6;
    public static final int PLATFORM_ID_XHS = 7;
    public static final int PLATFORM_ID_BILI = 8;

    private static volatile TPFPlatform instance;

    // key: platform id
    private SparseArray<IPlatform> platformMap;

    private TPFPlatform() {

    }

    public static TPFPlatform getInstance() {
        if (instance == null) {
            synchronized (TPFPlatform.class) {
                if (instance == null) {
                    instance = new TPFPlatform();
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
        // Facade type numbers differ from the platform ids they are stored under; for example
        // facade 28 goes under id 3 and facade 60 under id 1.
        IPlatform qq = (IPlatform) TPFFacade.getInstance().initFacade(28);
        IPlatform wechat = (IPlatform) TPFFacade.getInstance().initFacade(29);
        IPlatform ali = (IPlatform) TPFFacade.getInstance().initFacade(30);
        IPlatform weibo = (IPlatform) TPFFacade.getInstance().initFacade(31);
        IPlatform douyin = (IPlatform) TPFFacade.getInstance().initFacade(59);
        IPlatform taptap = (IPlatform) TPFFacade.getInstance().initFacade(60);
        IPlatform xhs = (IPlatform) TPFFacade.getInstance().initFacade(61);
        IPlatform bili = (IPlatform) TPFFacade.getInstance().initFacade(62);
        // The map is rebuilt on every init call, replacing any earlier facades.
        platformMap = new SparseArray<>();
        platformMap.put(PLATFORM_ID_QQ, qq);
        platformMap.put(PLATFORM_ID_WECHAT, wechat);
        platformMap.put(PLATFORM_ID_ALI, ali);
        platformMap.put(PLATFORM_ID_WEIBO, weibo);
        platformMap.put(PLATFORM_ID_DOUYIN, douyin);
        platformMap.put(PLATFORM_ID_TAPTAP, taptap);
        platformMap.put(PLATFORM_ID_XHS, xhs);
        platformMap.put(PLATFORM_ID_BILI, bili);
    }

    public void login(int platId, TPFSdkInfo params) {
        TPFLog.d(TAG, "login, platId:" + platId + ", params:" + params);
        // An id with no entry, such as anything outside 1 to 8, makes get return null, and the
        // call is dropped.
        IPlatform platform = platformMap.get(platId);
        if (platform != null && platform.isSupportMethod(METHOD_NAME_LOGIN)) {
            platform.login(params);
        }
    }

    public void loginCallback(int platId, TPFSdkInfo params) {
        TPFLog.d(TAG, "loginCallback, platId:" + platId + ", params:" + params);
        IPlatform platform = platformMap.get(platId);
        if (platform != null) {
            platform.loginCallback(params);
        }
    }

    public void logout(int platId, TPFSdkInfo params) {
        TPFLog.d(TAG, "logout, platId:" + platId + ", params:" + params);
        IPlatform platform = platformMap.get(platId);
        if (platform != null) {
            platform.logout(params);
        }
    }

    public void onShareActivityResult(int platId, int requestCode, int resultCode, Intent data) {
        TPFLog.d(TAG, "onShareActivityResult, platId:" + platId);
        IPlatform platform = platformMap.get(platId);
        if (platform != null && platform.isSupportMethod(METHOD_NAME_SHARE)) {
            platform.onShareActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns the facade's own result, or false when the platform is missing or lacks mini-program
     * support.
     */
    public boolean openMiniProgram(int platId, TPFSdkInfo params) {
        IPlatform platform = platformMap.get(platId);
        if (platform != null && platform.isSupportMethod(METHOD_NAME_MINI_PROGRAM)) {
            return platform.openMiniProgram(params);
        }
        return false;
    }

    public void pay(int platId, TPFSdkInfo params) {
        TPFLog.d(TAG, "pay, platId:" + platId + ", params:" + params);
        IPlatform platform = platformMap.get(platId);
        if (platform != null && platform.isSupportMethod(METHOD_NAME_PAY)) {
            platform.pay(params);
        }
    }

    public void share(int platId, TPFSdkInfo params) {
        TPFLog.d(TAG, "share, platId:" + platId + ", params:" + params);
        IPlatform platform = platformMap.get(platId);
        if (platform != null && platform.isSupportMethod(METHOD_NAME_SHARE)) {
            platform.share(params);
        }
    }

    /**
     * Same as the share above, but hands the given activity to the facade.
     */
    public void share(int platId, Activity activity, TPFSdkInfo params) {
        TPFLog.d(TAG, "share, platId:" + platId + ", params:" + params);
        IPlatform platform = platformMap.get(platId);
        if (platform != null && platform.isSupportMethod(METHOD_NAME_SHARE)) {
            platform.share(activity, params);
        }
    }

    /**
     * Always true for this module; the real per-method checks run on each platform facade inside
     * the routing methods.
     */
    @Override
    public boolean isSupportMethod(String method) {
        return true;
    }
}
