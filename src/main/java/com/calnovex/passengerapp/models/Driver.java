package com.calnovex.passengerapp.models;

import android.content.Context;

import com.calnovex.api.DriverAPI;
import com.calnovex.models.Cab;
import com.calnovex.models.User;
import com.calnovex.passengerapp.utils.IoUtils;

public class Driver extends User {

    public Cab cab;
    /**
     * The URL of the driver's photo.
     */
    public String image;

    public interface OnDriverReturnListener {
        public void onDriverReturned(Driver driver);
    }

    public Driver(long id, String username, String email, String firstName, String lastName, String displayName, String mobileNumber, Cab cab) {
        super(id, username, email, firstName, lastName, displayName, mobileNumber);
        this.cab = cab;
    }

    /**
     * Reads the driver and its cab from the server with the stored token.
     */
    public static void getDriver(Context context, long driverId, OnDriverReturnListener listener) {
        DriverAPI.getDriver(IoUtils.getTokenFromPrefs(context).token, driverId, listener);
    }
}
