/*
 * Lets the passenger choose a destination for the booking flow and reports that choice to the host
 * screen. A location saved in preferences seeds the screen and is reverse-geocoded into the text
 * field. The user can replace it with an autocomplete suggestion, the current-location button, an
 * airport, bus or railway station list built from MyAirBusTrn data, or a favourite that GetFav
 * fetches from the server. Each pick writes pickedLocation and, when one is set, calls
 * currentLocationCallback. getLatLng, getAddress and getDateTime expose the result to the host,
 * and the next button uses destNoDest to choose between the navigation listener's goForward and
 * goForwardWithoutDestination.
 */
package com.calnovex.passengerapp.screens.bookingflow;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calnovex.api.Endpoints;
import com.calnovex.api.SessionManager;
import com.calnovex.models.MyAirBusTrn;
import com.calnovex.models.Token;
import com.calnovex.passenger.R;
import com.calnovex.passengerapp.adapters.CustomTypefaceSpan;
import com.calnovex.passengerapp.adapters.MyAirRailBusAdapter;
import com.calnovex.passengerapp.adapters.MyAirRailBusItems;
import com.calnovex.passengerapp.adapters.PlaceJSONParser;
import com.calnovex.passengerapp.adapters.PlacesAutocompleteAdapter;
import com.calnovex.passengerapp.adapters.ProgressWheel;
import com.calnovex.passengerapp.screens.BookACabFragment;
import com.calnovex.passengerapp.utils.GeoUtils;
import com.calnovex.passengerapp.utils.IoUtils;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.LatLng;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;
import com.stripe.android.compat.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One onClick switch handles every button, the location-listener methods receive GPS fixes, and
 * the date and time set callbacks together fill dateTime through a two-step picker.
 */
public class PickDestinationFragment extends BasePickerFragment implements LocationListener, View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    private static final String TAG = "PickDestinationFragment";

    /**
     * Takes no arguments, so the fragment's first location comes from preferences in onCreate and
     * not from a Bundle.
     */
    public static PickDestinationFragment newInstance() {
        PickDestinationFragment fragment = new PickDestinationFragment();
        return fragment;
    }

    /**
     * Supplies the destination field's suggestions. reverseGeocodeAndSetText turns it off while it
     * writes into the field and turns it back on when the address arrives.
     */
    private PlacesAutocompleteAdapter adapter;

    /**
     * Stays null until the date/time picker is first opened, so getDateTime returns null until
     * then.
     */
    private Calendar dateTime;

    /**
     * Written only by the reverseGeocodeAndSetText callback, so it holds the text of the last
     * reverse geocode, not of the last pick.
     */
    private String address;
    /**
     * The coordinates handed to the host through getLatLng. The onCreate seed, the geocode
     * callbacks, the current-location button and the list picks all overwrite it.
     */
    private LatLng pickedLocation;
    SessionManager session;
    /**
     * 1 means a destination is required and 0 means the ride continues without one. The two toggle
     * buttons set it, and the next button reads it.
     */
    public int destNoDest = 1;

    AutoCompleteTextView edtPickupLocation;
    ImageButton IbAir, IbBus, IbTrain, IbFav;
    TextView tvContinueWithout, tvFav, tvAir, tvRail, tvBus, tvDateTime;
    ImageView tvBack;
    Button nextButton;
    Button bt_destination, bt_no_destination, btClearD;
    DatePickerDialog datePickerDialog;
    TimePickerDialog timePickerDialog;
    ImageButton currentLocButton;
    BookACabFragment.NavigationListener navigationListener;

    String OfficeAdd, displayname, emailCP, fName, homeAdd, lName, password_pin, purposeString, tokenS;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Seeding happens before the view exists, so that reverseGeocodeAndSetText in
        // onViewCreated already has coordinates to look up.
        super.onCreate(savedInstanceState);
        pickedLocation = GeoUtils.getLocationFromPreferences(getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Every navigation call in this class checks for null first, so if no listener is set, back,
     * next and continue-without do nothing.
     */
    public void setNavigationListener(BookACabFragment.NavigationListener lis) {
        this.navigationListener = lis;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_pick_destination, container, false);
        return mainView;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // The user details map supplies the passenger id that GetFav posts.
        session = new SessionManager(getActivity());
        HashMap<String, String> user = session.getUserDetails();
        // The passenger id, stored under the key "mobile", is what GetFav later posts as "p_id".
        p_id = user.get("mobile");

        currentLocButton = (ImageButton) v.findViewById(R.id.button_pick_curr_location);
        currentLocButton.setOnClickListener(this);

        edtPickupLocation = (AutoCompleteTextView) v.findViewById(R.id.edittext_destination_location);
        // The dropdown uses the platform one-line row, whose text view is android.R.id.text1; the
        // item click handler reads the chosen address from that id.
        adapter = new PlacesAutocompleteAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line);
        edtPickupLocation.setAdapter(adapter);
        // The width is in pixels, so the dropdown's physical size varies with screen density.
        edtPickupLocation.setDropDownWidth(600);

        // These four wheels belong to the Airports, Bus Stations, Railway Stations and Fav
        // choices. PlacesTask shows one according to nearby, and ParserTask's dialog handlers hide
        // it again.
        progresswheelA = (ProgressWheel) v.findViewById(R.id.progressBarA);
        progresswheelB = (ProgressWheel) v.findViewById(R.id.progressBarB);
        progresswheelT = (ProgressWheel) v.findViewById(R.id.progressBarT);
        progresswheelF = (ProgressWheel) v.findViewById(R.id.progressBarF);

        btClearD = (Button) v.findViewById(R.id.btclearD);
        btClearD.setOnClickListener(this);


        session = new SessionManager(getActivity());

        // The geocode callback below makes the field unfocusable after a pick, so a tap here
        // restores focus and typing.
        edtPickupLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtPickupLocation.setFocusableInTouchMode(true);
                edtPickupLocation.setFocusable(true);
            }
        });

        edtPickupLocation.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Touch released on the right-hand drawable clears the field
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of getCompoundDrawables is the right-hand drawable, so the layout
                    // must give the field one for this check to work. A release whose raw x falls
                    // inside that drawable's width from the right edge clears the text and
                    // consumes the event.
                    if (event.getRawX() >= edtPickupLocation.getRight() - edtPickupLocation.getCompoundDrawables()[2].getBounds().width()) {
                        edtPickupLocation.setText("");
                        return true;
                    }
                }
                return false;
            }
        });

        edtPickupLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String address = ((TextView) view.findViewById(android.R.id.text1)).getText().toString();
                Log.e(TAG, "address: " + address);
                // Geocoding turns the chosen suggestion text back into coordinates. A null result
                // leaves pickedLocation as it was and does not notify the callback.
                GeoUtils.geocode(getActivity(), address, new GeoUtils.GeocodeCallback() {
                    @Override
                    public void onGeocode(LatLng latLng) {
                        if (latLng != null) {
                            pickedLocation = latLng;
                            if (currentLocationCallback != null) {
                                currentLocationCallback.onCurrentPicked(latLng);
                            }
                        }
                        // This runs whether or not geocoding found a point, so the field stops
                        // taking focus until the click listener above re-enables it.
                        edtPickupLocation.setFocusable(false);
                    }
                });
            }
        });

        tvAir = (TextView) v.findViewById(R.id.tvAirD);
        tvRail = (TextView) v.findViewById(R.id.tvRailD);
        tvBus = (TextView) v.findViewById(R.id.tvBusD);
        tvFav = (TextView) v.findViewById(R.id.tvFavD);

        String fontPath = "fonts/RobotoCondensed-Regular.ttf";
        // The condensed font is loaded from the app's assets once here and applied to the labels,
        // the field and the buttons. The list dialogs in onClick load it again for their titles.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), fontPath);
        tvAir.setTypeface(tf);
        tvRail.setTypeface(tf);
        tvBus.setTypeface(tf);
        edtPickupLocation.setTypeface(tf);
        tvFav.setTypeface(tf);

        IbAir = (ImageButton) v.findViewById(R.id.IBairportD);
        IbBus = (ImageButton) v.findViewById(R.id.IbBusD);
        IbTrain = (ImageButton) v.findViewById(R.id.IbtrainD);
        IbFav = (ImageButton) v.findViewById(R.id.IbfavD);

        IbAir.setOnClickListener(this);
        IbBus.setOnClickListener(this);
        IbTrain.setOnClickListener(this);
        IbFav.setOnClickListener(this);

        tvContinueWithout = (TextView) v.findViewById(R.id.textview_continue_without);
        tvContinueWithout.setTypeface(tf);
        tvContinueWithout.setOnClickListener(this);
        // ORing in the underline flag keeps the view's existing paint flags.
        tvContinueWithout.setPaintFlags(tvContinueWithout.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        tvBack = (ImageView) v.findViewById(R.id.textview_back);
        tvBack.setOnClickListener(this);

        bt_no_destination = (Button) v.findViewById(R.id.bt_no_destination);
        bt_destination = (Button) v.findViewById(R.id.bt_destination);
        nextButton = (Button) v.findViewById(R.id.button_next_fragment);

        bt_no_destination.setTypeface(tf);
        bt_destination.setTypeface(tf);
        nextButton.setTypeface(tf);

        bt_destination.setOnClickListener(this);
        bt_no_destination.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Shows the address of the location seeded in onCreate. Until it arrives the field holds
        // the placeholder that the next button rejects.
        reverseGeocodeAndSetText();

        int playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());

        // When Play services are missing or need an update, the system error dialog is shown and
        // no location updates are requested.
        if (playServicesStatus != ConnectionResult.SUCCESS) {
            int requestCode = 10;
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(playServicesStatus, getActivity(), requestCode);
            dialog.show();
        } else {

            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

            // Creating a criteria object to retrieve provider
            Criteria criteria = new Criteria();

            // Getting the name of the best provider
            String provider = locationManager.getBestProvider(criteria, true);
            // With every provider off there is nothing to ask.
            if (provider == null) return;

            // Applying the last known fix right away fills mLatitude and mLongitude before the
            // first live update arrives.
            Location location = locationManager.getLastKnownLocation(provider);

            if (location != null) {
                onLocationChanged(location);
            }

            // Asks for updates at most every 2000 ms with no minimum distance. onDestroyView
            // removes them.
            locationManager.requestLocationUpdates(provider, 2000, 0, this);
        }

    }

    /**
     * Location updates are requested when the view is created, so they stop when it is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    /**
     * Coordinates of the latest GPS fix. They stay 0 until the first fix; the destination itself
     * is not read from them.
     */
    double mLatitude = 0;
    double mLongitude = 0;

    @Override
    public void onLocationChanged(Location location) {

        mLatitude = location.getLatitude();
        mLongitude = location.getLongitude();

        LatLng latLng = new LatLng(mLatitude, mLongitude);

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * The placeholder has a leading space; the next button trims the text and compares it
     * case-insensitively, so the placeholder is never accepted as a destination. The callback
     * writes both the address field and the text box and then turns autocomplete back on.
     */
    private void reverseGeocodeAndSetText() {
        edtPickupLocation.setText(" Getting location");
        adapter.setAutocompleteEnabled(false);
        GeoUtils.reverseGeocode(getActivity().getApplicationContext(), pickedLocation, new GeoUtils.ReverseGeocodeCallback() {
            @Override
            public void onReverseGeocode(String adrs) {
                address = adrs;
                edtPickupLocation.setText(address);
                adapter.setAutocompleteEnabled(true);
            }
        });
    }

    @Override
    public void updateLocation(final LatLng latLng) {
        pickedLocation = latLng;
        reverseGeocodeAndSetText();
    }

    @Override
    public LatLng getLatLng() {
        return pickedLocation;
    }

    @Override
    public String getAddress() {
        // After an autocomplete or station-list pick, this still returns the previous
        // reverse-geocoded text unless updateLocation runs in between.
        return address;
    }

    @Override
    public Calendar getDateTime() {
        return dateTime;
    }

    /**
     * Every clickable view registered in onViewCreated lands here, and the view id decides the
     * action.
     */
    @Override
    public void onClick(View view) {

        GeoUtils.getLocationFromPreferences(getActivity());

        switch (view.getId()) {
            // The first opening seeds dateTime with the current moment, so the date picker starts
            // on today. onDateSet then opens the time picker.
            case R.id.textview_destination_datetime:
                // Pick date or time
                if (dateTime == null) {
                    dateTime = Calendar.getInstance();
                }
                showDatePicker();
                break;
            case R.id.textview_back:

                // Hides the keyboard before navigating back, so it does not stay open over the
                // previous screen.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtPickupLocation.getWindowToken(), 0);

                if (navigationListener != null) {
                    navigationListener.goBack();
                }
                break;
            case R.id.button_pick_curr_location:
                // Reads the location stored in preferences, not the live fix in mLatitude and
                // mLongitude. The reverse geocode then replaces the field text with that
                // location's address.
                LatLng currLoc = GeoUtils.getLocationFromPreferences(getActivity());
                pickedLocation = currLoc;
                if (currentLocationCallback != null) {
                    currentLocationCallback.onCurrentPicked(currLoc);
                }
                reverseGeocodeAndSetText();
                break;

            case R.id.btclearD:
                edtPickupLocation.setText("");
                break;

            // getIdentifier looks up the drawable by name and returns 0 if none exists. iconId
            // keeps the id as a string for ParserTask's "img" column.
            case R.id.IBairportD:
                nearby = "Airports";
                String uriA = "drawable/airport";
                int imageResourceA = getResources().getIdentifier(uriA, null, getActivity().getPackageName());
                iconId = imageResourceA + "";

                // The dialog field is shared by every list dialog, so the cancel and item handlers
                // dismiss whichever dialog was assigned last.
                dialog = new Dialog(getActivity());

                String fontPath = "fonts/RobotoCondensed-Regular.ttf";
                final Typeface font2 = Typeface.createFromAsset(getActivity().getAssets(), fontPath);

                // Title drawn in the custom font
                SpannableStringBuilder SS = new SpannableStringBuilder(nearby);
                final CustomTypefaceSpan span = new CustomTypefaceSpan("", font2);
                SS.setSpan(span, 0, SS.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                dialog.setTitle(SS);

                dialog.setCanceledOnTouchOutside(true);
                // Because it comes after setCanceledOnTouchOutside, setCancelable(false) blocks
                // both the back key and outside taps. Only the cancel button or a list pick closes
                // the dialog.
                dialog.setCancelable(false);

                final View viewN = LayoutInflater.from(getActivity()).inflate(R.layout.item_list, null);
                ListView listView = (ListView) viewN.findViewById(R.id.listViewnearrr);
                Button btn = (Button) viewN.findViewById(R.id.cancelbt);
                Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), fontPath);

                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                // Builds the rows from MyAirBusTrn's airport addresses, latitudes and longitudes.
                // The row adapter gets the airport icon id.
                ArrayList<MyAirRailBusItems> searchResults = MyAirBusTrn.GetSearchResults(MyAirBusTrn.placesAddressAirport, MyAirBusTrn.placesLatAirport, MyAirBusTrn.placesLngAirport);
                listView.setAdapter(new MyAirRailBusAdapter(getActivity(), searchResults, imageResourceA));

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                        // Coordinates come back from the row's text views as strings.
                        // Double.parseDouble throws NumberFormatException if a row's lat or lng
                        // text is not numeric.
                        String name = (String) ((TextView) view.findViewById(R.id.tvName)).getText();
                        String vicinity = (String) ((TextView) view.findViewById(R.id.tvvincity)).getText();
                        String lat = (String) ((TextView) view.findViewById(R.id.tvlat)).getText();
                        String lng = (String) ((TextView) view.findViewById(R.id.tvlng)).getText();

                        double latitudeD = Double.parseDouble(lat);
                        double longitudeD = Double.parseDouble(lng);

                        LatLng latlngN = new LatLng(latitudeD, longitudeD);

                        // Only the coordinates change here. The field text and address keep their
                        // previous values, and the host learns of the pick through the callback.
                        pickedLocation = latlngN;

                        if (currentLocationCallback != null) {
                            currentLocationCallback.onCurrentPicked(latlngN);
                        }

                        dialog.dismiss();

                    }
                });

                dialog.setContentView(viewN);
                dialog.show();
                break;

            // Same flow as the airport case, with the bus icon and MyAirBusTrn's bus station data.
            case R.id.IbBusD:
                nearby = "Bus Stations";
                String uriB = "drawable/buss";
                int imageResourceB = getResources().getIdentifier(uriB, null, getActivity().getPackageName());
                iconId = imageResourceB + "";

                dialog = new Dialog(getActivity());

                String fontPathB = "fonts/RobotoCondensed-Regular.ttf";
                final Typeface font2B = Typeface.createFromAsset(getActivity().getAssets(), fontPathB);

                // Title drawn in the custom font
                SpannableStringBuilder SSB = new SpannableStringBuilder(nearby);
                final CustomTypefaceSpan spanB = new CustomTypefaceSpan("", font2B);
                SSB.setSpan(spanB, 0, SSB.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                dialog.setTitle(SSB);

                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(false);

                final View viewNB = LayoutInflater.from(getActivity()).inflate(R.layout.item_list, null);
                ListView listViewB = (ListView) viewNB.findViewById(R.id.listViewnearrr);
                Button btnB = (Button) viewNB.findViewById(R.id.cancelbt);
                Typeface tfB = Typeface.createFromAsset(getActivity().getAssets(), fontPathB);

                btnB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                // The bus station rows are read back by their tvlat and tvlng views, exactly as in
                // the airport list.
                ArrayList<MyAirRailBusItems> searchResultsB = MyAirBusTrn.GetSearchResults(MyAirBusTrn.placesAddressBus, MyAirBusTrn.placesLatBus, MyAirBusTrn.placesLngBus);
                listViewB.setAdapter(new MyAirRailBusAdapter(getActivity(), searchResultsB, imageResourceB));

                listViewB.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                        String name = (String) ((TextView) view.findViewById(R.id.tvName)).getText();
                        String vicinity = (String) ((TextView) view.findViewById(R.id.tvvincity)).getText();
                        String lat = (String) ((TextView) view.findViewById(R.id.tvlat)).getText();
                        String lng = (String) ((TextView) view.findViewById(R.id.tvlng)).getText();

                        double latitudeD = Double.parseDouble(lat);
                        double longitudeD = Double.parseDouble(lng);

                        LatLng latlngN = new LatLng(latitudeD, longitudeD);

                        pickedLocation = latlngN;

                        if (currentLocationCallback != null) {
                            currentLocationCallback.onCurrentPicked(latlngN);
                        }

                        dialog.dismiss();

                    }
                });


                dialog.setContentView(viewNB);
                dialog.show();
                break;

            // Same flow as the airport case, with the train icon and MyAirBusTrn's railway station
            // data.
            case R.id.IbtrainD:
                nearby = "Railway Stations";
                String uriT = "drawable/train";
                int imageResourceT = getResources().getIdentifier(uriT, null, getActivity().getPackageName());
                iconId = imageResourceT + "";

                dialog = new Dialog(getActivity());

                String fontPathT = "fonts/RobotoCondensed-Regular.ttf";
                final Typeface font2T = Typeface.createFromAsset(getActivity().getAssets(), fontPathT);

                // Title drawn in the custom font
                SpannableStringBuilder SST = new SpannableStringBuilder(nearby);
                final CustomTypefaceSpan spanT = new CustomTypefaceSpan("", font2T);
                SST.setSpan(spanT, 0, SST.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                dialog.setTitle(SST);

                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(false);

                final View viewNT = LayoutInflater.from(getActivity()).inflate(R.layout.item_list, null);
                ListView listViewT = (ListView) viewNT.findViewById(R.id.listViewnearrr);
                Button btnT = (Button) viewNT.findViewById(R.id.cancelbt);
                Typeface tfT = Typeface.createFromAsset(getActivity().getAssets(), fontPathT);

                btnT.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                // The railway station rows are parsed and reported exactly like the airport and
                // bus rows.
                ArrayList<MyAirRailBusItems> searchResultsT = MyAirBusTrn.GetSearchResults(MyAirBusTrn.placesAddressTrain, MyAirBusTrn.placesLatTrain, MyAirBusTrn.placesLngTrain);
                listViewT.setAdapter(new MyAirRailBusAdapter(getActivity(), searchResultsT, imageResourceT));

                listViewT.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                        String name = (String) ((TextView) view.findViewById(R.id.tvName)).getText();
                        String vicinity = (String) ((TextView) view.findViewById(R.id.tvvincity)).getText();
                        String lat = (String) ((TextView) view.findViewById(R.id.tvlat)).getText();
                        String lng = (String) ((TextView) view.findViewById(R.id.tvlng)).getText();

                        double latitudeD = Double.parseDouble(lat);
                        double longitudeD = Double.parseDouble(lng);

                        LatLng latlngN = new LatLng(latitudeD, longitudeD);

                        pickedLocation = latlngN;

                        if (currentLocationCallback != null) {
                            currentLocationCallback.onCurrentPicked(latlngN);
                        }

                        dialog.dismiss();

                    }
                });

                dialog.setContentView(viewNT);
                dialog.show();
                break;

            // Favourites come from the server, not from local data. GetFav shows a blocking
            // progress dialog and then the list of favourites.
            case R.id.IbfavD:
                nearby = "Fav";
                GetFav mNavFav = new GetFav();
                mNavFav.execute();
                break;


            case R.id.bt_destination:
                destNoDest = 1;
                // Swapping the two backgrounds marks which mode is active, so the buttons act as a
                // two-way toggle.
                bt_destination.setBackground(getResources().getDrawable(R.drawable.button_default_bg));
                bt_no_destination.setBackground(getResources().getDrawable(R.drawable.button_bg_white));
                break;

            case R.id.bt_no_destination:
                destNoDest = 0;
                bt_no_destination.setBackground(getResources().getDrawable(R.drawable.button_default_bg));
                bt_destination.setBackground(getResources().getDrawable(R.drawable.button_bg_white));
                break;

            case R.id.button_next_fragment:
                if (destNoDest == 1) {
                    // Rejects the field when it is empty or still shows the reverse-geocode
                    // placeholder. Otherwise it hides the keyboard and moves forward.
                    if (edtPickupLocation.getText().toString().matches("") || edtPickupLocation.getText().toString().trim().equalsIgnoreCase("Getting location")) {
                        Toast.makeText(getActivity(), "You did not enter Pickup Location", Toast.LENGTH_SHORT).show();
                    } else {
                        InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(edtPickupLocation.getWindowToken(), 0);

                        if (navigationListener != null) {
                            navigationListener.goForward();
                        }
                    }
                } else if (destNoDest == 0) {
                    if (navigationListener != null) {
                        navigationListener.goForwardWithoutDestination();
                    }
                }
                break;
            // Continues without a destination whatever destNoDest holds.
            case R.id.textview_continue_without:
                if (navigationListener != null) {
                    navigationListener.goForwardWithoutDestination();
                }
                break;
        }
    }


    /**
     * Only the current year and the next one can be chosen. The dialog lives in the child fragment
     * manager under a fixed tag.
     */
    private void showDatePicker() {
        datePickerDialog = DatePickerDialog.newInstance(this, dateTime.get(Calendar.YEAR), dateTime.get(Calendar.MONTH), dateTime.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setYearRange(dateTime.get(Calendar.YEAR), dateTime.get(Calendar.YEAR) + 1);
        datePickerDialog.setCancelable(true);
        datePickerDialog.show(getChildFragmentManager(), "PickDestinationFragmentdatePickerDialog");
    }

    /**
     * The last argument turns off 24-hour mode, so the user picks the hour with AM/PM.
     */
    private void showTimePicker() {
        timePickerDialog = TimePickerDialog.newInstance(this, dateTime.get(Calendar.HOUR_OF_DAY), dateTime.get(Calendar.MINUTE),
                false);
        timePickerDialog.show(getChildFragmentManager(), "PickDestinationFragmenttimePickerDialog");
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int y, int m, int d) {
        Log.e(TAG, "y: " + y + " m: " + m + " d: " + d);
        // The month is zero-based, as in Calendar. set(y, m, d) leaves the time fields alone, so
        // the time picker opens on the previous hour and minute.
        dateTime.set(y, m, d);
        showTimePicker();
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        // The date is read back so the five-argument set can write the time; seconds and
        // milliseconds keep their earlier values. For example, a date set to the 3rd followed by
        // 14 and 5 here gives 14:05 on the 3rd.
        int y = dateTime.get(Calendar.YEAR);
        int m = dateTime.get(Calendar.MONTH);
        int d = dateTime.get(Calendar.DAY_OF_MONTH);
        dateTime.set(y, m, d, hourOfDay, minute);
    }

    private String getStringFromDate() {
        String s;

        // The pattern gives the hour without a leading zero, the minutes, an AM/PM marker, the
        // word "on", then the day, the short month name and the four-digit year. Before any pick,
        // the set_time string is shown instead.
        if (dateTime != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm a 'on' d MMM, yyyy");
            s = simpleDateFormat.format(dateTime.getTime());
        } else {
            s = getString(R.string.set_time);
        }
        return s;
    }

    /**
     * p_id is set in onViewCreated. StatusS and ObjectResponse hold the "success" and "response"
     * fields of the latest GetFav reply.
     */
    String p_id, ObjectResponse, StatusS;

    JSONObject jsonObjectID;
    Dialog dialog;
    String nearby;
    InputStream content;
    HttpClient httpclient;
    StringBuffer buffer;
    HttpPost httppost;
    HttpResponse httpresponse;
    List<NameValuePair> nameValuePairs;
    String[] names;
    ProgressWheel progresswheelA, progresswheelB, progresswheelT, progresswheelF;
    String jsonString;
    JSONArray daArray = null;

    /**
     * Posts the passenger id and saved token on a background thread. It returns the raw body, and
     * onPostExecute turns it into a favourites list dialog.
     */
    public class GetFav extends AsyncTask<String, Long, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The progress dialog cannot be dismissed by the user; onPostExecute closes it before
            // parsing.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... urls) {

            try {
                // The client, request and response go into fragment fields, so a later run
                // overwrites the previous run's objects.
                httpclient = new DefaultHttpClient();
                httppost = new HttpPost("https://api.booking.example/app_api/get_fav.php");

                Token token = IoUtils.getTokenFromPrefs(getActivity());

                // set up the POST data
                nameValuePairs = new ArrayList<NameValuePair>(1);

                // phone number
                nameValuePairs.add(new BasicNameValuePair("p_id", p_id));
                // The token comes from preferences through IoUtils and goes into the form beside
                // p_id.
                nameValuePairs.add(new BasicNameValuePair("token", token.token));

                try {
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                StringBuilder builder = new StringBuilder();

                // make POST request to the given URL
                try {
                    // Any exception that gets past these inner catches lands in the outer catch,
                    // and the method then returns jsonString as last assigned.
                    httpresponse = httpclient.execute(httppost);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                StatusLine statusLine = httpresponse.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                // A non-200 status only logs, so builder stays empty and jsonString becomes an
                // empty string. onPostExecute then fails to parse it and logs the error.
                if (statusCode == 200) {
                    HttpEntity entity = httpresponse.getEntity();
                    try {
                        content = entity.getContent();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                    // readLine strips line breaks, so the body is joined into one string. That is
                    // harmless for JSON.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                    String line;
                    try {
                        while ((line = reader.readLine()) != null) {
                            builder.append(line);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e("Log", "Failed to download file..");
                }





                // jsonString is assigned before the array parse. When the body is a JSON object,
                // the JSONArray constructor throws into the empty catch, and the body is still
                // returned.
                jsonString = builder.toString();
                daArray = new JSONArray(jsonString);
            } catch (Exception e1) {
            }
            return jsonString;
        }

        @Override
        protected void onPostExecute(final String result) {
            try {

                if (pDialog.isShowing())
                    pDialog.dismiss();

                // The reply carries "success", "response" (a nested JSON string holding fav1 and
                // fav2) and, on failure, "error" with a "message".
                jsonObjectID = new JSONObject(result);
                StatusS = jsonObjectID.getString("success");
                ObjectResponse = jsonObjectID.getString("response");

                if (StatusS.equalsIgnoreCase("true")) {
                    JSONObject preferencesJSON = new JSONObject(ObjectResponse);
                    final String fav1 = preferencesJSON.getString("fav1");
                    final String fav2 = preferencesJSON.getString("fav2");


                    // When both favourites are empty a toast is shown. Otherwise only the
                    // non-empty ones become choices, so the list has one or two entries.
                    if (fav1.isEmpty() && fav2.isEmpty()) {
                        Toast.makeText(getActivity(), "No Favorite Assigned", Toast.LENGTH_LONG).show();
                    } else {
                        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
                        builderSingle.setTitle("Favorite");

                        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice);

                        if (!fav1.isEmpty()) {
                            arrayAdapter.add(fav1);
                        }
                        if (!fav2.isEmpty()) {
                            arrayAdapter.add(fav2);
                        }

                        builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The chosen favourite text is geocoded back to coordinates. A
                                // null result changes nothing.
                                final String strName = arrayAdapter.getItem(which);

                                GeoUtils.geocode(getActivity(), strName, new GeoUtils.GeocodeCallback() {
                                    @Override
                                    public void onGeocode(LatLng latLng) {
                                        if (latLng != null) {
                                            pickedLocation = latLng;
                                            // updateLocation starts a reverse geocode whose
                                            // callback writes both address and the field text.
                                            updateLocation(pickedLocation);
                                            edtPickupLocation.setText(strName);
                                            if (currentLocationCallback != null) {
                                                currentLocationCallback.onCurrentPicked(latLng);
                                            }
                                        }
                                    }
                                });

                                // The list closes right away; the geocode result arrives in its
                                // callback afterwards.
                                dialog.dismiss();
                            }
                        });
                        builderSingle.show();
                    }

                } else if (StatusS.equalsIgnoreCase("false") && ObjectResponse.equalsIgnoreCase("false")) {


                    String checkfield = jsonObjectID.getString("error");
                    JSONObject jsonObjectfield = new JSONObject(checkfield);
                    String errorfiled = jsonObjectfield.getString("message");

                    if (errorfiled.equalsIgnoreCase("Invalid or no token passed")) {
                        Toast.makeText(getActivity(), "Session expired. Please login to continue", Toast.LENGTH_LONG).show();
                        Endpoints.forwardToLogin(getActivity());
                    } else if (errorfiled.equalsIgnoreCase("No user id passed")) {

                    } else if (errorfiled.equalsIgnoreCase("No mobile number passed")) {

                    }


                }
            } catch (Exception e) {
                // Parse errors from a null or empty result, and missing keys, end up here and are
                // only logged.
                Log.e("kyaaa Errror H", e.toString());
            }
        }
    }

    private ProgressDialog pDialog;


    /**
     * Downloads the URL passed to execute, showing the progress wheel that matches nearby. It then
     * hands the body to ParserTask.
     */
    private class PlacesTask extends AsyncTask<String, Integer, String> {

        String data = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // nearby must already be set, which the list buttons do. The wheel shown here stays
            // visible until ParserTask's dialog is cancelled or a row is picked.
            if (nearby.equals("Airports")) {
                progresswheelA.setVisibility(View.VISIBLE);
            } else if (nearby.equals("Bus Stations")) {
                progresswheelB.setVisibility(View.VISIBLE);
            } else if (nearby.equals("Railway Stations")) {
                progresswheelT.setVisibility(View.VISIBLE);
            } else if (nearby.equals("Fav")) {
                progresswheelF.setVisibility(View.VISIBLE);
            }
        }

        // Invoked by execute() method of this object
        @Override
        protected String doInBackground(String... url) {
            try {
                // downloadUrl catches its own read errors and returns an empty string. Only an
                // exception thrown while closing reaches this catch, and it leaves data null.
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }

            return data;
        }

        // Executed after the complex background task is completed.
        @Override
        protected void onPostExecute(String result) {
            // A new ParserTask runs for every download. An empty or null body makes its JSON parse
            // fail, so it receives null places.
            ParserTask parserTask = new ParserTask();

            // Start parsing the places in JSON format
            // Invokes the "doInBackground()" method of the class ParserTask
            parserTask.execute(result);
        }
    }

    String[] finalPlaceName;
    String[] vincity;
    /**
     * Drawable id, as a decimal string, of the list icon for the current category. ParserTask
     * passes it to PlaceJSONParser for each place's "img" value.
     */
    String iconId;

    JSONArray data = null;

    /**
     * Parses the body into place maps with PlaceJSONParser, tagging each with iconId, and shows
     * them in a dialog. A parse failure yields null.
     */
    private class ParserTask extends AsyncTask<String, Integer, List<HashMap<String, String>>> {

        JSONObject jObject;

        // Invoked by execute() method of this object
        @Override
        protected List<HashMap<String, String>> doInBackground(String... jsonData) {

            List<HashMap<String, String>> places = null;
            PlaceJSONParser placeJsonParser = new PlaceJSONParser();
            try {
                // Only the first execute argument is parsed.
                jObject = new JSONObject(jsonData[0]);

                // start parsing the data using the data and second parameter for image for nearby places
                places = placeJsonParser.parse(jObject, iconId);
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
            return places;
        }

        // Executed after the complex background task is completed.
        @Override
        protected void onPostExecute(List<HashMap<String, String>> nearPlaces) {

            // "lng" goes into tvlat and "lat" into tvlng; the click handler swaps them back
            BaseAdapter adapter = new SimpleAdapter(getActivity(), nearPlaces, R.layout.item_details_duties,
                    new String[]{"place_name", "vicinity", "lng", "lat", "img"}, new int[]{R.id.tvName, R.id.tvvincity, R.id.tvlat, R.id.tvlng, R.id.imageView});

            // The title is the plain nearby string, without the custom font span the button
            // dialogs use.
            dialog = new Dialog(getActivity());
            dialog.setTitle(nearby);

            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(false);
            final View viewN = LayoutInflater.from(getActivity()).inflate(R.layout.item_list, null);
            ListView listView = (ListView) viewN.findViewById(R.id.listViewnearrr);
            Button btn = (Button) viewN.findViewById(R.id.cancelbt);

            // Cancelling also hides the category's progress wheel, which PlacesTask left visible.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (nearby.equals("Airports")) {
                        progresswheelA.setVisibility(View.GONE);
                    } else if (nearby.equals("Bus Stations")) {
                        progresswheelB.setVisibility(View.GONE);
                    } else if (nearby.equals("Railway Stations")) {
                        progresswheelT.setVisibility(View.GONE);
                    } else if (nearby.equals("Fav")) {
                        progresswheelF.setVisibility(View.GONE);
                    }
                }
            });

            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    if (nearby.equals("Airports")) {
                        progresswheelA.setVisibility(View.GONE);
                    } else if (nearby.equals("Bus Stations")) {
                        progresswheelB.setVisibility(View.GONE);
                    } else if (nearby.equals("Railway Stations")) {
                        progresswheelT.setVisibility(View.GONE);
                    } else if (nearby.equals("Fav")) {
                        progresswheelF.setVisibility(View.GONE);
                    }

                    String name = (String) ((TextView) view.findViewById(R.id.tvName)).getText();
                    String vicinity = (String) ((TextView) view.findViewById(R.id.tvvincity)).getText();
                    String lat = (String) ((TextView) view.findViewById(R.id.tvlat)).getText();
                    String lng = (String) ((TextView) view.findViewById(R.id.tvlng)).getText();

                    // For a place at latitude 51.5 and longitude -0.1, the row shows -0.1 in tvlat
                    // and 51.5 in tvlng. latitudeD is therefore -0.1 and longitudeD 51.5, and the
                    // LatLng below is built as (51.5, -0.1).
                    double latitudeD = Double.parseDouble(lat);
                    double longitudeD = Double.parseDouble(lng);

                    LatLng latlngN = new LatLng(longitudeD, latitudeD);

                    // As in the station lists, only the coordinates and the callback are updated;
                    // the field text is left as it was.
                    pickedLocation = latlngN;

                    if (currentLocationCallback != null) {
                        currentLocationCallback.onCurrentPicked(latlngN);
                    }


                    dialog.dismiss();

                }
            });

            dialog.setContentView(viewN);
            dialog.show();
        }
    }

    /**
     * Performs a plain GET and joins the body's lines without separators. Any error while opening
     * or reading is swallowed, and the method returns what data held, an empty string when reading
     * failed. The finally block closes the stream and disconnects; an IOException from close still
     * propagates to the caller.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);

            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb = new StringBuffer();

            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            data = sb.toString();

            // The reader is closed on success. On failure the finally block closes the underlying
            // stream instead.
            br.close();

        } catch (Exception e) {
            // do nothing
        } finally {
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }

}
