/*
 * The map fragment and the current step live in child fragments, and each step after pickup is
 * swapped into picker_container on the child back stack. Steps call the navigation listener.
 * forward() and back() then choose the next step by comparing currentStep() with the step fields.
 * source, destination, rideLater and cabType build up as the steps advance, so a later step
 * depends on the earlier ones having been left through forward(). Camera moves send the map centre
 * to a resumed picker step, and onCurrentPicked moves the camera the other way.
 */
package com.calnovex.passengerapp.screens;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.calnovex.api.CabAPI;
import com.calnovex.api.CabAroundMeAPI;
import com.calnovex.api.Endpoints;
import com.calnovex.models.CabLocation;
import com.calnovex.passenger.R;
import com.calnovex.passengerapp.PassengerApplication;
import com.calnovex.passengerapp.screens.bookingflow.BasePickerFragment;
import com.calnovex.passengerapp.screens.bookingflow.MySupportMapFragment;
import com.calnovex.passengerapp.screens.bookingflow.PickCabFragment;
import com.calnovex.passengerapp.screens.bookingflow.PickDestinationFragment;
import com.calnovex.passengerapp.screens.bookingflow.PickDestinationFragmentPrebook;
import com.calnovex.passengerapp.screens.bookingflow.PickSourceFragment;
import com.calnovex.passengerapp.screens.bookingflow.ReviewFragment;
import com.calnovex.passengerapp.screens.dialogs.CabTypePicker;
import com.calnovex.passengerapp.utils.GeoUtils;
import com.calnovex.passengerapp.utils.IoUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Book a Cab: the map, and over it one step of the booking at a time. Ride now: pickup, destination (or none), the
 * cabs of the chosen type around the pickup, then Book now, or a tapped cab reviewed and booked. Ride later (the
 * pickup's Ride Later time): pickup, destination, review and book. The map's moves go to the shown step, and a
 * point picked in a step moves the map.
 */
public class BookACabFragment extends Fragment implements MySupportMapFragment.MapCallback, GoogleMap.OnCameraChangeListener, BasePickerFragment.CurrentLocationCallback,
        CabTypePicker.CabTypeCallback, View.OnClickListener {

    public interface NavigationListener {
        void goForward();

        void goBack();

        void goForwardWithoutDestination();
    }

    /**
     * The same listener instance is given to every step, so the steps drive the flow only through
     * these three calls.
     */
    private final NavigationListener navigation = new NavigationListener() {
        @Override
        public void goForward() {
            forward();
        }

        @Override
        public void goBack() {
            back();
        }

        @Override
        public void goForwardWithoutDestination() {
            // With destination cleared, showRoute takes the clearing branch, and a ride-later
            // review gets null for both the destination and the cab.
            destination = null;
            afterDestination();
        }
    };
    private GoogleMap map;
    private PickSourceFragment pickSource;
    private BasePickerFragment pickDestination;
    private PickCabFragment pickCab;
    /**
     * source is captured when the pickup step is left; destination is captured when the
     * destination step is left, or set to null by goForwardWithoutDestination.
     */
    private CabLocation source, destination;
    private boolean rideLater;
    /**
     * cabType holds an entry from getCabTypes, while the button shows the name at the same index
     * in getCabNames.
     */
    private String cabType;
    private Button cabTypeButton;

    public static BookACabFragment newInstance() {
        return new BookACabFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_book_a_cab, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PassengerApplication app = (PassengerApplication) getActivity().getApplication();
        // Type and label both start at index 0 of their arrays, so they begin aligned.
        cabType = app.getCabTypes()[0];
        cabTypeButton = (Button) view.findViewById(R.id.button_cab_type);
        cabTypeButton.setText(app.getCabNames()[0]);
        cabTypeButton.setOnClickListener(this);

        MySupportMapFragment mapFragment = new MySupportMapFragment();
        mapFragment.setMapCallback(this);
        pickSource = PickSourceFragment.newInstance(false);
        pickSource.setNavigationListener(navigation);
        pickSource.setCurrentLocationCallback(this);
        // The pickup step shows the map's point each time it comes back.
        pickSource.setOnAttachListener(new PickSourceFragment.OnAttachListener() {
            @Override
            public void onAttach() {
                if (map != null) {
                    pickSource.updateLocation(map.getCameraPosition().target);
                }
            }
        });
        // The pickup step is added without a back stack entry, so it stays as the bottom step that
        // back() returns to.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.map_container, mapFragment)
                .replace(R.id.picker_container, pickSource)
                .commit();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // The camera starts at zoom 15 on the location kept in preferences.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(GeoUtils.getLocationFromPreferences(getActivity()), 15));
        map.setOnCameraChangeListener(this);
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        Fragment step = currentStep();
        // Steps that are not BasePickerFragment, or are not resumed, such as one being replaced,
        // get no update.
        if (step instanceof BasePickerFragment && step.isResumed()) {
            ((BasePickerFragment) step).updateLocation(position.target);
        }
    }

    @Override
    public void onCurrentPicked(LatLng latLng) {
        if (map != null) {
            map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    }

    private Fragment currentStep() {
        return getChildFragmentManager().findFragmentById(R.id.picker_container);
    }

    private static CabLocation picked(BasePickerFragment picker) {
        // The step's point, address and date-time are copied when the step is left, so later
        // camera moves do not change the picked location.
        return new CabLocation(0, picker.getLatLng(), picker.getAddress(), picker.getDateTime());
    }

    private void forward() {
        Fragment step = currentStep();
        // The comparisons are by identity; a step held in none of these fields, such as the
        // review, makes forward do nothing.
        if (step == pickSource) {
            source = picked(pickSource);
            // Only the exact text "RL" selects ride later; any other value, including null, means
            // ride now.
            rideLater = "RL".equals(pickSource.getRideLaterStatus());
            // A new destination step is built each time pickup is left, so going back and forward
            // again starts from an empty destination step.
            if (rideLater) {
                PickDestinationFragmentPrebook prebook = PickDestinationFragmentPrebook.newInstance();
                prebook.setNavigationListener(navigation);
                pickDestination = prebook;
            } else {
                PickDestinationFragment now = PickDestinationFragment.newInstance();
                now.setNavigationListener(navigation);
                pickDestination = now;
            }
            pickDestination.setCurrentLocationCallback(this);
            show(pickDestination);
        } else if (step == pickDestination) {
            destination = picked(pickDestination);
            afterDestination();
        } else if (step == pickCab) {
            showReview(pickCab.getSelectedCab());
        }
    }

    private void back() {
        // The camera returns to the pickup point before the pop, because popping re-attaches
        // pickSource and its OnAttachListener reads the camera target.
        if (currentStep() == pickDestination) {
            map.moveCamera(CameraUpdateFactory.newLatLng(source.location));
        }
        getChildFragmentManager().popBackStackImmediate();
        // Popping back from the review re-creates the cab step's view, so its route fields are set
        // again.
        if (currentStep() == pickCab) {
            showRoute();
        }
    }

    private void afterDestination() {
        // Ride later skips the cab list and goes straight to review with no cab.
        if (rideLater) {
            showReview(null);
        } else {
            pickCab = PickCabFragment.newInstance();
            pickCab.setNavigationListener(navigation);
            // The cab step is shown before showRoute and loadCabs use it, because show runs the
            // pending transaction first.
            show(pickCab);
            showRoute();
            loadCabs();
        }
    }

    private void showRoute() {
        if (destination != null) {
            // Without a destination, the cab step's fields are set through the method that clears
            // the destination.
            pickCab.setFields(source, destination, null);
        } else {
            pickCab.setFieldsClearingDestination(source, null, null);
        }
    }

    private void showReview(CabAroundMeAPI cab) {
        ReviewFragment review = ReviewFragment.newInstance();
        review.setNavigationListener(navigation);
        show(review);
        // The fields are set after show so the review's views already exist.
        review.setFields(source, destination, cab);
    }

    /**
     * Shows the step in place of the current one, kept on the back stack, with its views ready.
     */
    private void show(Fragment step) {
        // Each step adds one unnamed back stack entry, which back() pops one at a time.
        getChildFragmentManager().beginTransaction().replace(R.id.picker_container, step).addToBackStack(null).commit();
        getChildFragmentManager().executePendingTransactions();
    }

    private void loadCabs() {
        // The shared progress bar on MainActivity is shown here and hidden again in both onCabs
        // and onError.
        MainActivity.mGoogleNow.setVisibility(View.VISIBLE);
        CabAPI.aroundMe(IoUtils.getTokenFromPrefs(getActivity()).token, getActivity(), source.location, cabType,
                new CabAPI.OnCabsCallback() {
                    @Override
                    public void onCabs(ArrayList<CabAroundMeAPI> cabs) {
                        MainActivity.mGoogleNow.setVisibility(View.GONE);
                        // The reply can arrive after the cab step was left, and then the cabs are
                        // dropped.
                        if (pickCab.isAdded()) {
                            pickCab.setCabs(cabs);
                        }
                    }

                    @Override
                    public void onCab(CabAroundMeAPI cab) {
                    }

                    @Override
                    public void onError(Exception e) {
                        MainActivity.mGoogleNow.setVisibility(View.GONE);
                        // The token error is matched against fixed text, ignoring case; it clears
                        // the session and opens login, and any other error is only shown.
                        if (e.getMessage().equalsIgnoreCase("Invalid or no token passed")) {
                            Toast.makeText(getActivity(), "Session expired. Please login again", Toast.LENGTH_LONG).show();
                            Endpoints.forwardToLogin(getActivity());
                        } else {
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        PassengerApplication app = (PassengerApplication) getActivity().getApplication();
        // The cab names are passed as both the first and the second argument.
        CabTypePicker picker = CabTypePicker.newInstance(app.getCabNames(), app.getCabNames(), app.getCabTypes());
        picker.setCabTypeCallback(this);
        picker.show(getChildFragmentManager(), "cabTypePicker");
    }

    @Override
    public void onCabTypeSelected(String type) {
        PassengerApplication app = (PassengerApplication) getActivity().getApplication();
        cabType = type;
        // The label is found by the type's position: with types {"A","B"} and names
        // {"Mini","Sedan"}, "B" is at index 1 and gives "Sedan". A type missing from the array
        // gives index -1, which the array access rejects.
        cabTypeButton.setText(app.getCabNames()[Arrays.asList(app.getCabTypes()).indexOf(type)]);
        // The cabs reload only while the cab list is shown; otherwise the new type applies at the
        // next loadCabs.
        if (currentStep() == pickCab) {
            loadCabs();
        }
    }
}
