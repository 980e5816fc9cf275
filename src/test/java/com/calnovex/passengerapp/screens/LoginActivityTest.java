/*
 * Tests the login screen. logIn builds LoginActivity, types a username and password and clicks
 * login; each test then checks where the app goes next and what it kept. A verified account
 * reaches MainActivity with a token in preferences and the e-mail in the session. An account
 * without a verified mobile goes to MobileVar with no token stored but its mobile kept in the
 * session. A wrong password shows the server's message as a toast.
 */
package com.calnovex.passengerapp.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.widget.EditText;

import com.calnovex.api.SessionManager;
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
public class LoginActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns straight after the click while the request is still running, so callers wait through
     * nextStarted or await before asserting.
     */
    static LoginActivity logIn(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edittext_username)).setText(username);
        ((EditText) login.findViewById(R.id.edittext_password)).setText(password);
        Stub.click(login, R.id.button_login);
        return login;
    }

    @Test
    public void loginKeepsTheTokenAndEmailAndOpensHome() throws Exception {
        Stub.Account a = Stub.newDetails();
        Stub.verifyMobile(a, Stub.signUp(a).id);

        // The e-mail goes in the username field, matching the account whose e-mail is its
        // username.
        LoginActivity login = logIn(a.email, a.password);

        assertEquals(MainActivity.class.getName(), Stub.nextStarted(login).getComponent().getClassName());
        assertNotNull(IoUtils.getTokenFromPrefs(context).token);
        assertEquals(a.email, new SessionManager(context).getUserDetails().get(SessionManager.KEY_EMAILL));
        // An empty result from lastRequest, when the login path was never called, fails this too.
        assertTrue(Stub.lastRequest("/api/auth/login").contains(" https://"));
    }

    @Test
    public void aLoginWithoutAVerifiedMobileOpensTheMobileCheck() {
        Stub.Account a = Stub.newDetails();
        Stub.signUp(a);

        LoginActivity login = logIn(a.email, a.password);

        assertEquals(MobileVar.class.getName(), Stub.nextStarted(login).getComponent().getClassName());
        // getTokenFromPrefs itself returns null when no token was saved, not a token with an empty
        // field.
        assertEquals(null, IoUtils.getTokenFromPrefs(context));
        assertEquals(a.mobile, new SessionManager(context).getUserDetails().get(SessionManager.KEY_M));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        Stub.Account a = Stub.newDetails();
        Stub.signUp(a);

        // The activity is not needed here; only the toast is checked.
        logIn(a.email, "not-the-password");

        Stub.await("the message", () -> "Invalid username or password".equals(ShadowToast.getTextOfLatestToast()));
    }
}
