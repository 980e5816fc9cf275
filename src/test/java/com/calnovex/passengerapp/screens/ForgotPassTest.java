/*
 * Tests the forgot-password screen against the stub server. askForPin types the account's mobile,
 * submits it and waits for the PIN dialog. submit fills that dialog with a PIN and a new password
 * and presses its button. One test delivers the server's texted PIN as an incoming SMS broadcast,
 * checks the dialog picked it up, resets the password and proves the reset with a fresh login. The
 * other sends a PIN that differs from the texted one and waits for the refusal toast.
 */
package com.calnovex.passengerapp.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

import com.calnovex.models.ForgotPass;
import com.calnovex.passenger.R;
import com.calnovex.testing.Stub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgotPassTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Asks for a PIN for the account's mobile; returns the dialog that takes the PIN and the new password. */
    static Dialog askForPin(ForgotPass forgot, Stub.Account a) {
        ((EditText) forgot.findViewById(R.id.edittext_email)).setText(a.mobile);
        Stub.click(forgot, R.id.button_submit);
        // The wait is on the dialog's own submit button rather than on any dialog, so a different
        // latest dialog does not end it; Stub.await fails after 20 seconds.
        Stub.await("the PIN dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.button_submitC) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Puts the PIN in the field named for the old password and the same password in both new and
     * confirm fields.
     */
    static void submit(Dialog dialog, String pin, String password) {
        ((EditText) dialog.findViewById(R.id.edittext_oldpass)).setText(pin);
        ((EditText) dialog.findViewById(R.id.edittext_newpass)).setText(password);
        ((EditText) dialog.findViewById(R.id.edittext_confirm_newpass)).setText(password);
        // Asserting the button is enabled makes a form the screen rejects fail here, instead of
        // the click silently doing nothing.
        assertTrue(dialog.findViewById(R.id.button_submitC).isEnabled());
        dialog.findViewById(R.id.button_submitC).performClick();
    }

    @Test
    public void theTextedPinSetsANewPasswordThatLogsIn() {
        Stub.Account a = Stub.newDetails();
        Stub.verifyMobile(a, Stub.signUp(a).id);
        ForgotPass forgot = Robolectric.buildActivity(ForgotPass.class).setup().get();
        Dialog dialog = askForPin(forgot, a);

        // The body is the server's logged text for this mobile, so the broadcast carries the same
        // PIN that textedCode reads back on the next lines.
        context.sendBroadcast(Stub.sms("VM-MAGICS", Stub.textTo(a.mobile)));
        // The screen fills the PIN field from the broadcast; a length of 4 means a four-digit PIN
        // arrived.
        Stub.await("the PIN filled in", () -> ((EditText) dialog.findViewById(R.id.edittext_oldpass)).length() == 4);
        assertEquals(Stub.textedCode(a.mobile), ((EditText) dialog.findViewById(R.id.edittext_oldpass)).getText().toString());
        submit(dialog, Stub.textedCode(a.mobile), "brand-new-pass");

        assertEquals(LoginActivity.class.getName(), Stub.nextStarted(forgot).getComponent().getClassName());
        // lastRequest returns an empty string when the path never appears, so this also fails if
        // the reset call was never made.
        assertTrue(Stub.lastRequest("/app_api/change_pwd_no_token.php").contains(" https://"));
        // Stub.login reads the password from the account, and it throws an AssertionError on
        // failure, so a non-null token shows the new password works.
        a.password = "brand-new-pass";
        assertNotNull(Stub.login(context, a).token);
    }

    @Test
    public void aWrongPinIsRefused() {
        Stub.Account a = Stub.newDetails();
        Stub.signUp(a);
        ForgotPass forgot = Robolectric.buildActivity(ForgotPass.class).setup().get();
        Dialog dialog = askForPin(forgot, a);
        // Picks a PIN that cannot match: "1111" when the texted code is "0000", otherwise "0000".
        String wrong = Stub.textedCode(a.mobile).equals("0000") ? "1111" : "0000";

        submit(dialog, wrong, "brand-new-pass");

        Stub.await("the refusal", () -> "Invalid old password passed".equals(ShadowToast.getTextOfLatestToast()));
    }
}
