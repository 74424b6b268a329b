package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Stand-in for the UnionPay payment SDK (a payment service, not rebuilt). It starts the wallet for a
 * result; the wallet answers unpaid ("cancel") unless a test's own call sets another pay_result.
 */
public final class UPPayAssistEx {

    public static final String WALLET_PACKAGE = "com.unionpay";

    private static String payResult = "cancel";

    public static void setPayResult(String result) {
        payResult = result;
    }

    /**
     * What the wallet hands back to the activity that started it.
     */
    public static Intent walletAnswer() {
        return new Intent().putExtra("pay_result", payResult);
    }

    public static void startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        startSEPay(activity, spId, sysProvider, tn, mode, null);
    }

    public static void startSEPay(Activity activity, String spId, String sysProvider, String tn, String mode, String seType) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setPackage(WALLET_PACKAGE)
                .putExtra("tn", tn).putExtra("mode", mode).putExtra("seType", seType);
        activity.startActivityForResult(intent, 10);
    }

    /**
     * Answers as a phone without an SE wallet does.
     */
    public static void getSEPayInfo(Context context, UPQuerySEPayInfoCallback callback) {
        callback.onError(null, null, "01", "no SE wallet on this phone");
    }

    public static boolean checkWalletInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WALLET_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
