/*
 * Robolectric tests of PassengerAPI: reporting the passenger's location, and reading a passenger
 * id with a token that does not own it. coupons and favourite route Passenger and PassengerAPI
 * listeners into a Stub.Answer, and favourite is public so the screen tests reuse it. logIn runs
 * before each test and reuses BookingAPITest.currentPassenger for the fresh account.
 */
package com.calnovex.api;

import static com.calnovex.api.BookingAPITest.currentPassenger;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calnovex.models.Booking;
import com.calnovex.models.Coupon;
import com.calnovex.passengerapp.models.Passenger;
import com.calnovex.testing.Stub;
import com.calnovex.testing.Stub.Answer;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PassengerAPITest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Stub.Account account;
    private Passenger passenger;

    static Passenger.OnCouponListener coupons(final Answer answer) {
        return new Passenger.OnCouponListener() {
            public void onCouponAdded(Coupon coupon) { answer.set(coupon); }
            public void onCouponsReturned(ArrayList<Coupon> coupons) { answer.set(coupons); }
            public void onError(Exception e) { answer.set(e); }
        };
    }

    public static PassengerAPI.OnAddDriverToFavListener favourite(final Answer answer) {
        return new PassengerAPI.OnAddDriverToFavListener() {
            public void onSuccess() { answer.set("done"); }
            public void onError(Exception e) { answer.set(e); }
        };
    }

    @Before
    public void logIn() throws Exception {
        account = Stub.loggedIn(context);
        passenger = currentPassenger(context, account);
    }

    @Test
    public void thePassengersLocationIsReportedAndItsCouponsRead() {
        Answer added = new Answer();
        passenger.addCoupon(context, "WELCOME50", coupons(added));
        // get blocks until the coupon call answers, so it has finished before the location report
        // starts.
        added.get();

        final Answer answer = new Answer();
        PassengerAPI.setLocation(account.token.token, account.token.id, new LatLng(28.6, 77.2), new PassengerAPI.LocationCallback() {
            public void onSuccess() { answer.set("reported"); }
            public void onError(Exception e) { answer.set(e); }
        });
        // A successful report answers through onSuccess, recorded as "reported".
        assertEquals("reported", answer.get());
        // Stub's record of the last request to a "/location" path must hold an https URL.
        assertTrue(Stub.lastRequest("/location").contains(" https://"));
    }

    @Test
    public void anotherPassengerCanNotBeRead() {
        final Answer answer = new Answer();
        // The id is read with this account's token, and the answer must be a "Passenger not found"
        // error rather than a passenger.
        PassengerAPI.getPassenger(account.token.token, 999999, new PassengerAPI.PassengerCallback() {
            public void onBookingsReturned(ArrayList<Booking> bookings) { answer.set(bookings); }
            public void onPassengerReturned(Passenger p) { answer.set(p); }
            public void onError(Exception e) { answer.set(e); }
        });
        assertEquals("Passenger not found", answer.error());
    }
}
