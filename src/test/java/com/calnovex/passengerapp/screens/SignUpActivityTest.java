/*
 * Tests the sign-up screen. fill builds SignUpActivity and types an account's details, first and
 * last name joined in one field, without clicking. The main test signs up and checks that the
 * password is not kept in shared preferences. It then completes MobileVar by delivering the texted
 * code as an SMS broadcast and ends on MainActivity with a stored token. Other tests check that
 * next is disabled for a malformed e-mail or a nine-digit mobile, that a trailing space in the
 * e-mail is accepted, and that an e-mail already registered is refused with the app's own string.
 */
package com.calnovex.passengerapp.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.calnovex.passenger.R;
import com.calnovex.passengerapp.models.MobileVar;
import com.calnovex.passengerapp.utils.IoUtils;
import com.calnovex.testing.Stub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Callers decide whether to check the next button's state or press it.
     */
    static SignUpActivity fill(Stub.Account a) {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        ((EditText) signUp.findViewById(R.id.edittext_firstname)).setText(a.firstName + " " + a.lastName);
        ((EditText) signUp.findViewById(R.id.edittext_email)).setText(a.email);
        ((EditText) signUp.findViewById(R.id.edittext_mobilenumber)).setText(a.mobile);
        ((EditText) signUp.findViewById(R.id.edittext_password)).setText(a.password);
        return signUp;
    }

    @Test
    public void signUpThenTheMobileCheckByTextedCodeOpensHome() throws Exception {
        Stub.Account a = Stub.newDetails();
        SignUpActivity signUp = fill(a);
        Stub.click(signUp, R.id.button_next);
        Intent next = Stub.nextStarted(signUp);
        assertEquals(MobileVar.class.getName(), next.getComponent().getClassName());
        assertTrue(Stub.lastRequest("/api/auth/signup").contains(" https://"));
        // No value in that preference file may equal the password.
        assertFalse(context.getSharedPreferences("AndroidHivePref", 0).getAll().containsValue(a.password));

        MobileVar check = Robolectric.buildActivity(MobileVar.class, next).setup().get();
        // textTo returns null until the server has logged an SMS for this mobile, so the broadcast
        // is built only once that text exists.
        Stub.await("the texted code", () -> Stub.textTo(a.mobile) != null);
        context.sendBroadcast(Stub.sms("VM-MAGICS", Stub.textTo(a.mobile)));
        // The code field is expected to be filled with six characters from the broadcast.
        Stub.await("the code filled in", () -> ((EditText) check.findViewById(R.id.edittext_otp)).length() == 6);
        Stub.click(check, R.id.button_verify);

        assertEquals(MainActivity.class.getName(), Stub.nextStarted(check).getComponent().getClassName());
        assertNotNull(IoUtils.getTokenFromPrefs(context).token);
        assertTrue(Stub.lastRequest("/app_api/otp.php").contains(" https://"));
    }

    @Test
    public void nextStaysDisabledOnABadEmailOrANineDigitMobile() {
        Stub.Account a = Stub.newDetails();
        SignUpActivity signUp = fill(a);
        // Confirms valid details enable next, so each later disable comes from the single edit
        // before it.
        assertTrue(signUp.findViewById(R.id.button_next).isEnabled());

        ((EditText) signUp.findViewById(R.id.edittext_email)).setText("asha.example.com");
        assertFalse(signUp.findViewById(R.id.button_next).isEnabled());

        ((EditText) signUp.findViewById(R.id.edittext_email)).setText(a.email);
        ((EditText) signUp.findViewById(R.id.edittext_mobilenumber)).setText(a.mobile.substring(1));
        assertFalse(signUp.findViewById(R.id.button_next).isEnabled());
    }

    @Test
    public void anEmailWithATrailingSpaceSignsUp() {
        Stub.Account a = Stub.newDetails();
        SignUpActivity signUp = fill(a);
        ((EditText) signUp.findViewById(R.id.edittext_email)).setText(a.email + " ");

        Stub.click(signUp, R.id.button_next);

        // Reaching MobileVar shows the trailing space did not block sign-up.
        assertEquals(MobileVar.class.getName(), Stub.nextStarted(signUp).getComponent().getClassName());
    }

    @Test
    public void aTakenEmailIsRefused() {
        Stub.Account a = Stub.newDetails();
        // Registering the same details first makes the e-mail taken.
        Stub.signUp(a);
        SignUpActivity signUp = fill(a);

        Stub.click(signUp, R.id.button_next);

        // The expected text is the app's string resource, not a server message.
        Stub.await("the refusal", () -> context.getString(R.string.email_not_available).equals(ShadowToast.getTextOfLatestToast()));
    }
}
