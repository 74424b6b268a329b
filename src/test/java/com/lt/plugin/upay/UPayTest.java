/*
 * Checks UPay's pay, seInfo and unionPayAppInstalled against UPPayAssistEx on a Robolectric phone.
 * pay starts the wallet for a result. The test reads that start through ShadowActivity and answers
 * with receiveResult, which reaches PluginActivity.onActivityResult and the listener set there.
 * Answers are recorded as "code:value" strings.
 */
package com.lt.plugin.upay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.lt.plugin.PluginActivity;
import com.lt.plugin.PluginCallback;
import com.unionpay.UPPayAssistEx;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UPayTest {
    private final PluginActivity activity = Robolectric.setupActivity(PluginActivity.class);
    private final ShadowActivity phone = shadowOf(activity);
    private final List<String> answers = new ArrayList<>();
    private final PluginCallback callback = (code, value) -> answers.add(code + ":" + value);
    private final UPay plugin = new UPay();

    /**
     * Takes the next wallet start and checks its package and tn; when nothing was started, the
     * call throws on the null result.
     */
    private Intent startedWallet() {
        Intent started = phone.getNextStartedActivityForResult().intent;
        assertEquals(UPPayAssistEx.WALLET_PACKAGE, started.getPackage());
        assertEquals("T1", started.getStringExtra("tn"));
        return started;
    }

    @Test
    public void payStartsTheWalletAndAnswersItsPayResult() throws Exception {
        plugin.pay(new JSONObject("{'tn':'T1'}"), activity, callback);
        Intent started = startedWallet();
        // startPay passes a null seType, so without seType the extra reads null.
        assertNull(started.getStringExtra("seType"));
        // The default pay_result "cancel" answers "1:" and "SUCCESS" below answers "0:";
        // setPayResult("cancel") then restores the shared default for later tests.
        phone.receiveResult(started, Activity.RESULT_OK, UPPayAssistEx.walletAnswer());

        plugin.pay(new JSONObject("{'tn':'T1','seType':'02'}"), activity, callback);
        started = startedWallet();
        assertEquals("02", started.getStringExtra("seType"));
        UPPayAssistEx.setPayResult("SUCCESS");
        phone.receiveResult(started, Activity.RESULT_OK, UPPayAssistEx.walletAnswer());
        UPPayAssistEx.setPayResult("cancel");
        assertEquals(List.of("1:", "0:"), answers);
    }

    @Test
    public void aResultWithoutPayResultAnswersNothingAndEndsThePayment() throws Exception {
        plugin.pay(new JSONObject("{'tn':'T1'}"), activity, callback);
        Intent started = startedWallet();
        // A cancelled result with no data answers nothing and ends the payment, so the later
        // "cancel" result for the same start is ignored too.
        phone.receiveResult(started, Activity.RESULT_CANCELED, null);
        phone.receiveResult(started, Activity.RESULT_OK, UPPayAssistEx.walletAnswer());
        plugin.pay(new JSONObject("{'tn':'T1'}"), activity, callback);
        // A result with no pay_result extra also answers nothing.
        phone.receiveResult(startedWallet(), Activity.RESULT_OK, new Intent());
        assertEquals(List.of(), answers);
    }

    @Test
    public void payWithoutTnAnswersCode10AndStartsNoWallet() throws Exception {
        // Without tn, the answer is code 10 with a toast, and no wallet is started.
        plugin.pay(new JSONObject(), activity, callback);
        assertEquals(List.of("10:Missing Parameter tn"), answers);
        assertEquals("Missing Parameter tn", ShadowToast.getTextOfLatestToast());
        assertNull(phone.getNextStartedActivityForResult());
    }

    @Test
    public void seInfoAnswersTheWalletErrorAsCode1() {
        // The wallet's error code and description come back joined by a colon under code 1.
        plugin.seInfo(new JSONObject(), activity, callback);
        assertEquals(List.of("1:01:no SE wallet on this phone"), answers);
    }

    @Test
    public void unionPayAppInstalledAsksForTheWalletPackage() {
        plugin.unionPayAppInstalled(new JSONObject(), activity, callback);
        PackageInfo wallet = new PackageInfo();
        wallet.packageName = UPPayAssistEx.WALLET_PACKAGE;
        // Installing a package named WALLET_PACKAGE makes getPackageInfo succeed, turning the
        // answer from false to true.
        shadowOf(activity.getPackageManager()).installPackage(wallet);
        plugin.unionPayAppInstalled(new JSONObject(), activity, callback);
        assertEquals(List.of("0:false", "0:true"), answers);
    }
}
