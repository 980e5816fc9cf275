/*
 * Robolectric tests of AuthAPI: validating and logging out a token, registering and unregistering
 * a push id, and saving a bank account. Each test logs in a fresh Stub account, passes a Result as
 * the listener and blocks on Result.get until a callback has fired.
 */
package com.calnovex.api;

import static com.calnovex.testing.Stub.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.calnovex.models.Token;
import com.calnovex.testing.Stub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AuthAPITest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Collects what an AuthAPI listener is handed. */
    static class Result implements AuthAPI.OnAuthResultListener, AuthAPI.OnGcmRegListener, AuthAPI.BankAccountCallback {
        /**
         * compareAndSet(null, ...) keeps only the first answer, so a later callback cannot
         * overwrite it. The strings name the callbacks that carry no value of their own.
         */
        final AtomicReference<Object> value = new AtomicReference<Object>();

        public void onSuccess(Token token) { value.compareAndSet(null, token); }
        public void onFailure(Exception error) { value.compareAndSet(null, error); }
        public void onRegistered() { value.compareAndSet(null, "registered"); }
        public void onUnregistered() { value.compareAndSet(null, "unregistered"); }
        public void onSuccess() { value.compareAndSet(null, "saved"); }
        public void onError(Exception error) { value.compareAndSet(null, error); }

        Object get() {
            // Waits through Stub.await until any callback has set a value, so each test reads its
            // answer only after AuthAPI has replied.
            await("an answer", () -> value.get() != null);
            return value.get();
        }
    }

    @Test
    public void aValidTokenValidatesAndLogoutEndsIt() throws Exception {
        Token token = Stub.loggedIn(context).token;
        Result valid = new Result();
        AuthAPI.validate(token, valid);
        assertEquals(token, valid.get());

        Result logout = new Result();
        AuthAPI.logout(token, logout);
        // Logout answers with a Token, so only its type is checked.
        assertTrue(logout.get() instanceof Token);

        Result after = new Result();
        // The same token is refused once it has been logged out, and the refusal arrives as an
        // Exception with this message.
        AuthAPI.validate(token, after);
        assertEquals("Invalid or no token passed", ((Exception) after.get()).getMessage());
    }

    @Test
    public void pushIdIsRegisteredAndUnregistered() throws Exception {
        Token token = Stub.loggedIn(context).token;
        Result registered = new Result();
        AuthAPI.registerGCM(token.token, "push-id-1", registered);
        assertEquals("registered", registered.get());

        Result unregistered = new Result();
        AuthAPI.unregisterGCM(token.token, "push-id-1", unregistered);
        assertEquals("unregistered", unregistered.get());
    }

    @Test
    public void bankAccountIsSavedAndAnUnknownTypeRefused() throws Exception {
        Token token = Stub.loggedIn(context).token;
        HashMap<String, String> account = new HashMap<String, String>();
        account.put("legal_name", "Asha Rao");
        account.put("routing_number", "110000000");
        account.put("account_number", "000123456789");
        account.put("type", "individual");
        Result saved = new Result();
        AuthAPI.updateBankAccount(token.token, account, saved);
        assertEquals("saved", saved.get());

        // Only the type changes from the saved request, so the refusal can come from "trust"
        // alone.
        account.put("type", "trust");
        Result refused = new Result();
        AuthAPI.updateBankAccount(token.token, account, refused);
        assertEquals("Invalid account type passed", ((Exception) refused.get()).getMessage());
    }
}
