package com.calnovex.passengerapp.screens.bookingflow;

import android.support.v4.app.Fragment;

import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;

/**
 * A step of the booking that picks a point: the host passes it the map's moves through updateLocation and reads
 * the point picked; the step moves the host's map through currentLocationCallback.
 */
public abstract class BasePickerFragment extends Fragment {

    public interface CurrentLocationCallback {
        void onCurrentPicked(LatLng latLng);
    }

    protected CurrentLocationCallback currentLocationCallback;

    public void setCurrentLocationCallback(CurrentLocationCallback callback) {
        this.currentLocationCallback = callback;
    }

    public abstract void updateLocation(LatLng latLng);

    public abstract LatLng getLatLng();

    public abstract String getAddress();

    public abstract Calendar getDateTime();
}
