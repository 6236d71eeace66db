/*
 * Handles "OnCommonResult" callbacks from the SDK: the CommonEventKey string in the JSON payload
 * is mapped to a local int, then ErrorCode decides what happens for that event. Order confirmation
 * and login switching are only logged. Both order-restore events rebuild Extra into an array of
 * orderId and productId objects and send it to the pay agent as "recvHistoryOrders". One-touch
 * share results are logged, shown as a toast on failure, or forwarded to the special agent when
 * content arrives, and every other key reaching sendCallback is only logged.
 */
package com.renvitix.sdk.agent.Listeners;

import android.widget.Toast;

import com.renvitix.sdk.agent.SYErrorCode;
import com.chillyroomsdk.sdkbridge.BasePlayerActivity;
import com.chillyroomsdk.sdkbridge.pay.BasePayAgent;
import com.chillyroomsdk.sdkbridge.report.BaseSpecialAgent;
import com.chillyroomsdk.sdkbridge.util.LogUtil;
import com.telvonix.sdk.unity.ITPFListener;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonResultListener implements ITPFListener {

    private final String TAG = "CommonResultListener";
    /**
     * Local codes used only to switch on the event key; they must stay distinct from each other
     * and from the -1 that marks an unknown key.
     */
    private static final int ConfirmOrder = 0;
    private static final int SwitchLogin = 1;
    private static final int Resume_NonConsumableOrders = 2;
    private static final int ResumePaidOrders = 3;
    private static final int OneTouchShare = 4;


    /**
     * Both agents are looked up by class name when the listener is built, so
     * BasePlayerActivity.mActivity must already be set by then.
     */
    private BasePayAgent payAgent = (BasePayAgent) BasePlayerActivity.mActivity.getAgent("com.renvitix.sdk.agent.ShangYouPayAgent");
    private BaseSpecialAgent specialAgent = (BaseSpecialAgent) BasePlayerActivity.mActivity.getAgent("com.renvitix.sdk.agent.ShangYouSpecialAgent");

    @Override
    public void sendCallback(String key, String value) {

        LogUtil.Log(TAG, "sendCallback1: " + key + "," + value);
        if (key.equals("OnCommonResult")) {
            LogUtil.Log(TAG, "sendCallback: " + key + "," + value);
            // Stays -1 when CommonEventKey matches no case below, which sends the event to the
            // default branch.
            int type = -1;
            try {
                JSONObject json = new JSONObject(value);
                // Starts empty and is filled only by the restore branch that runs, so a failed
                // ResumePaidOrders query sends "[]".
                JSONArray orders = new JSONArray();
                JSONArray idArray = new JSONArray();
                // ErrorCode and CommonEventKey are required for every event; if either is missing,
                // the catch below swallows the exception and no reply is sent, not even an empty
                // order list.
                int resultCode = Integer.parseInt(json.getString("ErrorCode"));
                String funcName = json.getString("CommonEventKey");
                switch (funcName) {
                    case "CommonEventKey_ConfirmOrder":
                        type = ConfirmOrder;
                        break;
                    case "CommonEventKey_SwitchLogin":
                        type = SwitchLogin;
                        break;
                    case "CommonEventKey_Resume_NonConsumableOrders":
                        type = Resume_NonConsumableOrders;
                        break;
                    case "CommonEventKey_ResumePaidOrders":
                        type = ResumePaidOrders;
                        break;
                    case "CommonEventKey_OneTouchShare":
                        type = OneTouchShare;
                        break;
                }
                switch (type) {
                    case ConfirmOrder:
                        // The confirmation result only reaches the log; no agent is told.
                        if (resultCode == SYErrorCode.DeliverGoodSuccess.getValue()) {
                            LogUtil.Log(TAG, "sendCallback: CommonEventKey_ConfirmOrder DeliverGoodSuccess");
                        } else {
                            LogUtil.Log(TAG, "sendCallback: CommonEventKey_ConfirmOrder " + resultCode);
                        }
                        break;
                    case SwitchLogin:
                        // No agent is notified; only the raw payload is logged.
                        LogUtil.Log(TAG, "sendCallback: CommonEventKey_SwitchLogin " + value);
                        break;
                    case Resume_NonConsumableOrders:
                        // Sent whatever resultCode is. Each Extra entry is renamed to lower-case
                        // keys, e.g. {"OrderId":"a1","ProductId":"p1"} becomes
                        // {"orderId":"a1","productId":"p1"}. An entry missing either key throws,
                        // and then nothing is sent.
                        JSONArray extra = json.getJSONArray("Extra");
                        for (int x = 0; x < extra.length(); x++) {
                            JSONObject object = extra.getJSONObject(x);
                            String orderId = object.getString("OrderId");
                            String productId = object.getString("ProductId");
                            JSONObject order = new JSONObject();
                            order.put("orderId", orderId);
                            order.put("productId", productId);
                            orders.put(order);
                        }
                        payAgent.sendMessage("recvHistoryOrders", orders.toString());
                        LogUtil.Log(TAG, "sendCallback: CommonEventKey_Resume_NonConsumableOrders " + value);
                        break;
                    case ResumePaidOrders:
                        // Extra is read only on success, so a failed query without Extra still
                        // gets its reply.
                        if (resultCode == SYErrorCode.QueryRestoreOrderSuccess.getValue()) {
                            // Same conversion as the non-consumable branch: each entry needs
                            // OrderId and ProductId, and one bad entry throws before anything is
                            // sent.
                            JSONArray jsonArray = json.getJSONArray("Extra");
                            for (int x = 0; x < jsonArray.length(); x++) {
                                JSONObject object = jsonArray.getJSONObject(x);
                                String orderId = object.getString("OrderId");
                                String productId = object.getString("ProductId");
                                JSONObject order = new JSONObject();
                                order.put("orderId", orderId);
                                order.put("productId", productId);
                                orders.put(order);
                            }
                            payAgent.sendMessage("recvHistoryOrders", orders.toString());
                        } else {
                            // Any other resultCode still answers under the same message name,
                            // carrying the empty array as "[]", so the pay agent gets a reply for
                            // every query that parses.
                            payAgent.sendMessage("recvHistoryOrders", orders.toString());
                        }

                        LogUtil.Log(TAG, "sendCallback: CommonEventKey_ResumePaidOrders " + value);
                        break;
                    case OneTouchShare:
                        // Every share result is logged with its code and the full JSON before the
                        // code is matched; a code that matches none of the branches below ends
                        // here.
                        LogUtil.Log(TAG, String.format("OneTouchShare：%s, content: %s", resultCode, json));
                        // Only Failed, Not_Support and Closed show a toast to the user; Open and
                        // Success are only logged.
                        if (resultCode == SYErrorCode.OneTouchShare_Open.getValue()) {
                            //触发开启
                            LogUtil.Log(TAG, "OneTouchShare_Open");
                        } else if (resultCode == SYErrorCode.OneTouchShare_Success.getValue()) {
                            //分享成功
                            LogUtil.Log(TAG, "OneTouchShare_Success");
                        } else if (resultCode == SYErrorCode.OneTouchShare_Failed.getValue()) {
                            //分享失败
                            LogUtil.Log(TAG, "OneTouchShare_Failed");
                            toast("分享失败");
                        } else if (resultCode == SYErrorCode.OneTouchShare_Not_Support.getValue()) {
                            //设备不支持
                            LogUtil.Log(TAG, "OneTouchShare_Not_Support");
                            toast("设备不支持碰一碰功能");
                        } else if (resultCode == SYErrorCode.OneTouchShare_Closed.getValue()) {
                            //功能未开启
                            LogUtil.Log(TAG, "OneTouchShare_Closed");
                            toast("碰一碰功能未开启");
                        } else if (resultCode == SYErrorCode.OneTouchShare_Receive.getValue()) {
                            //收到分享内容
                            LogUtil.Log(TAG, "OneTouchShare_Receive");
                            // Unlike the restore branches, Extra is read here as a string and
                            // passed on unchanged as "receiveOneTouchShare".
                            String content = json.getString("Extra");
                            specialAgent.sendMessage("receiveOneTouchShare", content);
                        }
                        break;

                    default:
                        // Reached when type stayed -1, that is, for an unrecognised
                        // CommonEventKey.
                        LogUtil.Log(TAG, "sendCallback:  UnKnown type" + funcName);
                        break;
                }
            } catch (JSONException e) {
                // A JSON error at any step ends handling of this event after the stack trace is
                // printed.
                e.printStackTrace();
            }
        }
    }

    private void toast(String message) {

        // Uses the activity that UnityPlayer currently tracks, not the agents' BasePlayerActivity,
        // and the short toast duration.
        Toast.makeText(UnityPlayer.currentActivity, message, Toast.LENGTH_SHORT).show();
    }

}
