/*
 * Singleton that fans each analytics event out to up to ten IAnalytics facades fetched in init.
 * Every broadcasting method calls the same fields in the same order, analytics first and adj last,
 * skipping any that are null, so nothing is forwarded before init. The calls run synchronously on
 * the caller's thread, and an exception from one facade stops the calls to the ones after it.
 * internalCustomEvent and addExtraData reach only the type-5 facade.
 */
package com.telvonix.sdk.module;

import com.telvonix.sdk.TPFFacade;
import com.telvonix.sdk.constant.TPFSdkInfo;
import com.telvonix.sdk.facade.IAnalytics;

import org.json.JSONObject;

public final class TPFAnalytics extends TPFAbsModule<IAnalytics> {

    /**
     * Method names as strings; none of them is read inside this class.
     */
    public static final String METHOD_NAME_LOGIN = "login";
    public static final String METHOD_NAME_LOGOUT = "logout";
    public static final String METHOD_NAME_REGISTER = "register";
    public static final String METHOD_NAME_ORDER = "order";
    public static final String METHOD_NAME_PAY = "pay";
    public static final String METHOD_NAME_CUSTOM_EVENT = "customEvent";


    /**
     * volatile so the double-checked locking in getInstance never hands out a reference to a
     * half-built object.
     */
    private static volatile TPFAnalytics instance;
    /**
     * Facade for type code 5; besides the broadcasts it alone receives internalCustomEvent and
     * addExtraData.
     */
    private IAnalytics analytics;
    /**
     * Further facades for type codes 12, 14, 25, 36, 41 and 40, joined below by codes 53, 54 and
     * 55.
     */
    private IAnalytics reyun;
    private IAnalytics gdt;
    private IAnalytics kwai;
    private IAnalytics baidu;
    private IAnalytics pdd;
    private IAnalytics qilin;

    private IAnalytics fb;

    private IAnalytics af;

    private IAnalytics adj;

    private TPFAnalytics() {
    }

    /**
     * The outer check skips the lock once the instance exists; the inner one stops two threads
     * that both saw null from each building an object.
     */
    public static TPFAnalytics getInstance() {
        if (instance == null) {
            synchronized (TPFAnalytics.class) {
                if (instance == null)
                    instance = new TPFAnalytics();
            }
        }
        return instance;
    }

    @Override
    public void init() {
        // Each result is stored as returned, and a null leaves that target out of every broadcast;
        // calling init again replaces all ten fields.
        analytics = (IAnalytics) TPFFacade.getInstance().initFacade(5);
        reyun = (IAnalytics) TPFFacade.getInstance().initFacade(12);
        gdt = (IAnalytics) TPFFacade.getInstance().initFacade(14);
        kwai = (IAnalytics) TPFFacade.getInstance().initFacade(25);
        baidu = (IAnalytics) TPFFacade.getInstance().initFacade(36);
        pdd = (IAnalytics) TPFFacade.getInstance().initFacade(41);
        qilin = (IAnalytics) TPFFacade.getInstance().initFacade(40);
        fb = (IAnalytics) TPFFacade.getInstance().initFacade(53);
        af = (IAnalytics) TPFFacade.getInstance().initFacade(54);
        adj = (IAnalytics) TPFFacade.getInstance().initFacade(55);
    }

    /**
     * The same TPFSdkInfo object goes to each facade in turn. True is returned even when no facade
     * is set, so the result does not show that anything was sent.
     */
    public boolean login(TPFSdkInfo thirdInfo) {
        if (analytics != null) {
            analytics.login(thirdInfo);
        }
        if (reyun != null) {
            reyun.login(thirdInfo);
        }
        if (gdt != null) {
            gdt.login(thirdInfo);
        }
        if (kwai != null) {
            kwai.login(thirdInfo);
        }
        if (baidu != null) {
            baidu.login(thirdInfo);
        }
        if (pdd != null) {
            pdd.login(thirdInfo);
        }
        if (null != qilin) {
            qilin.login(thirdInfo);
        }

        if (fb != null) {
            fb.login(thirdInfo);
        }

        if (af != null) {
            af.login(thirdInfo);
        }

        if (adj != null) {
            adj.login(thirdInfo);
        }
        return true;
    }

    /**
     * Same fan-out and constant true result as login.
     */
    public boolean register(TPFSdkInfo thirdInfo) {
        if (analytics != null) {
            analytics.register(thirdInfo);
        }
        if (reyun != null) {
            reyun.register(thirdInfo);
        }
        if (gdt != null) {
            gdt.register(thirdInfo);
        }
        if (kwai != null) {
            kwai.register(thirdInfo);
        }
        if (baidu != null) {
            baidu.register(thirdInfo);
        }
        if (pdd != null) {
            pdd.register(thirdInfo);
        }
        if (qilin != null) {
            qilin.register(thirdInfo);
        }
        if (null != fb) {
            fb.register(thirdInfo);
        }

        if (af != null) {
            af.register(thirdInfo);
        }

        if (adj != null) {
            adj.register(thirdInfo);
        }
        return true;
    }

    /**
     * Takes no info; each non-null facade is told in field order, and true is returned regardless.
     */
    public boolean logout() {
        if (analytics != null) {
            analytics.logout();
        }
        if (reyun != null) {
            reyun.logout();
        }
        if (gdt != null) {
            gdt.logout();
        }
        if (kwai != null) {
            kwai.logout();
        }
        if (baidu != null) {
            baidu.logout();
        }
        if (pdd != null) {
            pdd.logout();
        }
        if (qilin != null) {
            qilin.logout();
        }
        if (null != fb) {
            fb.logout();
        }

        if (af != null) {
            af.logout();
        }

        if (adj != null) {
            adj.logout();
        }
        return true;
    }

    /**
     * Forwards with the same fan-out as the other events and returns true regardless.
     */
    @Deprecated
    public boolean order(TPFSdkInfo thirdInfo) {
        if (analytics != null) {
            analytics.order(thirdInfo);
        }
        if (reyun != null) {
            reyun.order(thirdInfo);
        }
        if (gdt != null) {
            gdt.order(thirdInfo);
        }
        if (kwai != null) {
            kwai.order(thirdInfo);
        }
        if (baidu != null) {
            baidu.order(thirdInfo);
        }
        if (pdd != null) {
            pdd.order(thirdInfo);
        }
        if (qilin != null) {
            qilin.order(thirdInfo);
        }
        if (null != fb) {
            fb.order(thirdInfo);
        }

        if (af != null) {
            af.order(thirdInfo);
        }

        if (adj != null) {
            adj.order(thirdInfo);
        }
        return true;
    }

    /**
     * Forwards the payment info to each non-null facade in field order; true regardless of how
     * many received it.
     */
    public boolean pay(TPFSdkInfo info) {
        if (analytics != null) {
            analytics.pay(info);
        }
        if (reyun != null) {
            reyun.pay(info);
        }
        if (gdt != null) {
            gdt.pay(info);
        }
        if (kwai != null) {
            kwai.pay(info);
        }
        if (baidu != null) {
            baidu.pay(info);
        }
        if (pdd != null) {
            pdd.pay(info);
        }
        if (qilin != null) {
            qilin.pay(info);
        }
        if (null != fb) {
            fb.pay(info);
        }

        if (af != null) {
            af.pay(info);
        }

        if (adj != null) {
            adj.pay(info);
        }
        return true;
    }

    /**
     * Info-object form; the overload below takes a name and a value instead and returns nothing.
     */
    public boolean customEvent(TPFSdkInfo thirdInfo) {
        if (analytics != null) {
            analytics.customEvent(thirdInfo);
        }
        if (reyun != null) {
            reyun.customEvent(thirdInfo);
        }
        if (gdt != null) {
            gdt.customEvent(thirdInfo);
        }
        if (kwai != null) {
            kwai.customEvent(thirdInfo);
        }
        if (baidu != null) {
            baidu.customEvent(thirdInfo);
        }
        if (pdd != null) {
            pdd.customEvent(thirdInfo);
        }
        if (qilin != null) {
            qilin.customEvent(thirdInfo);
        }
        if (null != fb) {
            fb.customEvent(thirdInfo);
        }

        if (af != null) {
            af.customEvent(thirdInfo);
        }

        if (adj != null) {
            adj.customEvent(thirdInfo);
        }
        return true;
    }

    /**
     * Passes eventName and value unchanged to every non-null facade in the same field order.
     */
    public void customEvent(String eventName, String value) {
        if (analytics != null) {
            analytics.customEvent(eventName, value);
        }
        if (reyun != null) {
            reyun.customEvent(eventName, value);
        }
        if (gdt != null) {
            gdt.customEvent(eventName, value);
        }
        if (kwai != null) {
            kwai.customEvent(eventName, value);
        }
        if (baidu != null) {
            baidu.customEvent(eventName, value);
        }
        if (pdd != null) {
            pdd.customEvent(eventName, value);
        }
        if (qilin != null) {
            qilin.customEvent(eventName, value);
        }
        if (null != fb) {
            fb.customEvent(eventName, value);
        }

        if (af != null) {
            af.customEvent(eventName, value);
        }

        if (adj != null) {
            adj.customEvent(eventName, value);
        }
    }

    /**
     * Reaches the type-5 facade only; isRepeat is passed through and not read here.
     */
    public void internalCustomEvent(String eventName, JSONObject value, boolean isRepeat) {
        if (analytics != null) {
            analytics.internalCustomEvent(eventName, value, isRepeat);
        }
    }

    @Override
    protected int getType() {
        // Not consulted, because init is overridden without calling the base version.
        return 0;
    }

    /**
     * Also only for the type-5 facade; with it null the key and value are dropped.
     */
    public void addExtraData(String key, Object value) {
        if (analytics != null) {
            analytics.addExtraData(key, value);
        }
    }
}
