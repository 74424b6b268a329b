/*
 * Connects the plugin host to the UnionPay SDK and reports each outcome through the plugin
 * callback. pay checks for the transaction number, registers a one-shot activity-result listener,
 * then launches either the standard or the SE payment flow. seInfo and unionPayAppInstalled pass
 * SDK query answers straight back.
 */
package com.lt.plugin.upay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lt.plugin.CallbackUtils;
import com.lt.plugin.MessageUtils;
import com.lt.plugin.PayPlugin;
import com.lt.plugin.PluginActivity;
import com.lt.plugin.PluginCallback;
import com.unionpay.UPPayAssistEx;
import com.unionpay.UPQuerySEPayInfoCallback;

import org.json.JSONObject;

public class UPay implements PayPlugin {
    @Override
    public void pay(final JSONObject jsonObject, final PluginActivity activity, final PluginCallback callback) {
        String seType = jsonObject.optString("seType");
        String tn = jsonObject.optString("tn");
        // With an empty tn, code 10 is sent and no listener is registered or flow launched.
        if(TextUtils.isEmpty(tn)){
            MessageUtils.showMessage(activity, "Missing Parameter tn");
            CallbackUtils.sendResult(10, "Missing Parameter tn", callback);
            return;
        }
        // The listener is set before launching so the SDK's returned result reaches it.
        activity.setActivityResultListener(new PluginActivity.ActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // The listener clears itself first, so later activity results are not routed here;
                // a missing intent or pay_result sends nothing.
                activity.setActivityResultListener(null);
                if(data == null){
                    return;
                }
                String str = data.getStringExtra("pay_result");
                if(str == null){
                    return;
                }
                // "SUCCESS" in any case maps to 0; any other value, such as "cancel", maps to 1.
                CallbackUtils.sendResult(str.equalsIgnoreCase("success") ? 0 : 1, "", callback);
            }
        });

        // An empty seType selects the standard flow; otherwise seType goes to the SE flow.
        if(TextUtils.isEmpty(seType)){
            UPPayAssistEx.startPay(activity, null, null, tn, "00");
        }else {
            UPPayAssistEx.startSEPay(activity, null, null, tn, "00", seType);
        }
    }

    public void seInfo(JSONObject jsonObject, PluginActivity activity, final PluginCallback callback) {
        UPPayAssistEx.getSEPayInfo(activity, new UPQuerySEPayInfoCallback() {
            @Override
            public void onResult(String SEName, String listStr, int resultCode, Bundle reserved) {
                CallbackUtils.sendResult(0, listStr, callback);
            }

            @Override
            public void onError(String SEName, String orderID, String errorCode, String errorDes) {
                // Errors come back as code 1 with the message "errorCode:errorDes".
                CallbackUtils.sendResult(1, errorCode + ":" + errorDes, callback);
            }
        });
    }

    public void unionPayAppInstalled(JSONObject jsonObject, PluginActivity activity, PluginCallback callback) {
        CallbackUtils.sendBoolean(UPPayAssistEx.checkWalletInstalled(activity), callback);
    }
}
