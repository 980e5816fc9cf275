package com.calnovex.testing;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calnovex.api.AuthAPI;
import com.calnovex.models.Token;
import com.calnovex.passengerapp.models.Passenger;
import com.calnovex.passengerapp.utils.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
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

    /** Waits until the text view shows this text. */
    public static void awaitText(final View root, final int id, final String text) {
        await("'" + text + "'", () -> text.equals(((TextView) root.findViewById(id)).getText().toString()));
    }

    /** The next activity that this one starts, once it has started one. */
    public static Intent nextStarted(final Activity activity) {
        await("an activity started by " + activity.getClass().getSimpleName(),
                () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    public static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    public static void click(View root, int id) {
        View v = root.findViewById(id);
        assertNotNull("no view " + id, v);
        assertTrue("a click on a disabled view", v.isEnabled());
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * An SMS as the telephony stack broadcasts it: an SMS-DELIVER PDU from an alphanumeric sender, the body in UCS-2.
     */
    public static Intent sms(String from, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER
        byte[] sender = septets(from);
        pdu.write((from.length() * 7 + 3) / 4); // address length in semi-octets
        pdu.write(0xD0); // alphanumeric address
        pdu.write(sender, 0, sender.length);
        pdu.write(0x00); // protocol id
        pdu.write(0x08); // UCS-2
        byte[] stamp = {0x62, 0x21, 0x71, 0x21, 0x43, 0x65, 0x00};
        pdu.write(stamp, 0, stamp.length);
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[]{pdu.toByteArray()});
        intent.putExtra("format", "3gpp");
        return intent;
    }

    /** Packs text of the GSM alphabet's ASCII part into septets. */
    private static byte[] septets(String s) {
        byte[] out = new byte[(s.length() * 7 + 7) / 8];
        for (int i = 0; i < s.length(); i++) {
            int bit = i * 7, c = s.charAt(i) & 0x7F;
            out[bit / 8] |= (byte) (c << (bit % 8));
            if (bit % 8 > 1) out[bit / 8 + 1] |= (byte) (c >> (8 - bit % 8));
        }
        return out;
    }

    /** The text of the last SMS that the server printed for this mobile, null when none. */
    public static String textTo(String mobile) {
        try {
            List<String> lines = Files.readAllLines(Paths.get(System.getProperty("stub.log")), StandardCharsets.UTF_8);
            for (int i = lines.size() - 1; i >= 0; i--) {
                String line = lines.get(i);
                if (line.startsWith("SMS to " + mobile + " ")) return line.substring(line.indexOf(": ") + 2);
            }
            return null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Account newDetails() {
        Account a = new Account();
        int n = SEQUENCE.incrementAndGet();
        long unique = (System.currentTimeMillis() % 1000000) * 100 + n;
        a.email = "asha" + unique + "@example.com";
        a.mobile = String.format("9%09d", unique % 1000000000L);
        return a;
    }

    /** The last request to a path that the server's console shows, with the form it was sent; empty when none. */
    public static String lastRequest(String path) {
        try {
            List<String> lines = Files.readAllLines(Paths.get(System.getProperty("stub.log")), StandardCharsets.UTF_8);
            for (int i = lines.size() - 1; i >= 0; i--) {
                if (lines.get(i).contains(path + " ")) return lines.get(i);
            }
            return "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The code (four digits or more) of the last SMS that the server texted to this mobile. */
    public static String textedCode(String mobile) {
        String text = textTo(mobile);
        Matcher m = Pattern.compile("(\\d{4,})\\.").matcher(String.valueOf(text));
        if (!m.find()) throw new AssertionError("no code texted to " + mobile + ": " + text);
        return m.group(1);
    }

    public static String post(String url, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return IoUtils.inputStreamToString(in);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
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
    public static void verifyMobile(Account a, long id) {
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
    public static Account loggedIn(Context context) {
        return loggedIn(context, newDetails());
    }

    public static Account loggedIn(Context context, Account a) {
        // the app keeps the passenger it read until a logout: a test starts as a new passenger
        Passenger.invalidate();
        verifyMobile(a, signUp(a).id);
        a.token = login(context, a);
        assertNotNull(a.token.token);
        IoUtils.saveTokenToPrefs(context, a.token);
        return a;
    }
}
