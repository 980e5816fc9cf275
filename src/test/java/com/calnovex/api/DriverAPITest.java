package com.calnovex.api;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.calnovex.passengerapp.models.Driver;
import com.calnovex.testing.Stub;
import com.calnovex.testing.Stub.Answer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DriverAPITest {
    private final Context context = RuntimeEnvironment.getApplication();

    static DriverAPI.OnDriverRatedListener rated(final Answer answer) {
        return new DriverAPI.OnDriverRatedListener() {
            public void onSuccess() { answer.set("rated"); }
            public void onError(Exception e) { answer.set(e); }
        };
    }

    @Test
    public void aDriverIsReadWithItsCab() throws Exception {
        Stub.loggedIn(context);
        final Answer answer = new Answer();

        Driver.getDriver(context, 104, new Driver.OnDriverReturnListener() {
            public void onDriverReturned(Driver driver) { answer.set(driver); }
        });

        Driver driver = answer.get();
        assertEquals(104, driver.id);
        assertEquals("Manoj Yadav", driver.displayName);
        assertEquals("9810000104", driver.mobileNumber);
        assertEquals(504, driver.cab.id);
        assertEquals("Grey Toyota Innova", driver.cab.description);
    }

    @Test
    public void aDriverIsRatedFromOneToFive() throws Exception {
        String token = Stub.loggedIn(context).token.token;
        Answer five = new Answer();
        DriverAPI.rateDriver(token, 101, 5, rated(five));
        assertEquals("rated", five.get());

        Answer none = new Answer();
        DriverAPI.rateDriver(token, 101, 0, rated(none));
        assertEquals("Invalid rating passed", none.error());
    }
}
