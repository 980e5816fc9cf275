package com.calnovex.api;

import static com.calnovex.api.BookingAPITest.connaughtPlace;
import static com.calnovex.api.BookingAPITest.currentPassenger;
import static com.calnovex.api.BookingAPITest.indiaGate;
import static com.calnovex.api.BookingAPITest.listener;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calnovex.models.Booking;
import com.calnovex.models.Coupon;
import com.calnovex.passengerapp.models.Driver;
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

    private ArrayList<Driver> favouriteDrivers() {
        final Answer answer = new Answer();
        passenger.getFavDrivers(context, new Passenger.OnFavDriversListener() {
            public void onFavDriverAdded(Coupon coupon) { answer.set(coupon); }
            public void onFavDriversReturned(ArrayList<Driver> drivers) { answer.set(drivers); }
            public void onError(Exception e) { answer.set(e); }
        });
        return answer.get();
    }

    @Before
    public void logIn() throws Exception {
        account = Stub.loggedIn(context);
        passenger = currentPassenger(context, account);
    }

    @Test
    public void bookingsComeInPagesOfTenNewestFirst() {
        long last = 0;
        for (int i = 0; i < 11; i++) {
            Answer created = new Answer();
            passenger.bookACab(context, connaughtPlace(60 + i), indiaGate(), null, null, listener(created));
            last = created.<Booking>get().id;
        }
        Answer first = new Answer(), second = new Answer();
        Passenger.getBookings(context, 1, account.token.id.intValue(), listener(first));
        Passenger.getBookings(context, 2, account.token.id.intValue(), listener(second));

        ArrayList<Booking> page1 = first.get(), page2 = second.get();
        assertEquals(10, page1.size());
        assertEquals(last, page1.get(0).id.longValue());
        assertEquals("India Gate", page1.get(0).destinationAddress);
        assertEquals(1, page2.size());
        assertEquals(last - 10, page2.get(0).id.longValue());
    }

    @Test
    public void thePassengerIsReadAndSaved() {
        assertEquals(account.email, passenger.email);
        assertEquals(account.mobile, passenger.mobileNumber);
        assertEquals("Asha", passenger.firstName);

        passenger.lastName = "Menon";
        passenger.tip = 15;
        final Answer saved = new Answer();
        PassengerAPI.savePassenger(account.token.token, passenger, new PassengerAPI.PassengerCallback() {
            public void onBookingsReturned(ArrayList<Booking> bookings) { saved.set(bookings); }
            public void onPassengerReturned(Passenger p) { saved.set(p); }
            public void onError(Exception e) { saved.set(e); }
        });
        assertEquals("Menon", saved.<Passenger>get().lastName);

        Passenger again = currentPassenger(context, account);
        assertEquals("Menon", again.lastName);
        assertEquals(15, again.tip, 1e-9);
    }

    @Test
    public void aCouponCodeIsRedeemedAndListedAndAnUnknownOneRefused() {
        Answer added = new Answer();
        passenger.addCoupon(context, "WELCOME50", coupons(added));
        added.get();

        Answer listed = new Answer();
        passenger.getCoupons(context, coupons(listed));
        ArrayList<Coupon> mine = listed.get();
        assertEquals(1, mine.size());
        assertEquals("WELCOME50", mine.get(0).code);

        Answer unknown = new Answer();
        passenger.addCoupon(context, "NOSUCHCODE", coupons(unknown));
        assertEquals("Coupon of provided code not found", unknown.error());
    }

    @Test
    public void favouriteDriversAreAddedListedAndRemoved() {
        Answer added = new Answer();
        PassengerAPI.addToFav(account.token.token, 102, favourite(added));
        assertEquals("done", added.get());
        ArrayList<Driver> drivers = favouriteDrivers();
        assertEquals(1, drivers.size());
        assertEquals(102, drivers.get(0).id);
        assertEquals("Sunil Verma", drivers.get(0).displayName);

        Answer removed = new Answer();
        PassengerAPI.deleteFromFav(account.token.token, 102, favourite(removed));
        assertEquals("done", removed.get());
        assertTrue(favouriteDrivers().isEmpty());
    }

    @Test
    public void thePassengersLocationIsReported() {
        final Answer answer = new Answer();
        PassengerAPI.setLocation(account.token.token, account.token.id, new LatLng(28.6, 77.2), new PassengerAPI.LocationCallback() {
            public void onSuccess() { answer.set("reported"); }
            public void onError(Exception e) { answer.set(e); }
        });
        assertEquals("reported", answer.get());
    }

    @Test
    public void anotherPassengerCanNotBeRead() {
        final Answer answer = new Answer();
        PassengerAPI.getPassenger(account.token.token, 999999, new PassengerAPI.PassengerCallback() {
            public void onBookingsReturned(ArrayList<Booking> bookings) { answer.set(bookings); }
            public void onPassengerReturned(Passenger p) { answer.set(p); }
            public void onError(Exception e) { answer.set(e); }
        });
        assertEquals("Passenger not found", answer.error());
    }
}
