/*
 * Shows one booking to the passenger. onCreate takes the booking, or only its id, from the
 * launching intent, reads the saved token, mounts a map fragment and starts GetAllCustomerTask.
 * The task fetches the booking in the background, then on the main thread draws the cab and pickup
 * markers with a route between them, fills in the pickup time, labels and passenger name, and sets
 * the two buttons' labels and visibility from the booking status. The marker step uses googleMap,
 * which onMapReady sets, so the map has to be ready before the response is handled; if it is not,
 * the call fails into the task's catch block.
 */
package com.calnovex.passengerapp.screens;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnovex.api.Endpoints;
import com.calnovex.api.SessionManager;
import com.calnovex.models.Booking;
import com.calnovex.passenger.R;
import com.calnovex.passengerapp.adapters.JSONParser;
import com.calnovex.passengerapp.adapters.SmoothProgressBar;
import com.calnovex.passengerapp.models.Driver;
import com.calnovex.passengerapp.screens.bookingflow.MySupportMapFragment;
import com.calnovex.passengerapp.utils.IoUtils;
import com.calnovex.passengerapp.utils.Navigator;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.stripe.android.compat.AsyncTask;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the map fragment's callback and as the click listener for both buttons; the listener
 * is attached only for completed bookings.
 */
public class BookingDetailActivity extends BaseActivity implements MySupportMapFragment.MapCallback, View.OnClickListener {

	String status, StatusS, accepted, pickuptime, token,
			ObjectResponse, jsonString, bid, start = "", pickUpLat,
			pickUpLng, displayName, phoneNumber, passenger_id, pickupLabel,
			distance_driving, time_duration_driving, driver_id, purposeString, Picup, bookingInfo, cabNumber;
	Button btAccept, btCancel;
	LinearLayout header_layout, destination_layout, footer_layout;
	View view_layout;
	/**
	 * Base URL for the booking fetch; the booking id is appended to it with no separator.
	 */
	String url2 = "https://cab.example/api/booking/";
	String url3 = "https://cab.example/api/booking/";
	TextView tv1, tv2, tv3, tv4, tv5, tvStatus,
			tvDV, tvbidD, tvPicup, tvLandmark,
			tvOrigin, tvName, distance_driving_detail, tv_pickup_timeD, tv_pickup_timeDText;
	FrameLayout frame_main_map_detail;
	/**
	 * Intent extra key for callers that pass only an id rather than a parcelable Booking under
	 * "booking".
	 */
	public static final String KEY_BOOKING_ID = "booking_id";
	SessionManager session;
	JSONArray jsonResponseArray;
	HttpClient httpclient;
	HttpPost httppost;
	HttpResponse httpresponse;
	InputStream content;
	StringBuffer buffer;
	List<NameValuePair> nameValuePairs;
	AlertDialog alertDialog;
	String titleBookingList;
	/**
	 * Holds the parcel from the intent, which may be absent, until a successful response replaces
	 * it with a Booking built from the server data.
	 */
	private Booking mBooking;
	private long mBookingID;
	private boolean isFromNotification = false;
	String[] purposeArray = new String[] {"Heavy Traffic","Vehicle breakdown","Bad weather","Other"};
	String EstTime,EstDist, Landmark, currentdateTime, Origin;
	ArrayAdapter<String> arrayAdapter;
	FrameLayout mapFrameLayout;
	Marker driverMarker, passengerMarker;
	// Google Map
	public GoogleMap googleMap;
	Location driverLocation;
	JSONArray data = null;
	LatLng driverLocationlatLng, passengerLocationlatLng;
	JSONParser jsonParser = new JSONParser();
	JSONObject jsonObject = null;
	JSONObject jsonObjectID;
	JSONArray daArray = null;
	String Market_status, Url_pending_to_accepted = "https://login.example/prebook_driver.php", ONOFF, Url_pickup_offline = "https://login.example/app_api/pickup_offline.php", responseOff;
	private ProgressDialog pDialogGetDetail, pDialog, pDialogPickupOffline;
	public static SmoothProgressBar mGoogleNow;
	static Dialog dialog;
	private ScheduledExecutorService scheduler;
	private ProgressDialog pDialogOff;
	/**
	 * 0 until the first successful response has drawn the map, then 1. It gates both the progress
	 * dialog in onPreExecute and the marker, camera and route block, so a later run of the task
	 * would draw neither again.
	 */
	int oneTimeBar = 0;
	private ProgressDialog pDialogSendMeterLocation;
	private ScheduledFuture< ? > scheduledFuture;
	GetAllCustomerTask gtask;
	/**
	 * Nothing in this class sets it to true, so a pending booking shows its cancel button.
	 */
	boolean marketBooking = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booking_detail_new);
		
		getActionBar().hide();
		btAccept = (Button) findViewById(R.id.btAccept);
		btCancel = (Button) findViewById(R.id.btCancel);
		tvStatus = (TextView) findViewById(R.id.tvStatus);
		tvDV = (TextView) findViewById(R.id.tvDV);
		tvbidD = (TextView) findViewById(R.id.tvbidD);
		tvName = (TextView) findViewById(R.id.tvName);
		tvOrigin = (TextView) findViewById(R.id.tvOrigin);
		tv_pickup_timeD = (TextView) findViewById(R.id.tv_pickup_timeD);
		tv_pickup_timeDText = (TextView) findViewById(R.id.tv_pickup_timeDText);
		view_layout = findViewById(R.id.view_layout);
		destination_layout = (LinearLayout) findViewById(R.id.destination_layout);
		
		Bundle extras = getIntent().getExtras();
		// A "booking" parcel takes precedence over KEY_BOOKING_ID. With neither extra, mBookingID
		// stays 0, so the request asks for booking "0".
		if(extras != null) {
			if(extras.containsKey("fromNotification")) {
				isFromNotification = extras.getBoolean("fromNotification");
			}
			if (extras.containsKey("booking")) {
				mBooking = extras.getParcelable("booking");
				mBookingID = mBooking.id;
			}
			else if (extras.containsKey(KEY_BOOKING_ID)) {
				long id = extras.getLong(KEY_BOOKING_ID);
				mBookingID = id;
			}
		}
		
		// For an id of 42, the task requests url2 + "42".
		bid = Long.toString(mBookingID);
		token = IoUtils.getTokenFromPrefs(this).token;
		// The map is mounted before the task starts so that onMapReady has a chance to run before
		// the response arrives.
		setupMap();
		// Kept in a field so onPostExecute can reach the same task instance to cancel it.
		gtask = new GetAllCustomerTask();
		gtask.execute();
	}

	/**
	 * A completed booking's buttons: its receipt, and the rating of its driver.
	 */
	@Override
	public void onClick(View v) {
		// mBooking here is the instance rebuilt from the last successful response, not the one
		// from the intent.
		if (v == btAccept) {
			startActivity(new Intent(this, ReceiptActivity.class).putExtra("booking", mBooking));
		} else {
			// Any other view, in practice btCancel, leads to the rating screen. The driver is
			// loaded asynchronously by id first, and the screen opens only in the listener;
			// cabNumber comes from the fetched booking's cab.
			Driver.getDriver(this, mBooking.driverId, new Driver.OnDriverReturnListener() {
				@Override
				public void onDriverReturned(Driver driver) {
					startActivity(new Intent(BookingDetailActivity.this, RateDriverActivity.class)
							.putExtra("booking", mBooking).putExtra("img", driver.image)
							.putExtra("firstname", driver.firstName).putExtra("lastname", driver.lastName)
							.putExtra("CabNumber", cabNumber).putExtra("mobile", driver.mobileNumber));
				}
			});
		}
	}
	
	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.googleMap = googleMap;
		// A fixed starting view at zoom 16, shown until the first successful response moves the
		// camera to fit the markers.
		LatLng latlng =  new LatLng(28.591796, 77.189634);
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 16.0F));
	}
	
	public void setupMap() {
		MySupportMapFragment mapFragmentN = new MySupportMapFragment();
		mapFragmentN.setMapCallback(this);
		FragmentManager fragmentManager = getSupportFragmentManager();
		// commitAllowingStateLoss lets the replace proceed even if the activity state has already
		// been saved, instead of throwing.
		fragmentManager.beginTransaction().replace(R.id.frame_main_map_detail, mapFragmentN).commitAllowingStateLoss();
		// Runs the commit now rather than later, so the fragment is attached before onCreate goes
		// on to start the task.
		fragmentManager.executePendingTransactions();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_booking_detail_new, menu);
		return true;
	}

	MenuItem menuitem;

	private Menu menu;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		// The settings item is consumed without any action.
		case R.id.action_settings:
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Uses the Stripe compat AsyncTask: doInBackground performs the request off the main thread,
	 * and onPreExecute and onPostExecute touch the views.
	 */
	public class GetAllCustomerTask extends AsyncTask<Void, Long, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog appears only before the first draw. It is dismissed after the markers are
			// drawn or in the catch block.
			if(oneTimeBar == 0) {
				pDialogGetDetail = new ProgressDialog(BookingDetailActivity.this);
				pDialogGetDetail.setMessage("Please wait...");
				pDialogGetDetail.setCancelable(false);
				pDialogGetDetail.setCanceledOnTouchOutside(false);
				pDialogGetDetail.show();
			}
		}
		@Override
		protected JSONObject doInBackground(Void... params) {
			// Getting JSON Object
			List<NameValuePair> requestParams = new ArrayList<NameValuePair>(1);
			requestParams.add(new BasicNameValuePair("token", token));
			try {
				// A task cancelled before this point skips the request and returns the field's
				// current value.
				if(!isCancelled()) {
					jsonString = jsonParser.makeHttpRequest(url2+bid, "GET", requestParams);
					// If the body is not JSON, the JSONException is swallowed and jsonObject keeps
					// its earlier value, null on the first run. onPostExecute then fails into its
					// catch block, which toasts the error and closes the dialog.
					jsonObject = new JSONObject(jsonString);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}
		@Override
		protected void onPostExecute(JSONObject jsonObjectt) {
			try {
				if(!isCancelled()) {
					// Connectivity is checked only after the request has finished; when offline,
					// the response is ignored and nothing on screen changes.
					boolean connection = Endpoints.isConnectingToInternet(getApplicationContext());
					if (getApplicationContext() != null) {
						if (connection) {
							// "success" is read as a string and compared to "true" or "false"
							// without regard to case. "response" is itself a JSON string, parsed
							// again below.
							status = jsonObjectt.getString("success");
							ObjectResponse = jsonObjectt.getString("response");
							if (status.equalsIgnoreCase("true")) {
								JSONObject bookingObject = new JSONObject(ObjectResponse);
								JSONObject jsonObjectPL = bookingObject.getJSONObject("pickupLocation");
								JSONArray jsonArrayPSG = bookingObject.getJSONArray("Passengers");
								JSONObject jsonObjectPSG = jsonArrayPSG.getJSONObject(0);
								String mobile  = jsonObjectPSG.getString("mobile");
								pickUpLat = jsonObjectPL.getString("latitude");
								pickUpLng = jsonObjectPL.getString("longitude");
								// The booking's cab: its driver's, or while none is assigned, the nearest.
								JSONObject cab = bookingObject.getJSONObject("cab");
								driverLocation = new Location("cab");
								driverLocation.setLatitude(cab.getDouble("latitude"));
								driverLocation.setLongitude(cab.getDouble("longitude"));
								cabNumber = cab.getString("number");
								// The pickup timestamp is in seconds and is multiplied by 1000 for
								// Date. It is formatted in the device's default time zone as the
								// time, "on", then the day, short month and year.
								pickuptime = new SimpleDateFormat("h:mm a 'on' d MMM, yyyy").format(new Date(jsonObjectPL.getLong("timestamp") * 1000));
								driverLocationlatLng = new LatLng(driverLocation.getLatitude(), driverLocation.getLongitude());
								passengerLocationlatLng = new LatLng(Double.parseDouble(pickUpLat), Double.parseDouble(pickUpLng));
								// Both LatLngs were just constructed, so in practice this block is
								// gated by oneTimeBar and runs for the first successful response
								// only.
								if (passengerLocationlatLng != null && driverLocationlatLng != null && oneTimeBar == 0) {
									googleMap.clear();
									driverMarker = googleMap.addMarker(new MarkerOptions().position(driverLocationlatLng).draggable(false).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mapmarker_taxi)));
									passengerMarker = googleMap.addMarker(new MarkerOptions().position(passengerLocationlatLng).draggable(false).icon(BitmapDescriptorFactory.fromResource(R.drawable.pas)));
									// The bounds cover both points, and the 70-pixel padding keeps
									// both markers away from the map's edges.
									LatLngBounds.Builder builder = new LatLngBounds.Builder();
									builder.include(driverLocationlatLng);
									builder.include(passengerLocationlatLng);
									LatLngBounds bounds = builder.build();
									int padding = 70; // offset from edges of the map in pixels
									CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
									googleMap.moveCamera(cu);
									// Navigator is asked for directions from the cab to the pickup
									// point on the same map.
									Navigator navigator = new Navigator(googleMap, driverLocationlatLng, passengerLocationlatLng);
									navigator.findDirections(true);
									oneTimeBar = 1;
									pDialogGetDetail.dismiss();
								}
								// An empty pickup time hides both the value and its caption.
								if (pickuptime.equalsIgnoreCase("")) {
									tv_pickup_timeD.setVisibility(View.GONE);
									tv_pickup_timeDText.setVisibility(View.GONE);
								} else {
									tv_pickup_timeD.setVisibility(View.VISIBLE);
									tv_pickup_timeDText.setVisibility(View.VISIBLE);
									tv_pickup_timeD.setText(pickuptime);
								}
								pickupLabel = bookingObject.getString("pickupLabel");
								String destinationLabel = bookingObject.getString("destinationLabel");
								String bidd = bookingObject.getString("id");
								// The destination row appears only for labels longer than four
								// characters: "Airport" (7) is shown, "Home" (4) is hidden.
								if(destinationLabel.length() > 4){
									view_layout.setVisibility(View.VISIBLE);
									destination_layout.setVisibility(View.VISIBLE);
									tvDV.setText(destinationLabel);
								} else {
									view_layout.setVisibility(View.GONE);
									destination_layout.setVisibility(View.GONE);
								}
								// This local holds the booking's own status and shadows the field,
								// which holds the "success" flag.
								String status = bookingObject.getString("status");
								// The booking as it stands now, for its receipt and its rating.
								mBooking = new Booking(Long.parseLong(bidd), null, bookingObject.getJSONObject("Driver").isNull("id") ? null
										: bookingObject.getJSONObject("Driver").getLong("id"), passengerLocationlatLng, null, status,
										pickupLabel, destinationLabel, null, bookingObject.getString("receipt"));
								if (status.equalsIgnoreCase("completed")) {
									// A completed booking's buttons open its receipt and the rating of its driver.
									btAccept.setVisibility(View.VISIBLE);
									btCancel.setVisibility(View.VISIBLE);
									btAccept.setOnClickListener(BookingDetailActivity.this);
									btCancel.setOnClickListener(BookingDetailActivity.this);
									btAccept.setText("Receipt");
									btCancel.setText("Rate driver");
								} else if (status.equalsIgnoreCase("accepted")) {
									btAccept.setVisibility(View.VISIBLE);
									btAccept.setText("Pick Up");
									btCancel.setVisibility(View.VISIBLE);
								}else if (status.equalsIgnoreCase("Arrived")) {
									btAccept.setVisibility(View.VISIBLE);
									btAccept.setText("Start Trip");
									btCancel.setVisibility(View.GONE);
								}else if (status.equalsIgnoreCase("pending")) {
									btAccept.setVisibility(View.VISIBLE);
									btAccept.setText("Accept");
									if(!marketBooking){
										btCancel.setVisibility(View.VISIBLE);
									}
								} else if (status.equalsIgnoreCase("pickup")){
									btAccept.setText("Arrived");
									btAccept.setVisibility(View.VISIBLE);
									btCancel.setVisibility(View.GONE);
								} else if (status.equalsIgnoreCase("denied")) {
									btAccept.setVisibility(View.GONE);
									btCancel.setVisibility(View.GONE);
								}
								String timeStamp = bookingObject.getString("timestamp");
								jsonResponseArray = bookingObject.getJSONArray("Passengers");
								// Each passenger overwrites the same fields and views, so the last
								// passenger in the array is the one shown.
								for (int i = 0; i < jsonResponseArray.length(); i++) {
									JSONObject c = jsonResponseArray.getJSONObject(i);
									displayName = c.getString("displayName");
									phoneNumber = c.getString("mobile");
									passenger_id = c.getString("id");
									Toast.makeText(getApplicationContext(), passenger_id, Toast.LENGTH_LONG).show();
									tvbidD.setText(bidd);
									tvName.setText(displayName);
								}
								tvStatus.setText(status);
								tvOrigin.setText(pickupLabel);
								long l = Long.parseLong(timeStamp) * 1000;
							} else if (status.equalsIgnoreCase("false")) {
								// The "error" field is also a JSON string. Its message selects the
								// reaction: the token message sends the user to login, and any
								// other message is shown in a toast.
								String error = jsonObject.getString("error");
								JSONObject errorO = new JSONObject(error);
								String message = errorO.getString("message");
								if (message.equalsIgnoreCase("Invalid or no token passed")) {
									Toast.makeText(getApplicationContext(), "Session expired. Please login to continue", Toast.LENGTH_LONG).show();
									Endpoints.forwardToLogin(BookingDetailActivity.this);
								} else if(message.equalsIgnoreCase("Booking not found")){
									Toast.makeText(getApplicationContext(), "Booking not found", Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(getApplicationContext(), message + "other message", Toast.LENGTH_LONG).show();
								}
							}
						}
					}
				} else {
					// This runs only when the task is already cancelled, so it repeats the cancel
					// on the same instance.
					gtask.cancel(true);
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), e.toString()+"showww Error", Toast.LENGTH_LONG).show();
				if (pDialogGetDetail.isShowing()) {
					pDialogGetDetail.dismiss();
				}
				Log.e("kyaaa Errror H", e.toString());
			}
			// Both buttons are re-enabled after every run, whether it succeeded or failed.
			if (!btAccept.isEnabled()) {
				btAccept.setEnabled(true);
			}
			if (!btCancel.isEnabled()) {
				btCancel.setEnabled(true);
			}
		}
	}
}
