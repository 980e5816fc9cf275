/*
 * Robolectric tests of the wallet flow. WalletResponseActivity receives the wallet provider's
 * top-up result. When the account may not yet be debited, it starts AllowDebit, which asks for an
 * OTP that grants the permission. topUp builds the return intent, allowed asks the server whether
 * debiting is allowed, and askForOtp opens AllowDebit and presses submit once so the screen moves
 * to its OTP step. Each test logs in a fresh account, either with the mobile that the server holds
 * a wallet for or with a new one.
 */
package com.calnovex.passengerapp.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calnovex.passenger.R;
import com.calnovex.passengerapp.screens.MainActivity;
import com.calnovex.testing.Stub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The wallet provider's top-up result, and the permission to debit the wallet. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /** The mobile that the stub's wallet provider holds a wallet for (stubs/seed.txt). */
    static final String WALLET_MOBILE = "9899000001";
    private final Context context = RuntimeEnvironment.getApplication();

    Stub.Account logIn(String mobile) {
        // Fresh details with only the mobile replaced, so the server's wallet lookup finds or
        // misses this account by that number.
        Stub.Account a = Stub.newDetails();
        a.mobile = mobile;
        return Stub.loggedIn(context, a);
    }

    /** The activity the wallet provider's page returns to, with the extras it sends. */
    WalletResponseActivity topUp(String statusMessage) {
        // System.nanoTime makes the order id differ on each call. The status code is always "0"
        // and the amount 450, so only the status message varies between tests.
        Intent result = new Intent(context, WalletResponseActivity.class).putExtra("orderid", "ORD" + System.nanoTime())
                .putExtra("statuscode", "0").putExtra("statusmessage", statusMessage).putExtra("amount", "450");
        return Robolectric.buildActivity(WalletResponseActivity.class, result).setup().get();
    }

    String allowed(Stub.Account a) {
        // The server answers with the text "true" or "false" for this account id.
        return Stub.post("http://login.cabservice.example/app_api/allow_mk.php", "id=" + a.token.id);
    }

    AllowDebit askForOtp() {
        // Builds AllowDebit from the intent that a successful top-up started.
        AllowDebit allow = Robolectric.buildActivity(AllowDebit.class, Stub.nextStarted(topUp("Payment Successful"))).setup().get();
        // The first press asks for the OTP. The button's text turning to "Submit" shows the OTP
        // step is on screen.
        Stub.click(allow, R.id.button_submitD);
        final Button submit = (Button) allow.findViewById(R.id.button_submitD);
        Stub.await("the OTP step", () -> "Submit".equals(submit.getText().toString()));
        return allow;
    }

    @Test
    public void aTopUpWithoutPermissionLeadsToTheOtpThatGrantsIt() {
        Stub.Account a = logIn(WALLET_MOBILE);
        assertEquals("false", allowed(a));

        AllowDebit allow = askForOtp();
        assertEquals(View.VISIBLE, allow.findViewById(R.id.edittext_pinD).getVisibility());
        ((EditText) allow.findViewById(R.id.edittext_pinD)).setText(Stub.textedCode(WALLET_MOBILE));
        // The code texted to the wallet mobile, entered and submitted, must send the user home and
        // change the server's answer to "true".
        Stub.click(allow, R.id.button_submitD);

        assertEquals(MainActivity.class.getName(), Stub.nextStarted(allow).getComponent().getClassName());
        assertEquals("true", allowed(a));
    }

    @Test
    public void theOtpFromTheProvidersSmsFillsTheField() {
        logIn(WALLET_MOBILE);
        final AllowDebit allow = askForOtp();

        // An SMS from the provider's sender to the wallet mobile, broadcast so that AllowDebit
        // fills in the code itself.
        context.sendBroadcast(Stub.sms("VM-MOBIKW", Stub.textTo(WALLET_MOBILE)));

        Stub.await("the OTP filled in", () -> Stub.textedCode(WALLET_MOBILE)
                .equals(((EditText) allow.findViewById(R.id.edittext_pinD)).getText().toString()));
    }

    @Test
    public void aTopUpWithPermissionGoesHome() {
        Stub.Account a = logIn(WALLET_MOBILE);
        String form = "mobile=" + WALLET_MOBILE + "&token=" + a.token.token;
        // Signing up and confirming the OTP directly with the server grants the permission before
        // the top-up, so the result screen goes straight home.
        Stub.post("https://login.cabservice.example/app_api/mobikwik/psn_signup.php", form);
        Stub.post("https://login.cabservice.example/app_api/mobikwik/token.php", form + "&otp=" + Stub.textedCode(WALLET_MOBILE));

        WalletResponseActivity result = topUp("Payment Successful");

        assertEquals(MainActivity.class.getName(), Stub.nextStarted(result).getComponent().getClassName());
        // The result screen's own permission check must have gone out over https.
        assertTrue(Stub.lastRequest("/app_api/allow_mk.php").contains(" https://"));
    }

    @Test
    public void anEmptyOtpIsRefused() {
        logIn(WALLET_MOBILE);
        AllowDebit allow = askForOtp();

        // The second press with the OTP field still empty.
        Stub.click(allow, R.id.button_submitD);

        assertEquals("Invalid otp", ShadowToast.getTextOfLatestToast());
        // Nothing may be started after the refusal.
        assertNull(shadowOf(allow).peekNextStartedActivity());
    }

    @Test
    public void withoutAWalletThePermissionIsRefused() {
        // A new mobile has no wallet, so asking for permission must be refused.
        logIn(Stub.newDetails().mobile);
        AllowDebit allow = Robolectric.buildActivity(AllowDebit.class, Stub.nextStarted(topUp("Payment Successful"))).setup().get();

        Stub.click(allow, R.id.button_submitD);

        // ProgressDialog is itself an AlertDialog, so it is excluded; otherwise the wait could end
        // on the progress shown while the server answers.
        Stub.await("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(refusal).getMessage().toString().startsWith("No Wallet Account is associated with specified cell"));
    }

    @Test
    public void anUnsuccessfulTopUpStaysOnTheResultScreen() {
        logIn(WALLET_MOBILE);

        // A failed payment keeps the user on the result screen, which shows the received extras as
        // "key: value" text.
        WalletResponseActivity result = topUp("Payment Failed");

        assertTrue(((EditText) result.findViewById(R.id.response)).getText().toString().contains("statusmessage: Payment Failed"));
        assertNull(shadowOf(result).peekNextStartedActivity());
    }
}
