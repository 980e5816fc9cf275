/*
 * Robolectric tests of BookingAPI through a logged-in passenger. A booking is created through
 * Passenger, then its status is set, or it is read with another account. callback and listener
 * route every BookingAPI and Passenger answer into a Stub.Answer. currentPassenger and the place
 * helpers are public static so that other tests reuse them. logIn runs before each test, giving
 * each test a fresh Stub account and its passenger.
 */
package com.calnovex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calnovex.models.Booking;
import com.calnovex.models.CabLocation;
import com.calnovex.passengerapp.models.Passenger;
import com.calnovex.testing.Stub;
import com.calnovex.testing.Stub.Answer;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BookingAPITest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Stub.Account account;
    private Passenger passenger;

    /**
     * Every method sets the same Answer, so the test reads whichever one arrived: a Booking, a
     * list or an Exception.
     */
    public static BookingAPI.BookingCallback callback(final Answer answer) {
        return new BookingAPI.BookingCallback() {
            public void onBookingCreated(Booking b) { answer.set(b); }
            public void onGetAll(ArrayList<Booking> bookings) { answer.set(bookings); }
            public void onGetOneBooking(Booking b) { answer.set(b); }
            public void onBookingSaved(Booking b) { answer.set(b); }
            public void onBookingRemoved(Booking b) { answer.set(b); }
            public void onError(Exception e) { answer.set(e); }
        };
    }

    public static Passenger.OnBookingResultListener listener(final Answer answer) {
        return new Passenger.OnBookingResultListener() {
            public void onBookingCreated(Booking b) { answer.set(b); }
            public void onBookingsReturned(ArrayList<Booking> bookings) { answer.set(bookings); }
            public void onBookingCanceled(Booking b) { answer.set(b); }
            public void onError(Exception e) { answer.set(e); }
        };
    }

    /**
     * Turns the asynchronous passenger fetch into a blocking call by waiting on the Answer for
     * whichever listener method fires.
     */
    public static Passenger currentPassenger(Context context, Stub.Account a) {
        final Answer answer = new Answer();
        Passenger.getCurrentPassengerInstance(context, a.token.id, true, new Passenger.OnPassengerFetchedListener() {
            public void onPassengerFetched(Passenger p) { answer.set(p); }
            public void onError(Exception e) { answer.set(e); }
        });
        return answer.get();
    }

    /**
     * The time is now plus minutesAhead, so 90 gives a time an hour and a half ahead; the id
     * passed is 0.
     */
    static CabLocation place(String name, double lat, double lng, int minutesAhead) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, minutesAhead);
        return new CabLocation(0, new LatLng(lat, lng), name, time);
    }

    public static CabLocation connaughtPlace(int minutesAhead) {
        return place("Connaught Place", 28.6315, 77.2167, minutesAhead);
    }

    public static CabLocation indiaGate() {
        return place("India Gate", 28.6129, 77.2295, 90);
    }

    @Before
    public void logIn() throws Exception {
        account = Stub.loggedIn(context);
        passenger = currentPassenger(context, account);
    }

    @Test
    public void statusChangesGiveTheBookingADriverAndOnCompletionAReceipt() throws Exception {
        Answer created = new Answer();
        // bookACabRN with a pickup at the current time.
        passenger.bookACabRN(context, connaughtPlace(0), indiaGate(), 0L, null, null, listener(created));
        long id = created.<Booking>get().id;

        Answer accepted = new Answer();
        BookingAPI.setBookingStatus(account.token.token, id, "accepted", callback(accepted));
        // Accepting the booking must give it a driver.
        assertNotNull(accepted.<Booking>get().driverId);

        Answer completed = new Answer();
        BookingAPI.setBookingStatus(account.token.token, id, "completed", callback(completed));
        Booking done = completed.get();
        assertEquals("completed", done.status);
        // The receipt is held as a JSON array string. Its first entry must carry a positive amount
        // and a distance above 2000.
        JSONArray receipt = new JSONArray(done.receipt);
        assertTrue(receipt.getJSONObject(0).getDouble("amount") > 0);
        assertTrue(receipt.getJSONObject(0).getLong("distance") > 2000);
        // Stub's record of the last request to the completion path must hold an https URL.
        assertTrue(Stub.lastRequest("/api/booking/" + id + "/status/completed").contains(" https://"));
    }

    @Test
    public void anotherPassengersBookingIsNotFound() throws Exception {
        Answer created = new Answer();
        // bookACab with a pickup an hour ahead.
        passenger.bookACab(context, connaughtPlace(60), indiaGate(), null, null, listener(created));
        long id = created.<Booking>get().id;

        // A second fresh account, so its token belongs to a different passenger than the
        // booking's.
        Stub.Account other = Stub.loggedIn(context);
        Answer answer = new Answer();
        BookingAPI.getBooking(other.token.token, id, callback(answer));
        // The booking exists, yet another passenger's token gets the same answer as a booking that
        // does not exist.
        assertEquals("Booking not found", answer.error());
    }
}
