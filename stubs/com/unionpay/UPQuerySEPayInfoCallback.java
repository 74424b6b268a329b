package com.unionpay;

import android.os.Bundle;

/**
 * Stand-in for the UnionPay payment SDK's answer to an SE pay info query.
 */
public interface UPQuerySEPayInfoCallback {
    void onResult(String SEName, String listStr, int resultCode, Bundle reserved);

    void onError(String SEName, String orderID, String errorCode, String errorDes);
}
