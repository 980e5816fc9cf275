/*
 * Lets the passenger choose a pickup point and, optionally, a later pickup time within the booking
 * flow. A location can come from a typed autocomplete suggestion that is geocoded, from the stored
 * current location that is reverse geocoded into text, from fixed airport, bus and rail lists, or
 * from favourites fetched from the server. Each of these paths writes pickedLocation and reports
 * the point to currentLocationCallback when one is set, and the host reads the result back through
 * getLatLng, getAddress and getDateTime. The date picker leads into the time picker, and
 * printDifference then sets allowedTRl, which the Next button checks whenever the date row is
 * visible. onResume must have run before any reverse geocode, because that step uses the
 * autocomplete adapter that onResume creates.
 */
package com.calnovex.passengerapp.screens.bookingflow;

import android.app.Activity;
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
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calnovex.api.Endpoints;
import com.calnovex.api.SessionManager;
import com.calnovex.models.MyAirBusTrn;
import com.calnovex.models.Token;
import com.calnovex.passenger.R;
import com.calnovex.passengerapp.adapters.AlertCustomDialog;
import com.calnovex.passengerapp.adapters.CustomTypefaceSpan;
import com.calnovex.passengerapp.adapters.MyAirRailBusAdapter;
import com.calnovex.passengerapp.adapters.MyAirRailBusItems;
import com.calnovex.passengerapp.adapters.PlaceJSONParser;
import com.calnovex.passengerapp.adapters.PlacesAutocompleteAdapter;
import com.calnovex.passengerapp.adapters.ProgressWheel;
import com.calnovex.passengerapp.screens.BookACabFragment;
import com.calnovex.passengerapp.screens.MainActivity;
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
import java.util.Date;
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

/**
 * The fragment is its own click listener for every button, its own date and time picker listener
 * and its own LocationListener, so one onClick switch and the callbacks below take care of all of
 * them.
 */
public class PickSourceFragment extends BasePickerFragment implements
        View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
        LocationListener {

    /**
     * Despite the name, this is called from onResume each time the fragment resumes, not from
     * onAttach.
     */
    public interface OnAttachListener {
        public void onAttach();
    }

    public interface OnLocationSelectListener {
        public void onSelected(LatLng location, String type);
    }

    public interface OnGetCabsCallback {
        public void getCabs();
    }

    OnAttachListener onAttachListener;

    private static final String TAG = "PickSourceFragment";
    private PlacesAutocompleteAdapter adapter;
    ImageButton IbAir,IbTrain,IbBus,IbFav;
    TextView tvAir,tvRail,tvBus,tvFav;
    ImageButton currentLocButton;
    Button btClearS,RideLater;
    AutoCompleteTextView edtPickupLocation;
    TextView tvDateTime;
    Button buttonPickCab;
    public ListView listVieww;
    private OnLocationSelectListener onLocationSelectListener;
    public OnGetCabsCallback getCallback;
    BookACabFragment.NavigationListener navigationListener;
    private ProgressDialog pDialog;
    ProgressWheel progresswheelA,progresswheelB,progresswheelF,progresswheelT;
    /**
     * These start at 0 and are updated only by onLocationChanged. They do not feed pickedLocation,
     * which is set only by the explicit pick paths.
     */
    double mLatitude=0;
    double mLongitude=0;
    String[] finalPlaceName;
    String[] names;
    String[] vincity;
    ArrayAdapter<String> arrayAdapter;
    String tokenS;
    String p_id,fName,lName,displayname,password_pin,emailCP,homeAdd,OfficeAdd,nearby,purposeString,currentdateTime;
    HttpClient httpclient;
    List<NameValuePair> nameValuePairs;
    HttpResponse httpresponse;
    StringBuffer buffer;
    InputStream content;
    HttpPost httppost;
    SessionManager s;
    String StatusS,ObjectResponse,iconId;
    String rlStatus;
    JSONObject jsonObjectID;
    JSONArray daArray = null;
    JSONArray data = null;
    /**
     * Starts false and is set only by printDifference after a time has been chosen. When the date
     * row is visible, Next refuses to go on until this is true.
     */
    boolean allowedTRl = false;
    private View layoutDateTime;

    /**
     * This is the single Calendar that the date and time pickers change in place. getDateTime
     * hands out this same object.
     */
    private Calendar dateTime;
    SessionManager session;
    public void setGetCabsCallback(OnGetCabsCallback callback) {
        this.getCallback = callback;
    }

    public void setOnLocationSelectListener(OnLocationSelectListener onLocationSelectListener) {
        this.onLocationSelectListener = onLocationSelectListener;
    }

    /**
     * Holds the current pickup point. onCreate seeds it from preferences, and every pick path
     * overwrites it.
     */
    private LatLng pickedLocation;
    /**
     * Written by the reverse-geocode callback and by an airport list pick. The bus, rail and
     * parsed-list picks change only pickedLocation.
     */
    private String address;

    /**
     * onViewCreated reads "showTimePicker" through getArguments(), so the fragment should be built
     * here. With the bare constructor the arguments bundle is never set.
     */
    public static PickSourceFragment newInstance(boolean showTimePicker) {
        PickSourceFragment fragment = new PickSourceFragment();
        Bundle args = new Bundle();
        args.putBoolean("showTimePicker", showTimePicker);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework needs a public no-argument constructor so it can recreate the fragment.
     */
    public PickSourceFragment() {
    }

    public void setNavigationListener(BookACabFragment.NavigationListener navigationListener) {
        this.navigationListener = navigationListener;
    }

    public void setOnAttachListener(OnAttachListener listener) {
        onAttachListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Start from the user's last known location stored in preferences
        pickedLocation = GeoUtils.getLocationFromPreferences(getActivity());
        // Starts at the current moment, seconds included. onTimeSet later replaces only the hour
        // and minute, so these seconds are kept.
        dateTime = Calendar.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pick_source, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currentLocButton = (ImageButton) view.findViewById(R.id.button_pick_curr_location);
        currentLocButton.setOnClickListener(this);
        edtPickupLocation = (AutoCompleteTextView) view.findViewById(R.id.edittext_source_location);
        edtPickupLocation.setDropDownWidth(600);

        session = new SessionManager(getActivity());
        HashMap<String, String> user=session.getUserDetails();
        // The user's "mobile" value from the session is later sent as the p_id form field by
        // GetFav.
        p_id= user.get("mobile");
        progresswheelA = (ProgressWheel) view.findViewById(R.id.progressBarA);
        progresswheelB = (ProgressWheel) view.findViewById(R.id.progressBarB);
        progresswheelT = (ProgressWheel) view.findViewById(R.id.progressBarT);
        progresswheelF = (ProgressWheel) view.findViewById(R.id.progressBarF);
        btClearS = (Button)view.findViewById(R.id.btclearS);
        RideLater= (Button)view.findViewById(R.id.RideLater);
        RideLater.setOnClickListener(this);
        btClearS.setOnClickListener(this);
        session=new SessionManager(getActivity());
        // A plain click makes the field focusable again. The clear tap and a suggestion pick turn
        // focus off, so this brings back typing.
        edtPickupLocation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                edtPickupLocation.setFocusableInTouchMode(true);
                edtPickupLocation.setFocusable(true);
            }
        });
        edtPickupLocation.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getCompoundDrawables returns the drawables in the order left, top, right,
                // bottom, so index 2 is the right-hand drawable.
                final int DRAWABLE_RIGHT = 2;

                // A tap on the right-hand drawable clears the field
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // The tap counts as a clear when its x position lies within one drawable-width
                    // of the field's right edge. For example, with the right edge at 1000 and a
                    // drawable 48 wide, any release at x 952 or more clears the field.
                    if(event.getRawX() >= edtPickupLocation.getRight() - edtPickupLocation.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width()) {
                        edtPickupLocation.setText("");
                        // Turning focusability off drops focus, and the focus-change listener
                        // below then hides the keyboard.
                        edtPickupLocation.setFocusable(false);
                        return true;
                    }
                }
                return false;
            }
        });
        // Autocomplete path: the chosen suggestion's text is geocoded into coordinates.
        edtPickupLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                edtPickupLocation.setFocusable(false);
                // The rows come from android.R.layout.simple_dropdown_item_1line, which is set in
                // onResume, and that layout keeps its text in android.R.id.text1.
                TextView itemTextView = (TextView) view.findViewById(android.R.id.text1);
                final String address = itemTextView.getText().toString();
                Log.e(TAG, "address: " + address);
                GeoUtils.geocode(getActivity(), address, new GeoUtils.GeocodeCallback() {
                    @Override
                    public void onGeocode(LatLng latLng) {
                        // If the geocode finds nothing, the previous pickedLocation stays and only
                        // the focus is reset.
                        if (latLng != null) {
                            pickedLocation = latLng;
                            // updateLocation reverse geocodes the point, so the field ends up
                            // showing the geocoder's address instead of the suggestion text,
                            // unless noApiCallForAdress is set.
                            updateLocation(pickedLocation);
                            if (currentLocationCallback != null) {
                                currentLocationCallback.onCurrentPicked(latLng);
                            }
                        }
                        edtPickupLocation.setFocusable(false);
                    }
                });

            }
        });
        // Losing focus for any reason, including the setFocusable(false) calls above, hides the
        // soft keyboard.
        edtPickupLocation.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus)
                    hideKeyboard(v);
            }
        });
        layoutDateTime = view.findViewById(R.id.layout_datetime);
        tvDateTime = (TextView) view.findViewById(R.id.textview_source_datetime);
        tvAir=(TextView)view.findViewById(R.id.tvAir);
        tvRail=(TextView)view.findViewById(R.id.tvRail);
        tvBus=(TextView)view.findViewById(R.id.tvBus);
        tvFav=(TextView)view.findViewById(R.id.tvFav);
        String fontPath = "fonts/RobotoCondensed-Regular.ttf";
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), fontPath);

        tvAir.setTypeface(tf);
        tvRail.setTypeface(tf);

        tvBus.setTypeface(tf);
        tvFav.setTypeface(tf);

        edtPickupLocation.setTypeface(tf);
        tvDateTime.setTypeface(tf);

        IbAir=(ImageButton)view.findViewById(R.id.IBairport);
        IbBus=(ImageButton)view.findViewById(R.id.IbBus);
        IbTrain=(ImageButton)view.findViewById(R.id.Ibtrain);
        IbFav=(ImageButton)view.findViewById(R.id.Ibfav);
        IbAir.setOnClickListener(this);
        IbBus.setOnClickListener(this);
        IbTrain.setOnClickListener(this);
        IbFav.setOnClickListener(this);
        // With the flag on, the date row is shown at once and tapping it opens the date picker.
        // With the flag off, the row stays hidden until Ride Later is tapped.
        if (getArguments().getBoolean("showTimePicker")) {
            tvDateTime.setOnClickListener(this);
            layoutDateTime.setVisibility(View.VISIBLE);
            tvDateTime.setPaintFlags(tvDateTime.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            tvDateTime.setText(getStringFromDate());
        } else {
            layoutDateTime.setVisibility(View.GONE);
        }
        buttonPickCab = (Button) view.findViewById(R.id.button_next_fragment);
        buttonPickCab.setTypeface(tf);
        buttonPickCab.setOnClickListener(this);
        // When Google Play Services are missing, only the error dialog is shown and no location
        // updates are requested for this view.
        int statusg = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());

        if(statusg!= ConnectionResult.SUCCESS){ // Google Play Services are not available

            int requestCode = 10;
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusg, getActivity(), requestCode);
            dialog.show();

        }else { // Google Play Services are available

            // Get the location manager
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // Pick the best enabled location provider
            Criteria criteria = new Criteria();
            // The default Criteria accepts any provider, and passing true limits the choice to
            // providers that are currently enabled.
            String provider = locationManager.getBestProvider(criteria, true);
            // With every provider off there is nothing to ask.
            if (provider == null) return;
            Location location = locationManager.getLastKnownLocation(provider);

            // The last known fix is fed in right away so the coordinates are filled before the
            // first update arrives.
            if (location != null) {
                onLocationChanged(location);
            }
            // Updates are asked for at most every 2000 ms with no minimum distance, and they come
            // to this fragment's onLocationChanged.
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

    @Override
    public void onLocationChanged(Location location) {
        // Only the coordinate fields are refreshed here. The picked pickup point and the text
        // field are left as they are.
        mLatitude = location.getLatitude();
        mLongitude = location.getLongitude();
        LatLng lll=new LatLng(mLatitude,mLongitude);

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }

    @Override
    public void onProviderEnabled(String provider) { }

    @Override
    public void onProviderDisabled(String provider) { }

    @Override
    public void onPause() {
        super.onPause();
        rlStatus="";
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        rlStatus="";

    }
    /**
     * Hides the keyboard using the window token of the given view. The focus listener passes in
     * the field that just lost focus.
     */
    public void hideKeyboard(View view)
    {
        InputMethodManager inputMethodManager =(InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    /**
     * Uses the window token of whatever view currently holds focus in the activity.
     */
    public void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        rlStatus="";
        // A new adapter is made on every resume. reverseGeocodeAndSetText depends on this field,
        // so it must not run before the first onResume.
        adapter=new PlacesAutocompleteAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line);
        edtPickupLocation.setAdapter(adapter);
        // The host is told each time the fragment becomes active again, not just on the first
        // attach.
        if (onAttachListener != null) {
            onAttachListener.onAttach();
        }
    }

    /**
     * Returns whatever point was picked last. Until something is picked, this is the location that
     * onCreate read from preferences.
     */
    @Override
    public LatLng getLatLng() {
        return pickedLocation;
    }

    @Override
    public String getAddress() {
        return address;
    }

    /**
     * Returns the live Calendar rather than a copy, so a later picker change shows up in whatever
     * the caller holds.
     */
    @Override
    public Calendar getDateTime() {
        return dateTime;
    }

    /**
     * Stores the point and then refreshes the text through reverse geocoding. The one exception is
     * a pending noApiCallForAdress, which suppresses the lookup once and is cleared here.
     */
    @Override
    public void updateLocation(LatLng latLng) {
        this.pickedLocation = latLng;
        if(!noApiCallForAdress) {
            reverseGeocodeAndSetText();
        }else{
            noApiCallForAdress = false;
        }
    }
    /**
     * A one-shot flag set by an airport pick. It keeps the chosen airport text from being
     * overwritten by the next updateLocation call.
     */
    boolean noApiCallForAdress;
    /**
     * Shows a placeholder and turns autocomplete off while the lookup runs. The callback then
     * writes both address and the field text and turns autocomplete back on.
     */
    private void reverseGeocodeAndSetText() {
        Log.e(TAG, "location: " + this.pickedLocation.toString());
        Log.e(TAG, "added" + isAdded());
        // The placeholder has a leading space. The Next check trims the text before comparing it
        // with "Getting location", so an unfinished lookup counts as no pickup entered.
        edtPickupLocation.setText(" Getting location");
        adapter.setAutocompleteEnabled(false);
        // The application context is passed, so the lookup does not hold on to the activity.
        GeoUtils.reverseGeocode(getActivity().getApplicationContext(), pickedLocation, new GeoUtils.ReverseGeocodeCallback() {
            @Override
            public void onReverseGeocode(String adrs) {
                address = adrs;
                edtPickupLocation.setText(adrs);
                adapter.setAutocompleteEnabled(true);
            }
        });
    }


    /**
     * Stores the last favourites response body. GetFav writes it in the background and returns it
     * to onPostExecute.
     */
    String jsonString;
    @Override
    public void onClick(View v) {
        // The stored location is read on every click, whichever button was pressed. The
        // current-location case reads it again.
        LatLng currLoc = GeoUtils.getLocationFromPreferences(getActivity());
        switch(v.getId()) {
            case R.id.textview_source_datetime:
                showDatePicker();
                break;

            case R.id.button_pick_curr_location:
                currLoc = GeoUtils.getLocationFromPreferences(getActivity());
                pickedLocation = currLoc;
                if (currentLocationCallback != null) {
                    currentLocationCallback.onCurrentPicked(currLoc);
                }
                // This calls reverseGeocodeAndSetText directly instead of updateLocation, so a
                // pending noApiCallForAdress is neither checked nor cleared.
                reverseGeocodeAndSetText();
                break;
            case R.id.button_next_fragment:
                session=new SessionManager(getActivity());
                HashMap<String, String> user=session.getUserDetails();
                String s=user.get("canbook");

                // An empty field and the lookup placeholder are both rejected, in any letter case,
                // and the user gets a toast instead of moving on.
                if(edtPickupLocation.getText().toString().equalsIgnoreCase("") ||
                        edtPickupLocation.getText().toString().trim().equalsIgnoreCase("Getting location")){

                    Toast.makeText(getActivity(),"You did not enter Pickup Location", Toast.LENGTH_SHORT).show();

                }
                else {
                    // With the date row hidden this is an immediate ride, and no time rule
                    // applies.
                    if (layoutDateTime.getVisibility() != View.VISIBLE) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(edtPickupLocation.getWindowToken(), 0);
                        if (navigationListener != null) {
                            navigationListener.goForward();
                        }
                    } else {
                        // When the row is visible, moving on requires printDifference to have
                        // approved the chosen time. If the user opened the row but never finished
                        // the time picker, allowedTRl is still false and the alert is shown.
                        if (allowedTRl == true) {

                            if (layoutDateTime.getVisibility() == View.VISIBLE) {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(edtPickupLocation.getWindowToken(), 0);
                                if (navigationListener != null) {
                                    navigationListener.goForward();
                                }
                            }
                        } else {
                            AlertCustomDialog.showInternetErrorDate(getActivity(), R.layout.alert_rl);
                        }
                    }
                }

                break;
            // Only the text is cleared. pickedLocation and address keep their previous values.
            case R.id.btclearS:
                edtPickupLocation.setText("");

                break;
            // Airport list: the names and coordinates come from MyAirBusTrn's static arrays, not
            // from a network search.
            case R.id.IBairport:
                nearby="Airports";
                String uriA = "drawable/airport";
                // getIdentifier looks up the drawable id by name at run time, and the id is kept
                // in iconId as a decimal string.
                int imageResourceA = getResources().getIdentifier(uriA, null, getActivity().getPackageName());
                iconId=imageResourceA+"";
                // The new dialog goes into the shared dialog field, and the Cancel button and row
                // listeners read that field when they are clicked.
                dialog = new Dialog(getActivity());
                String fontPath = "fonts/RobotoCondensed-Regular.ttf";
                Typeface font2 = Typeface.createFromAsset(getActivity().getAssets(), fontPath);
                SpannableStringBuilder SS = new SpannableStringBuilder(nearby);
                // The span covers the whole title, so the title is drawn in the condensed font.
                SS.setSpan(new CustomTypefaceSpan("", font2), 0, SS.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                dialog.setTitle(SS);
                // setCancelable(false) runs last and so takes precedence. Back presses and outside
                // touches do not close the dialog; only Cancel or a row pick does.
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(false);
                View viewN = LayoutInflater.from(getActivity()).inflate(R.layout.item_list, null);

                ListView listView = (ListView) viewN.findViewById(R.id.listViewnearrr);

                Button btn = (Button) viewN.findViewById(R.id.cancelbt);
                Typeface tf=Typeface.createFromAsset(getActivity().getAssets(), fontPath);


                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                // GetSearchResults combines three parallel arrays (addresses, latitudes and
                // longitudes) into one row item each.
                final ArrayList<MyAirRailBusItems> searchResults = MyAirBusTrn.GetSearchResults(MyAirBusTrn.placesAddressAirport, MyAirBusTrn.placesLatAirport, MyAirBusTrn.placesLngAirport);
                listView.setAdapter(new MyAirRailBusAdapter(getActivity(), searchResults,imageResourceA));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View vieww, final int position, long id) {
                        // The row's text views are read back as text. tvlat and tvlng must hold
                        // numeric strings, because Double.parseDouble throws on anything else.
                        String name = (String) ((TextView) vieww.findViewById(R.id.tvName)).getText();
                        String vincity = (String) ((TextView) vieww.findViewById(R.id.tvvincity)).getText();
                        String lat = (String) ((TextView) vieww.findViewById(R.id.tvlat)).getText();
                        String lng = (String) ((TextView) vieww.findViewById(R.id.tvlng)).getText();
                        // Unlike the bus and rail lists, an airport pick also writes address and
                        // the field text directly.
                        address=name+","+vincity;
                        edtPickupLocation.setText(name+","+vincity);
                        adapter.setAutocompleteEnabled(true);
                        // Set after the text has been written, so the next updateLocation keeps
                        // the airport name instead of reverse geocoding over it.
                        noApiCallForAdress = true;
                        double latitudeD=Double.parseDouble(lat);
                        double longitudeD=Double.parseDouble(lng);
                        LatLng latlngN=new LatLng(latitudeD,longitudeD);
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
            // Bus list: same dialog as airports but with the bus arrays and icon.
            case R.id.IbBus:
                nearby="Bus Stations";
                String uriB = "drawable/buss";
                int imageResourceB = getResources().getIdentifier(uriB, null, getActivity().getPackageName());
                iconId=imageResourceB+"";
                dialog = new Dialog(getActivity());
                String fontPathB = "fonts/RobotoCondensed-Regular.ttf";
                Typeface font2B = Typeface.createFromAsset(getActivity().getAssets(), fontPathB);
                SpannableStringBuilder SSB = new SpannableStringBuilder(nearby);
                SSB.setSpan(new CustomTypefaceSpan("", font2B), 0, SSB.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                dialog.setTitle(SSB);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(false);
                View viewNB = LayoutInflater.from(getActivity()).inflate(R.layout.item_list, null);
                final ListView listViewB = (ListView) viewNB.findViewById(R.id.listViewnearrr);

                Button btnB = (Button) viewNB.findViewById(R.id.cancelbt);
                Typeface tfB=Typeface.createFromAsset(getActivity().getAssets(), fontPathB);


                btnB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                    }
                });
                final ArrayList<MyAirRailBusItems> searchResultsB = MyAirBusTrn.GetSearchResults(MyAirBusTrn.placesAddressBus, MyAirBusTrn.placesLatBus, MyAirBusTrn.placesLngBus);
                listViewB.setAdapter(new MyAirRailBusAdapter(getActivity(), searchResultsB,imageResourceB));
                listViewB.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View vieww, final int position, long id) {
                        String name = (String) ((TextView) vieww.findViewById(R.id.tvName)).getText();
                        String vincity = (String) ((TextView) vieww.findViewById(R.id.tvvincity)).getText();
                        String lat = (String) ((TextView) vieww.findViewById(R.id.tvlat)).getText();
                        String lng = (String) ((TextView) vieww.findViewById(R.id.tvlng)).getText();

                        // Only the coordinates change and the host is notified. The field text and
                        // address keep their earlier values.
                        double latitudeD=Double.parseDouble(lat);
                        double longitudeD=Double.parseDouble(lng);
                        LatLng latlngN=new LatLng(latitudeD,longitudeD);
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
            // Rail list: same flow as the bus list, using the train arrays and icon.
            case R.id.Ibtrain:
                nearby="Railway Stations";
                String uriT = "drawable/train";
                int imageResourceT = getResources().getIdentifier(uriT, null, getActivity().getPackageName());
                iconId=imageResourceT+"";
                dialog = new Dialog(getActivity());
                String fontPathT = "fonts/RobotoCondensed-Regular.ttf";
                Typeface font2T = Typeface.createFromAsset(getActivity().getAssets(), fontPathT);
                SpannableStringBuilder SST = new SpannableStringBuilder(nearby);
                SST.setSpan(new CustomTypefaceSpan("", font2T), 0, SST.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                dialog.setTitle(SST);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(false);
                View viewNT = LayoutInflater.from(getActivity()).inflate(R.layout.item_list, null);
                final ListView listViewT = (ListView) viewNT.findViewById(R.id.listViewnearrr);

                Button btnT = (Button) viewNT.findViewById(R.id.cancelbt);
                Typeface tfT=Typeface.createFromAsset(getActivity().getAssets(), fontPathT);


                btnT.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                    }
                });
                final ArrayList<MyAirRailBusItems> searchResultsT = MyAirBusTrn.GetSearchResults(MyAirBusTrn.placesAddressTrain, MyAirBusTrn.placesLatTrain, MyAirBusTrn.placesLngTrain);
                listViewT.setAdapter(new MyAirRailBusAdapter(getActivity(), searchResultsT,imageResourceT));
                listViewT.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View vieww, final int position, long id) {
                        String name = (String) ((TextView) vieww.findViewById(R.id.tvName)).getText();
                        String vincity = (String) ((TextView) vieww.findViewById(R.id.tvvincity)).getText();
                        String lat = (String) ((TextView) vieww.findViewById(R.id.tvlat)).getText();
                        String lng = (String) ((TextView) vieww.findViewById(R.id.tvlng)).getText();

                        double latitudeD=Double.parseDouble(lat);
                        double longitudeD=Double.parseDouble(lng);
                        LatLng latlngN=new LatLng(latitudeD,longitudeD);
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
            // Favourites are fetched from the server. nearby is set first so that the shared
            // progress and cancel code can tell the categories apart.
            case R.id.Ibfav:
                nearby="Fav";
                GetFav favTask = new GetFav();
                favTask.execute();
                break;
            case R.id.RideLater:
                // RL is recorded as soon as the picker opens, before any date is chosen. onPause,
                // onAttach and onResume reset it to empty. The date row shows the time, and Next
                // then holds the ride to the time rule.
                layoutDateTime.setVisibility(View.VISIBLE);
                showDatePicker();
                setRideLaterStatus("RL");
                break;
        }
    }
    /**
     * Stores the ride-later marker, which the Ride Later button sets to "RL".
     */
    public void setRideLaterStatus(String status){
        rlStatus=status;
    }
    /**
     * Returns "RL" after Ride Later was tapped, or the empty string written by onAttach, onPause
     * and onResume.
     */
    public String getRideLaterStatus(){
        return rlStatus;
    }

    DatePickerDialog datePickerDialog;
    /**
     * Opens at the year, month and day currently held in dateTime, so reopening it shows the last
     * chosen date.
     */
    private void showDatePicker() {
        datePickerDialog = DatePickerDialog.newInstance(
                this, dateTime.get(Calendar.YEAR), dateTime.get(Calendar.MONTH), dateTime.get(Calendar.DAY_OF_MONTH));
        // Only the calendar's current year and the year after it can be picked.
        datePickerDialog.setYearRange(dateTime.get(Calendar.YEAR), dateTime.get(Calendar.YEAR) + 1);
        datePickerDialog.setCancelable(true);
        // The child fragment manager ties the dialog to this fragment. The tag combines the class
        // name and the dialog name.
        datePickerDialog.show(getChildFragmentManager(), "PickSourceFragment" + "datePickerDialog");
    }

    TimePickerDialog timePickerDialog;
    /**
     * Opens at the hour and minute already in dateTime. The listener is this fragment, so
     * onTimeSet receives the result.
     */
    private void showTimePicker() {
        timePickerDialog = TimePickerDialog.newInstance(this, dateTime
                .get(Calendar.HOUR_OF_DAY), dateTime.get(Calendar.MINUTE), false);
        timePickerDialog.show(getChildFragmentManager(), "PickSourceFragment" + "timePickerDialog");
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year,
                          int month, int day) {
        Log.e(TAG, "y: " + year + " m: " + month + " d: " + day);
        // The three-argument set changes only year, month (zero-based) and day, so the earlier
        // hour and minute are kept until the time is chosen.
        dateTime.set(year, month, day);
        tvDateTime.setText(getStringFromDate());
        // Picking a date always leads straight into the time picker, so both are chosen as one
        // step.
        showTimePicker();
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {

        // The date is read back from dateTime because the five-argument set below rewrites the
        // date fields along with the hour and minute.
        int y = dateTime.get(Calendar.YEAR);
        int m = dateTime.get(Calendar.MONTH);
        int d = dateTime.get(Calendar.DAY_OF_MONTH);

        // Seconds and milliseconds are not part of this set, so they keep the values they had when
        // dateTime was created.
        dateTime.set(y, m, d, hourOfDay, minute);


        // Both moments are formatted to second precision and parsed back with the same pattern, so
        // the comparison ignores milliseconds.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentdateTime=getCurrentDateTime();
        String pickupdateTime=getMachineStringFromDate();
        try {
            Date pickupDate = simpleDateFormat.parse(pickupdateTime);
            Date currentDate = simpleDateFormat.parse(currentdateTime);
            // If parsing fails, the exception is swallowed and allowedTRl keeps its previous
            // value, while the label below is still updated.
            printDifference(currentDate, pickupDate);
        }
        catch (Exception e){
        }
        tvDateTime.setText(getStringFromDate());
    }
    /**
     * Uses the same pattern as getCurrentDateTime, so onTimeSet can parse both strings with one
     * format.
     */
    private String getMachineStringFromDate() {
        String s;
        if (dateTime != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            s = dateFormat.format(dateTime.getTime());
        } else {
            s = getString(R.string.set_time);
        }
        return s;
    }
    /**
     * Display form: hour without a leading zero, minutes, the AM/PM marker, the literal word "on",
     * then day, short month name and year.
     */
    private String getStringFromDate() {
        String s;
        if (dateTime != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a 'on' d MMM, yyyy");
            s = dateFormat.format(dateTime.getTime());
        } else {
            s = getString(R.string.set_time);
        }
        return s;
    }
    /**
     * Formats the present moment in the machine pattern for comparison with the chosen pickup.
     */
    public String getCurrentDateTime(){
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String resultdate = sdf.format(c.getTime());

        return resultdate;
    }
    // A ride later is only allowed when the pickup time is more than 45 minutes away
    public void printDifference(Date startDate, Date endDate){
        //milliseconds
        long different = endDate.getTime() - startDate.getTime();

        // These constants break the millisecond gap down into days, hours, minutes and seconds,
        // each taken as a remainder of the unit above it.
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        // Example: a gap of 1 h 10 min, or 4,200,000 ms, gives 0 days, then 1 hour, then 10
        // minutes. A negative gap gives components that are zero or negative.
        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;

        // A whole day or a whole hour is enough by itself. Otherwise the whole minutes must exceed
        // 45. For example, 50 min passes, but 45 min 30 s gives 45 and fails. A pickup in the past
        // gives negative parts and ends in the alert branch.
        if(elapsedDays>0){
            allowedTRl = true;
        }else if(elapsedHours>0){
            allowedTRl = true;
        }else if(elapsedMinutes>45){
            allowedTRl = true;
        }else{
            allowedTRl = false;
            AlertCustomDialog.showInternetErrorDate(getActivity(), R.layout.alert_rl);
        }

    }

    /**
     * Reads the whole response body of a GET request. Any exception inside the try is swallowed,
     * and an empty string is returned.
     */
    private String downloadUrl(String strUrl) throws IOException{
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try{
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb  = new StringBuffer();

            String line = "";
            // Lines are joined without separators, which does not matter for JSON.
            while( ( line = br.readLine())  != null){
                sb.append(line);
            }

            data = sb.toString();
            br.close();
        }catch(Exception e){

        }finally{
            iStream.close();
            urlConnection.disconnect();
        }
        return data;
    }
    /**
     * JSON is parsed off the UI thread, and onPostExecute shows the results as a list dialog.
     * iconId is passed to the parser and ends up in each row's "img" value.
     */
    private class ParserTask extends AsyncTask<String, Integer, List<HashMap<String,String>>> {

        /**
         * Holds the parsed top-level object for the parser.
         */
        JSONObject jObject;
        @Override
        protected List<HashMap<String, String>> doInBackground(String... jsonData) {

            // Stays null when the JSON is malformed or parsing throws, and that null list is
            // passed to the adapter.
            List<HashMap<String, String>> places = null;

            PlaceJSONParser placeJsonParser = new PlaceJSONParser();

            try{
                jObject = new JSONObject(jsonData[0]);
                // iconId holds the drawable id of the category that was last opened, so every
                // parsed row gets that icon.
                places = placeJsonParser.parse(jObject,iconId);

            }catch(Exception e){
                Log.d("Exception",e.toString());
            }
            return places;
        }

        @Override
        protected void onPostExecute(List<HashMap<String, String>> list){

            // The key and view arrays are matched by position, so "lng" fills tvlat and "lat"
            // fills tvlng. The click handler below depends on this order.
            SimpleAdapter adapter = new SimpleAdapter(getActivity(), list, R.layout.item_details_duties, new String[] { "place_name", "vicinity","lng","lat","img" }, new int[] { R.id.tvName, R.id.tvvincity, R.id.tvlat, R.id.tvlng,R.id.imageView});

            // The new dialog replaces whatever is in the shared dialog field, so both listeners
            // below dismiss this one.
            dialog = new Dialog(getActivity());
            String fontPath = "fonts/RobotoCondensed-Regular.ttf";
            Typeface font2 = Typeface.createFromAsset(getActivity().getAssets(), fontPath);
            SpannableStringBuilder SS = new SpannableStringBuilder(nearby);
            SS.setSpan(new CustomTypefaceSpan("", font2), 0, SS.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            dialog.setTitle(SS);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(false);
            View viewN = LayoutInflater.from(getActivity()).inflate(R.layout.item_list, null);

            ListView listView = (ListView)viewN.findViewById(R.id.listViewnearrr);

            Button btn = (Button)viewN.findViewById(R.id.cancelbt);
            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), fontPath);

            btn.setTypeface(tf);
            // Cancel hides the global loader and the category's progress wheel, undoing what
            // PlacesTask.onPreExecute showed.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    MainActivity.mGoogleNow.setVisibility(View.GONE);
                    if(nearby.equals("Airports")){
                        progresswheelA.setVisibility(View.GONE);
                    }
                    else if(nearby.equals("Bus Stations")){

                        progresswheelB.setVisibility(View.GONE);
                    }
                    else if(nearby.equals("Railway Stations")){
                        progresswheelT.setVisibility(View.GONE);
                    }
                    else if(nearby.equals("Fav")){
                        progresswheelF.setVisibility(View.GONE);
                    }
                }
            });
            listView.setAdapter(adapter);
            // A pick clears the same loaders, then turns the row's text back into coordinates and
            // reports them.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View vieww, final int position, long id) {
                    MainActivity.mGoogleNow.setVisibility(View.GONE);
                    if(nearby.equals("Airports")){
                        progresswheelA.setVisibility(View.GONE);
                    }
                    else if(nearby.equals("Bus Stations")){

                        progresswheelB.setVisibility(View.GONE);
                    }
                    else if(nearby.equals("Railway Stations")){
                        progresswheelT.setVisibility(View.GONE);
                    }
                    else if(nearby.equals("Fav")){
                        progresswheelF.setVisibility(View.GONE);
                    }
                    String name = (String) ((TextView) vieww.findViewById(R.id.tvName)).getText();
                    String vincity = (String) ((TextView) vieww.findViewById(R.id.tvvincity)).getText();
                    String lat = (String) ((TextView) vieww.findViewById(R.id.tvlat)).getText();
                    String lng = (String) ((TextView) vieww.findViewById(R.id.tvlng)).getText();
                    // tvlat holds "lng" and tvlng holds "lat", so the arguments are swapped back here
                    double latitudeD=Double.parseDouble(lat);
                    double longitudeD=Double.parseDouble(lng);
                    LatLng latlngN=new LatLng(longitudeD,latitudeD);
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
     * Downloads a URL in the background, showing the global loader and the wheel for the current
     * nearby category, and then passes the body to ParserTask.
     */
    private class PlacesTask extends AsyncTask<String, Integer, String> {

        String data = null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // MainActivity.mGoogleNow is a static view shared with the activity, so this loader
            // shows outside the fragment as well.
            MainActivity.mGoogleNow.setVisibility(View.VISIBLE);
            if(nearby.equals("Airports")){
                progresswheelA.setVisibility(View.VISIBLE);
            }
            else if(nearby.equals("Bus Stations")){

                progresswheelB.setVisibility(View.VISIBLE);
            }
            else if(nearby.equals("Railway Stations")){
                progresswheelT.setVisibility(View.VISIBLE);
            }
            else if(nearby.equals("Fav")){
                progresswheelF.setVisibility(View.VISIBLE);
            }

        }
        @Override
        protected String doInBackground(String... url) {
            try{
                // On failure, data keeps its null start value, and the null is handed on to
                // ParserTask.
                data = downloadUrl(url[0]);
            }catch(Exception e){
                Log.d("Background Task",e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            // Parsing runs as a second task, so the download and the JSON work both stay off the
            // UI thread.
            ParserTask parserTask = new ParserTask();
            parserTask.execute(result);
        }
    }
    /**
     * Posts the user's mobile number and session token and shows the returned favourites in a
     * single-choice dialog.
     */
    public class GetFav extends AsyncTask<String, Long, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A modal progress dialog that cannot be cancelled blocks input until onPostExecute
            // dismisses it.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            try {

                // The favourites endpoint takes a form-encoded POST.
                String url1 = "https://api.cabservice.example/app_api/get_fav.php";
                httpclient = new DefaultHttpClient();
                httppost = new HttpPost(url1);
                // The token comes from preferences, and its token field is sent as the "token"
                // parameter.
                Token token  = IoUtils.getTokenFromPrefs(getActivity());

                // Two fields are added, so the initial capacity of 1 only affects how the list
                // grows.
                nameValuePairs = new ArrayList<>(1);
                nameValuePairs.add(new BasicNameValuePair("p_id",p_id));
                nameValuePairs.add(new BasicNameValuePair("token",token.token));

                try {
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                StringBuilder jsonBuilder = new StringBuilder();
                try {
                    // Protocol and I/O errors are printed and not rethrown. The status read below
                    // then works on whatever httpresponse holds.
                    httpresponse = httpclient.execute(httppost);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                StatusLine statusLine = httpresponse.getStatusLine();

                // Only a 200 response body is read. Any other status leaves jsonBuilder empty, so
                // an empty string is returned.
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity entity = httpresponse.getEntity();

                    try {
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
                            jsonBuilder.append(line);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e("Log", "Failed to download file..");
                }

                // jsonString is assigned before the array parse. The response is an object, so
                // that parse throws, but the body has already been saved and is still returned.
                jsonString=jsonBuilder.toString();
                daArray = new JSONArray(jsonString);
            }
            catch (Exception e) {

            }
            return jsonString;
        }

        @Override
        protected void onPostExecute(String result) {


            try {
                // The progress dialog is dismissed first so it goes away even if parsing below
                // fails.
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }



                // The body is expected to have a "success" flag and a "response" field, both read
                // as strings.
                jsonObjectID = new JSONObject(result);
                StatusS = jsonObjectID.getString("success");
                ObjectResponse = jsonObjectID.getString("response");


                if (StatusS.equalsIgnoreCase("true")) {



                    // "response" holds a nested JSON object encoded as a string, which contains
                    // the two favourite slots fav1 and fav2.
                    JSONObject preferencesJSON = new JSONObject(ObjectResponse);
                    String fav1=preferencesJSON.getString("fav1");
                    String fav2=preferencesJSON.getString("fav2");
                    // Empty slots are skipped. The dialog lists one or two entries, and when both
                    // are empty only a toast is shown.
                    if(fav1.isEmpty() && fav2.isEmpty()){
                        Toast.makeText(getActivity(), "No Favorite Assigned", Toast.LENGTH_LONG).show();
                    }
                    else{
                        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
                        builderSingle.setTitle("Favorite");
                        // This local adapter hides the arrayAdapter field of the same name, and
                        // the click handler reads entries from this one.
                        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.select_dialog_singlechoice);
                        if(!fav1.isEmpty()){
                            arrayAdapter.add(fav1);
                        }if(!fav2.isEmpty()){
                            arrayAdapter.add(fav2);
                        }
                        builderSingle.setNegativeButton(
                                "cancel",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                        // Choosing an entry closes the dialog right away, while the geocode of the
                        // favourite's text continues.
                        builderSingle.setAdapter(
                                arrayAdapter,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        final String strName = arrayAdapter.getItem(which);
                                        // A favourite is stored as address text, so it is geocoded
                                        // into coordinates. A null result leaves everything as it
                                        // was.
                                        GeoUtils.geocode(getActivity(), strName, new GeoUtils.GeocodeCallback() {
                                            @Override
                                            public void onGeocode(LatLng latLng) {
                                                if (latLng != null) {
                                                    pickedLocation = latLng;
                                                    updateLocation(pickedLocation);
                                                    // The favourite's own text is written after
                                                    // updateLocation, which has just shown the lookup
                                                    // placeholder.
                                                    edtPickupLocation.setText(strName);
                                                    if (currentLocationCallback != null) {
                                                        currentLocationCallback.onCurrentPicked(latLng);
                                                    }
                                                }

                                            }
                                        });

                                        dialog.dismiss();
                                    }
                                });

                        builderSingle.show();
                    }
                } else if (StatusS.equalsIgnoreCase("false") && ObjectResponse.equalsIgnoreCase("false")) {

                    String error = jsonObjectID.getString("error");
                    JSONObject errorObject = new JSONObject(error);
                    String message = errorObject.getString("message");
                    // An expired or missing token sends the user back to login. The other two
                    // known messages are shown as toasts.
                    if (message.equalsIgnoreCase("Invalid or no token passed")) {
                        Toast.makeText(getActivity(), "Session expired. Please login to continue", Toast.LENGTH_LONG).show();
                        Endpoints.forwardToLogin(getActivity());

                    } else if (message.equalsIgnoreCase("No user id passed")){
                        Toast.makeText(getActivity(), "No user id passed", Toast.LENGTH_LONG).show();
                    }else if (message.equalsIgnoreCase("No mobile number passed")){
                        Toast.makeText(getActivity(), "No mobile number passed", Toast.LENGTH_LONG).show();
                    }


                }

            } catch (Exception e) {
                // Any parse failure, including an empty or non-JSON body, ends here, and only a
                // log entry is made.
                Log.e("kyaaa Errror H", e.toString());

            }
        }
    }

    /**
     * An ArrayAdapter whose item ids come from each string's index in the list it was built with,
     * so the ids stay tied to the text and not to the row position.
     */
    private class StableArrayAdapter extends ArrayAdapter<String> {

        HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();

        public StableArrayAdapter(Context context, int textViewResourceId,
                                  List<String> objects) {
            super(context, textViewResourceId, objects);
            for (int i = 0; i < objects.size(); ++i) {
                // Duplicate strings share one key, so the later index overwrites the earlier one.
                // For example, "A","B","A" maps "A" to 2.
                mIdMap.put(objects.get(i), i);
            }
        }

        @Override
        public long getItemId(int position) {
            String item = getItem(position);
            // Unboxes the stored index. Any item whose text was not in the original list has no
            // entry in the map.
            return mIdMap.get(item);
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

    }
    /**
     * Shared by the airport, bus, rail and parsed-list dialogs. Each new one replaces the last,
     * and the click listeners read this field when they fire.
     */
    Dialog dialog;
}
