/*
 * Checks that Coupon, Booking and Cab survive marshalling through a Parcel, as a Bundle extra does
 * between screens. roundTrip is generic over any Parcelable. The test checks fields that are easy
 * to lose: a null amount, a Calendar timestamp, and an image URL set after construction.
 */
package com.calnovex.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

    /** Writes the value into a bundle, marshals it as Android does between screens, and reads it back. */
    static <T extends Parcelable> T roundTrip(T value) {
        Bundle out = new Bundle();
        out.putParcelableArrayList("values", new ArrayList<Parcelable>(java.util.Collections.singletonList(value)));
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(out);
        // Rewinds before reading; without this readBundle would start at the end of the written
        // data.
        parcel.setDataPosition(0);
        // The class loader lets the Bundle recreate the model classes when it reads them from the
        // Parcel.
        Bundle in = parcel.readBundle(ParcelTest.class.getClassLoader());
        parcel.recycle();
        // The cast is unchecked; the caller's T decides the type returned.
        return (T) in.getParcelableArrayList("values").get(0);
    }

    @Test
    public void aCouponABookingAndACabComeBackWhole() {
        Coupon coupon = roundTrip(new Coupon(7L, "WELCOME50", "Welcome", null, null, null, null, null));
        assertEquals("WELCOME50", coupon.code);
        assertNull(coupon.amount);

        Booking booking = new Booking(9L, null, null, null, null, "completed", "Connaught Place", "India Gate", null, null);
        booking.destinationTimestamp = Calendar.getInstance();
        // The Calendar must compare equal after the trip, so its time has to be written and read
        // back in full.
        assertEquals(booking.destinationTimestamp, roundTrip(booking).destinationTimestamp);

        Cab cab = new Cab(503, 101, "Ravi Kumar", "Sedan", null);
        cab.imageURL = "https://cab.example/images/cab/503.png";
        assertEquals(cab.imageURL, roundTrip(cab).imageURL);
    }
}
