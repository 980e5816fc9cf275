/*
 * Robolectric tests of CabAPI: reading one cab's location, and refusing an unknown token on the
 * cabs-around-me query. Answers from the callbacks are collected in a Stub.Answer and read back
 * with get or error.
 */
package com.calnovex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calnovex.models.CabLocation;
import com.calnovex.testing.Stub;
import com.calnovex.testing.Stub.Answer;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CabAPITest {
    private final Context context = RuntimeEnvironment.getApplication();
    private static final LatLng CONNAUGHT_PLACE = new LatLng(28.6315, 77.2167);

    static CabAPI.OnCabsCallback callback(final Answer answer) {
        return new CabAPI.OnCabsCallback() {
            public void onError(Exception e) { answer.set(e); }
            public void onCab(CabAroundMeAPI cab) { answer.set(cab); }
            public void onCabs(ArrayList<CabAroundMeAPI> cabs) { answer.set(cabs); }
        };
    }

    @Test
    public void aCabsLocationIsRead() throws Exception {
        String token = Stub.loggedIn(context).token.token;
        final Answer answer = new Answer();

        // Cab 503 is read with a logged-in token, and its location must come back as (28.6300,
        // 77.2150).
        CabAPI.getLocation(token, 503, new CabAPI.OnCabLocationCallback() {
            public void onSuccess(CabLocation location) { answer.set(location); }
            public void onFaiure(Exception e) { answer.set(e); }
        });

        CabLocation location = answer.get();
        assertEquals(503, location.cabId);
        assertEquals(28.6300, location.location.latitude, 1e-9);
        assertEquals(77.2150, location.location.longitude, 1e-9);
        // The timestamp only has to be set, not to hold a particular time.
        assertTrue(location.timeStamp.getTimeInMillis() > 0);
        // Stub's record of the last request to the location path must hold an https URL.
        assertTrue(Stub.lastRequest("/api/cabs/503/location").contains(" https://"));
    }

    @Test
    public void anUnknownTokenIsRefused() {
        Answer answer = new Answer();
        // The token matches no logged-in account; the expected message is the same one AuthAPI
        // gives for an invalid token.
        CabAPI.aroundMe("not-a-token", context, CONNAUGHT_PLACE, "1", callback(answer));
        assertEquals("Invalid or no token passed", answer.error());
    }
}
