package com.telvonix.sdk.pay.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.constant.TPFSdkInfo;
import com.telvonix.sdk.constant.TPFUrl;
import com.telvonix.sdk.net.TPFHttpCallback;
import com.telvonix.sdk.net.request.HttpRequest;
import com.telvonix.sdk.util.TPFLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Waits for the pay server to deliver an order, behind OrderConfirmDialog when bool
 * show_wait_dialog is true. The game gets CommonEventKey_ConfirmOrder: 50 delivered, 51 not
 * delivered after the last query or a failed request, 52 the player gave up.
 */
public enum PayServiceSdk {
    INSTANCE;

    private static final String TAG = "TPF.PayService";
    private static final String EVENT_KEY = "CommonEventKey_ConfirmOrder";

    // 查询间隔与最多查询次数
    private static final long QUERY_INTERVAL = 2000L;
    private static final int MAX_QUERY_TIMES = 30;

    // Orders still waited for; used on the main thread only.
    private final List<OrderQuery> queries = new ArrayList<>();

    /**
     * May be called from any thread; the dialog and the queries start on the main thread.
     */
    public void confirmOrder(final TPFSdkInfo order) {
        TPFLog.d(TAG, "confirmOrder: " + order);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                startQuery(order);
            }
        });
    }

    private void startQuery(TPFSdkInfo order) {
        Context context = TPFSdk.getInstance().getContext();
        OrderConfirmDialog dialog = null;
        if (context.getResources().getBoolean(R.bool.show_wait_dialog)) {
            dialog = new OrderConfirmDialog();
            dialog.showDialog(order);
        }
        OrderQuery query = new OrderQuery(order, dialog);
        queries.add(query);
        query.run();
    }

    /**
     * The player left the dialog: stop asking about the order.
     */
    void onCancelWait(TPFSdkInfo order) {
        for (OrderQuery query : new ArrayList<>(queries)) {
            if (query.order == order) {
                query.stop();
            }
        }
        TPFLog.i(TAG, "onCancelWait: " + order);
        TPFSdk.getInstance().onCommonResult(52, "cancel", EVENT_KEY, order);
    }

    /**
     * Boolean.TRUE delivered, FALSE not yet, null a failed request or an error answer.
     */
    private static Boolean parseDelivered(String result) {
        if (result == null) {
            return null;
        }
        try {
            JSONObject rootJson = new JSONObject(result);
            if (rootJson.getInt("code") != 0) {
                return null;
            }
            JSONObject contentJson = new JSONObject(rootJson.getString("msgContent"));
            if (contentJson.getJSONObject("meta").optInt("errCode", -1) != 0) {
                return null;
            }
            return contentJson.getJSONObject("data").optBoolean("delivered");
        } catch (JSONException e) {
            TPFLog.e(TAG, "parseDelivered exception:" + e.getMessage());
            return null;
        }
    }

    // One order's queries: the next one goes out 2 s after the previous answer.
    private final class OrderQuery implements Runnable {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final TPFSdkInfo order;
        private final OrderConfirmDialog dialog;
        private int times;
        private boolean stopped;

        OrderQuery(TPFSdkInfo order, OrderConfirmDialog dialog) {
            this.order = order;
            this.dialog = dialog;
        }

        @Override
        public void run() {
            times++;
            TPFSdkInfo body = new TPFSdkInfo();
            body.put("OrderId", order.getString("OrderId"));
            new HttpRequest(TPFUrl.Host.TPF_PAY + "/order/query", body.toJson(), new TPFHttpCallback() {
                @Override
                public void onSuccess(String result) {
                    answer(result);
                }

                @Override
                public void onFailure(int code, String message) {
                    TPFLog.e(TAG, "order query failed: " + code + " " + message);
                    answer(null);
                }
            }).post();
        }

        // From the worker thread back to the main thread
        private void answer(final String result) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onAnswer(parseDelivered(result));
                }
            });
        }

        private void onAnswer(Boolean delivered) {
            if (stopped) {
                // 玩家已放弃等待
                return;
            }
            if (Boolean.FALSE.equals(delivered) && times < MAX_QUERY_TIMES) {
                handler.postDelayed(this, QUERY_INTERVAL);
                return;
            }
            stop();
            if (dialog != null) {
                dialog.dismiss();
            }
            if (Boolean.TRUE.equals(delivered)) {
                // 发货成功
                TPFSdk.getInstance().onCommonResult(50, "success", EVENT_KEY, order);
            } else {
                TPFSdk.getInstance().onCommonResult(51, "fail", EVENT_KEY, order);
            }
        }

        private void stop() {
            stopped = true;
            handler.removeCallbacks(this);
            queries.remove(this);
        }
    }
}
