package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Bundle;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the UC game SDK (sign-in and billing). Results go at once to the registered
 * receivers' @Subscribe(event = N) methods: init 1 (2 when the game id is not positive), login 4
 * with a new sid, logout 13, exit 15, pay 8 "unpaid" unless a test approved that order, then 7
 * (8 for an amount that is not yuan with two decimals).
 */
public class UCGameSdk {

    private static final UCGameSdk DEFAULT = new UCGameSdk();

    private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<>();
    private final Set<String> approvedOrders = ConcurrentHashMap.newKeySet();
    private volatile boolean initialized;

    public static UCGameSdk defaultSdk() {
        return DEFAULT;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) {
        Object gameParams = params.get("gameParams");
        int gameId = gameParams instanceof ParamInfo ? ((ParamInfo) gameParams).getGameId() : 0;
        initialized = gameId > 0;
        if (initialized) {
            post(1);
        } else {
            post(2, "invalid game id " + gameId);
        }
    }

    public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        if (!initialized) {
            throw new AliNotInitException("not init");
        }
        if (activity == null) {
            throw new AliLackActivityException("no activity");
        }
        post(4, "sid" + UUID.randomUUID().toString().replace("-", ""));
    }

    public void logout(Activity activity, SDKParams params) {
        post(13, "logout");
    }

    public void exit(Activity activity, SDKParams params) {
        post(15, "exit");
    }

    /**
     * A test's approval of the next payment of this cp order id.
     */
    public void approvePayment(String cpOrderId) {
        approvedOrders.add(cpOrderId);
    }

    public void pay(Activity activity, SDKParams params) {
        Object cpOrderId = params.get("cp_order_id");
        if (cpOrderId == null || !approvedOrders.remove(cpOrderId)) {
            post(8, "unpaid");
            return;
        }
        // yuan with two decimals, as "6.00"
        if (!String.valueOf(params.get("order_amount")).matches("\\d+\\.\\d{2}")) {
            post(8, "invalid order_amount");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("cpOrderId", (String) cpOrderId);
        bundle.putString("orderId", "uc" + UUID.randomUUID().toString().replace("-", ""));
        bundle.putString("orderAmount", String.valueOf(params.get("order_amount")));
        post(7, bundle);
    }

    // calls each receiver's methods marked with this event, with as many of args as they take
    private void post(int event, Object... args) {
        for (SDKEventReceiver receiver : receivers) {
            for (Class<?> c = receiver.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    Subscribe subscribe = method.getAnnotation(Subscribe.class);
                    if (subscribe == null || subscribe.event() != event) {
                        continue;
                    }
                    method.setAccessible(true);
                    try {
                        method.invoke(receiver, Arrays.copyOf(args, method.getParameterTypes().length));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        throw new IllegalStateException(e.getCause());
                    }
                }
            }
        }
    }
}
