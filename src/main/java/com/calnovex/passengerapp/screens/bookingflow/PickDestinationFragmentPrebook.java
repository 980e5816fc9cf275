/*
 * Runs a booking screen where the passenger picks a destination, keeping the chosen coordinate in
 * pickedLocation and the last reverse-geocoded text in address. A choice can come from the
 * autocomplete field, which is geocoded on selection, from the current-location button, from a
 * dialog of stored airport, bus or railway entries, or from a favourites list posted for and
 * parsed from a server. The pick handlers also pass the coordinate to currentLocationCallback when
 * one is set. Device fixes update mLatitude and mLongitude from onViewCreated until onDestroyView.
 * A date picker followed by a time picker fills dateTime, and the next button hands control to
 * navigationListener, going forward with or without a destination according to destNoDest.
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
import org.apache.http.HttpStatus;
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

public class PickDestinationFragmentPrebook extends BasePickerFragment implements
        LocationListener, View.OnClickListener,
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    private static final String TAG = "PickDestinationFragmentPrebook";
    /**
     * p_id holds the session's "mobile" detail and is sent as the p_id form field by GetFav.
     * iconId holds a drawable resource id as a decimal string, written by the airport, bus and
     * railway cases and read by ParserTask.
     */
    String p_id, tokenS, StatusS, iconId;
    /**
     * Parsed top-level favourites reply; StatusS and ObjectResponse are read out of it in
     * GetFav.onPostExecute.
     */
    JSONObject jsonObjectID;
    String OfficeAdd, homeAdd, displayname, purposeString;
    TextView tvAir, tvBus, tvRail, tvFav, tvContinueWithout,tvDateTime;
    ImageView tvBack;
    ImageButton currentLocButton, IbAir, IbTrain, IbBus, IbFav;
    AutoCompleteTextView edtPickupLocation;
    Button bt_destination, bt_no_destination, nextButton;
    BookACabFragment.NavigationListener navigationListener;
    /**
     * Filled by GetFav.doInBackground only when the reply body parses as a JSON array.
     */
    JSONArray daArray = null;
    JSONArray data = null;
    /**
     * Shared by every list dialog this screen opens. Each dismiss handler reads this field when it
     * runs, so it closes whichever dialog was assigned most recently.
     */
    Dialog dialog;
    /**
     * HTTP state kept in fields and used only inside GetFav.doInBackground.
     */
    StringBuffer buffer;
    InputStream content;
    HttpClient httpclient;
    HttpPost httppost;
    List<NameValuePair> nameValuePairs;
    HttpResponse httpresponse;
    SessionManager session;
    /**
     * Progress dialog shown for the whole GetFav round trip and dismissed first thing in its
     * onPostExecute.
     */
    private ProgressDialog pDialog;
    /**
     * jsonString is the raw reply body; ObjectResponse is the "response" member as text, parsed
     * again as an object.
     */
    String jsonString, ObjectResponse;
    String[] names;
    DatePickerDialog datePickerDialog;
    TimePickerDialog timePickerDialog;
    String finalPlaceName[];
    String vincity[];
    /**
     * 1 means a destination is required before moving on, 0 means the next button continues
     * without one. The two toggle buttons set it and the next button reads it; it starts at 1.
     */
    int destNoDest = 1;
    Button btClearD;
    /**
     * Autocomplete is switched off while reverseGeocodeAndSetText writes its placeholder and
     * switched back on when the geocoder's text arrives.
     */
    private PlacesAutocompleteAdapter adapter;
    /**
     * One wheel per category. PlacesTask shows the wheel matching nearby, and ParserTask's cancel
     * and row handlers hide it again.
     */
    ProgressWheel progresswheelA;
    ProgressWheel progresswheelB;
    ProgressWheel progresswheelT;
    ProgressWheel progresswheelF;
    /**
     * Stay 0.0 until the first fix arrives through onLocationChanged.
     */
    double mLatitude = 0.0;
    double mLongitude = 0.0;
    /**
     * Seeded from preferences in onCreate and replaced by every pick handler and by
     * updateLocation.
     */
    private LatLng pickedLocation;
    /**
     * Null until the date-time label is clicked, which sets it to the current moment before the
     * pickers open.
     */
    private Calendar dateTime;
    /**
     * Only the reverse-geocode callback writes this. Airport, bus and railway picks change
     * pickedLocation without changing it.
     */
    private String address;
    /**
     * nearby holds the category label that PlacesTask and ParserTask compare against; it must be
     * exactly "Airports", "Bus Stations", "Railway Stations" or "Fav" for a wheel to be shown or
     * hidden.
     */
    String fName,lName,emailCP,password_pin,nearby;


    /**
     * Builds the fragment with no arguments bundle; the starting location is read from preferences
     * in onCreate instead.
     */
    public static PickDestinationFragmentPrebook newInstance() {
        PickDestinationFragmentPrebook pickFragment = new PickDestinationFragmentPrebook();
        return pickFragment;
    }

    /**
     * Back and next only navigate when this has been set, since each use is null-checked.
     */
    public void setNavigationListener(
            BookACabFragment.NavigationListener navigationListener) {
        this.navigationListener = navigationListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before the view exists, so the reverse geocode started at the end of
        // onViewCreated already has a coordinate to resolve.
        pickedLocation = GeoUtils.getLocationFromPreferences(getActivity());

    }

    /**
     * Puts nothing extra in the bundle, so dateTime, destNoDest and any pick are not carried
     * across recreation; onCreate reloads pickedLocation from preferences.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_pick_destination, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        session = new SessionManager(getActivity());
        // The user details map supplies the mobile value that GetFav later sends as p_id.
        HashMap<String, String> user = session.getUserDetails();
        p_id = user.get("mobile");

        currentLocButton = (ImageButton) view
                .findViewById(R.id.button_pick_curr_location);
        currentLocButton.setOnClickListener(this);

        edtPickupLocation = (AutoCompleteTextView) view
                .findViewById(R.id.edittext_destination_location);

        // Rows use the platform's one-line dropdown layout, whose text view is android.R.id.text1,
        // which the item click handler reads back.
        adapter = new PlacesAutocompleteAdapter(getActivity(),
                android.R.layout.simple_dropdown_item_1line);

        edtPickupLocation.setAdapter(adapter);
        // The value is in pixels, so the dropdown's physical width changes with screen density.
        edtPickupLocation.setDropDownWidth(600);

        btClearD = (Button) view.findViewById(R.id.btclearD);
        btClearD.setOnClickListener(this);

        session = new SessionManager(getActivity());

        progresswheelA = (ProgressWheel) view.findViewById(R.id.progressBarA);
        progresswheelB = (ProgressWheel) view.findViewById(R.id.progressBarB);
        progresswheelT = (ProgressWheel) view.findViewById(R.id.progressBarT);
        progresswheelF = (ProgressWheel) view.findViewById(R.id.progressBarF);

        // Restores focusability that the geocode callback turns off to hide the keyboard, so the
        // field can be edited again after a pick.
        edtPickupLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtPickupLocation.setFocusableInTouchMode(true);
                edtPickupLocation.setFocusable(true);

            }
        });

        // Treats a release on the right-hand compound drawable as a clear button. With the field's
        // right edge at 1000 px and a 48 px drawable, any release at raw X 952 or more empties the
        // text.
        edtPickupLocation.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= (edtPickupLocation.getRight() - edtPickupLocation.getCompoundDrawables()[2].getBounds().width())) {
                        edtPickupLocation.setText("");
                        // Returning true consumes the release, so the tap that clears the field
                        // does not also move the cursor.
                        return true;
                    }
                }
                // Other touches fall through to the normal editing behaviour.
                return false;
            }
        });

        // A suggestion only gives text; the coordinate comes from geocoding that text, and
        // pickedLocation is left unchanged when the geocoder returns null.
        edtPickupLocation
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // This local shadows the address field, so the autocomplete pick does not
                        // change what getAddress returns until a later reverse geocode.
                        String address = ((TextView) view
                                .findViewById(android.R.id.text1)).getText()
                                .toString();
                        Log.e(TAG, "address: " + address);

                        GeoUtils.geocode(getActivity(), address,
                                new GeoUtils.GeocodeCallback() {
                                    @Override
                                    public void onGeocode(LatLng latLng) {
                                        // Focus is dropped whether or not a coordinate came back.
                                        if (latLng != null) {
                                            pickedLocation = latLng;
                                            if (currentLocationCallback != null) {
                                                currentLocationCallback
                                                        .onCurrentPicked(latLng);
                                            }
                                        }
                                        // Hide keyboard
                                        edtPickupLocation.setFocusable(false);
                                    }
                                });
                    }
                });


        tvAir = (TextView) view.findViewById(R.id.tvAirD);
        tvRail = (TextView) view.findViewById(R.id.tvRailD);
        tvBus = (TextView) view.findViewById(R.id.tvBusD);
        tvFav = (TextView) view.findViewById(R.id.tvFavD);
        // The same condensed font is loaded once here and applied to the labels, the field and the
        // buttons.
        String fontPath = "fonts/RobotoCondensed-Regular.ttf";
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
                fontPath);
        tvAir.setTypeface(tf);
        tvRail.setTypeface(tf);
        tvBus.setTypeface(tf);
        tvFav.setTypeface(tf);
        edtPickupLocation.setTypeface(tf);

        IbAir = (ImageButton) view.findViewById(R.id.IBairportD);
        IbBus = (ImageButton) view.findViewById(R.id.IbBusD);
        IbTrain = (ImageButton) view.findViewById(R.id.IbtrainD);
        IbFav = (ImageButton) view.findViewById(R.id.IbfavD);

        IbAir.setOnClickListener(this);
        IbBus.setOnClickListener(this);
        IbTrain.setOnClickListener(this);
        IbFav.setOnClickListener(this);

        tvContinueWithout = (TextView) view
                .findViewById(R.id.textview_continue_without);
        tvContinueWithout.setTypeface(tf);
        tvContinueWithout.setOnClickListener(this);
        // OR-ing the underline flag into the current flags keeps the flags the view already had.
        tvContinueWithout.setPaintFlags(tvContinueWithout.getPaintFlags()
                | Paint.UNDERLINE_TEXT_FLAG);
        tvBack = (ImageView) view.findViewById(R.id.textview_back);
        tvBack.setOnClickListener(this);

        bt_no_destination = (Button) view
                .findViewById(R.id.bt_no_destination);
        bt_destination = (Button) view.findViewById(R.id.bt_destination);

        bt_no_destination.setTypeface(tf);
        bt_destination.setTypeface(tf);

        nextButton = (Button) view.findViewById(R.id.button_next_fragment);
        nextButton.setTypeface(tf);
        nextButton.setOnClickListener(this);

        bt_destination.setOnClickListener(this);
        bt_no_destination.setOnClickListener(this);
        // Must run after the adapter is assigned, because it writes into the field and toggles the
        // adapter's autocomplete.
        reverseGeocodeAndSetText();
        // Without Play services the error dialog is shown with request code 10 and no location
        // updates are requested.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (status != ConnectionResult.SUCCESS) {
            int requestCode = 10;
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, getActivity(), requestCode);
            dialog.show();
        } else {
            LocationManager mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            // An empty Criteria sets no requirements, and true restricts the choice to enabled
            // providers.
            String bestProvider = mLocationManager.getBestProvider(criteria, true);
            // With every provider off there is nothing to ask.
            if (bestProvider == null) return;
            // The cached fix, when present, fills mLatitude and mLongitude at once instead of
            // waiting for the first update.
            Location location = mLocationManager.getLastKnownLocation(bestProvider);
            if (location != null) {
                onLocationChanged(location);

            }

            // Asks for fixes at most every 2000 ms with no minimum distance; this fragment is the
            // listener, so onDestroyView removes it.
            mLocationManager.requestLocationUpdates(bestProvider, 2000, 0, this);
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
     * Records the fix in mLatitude and mLongitude only; pickedLocation and the field text are not
     * touched here.
     */
    @Override
    public void onLocationChanged(Location location) {
        mLatitude = location.getLatitude();
        mLongitude = location.getLongitude();
        LatLng latLng = new LatLng(mLatitude, mLongitude);
    }

    /**
     * Left empty; provider status changes do not alter this screen.
     */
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
     * Shows a placeholder until the geocoder answers. The next button trims the text and compares
     * it with "Getting location" ignoring case, so " Getting location" becomes "Getting location"
     * and blocks going forward while the lookup is pending.
     */
    private void reverseGeocodeAndSetText() {
        edtPickupLocation.setText(" Getting location");
        adapter.setAutocompleteEnabled(false);
        // The application context is handed over so the callback does not need this fragment's
        // activity.
        GeoUtils.reverseGeocode(getActivity().getApplicationContext(), pickedLocation,
                new GeoUtils.ReverseGeocodeCallback() {
                    @Override
                    public void onReverseGeocode(String adrs) {
                        address = adrs;
                        edtPickupLocation.setText(adrs);
                        adapter.setAutocompleteEnabled(true);
                    }
                });
    }

    /**
     * Changes the coordinate and refreshes the field text and address, but does not notify
     * currentLocationCallback.
     */
    @Override
    public void updateLocation(LatLng latLng) {
        pickedLocation = latLng;
        reverseGeocodeAndSetText();
    }

    public LatLng getLatLng() {
        return pickedLocation;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Returns null until the date-time label has been clicked.
     */
    public Calendar getDateTime() {
        return dateTime;
    }


    public void onClick(View v) {
        GeoUtils.getLocationFromPreferences(getActivity());
        switch (v.getId()) {
            // dateTime is created lazily at the current moment so the pickers open on today; the
            // date picker's callback then opens the time picker.
            case R.id.textview_destination_datetime:
                if (dateTime == null) {
                    dateTime = Calendar.getInstance();

                }
                showDatePicker();
                break;

            case R.id.textview_back:
                // The keyboard is hidden before navigating so it does not stay open over the next
                // screen.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtPickupLocation.getWindowToken(),
                        0);
                if (navigationListener != null) {
                    navigationListener.goBack();
                }
                break;

            // Reloads the stored current location, notifies the callback, then replaces the text
            // with its reverse-geocoded address.
            case R.id.button_pick_curr_location:
                LatLng currLocation = GeoUtils.getLocationFromPreferences(getActivity());
                pickedLocation = currLocation;
                if (currentLocationCallback != null) {
                    currentLocationCallback.onCurrentPicked(currLocation);
                }
                reverseGeocodeAndSetText();
                break;

            // Clears only the text; pickedLocation keeps its last value.
            case R.id.btclearD:
                edtPickupLocation.setText("");
                break;
            // nearby is set first because the title text and any later category checks depend on
            // it.
            case R.id.IBairportD:


                nearby = "Airports";
                String uriA = "drawable/airport";
                // Looks up the icon by name; getIdentifier returns 0 when no such drawable exists,
                // and that id is passed to the list adapter and stored as text in iconId.
                int imageResourceA = getResources().getIdentifier(
                        uriA,
                        null,
                        getActivity().getPackageName());
                iconId = imageResourceA + "";
                dialog = new Dialog(getActivity());
                String fontPathA = "fonts/RobotoCondensed-Regular.ttf";
                Typeface tfA = Typeface.createFromAsset(getActivity()
                        .getAssets(), fontPathA);
                // The span carries the custom typeface across the whole title, since setTitle
                // alone uses the default font.
                SpannableStringBuilder SSA = new SpannableStringBuilder(nearby);
                SSA.setSpan(
                        new CustomTypefaceSpan("", tfA), 0, SSA.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                dialog.setTitle(SSA);
                dialog.setCanceledOnTouchOutside(true);
                // This call comes after setCanceledOnTouchOutside(true) and leaves the dialog not
                // cancelable, so the back key does not close it; the cancel button and a row pick
                // dismiss it.
                dialog.setCancelable(false);
                View viewN = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_list, null);
                ListView listView = (ListView) viewN
                        .findViewById(R.id.listViewnearrr);
                Button btn = (Button) viewN.findViewById(R.id.cancelbt);
                Typeface tfB = Typeface.createFromAsset(getActivity()
                        .getAssets(), fontPathA);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                // Rows come from MyAirBusTrn's airport address, latitude and longitude
                // collections.
                ArrayList<MyAirRailBusItems> searchResultsA = MyAirBusTrn.GetSearchResults(MyAirBusTrn.placesAddressAirport, MyAirBusTrn.placesLatAirport, MyAirBusTrn.placesLngAirport);
                MyAirRailBusAdapter adapterA = new MyAirRailBusAdapter(getActivity(), searchResultsA, imageResourceA);
                listView.setAdapter(adapterA);
                // The coordinate is recovered from the text shown in the row's tvlat and tvlng
                // views; Double.parseDouble throws NumberFormatException if either is not a
                // number.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        String nameP = (String) ((TextView) view.findViewById(R.id.tvName)).getText();
                        String vincityP = (String) ((TextView) view.findViewById(R.id.tvvincity)).getText();
                        String lat = (String) ((TextView) view.findViewById(R.id.tvlat)).getText();
                        final String lng = (String) ((TextView) view.findViewById(R.id.tvlng)).getText();
                        double latitudeD = Double.parseDouble(lat);
                        double longitudeD = Double.parseDouble(lng);
                        // Here the row's tvlat text is the latitude, so the values are passed in
                        // latitude, longitude order.
                        LatLng latlngN = new LatLng(latitudeD, longitudeD);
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


            // Same flow as the airport case, using the bus icon and MyAirBusTrn's bus collections.
            case R.id.IbBusD:
                nearby = "Bus Stations";
                String uriB = "drawable/buss";
                int imageResourceB = getResources().getIdentifier(
                        uriB,
                        null,
                        getActivity().getPackageName());
                iconId = imageResourceB + "";
                dialog = new Dialog(getActivity());
                String fontPathB = "fonts/RobotoCondensed-Regular.ttf";
                Typeface tfC = Typeface.createFromAsset(getActivity()
                        .getAssets(), fontPathB);
                SpannableStringBuilder SSB = new SpannableStringBuilder(nearby);
                SSB.setSpan(
                        new CustomTypefaceSpan("", tfC), 0, SSB.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                dialog.setTitle(SSB);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(false);
                View viewNB = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_list, null);
                ListView listViewB = (ListView) viewNB
                        .findViewById(R.id.listViewnearrr);
                Button btnB = (Button) viewNB.findViewById(R.id.cancelbt);
                Typeface tfD = Typeface.createFromAsset(getActivity()
                        .getAssets(), fontPathB);
                btnB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                // Bus rows are built from the bus address, latitude and longitude collections.
                ArrayList<MyAirRailBusItems> searchResultsB = MyAirBusTrn.GetSearchResults(MyAirBusTrn.placesAddressBus, MyAirBusTrn.placesLatBus, MyAirBusTrn.placesLngBus);
                MyAirRailBusAdapter adapterB = new MyAirRailBusAdapter(getActivity(), searchResultsB, imageResourceB);
                listViewB.setAdapter(adapterB);
                listViewB.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        String nameP = (String) ((TextView) view.findViewById(R.id.tvName)).getText();
                        String vincityP = (String) ((TextView) view.findViewById(R.id.tvvincity)).getText();
                        String lat = (String) ((TextView) view.findViewById(R.id.tvlat)).getText();
                        final String lng = (String) ((TextView) view.findViewById(R.id.tvlng)).getText();
                        // Row text is parsed back into a coordinate in latitude, longitude order.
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

            // Same flow as the airport case, using the train icon and MyAirBusTrn's railway
            // collections.
            case R.id.IbtrainD:
                nearby = "Railway Stations";
                String uriT = "drawable/train";
                int imageResourceT = getResources().getIdentifier(
                        uriT,
                        null,
                        getActivity().getPackageName());
                iconId = imageResourceT + "";
                dialog = new Dialog(getActivity());
                String fontPathT = "fonts/RobotoCondensed-Regular.ttf";
                Typeface tfE = Typeface.createFromAsset(getActivity()
                        .getAssets(), fontPathT);
                SpannableStringBuilder SST = new SpannableStringBuilder(nearby);
                SST.setSpan(
                        new CustomTypefaceSpan("", tfE), 0, SST.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                dialog.setTitle(SST);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(false);
                View viewNT = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_list, null);
                ListView listViewT = (ListView) viewNT
                        .findViewById(R.id.listViewnearrr);
                Button btnT = (Button) viewNT.findViewById(R.id.cancelbt);
                Typeface tfF = Typeface.createFromAsset(getActivity()
                        .getAssets(), fontPathT);
                btnT.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                // Railway rows are built from the train address, latitude and longitude
                // collections.
                ArrayList<MyAirRailBusItems> searchResultsT = MyAirBusTrn.GetSearchResults(MyAirBusTrn.placesAddressTrain, MyAirBusTrn.placesLatTrain, MyAirBusTrn.placesLngTrain);
                MyAirRailBusAdapter adapterT = new MyAirRailBusAdapter(getActivity(), searchResultsT, imageResourceT);
                listViewT.setAdapter(adapterT);
                listViewT.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        String nameP = (String) ((TextView) view.findViewById(R.id.tvName)).getText();
                        String vincityP = (String) ((TextView) view.findViewById(R.id.tvvincity)).getText();
                        String lat = (String) ((TextView) view.findViewById(R.id.tvlat)).getText();
                        final String lng = (String) ((TextView) view.findViewById(R.id.tvlng)).getText();
                        // Row text is parsed back into a coordinate in latitude, longitude order.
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

            // Favourites come from the server, so this case only starts GetFav, which shows its
            // own progress and list dialogs.
            case R.id.IbfavD:
                nearby = "Fav";
                GetFav g = new GetFav();
                g.execute();
                break;

            // Selecting this mode makes the next button require a destination; the two backgrounds
            // are swapped to mark the active choice.
            case R.id.bt_destination:
                destNoDest = 1;
                bt_destination.setBackground(getResources().getDrawable(R.drawable.button_default_bg));
                bt_no_destination.setBackground(getResources().getDrawable(R.drawable.button_bg_white));
                break;

            // Selecting this mode makes the next button skip the destination check.
            case R.id.bt_no_destination:
                destNoDest = 0;
                bt_no_destination.setBackground(getResources().getDrawable(R.drawable.button_default_bg));
                bt_destination.setBackground(getResources().getDrawable(R.drawable.button_bg_white));
                break;

            case R.id.button_next_fragment:
                if (destNoDest == 1) {
                    // matches("") is true only for empty text; the second test rejects the
                    // placeholder written by reverseGeocodeAndSetText.
                    if (edtPickupLocation.getText().toString().matches("") || edtPickupLocation.getText().toString().trim().equalsIgnoreCase("Getting location")) {
                        Toast.makeText(getActivity(), "You did not enter Pickup Location", Toast.LENGTH_SHORT).show();
                    } else {
                        InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(edtPickupLocation.getWindowToken(),
                                0);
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
     * Needs a non-null dateTime, which the date-time click case guarantees. The selectable years
     * run from dateTime's year Y to Y + 1.
     */
    private void showDatePicker() {
        datePickerDialog = DatePickerDialog.newInstance(this,
                dateTime.get(Calendar.YEAR), dateTime.get(Calendar.MONTH),
                dateTime.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setYearRange(dateTime.get(Calendar.YEAR),
                dateTime.get(Calendar.YEAR) + 1);
        datePickerDialog.setCancelable(true);
        // The child fragment manager ties the dialog to this fragment rather than to the activity.
        datePickerDialog.show(getChildFragmentManager(),
                "PickDestinationFragmentPrebookdatePickerDialog");
    }

    /**
     * Opens on dateTime's hour and minute, which still hold the moment it was created unless an
     * earlier time was picked.
     */
    private void showTimePicker() {
        timePickerDialog = TimePickerDialog.newInstance(this,
                dateTime.get(Calendar.HOUR_OF_DAY),
                dateTime.get(Calendar.MINUTE), false);
        timePickerDialog.show(getChildFragmentManager(),
                "PickDestinationFragmentPrebooktimePickerDialog");
    }

    /**
     * m is zero-based, as Calendar expects. set(y, m, d) keeps the existing time of day, and the
     * time picker is opened next so the date always comes before the time.
     */
    public void onDateSet(DatePickerDialog datePickerDialog, int y, int m, int d) {
        Log.e(TAG, "y: " + y + " m: " + m + " d: " + d);
        dateTime.set(y, m, d);
        showTimePicker();
    }

    /**
     * The date is read back and set again together with the time; seconds and milliseconds are not
     * changed by this five-argument set.
     */
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        int y = dateTime.get(Calendar.YEAR);
        int m = dateTime.get(Calendar.MONTH);
        int d = dateTime.get(Calendar.DAY_OF_MONTH);
        dateTime.set(y, m, d, hourOfDay, minute);
    }

    /**
     * Falls back to the set_time string while dateTime is null. Otherwise hourOfDay 18 and minute
     * 5 render as 6:05 PM, then "on", the day, the short month name in the default locale and the
     * four-digit year.
     */
    private String getStringFromDate() {
        String s;
        if (dateTime != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "h:mm a 'on' d MMM, yyyy");
            s = dateFormat.format(dateTime.getTime());
        } else {
            s = getString(R.string.set_time);
        }
        return s;
    }

    /**
     * Returns the whole body as one string, or "" when anything inside the try throws, since that
     * exception is only logged.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            // readLine strips line endings, so lines are joined with nothing between them; JSON
            // still parses because line breaks there are only whitespace.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();

            br.close();
        } catch (Exception e) {
            Log.d("Exception while downloading url", e.toString());
        } finally {
            iStream.close();
            urlConnection.disconnect();
        }
        return data;
    }

    /**
     * The wheel for the current nearby value is shown before the download; onPostExecute hands the
     * raw text to a new ParserTask, whose dialog handlers hide the wheel.
     */
    private class PlacesTask extends AsyncTask<String, Integer, String> { // fetches data from a URL
        /**
         * Stays null if downloadUrl throws, and that null is what reaches ParserTask.
         */
        String data = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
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

        @Override
        protected String doInBackground(String... url) { // Fetching the data from
            // web service, doInBackground method will run in non-ui thread
            try {
                data = downloadUrl(url[0]); // fetch the data from url

            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        protected void onPostExecute(String result) { // this method will run in UI thread
            ParserTask parserTask = new ParserTask(); // parsing the fetched data, execute in parser task
            parserTask.execute(result);

        }

    }

    /**
     * Turns the downloaded text into row maps and shows them in a fresh list dialog whose
     * selection updates pickedLocation.
     */
    private class ParserTask extends
            AsyncTask<String, Integer, List<HashMap<String, String>>> {
        JSONObject jObject;

        /**
         * Returns null when the JSON does not parse. iconId is passed so each row carries the
         * icon chosen for the current category.
         */
        protected List<HashMap<String, String>> doInBackground(String... jsonData) { // parsing JSON data , it takes JSON as an input
            List<HashMap<String, String>> places = null;
            PlaceJSONParser placeJsonParser = new PlaceJSONParser();
            try {
                jObject = new JSONObject(jsonData[0]);
                places = placeJsonParser.parse(jObject,iconId);

            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
            return places;
        }

        protected void onPostExecute(List<HashMap<String, String>> list) {
// The key list maps "lng" into tvlat and "lat" into tvlng, and "img" into the row image.
SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(), list,
        R.layout.item_details_duties, new String[]{"place_name", "vicinity","lng","lat","img"}, new int[]{R.id.tvName, R.id.tvvincity, R.id.tvlat,R.id.tvlng,R.id.imageView});
            // Assigning the shared field means the cancel and row handlers below close this
            // dialog, unless another one is opened first.
            dialog = new Dialog(getActivity());
            dialog.setTitle(nearby);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(false);


            View viewN = LayoutInflater.from(getActivity()).inflate(
                    R.layout.item_list, null);
            ListView listView = (ListView) viewN
                    .findViewById(R.id.listViewnearrr);
            Button btn = (Button) viewN.findViewById(R.id.cancelbt);


            // Cancel also hides the progress wheel that PlacesTask showed for the same category.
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


            listView.setAdapter(simpleAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if (nearby.equals("Airports")) {
                        progresswheelA.setVisibility(View.GONE);
                    } else if (nearby.equals("Bus Stations")) {
                        progresswheelB.setVisibility(View.GONE);
                    } else if (nearby.equals("Railway Stations")) {
                        progresswheelT.setVisibility(View.GONE);
                    } else if (nearby.equals("Fav")) {
                        progresswheelF.setVisibility(View.GONE);
                    }

                    // Because of the mapping at the adapter, tvlat shows the parsed "lng" value
                    // and tvlng shows the "lat" value.
                    final String nameP = (String) ((TextView) view.findViewById(R.id.tvName)).getText();
                    final String vincityP = (String) ((TextView) view.findViewById(R.id.tvvincity)).getText();
                    final String lat = (String) ((TextView) view.findViewById(R.id.tvlat)).getText();
                    final String lng = (String) ((TextView) view.findViewById(R.id.tvlng)).getText();
                    double latitudeD = Double.parseDouble(lat);
                    double longitudeD = Double.parseDouble(lng);
                    // The arguments are reversed to undo the view mapping. With "lat" 12.9 and
                    // "lng" 77.6, tvlat shows 77.6 and tvlng 12.9, so latitudeD is 77.6,
                    // longitudeD is 12.9, and the LatLng is latitude 12.9, longitude 77.6.
                    LatLng latlngN = new LatLng(longitudeD, latitudeD);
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
     * Posts p_id and the stored token as a form, reads the reply body on HTTP 200, and turns the
     * reply into a list of up to two favourite addresses; picking one geocodes it into
     * pickedLocation.
     */
    public class GetFav extends AsyncTask<String, Long, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... param) {

            try {
                httpclient = new DefaultHttpClient();
                httppost = new HttpPost("https://login.cabservice.example/app_api/get_fav.php");
                // The token comes from preferences and is sent with every request.
                Token  token1 = IoUtils.getTokenFromPrefs(getActivity());
                nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair("p_id", p_id));
                nameValuePairs.add(new BasicNameValuePair("token", token1.token));

                try {
                    // UrlEncodedFormEntity form-encodes the pairs as the request body.
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                } catch (UnsupportedEncodingException e2) {
                    e2.printStackTrace();
                }
                StringBuilder str = new StringBuilder();
                try {
                    httpresponse = httpclient.execute(httppost);

                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // On a status other than 200 the builder stays empty, jsonString becomes "", and
                // onPostExecute's JSONObject("") throws into its catch after the progress dialog
                // has been dismissed.
                StatusLine statusLine = httpresponse.getStatusLine();
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity entity = httpresponse.getEntity();
                    try {
                        // The stream is read to the end and joined without line breaks.
                        content = entity.getContent();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(content));
                    String line;

                    try {
                        while ((line = reader.readLine()) != null) {
                            str.append(line);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e("Log", "Failed to download file..");
                }
                jsonString = str.toString();
                // Only an array body parses here; for an object body the exception is swallowed
                // and jsonString still goes to onPostExecute.
                daArray = new JSONArray(jsonString);
            } catch (Exception e) {
                // the response is usually an object, not an array; jsonString is still returned
            }

            return jsonString;

        }

        @Override
        protected void onPostExecute(String result) {

            try {
                // Dismissed first so the progress dialog closes even when parsing below throws.
                if (pDialog.isShowing())
                    pDialog.dismiss();
                jsonObjectID = new JSONObject(result);
                // getString turns a boolean true into "true", so the check below works whether the
                // server sends a boolean or a string.
                StatusS = jsonObjectID.getString("success");
                // getString returns a nested object's JSON text, which is why it can be parsed
                // again as a JSONObject.
                ObjectResponse = jsonObjectID.getString("response");
                if (StatusS.equalsIgnoreCase("true")) {

                    JSONObject jsObj = new JSONObject(ObjectResponse);

                    final String fav1 = (jsObj.getString("fav1"));
                    final String fav2 = (jsObj.getString("fav2"));


                    // An empty string marks an unset slot; only when both are empty is the toast
                    // shown instead of a list.
                    if (fav1.isEmpty() && fav2.isEmpty()) {
                        Toast.makeText(getActivity(), "No Favorite Assigned", Toast.LENGTH_LONG).show();
                    } else {
                        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
                        builderSingle.setTitle("Favorite");

                        // Only non-empty favourites are added, so indexes refer to the filtered
                        // list: with fav1 empty and fav2 set, which 0 selects fav2.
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
                                final String strName = arrayAdapter.getItem(which);
                                // updateLocation writes the placeholder and starts a reverse
                                // geocode; strName is then written over the placeholder, and the
                                // reverse-geocode callback writes its own result into the field
                                // when it runs.
                                GeoUtils.geocode(getActivity(), strName,
                                        new GeoUtils.GeocodeCallback() {
                                            @Override
                                            public void onGeocode(LatLng latLng) {
                                                if (latLng != null) {
                                                    pickedLocation = latLng;
                                                    updateLocation(pickedLocation);
                                                    edtPickupLocation.setText(strName);
                                                    if (currentLocationCallback != null) {
                                                        currentLocationCallback
                                                                .onCurrentPicked(latLng);
                                                    }
                                                }

                                            }
                                        });

                                // The list closes right away, before the geocoder answers.
                                dialog.dismiss();
                            }
                        });
                        builderSingle.show();
                    }
                } else if ((StatusS.equalsIgnoreCase("false")) && (ObjectResponse.equalsIgnoreCase("false"))) {
                    String error = jsonObjectID.getString("error");
                    JSONObject jsObjE = new JSONObject(error);
                    String message = jsObjE.getString("message");
                    // Only the token message leads anywhere: a toast and a forward to login. The
                    // other two known messages give no feedback.
                    if (message.equalsIgnoreCase("Invalid or no token passed")) {
                        Toast.makeText(getActivity(), "Session expired. Please login to continue", Toast.LENGTH_LONG).show();
                        Endpoints.forwardToLogin(getActivity());
                    }else if(message.equalsIgnoreCase("No user id passed")){
                    }else if(message.equalsIgnoreCase("No mobile number passed")){
                    }
                }
            } catch (Exception e) {
                // Any parse or missing-member failure ends here and is only logged.
                Log.e("kyaaa Errror H", e + "");
            }
        }
    }


    /**
     * Gives each string an id equal to its index in the list passed to the constructor; a
     * duplicate string gets the index of its last occurrence.
     */
    private class StableArrayAdapter extends ArrayAdapter<String> {

        HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();

        public StableArrayAdapter(Context context, int textViewResourceId,
                                  List<String> objects) {

            super(context, textViewResourceId, objects);

            for (int i = 0; i < objects.size(); ++i) {
                mIdMap.put(objects.get(i), i);
            }

        }

        @Override
        public long getItemId(int position) {
            String item = getItem(position);
            // The id comes from the map filled at construction, not from the current position.
            return mIdMap.get(item);
        }

        @Override
        public boolean hasStableIds() {
            // Reports stable ids so a list view can track rows by id across data changes.
            return true;
        }

    }


}
