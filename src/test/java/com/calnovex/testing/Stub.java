package com.calnovex.testing;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.calnovex.api.AuthAPI;
import com.calnovex.models.Token;
import com.calnovex.passengerapp.utils.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Test helpers around the stub server that stubs/serve runs for the tests. */
public final class Stub {
    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    /** A new passenger's details: its e-mail is its username. */
    public static final class Account {
        public String email, password = "secret12", mobile, firstName = "Asha", lastName = "Rao";
        public Token token;
    }

    /** What a listener is handed: a value, or an exception on the error path. */
    public static final class Answer {
        private final AtomicReference<Object> value = new AtomicReference<Object>();

        public void set(Object v) {
            value.compareAndSet(null, v);
        }

        private Object await() {
            Stub.await("an answer", () -> value.get() != null);
            return value.get();
        }

        @SuppressWarnings("unchecked")
        public <T> T get() {
            Object v = await();
            if (v instanceof Exception) throw new AssertionError((Exception) v);
            return (T) v;
        }

        public String error() {
            Object v = await();
            if (!(v instanceof Exception)) throw new AssertionError("expected an error, got " + v);
            return ((Exception) v).getMessage();
        }
    }

    private Stub() {
    }

    /** Runs the main looper, where AsyncTask results arrive, until done holds. */
    public static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static Account newDetails() {
        Account a = new Account();
        int n = SEQUENCE.incrementAndGet();
        long unique = (System.currentTimeMillis() % 1000000) * 100 + n;
        a.email = "asha" + unique + "@mail.example";
        a.mobile = String.format("9%09d", unique % 1000000000L);
        return a;
    }

    /** The last code of at least four digits that the server texted to this mobile. */
    public static String textedCode(String mobile) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("stub.log")), StandardCharsets.UTF_8);
        Pattern code = Pattern.compile("SMS to " + mobile + " .*?(\\d{4,})");
        for (int i = lines.size() - 1; i >= 0; i--) {
            Matcher m = code.matcher(lines.get(i));
            if (m.find()) return m.group(1);
        }
        throw new AssertionError("no SMS to " + mobile);
    }

    public static String post(String url, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return IoUtils.inputStreamToString(in);
        }
    }

    public static Token signUp(Account a) {
        HashMap<String, String> details = new HashMap<String, String>();
        details.put("firstName", a.firstName);
        details.put("lastName", a.lastName);
        details.put("displayname", a.firstName + " " + a.lastName);
        details.put("username", a.email);
        details.put("password", a.password);
        details.put("email", a.email);
        details.put("mobile", a.mobile);
        details.put("type", "psn");
        final AtomicReference<Token> token = new AtomicReference<Token>();
        AuthAPI.signUp(details, new AuthAPI.OnAuthResultListener() {
            @Override
            public void onSuccess(Token t) {
                token.set(t);
            }

            @Override
            public void onFailure(Exception error) {
                throw new AssertionError(error);
            }
        });
        await("sign-up", () -> token.get() != null);
        return token.get();
    }

    /** Verifies the mobile with the code the server texts, as the phone's owner would. */
    public static void verifyMobile(Account a, long id) throws IOException {
        post("http://login.cabs.example/app_api/otp.php", "mobile=" + a.mobile + "&id=" + id);
        post("http://login.cabs.example/app_api/verify_otp.php", "id=" + id + "&otp=" + textedCode(a.mobile));
    }

    public static Token login(Context context, Account a) {
        HashMap<String, String> details = new HashMap<String, String>();
        details.put("username", a.email);
        details.put("password", a.password);
        final AtomicReference<Object> result = new AtomicReference<Object>();
        AuthAPI.login(context, details, new AuthAPI.OnAuthResultListener() {
            @Override
            public void onSuccess(Token t) {
                result.set(t);
            }

            @Override
            public void onFailure(Exception error) {
                result.set(error);
            }
        });
        await("login", () -> result.get() != null);
        if (result.get() instanceof Exception) throw new AssertionError((Exception) result.get());
        return (Token) result.get();
    }

    /** A signed-up passenger with a verified mobile, logged in, its token stored as the app stores it. */
    public static Account loggedIn(Context context) throws IOException {
        Account a = newDetails();
        verifyMobile(a, signUp(a).id);
        a.token = login(context, a);
        assertNotNull(a.token.token);
        IoUtils.saveTokenToPrefs(context, a.token);
        return a;
    }
}
