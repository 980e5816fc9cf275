/*
 * Sends booking requests to the ride-hail backend on background threads and hands the parsed
 * results back through a BookingCallback. Each public method builds one AsyncTask that makes a
 * single HTTP call with the token as a query parameter. It reads the JSON envelope and either
 * returns a Booking or routes an exception through publishProgress. onProgressUpdate and
 * onPostExecute then run on the main thread, calling onError for failures and a success method
 * only when a non-null Booking came back. The two create methods post form fields and receive only
 * a new id, while getBooking and setBookingStatus rebuild a full Booking from the response.
 */
package com.calnovex.api;

import android.os.AsyncTask;
import android.util.Log;

import com.calnovex.models.Booking;
import com.calnovex.passengerapp.models.Passenger;
import com.calnovex.passengerapp.utils.IoUtils;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingAPI {
	private final static String TAG = "BookingAPI";

	/**
	 * Results arrive on the main thread; the methods in this class invoke only onBookingCreated,
	 * onGetOneBooking and onError.
	 */
	public static interface BookingCallback {
		public void onBookingCreated(Booking createdBooking);
		public void onGetAll(ArrayList<Booking> bookings);
		public void onGetOneBooking(Booking booking);
		public void onBookingSaved(Booking booking);
		public void onBookingRemoved(Booking removedBooking);
		public void onError(Exception e);
	}

	/**
	 * Shared static state holding the body of a createBooking response: each createBooking task
	 * overwrites it in doInBackground, and onPostExecute logs whatever value it holds at that
	 * moment.
	 */
	static String jsonString;
	/**
	 * Posts bookingParams as form fields to the call-center insert endpoint and reports the new
	 * booking through onBookingCreated. The returned Booking carries only the id read from
	 * response.id, and its other nine constructor arguments are null.
	 */
	public static void createBooking(final HashMap<String, String> bookingParams, final String token, final BookingCallback callback) {
		AsyncTask<Void, Exception, Booking> task = new AsyncTask<Void, Exception, Booking>() {
			@Override
			protected Booking doInBackground(Void... params) {
				// Sets a JVM-wide system property on every call, so the setting persists for the
				// whole process, not just this request.
				System.setProperty("http.keepAlive", "false");
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost("https://login.ridehail.example/callcenter/insert_database_mobile.php?token=" + token);

				// Each map entry becomes one form field; a HashMap has no fixed iteration order,
				// so field order in the body can vary between calls.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				for(Map.Entry<String, String> pair: bookingParams.entrySet()) {
					nameValuePairs.add(new BasicNameValuePair(pair.getKey(), pair.getValue()));
				}

				try {
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = httpClient.execute(httpPost);
					jsonString = IoUtils.inputStreamToString(response.getEntity().getContent());
					Log.e(TAG, jsonString);
					JSONObject jsonObject = new JSONObject(jsonString);
					// The envelope's success flag picks the branch: true returns a Booking, false
					// falls through to publish error.message. If the error object is missing,
					// getJSONObject throws JSONException, and that exception is published instead.
					if(jsonObject.getBoolean("success")) {
						JSONObject jobj = jsonObject.getJSONObject("response");
						return new Booking(jobj.getLong("id"), null, null, null, null, null, null, null, null, null);
					}
					publishProgress(new Exception(jsonObject.getJSONObject("error").getString("message")));
				} catch (IOException e) {
					e.printStackTrace();
					publishProgress(e);
				} catch (JSONException e) {
					e.printStackTrace();
					publishProgress(e);
				}
				return null;
			}
			@Override
			protected void onProgressUpdate(Exception... values) {
				super.onProgressUpdate(values);
				callback.onError(values[0]);
			}
			@Override
			protected void onPostExecute(Booking result) {
				super.onPostExecute(result);
				// A null result means an error was already reported through onError, so nothing
				// more is called.
				if(result != null) {
					Log.e(TAG, "returning from Booking API" + jsonString);
					callback.onBookingCreated(result);
				}
			}
		};
		task.execute();
	}
	
	/**
	 * Same flow as createBooking, but posts to the ride-now insert endpoint and reads the new id
	 * from response.booking_id instead of response.id. The response body is kept in a local
	 * variable, not the shared static field.
	 */
	public static void createBookingRN(final HashMap<String, String> bookingParams, final String token, final BookingCallback callback) {
		AsyncTask<Void, Exception, Booking> task = new AsyncTask<Void, Exception, Booking>() {
			@Override
			protected Booking doInBackground(Void... params) {
				System.setProperty("http.keepAlive", "false");
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost("https://login.ridehail.example/app_api/insert_database_ridenow.php?token=" + token);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				for(Map.Entry<String, String> pair: bookingParams.entrySet()) {
					nameValuePairs.add(new BasicNameValuePair(pair.getKey(), pair.getValue()));
				}

				try {
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = httpClient.execute(httpPost);
					String jsonString = IoUtils.inputStreamToString(response.getEntity().getContent());
					Log.e(TAG, jsonString);
					JSONObject jsonObject = new JSONObject(jsonString);
					if(jsonObject.getBoolean("success")) {
						JSONObject jobj = jsonObject.getJSONObject("response");
						return new Booking(jobj.getLong("booking_id"), null, null, null, null, null, null, null, null, null);
					}
					publishProgress(new Exception(jsonObject.getJSONObject("error").getString("message")));
				} catch (IOException e) {
					e.printStackTrace();
					publishProgress(e);
				} catch (JSONException e) {
					e.printStackTrace();
					publishProgress(e);
				}
				return null;
			}
			@Override
			protected void onProgressUpdate(Exception... values) {
				super.onProgressUpdate(values);
				callback.onError(values[0]);
			}
			@Override
			protected void onPostExecute(Booking result) {
				super.onPostExecute(result);
				if(result != null) {
					Log.e(TAG, "returning from Booking API" );
					callback.onBookingCreated(result);
				}
			}
		};
		task.execute();
	}
	
	/**
	 * Fetches one booking by id and converts the nested JSON into a full Booking, delivered
	 * through onGetOneBooking.
	 */
	public static void getBooking(final String token, final long bookingId, final BookingCallback callback) {
		AsyncTask<Void, Exception, Booking> task = new AsyncTask<Void, Exception, Booking>() {
			@Override
			protected Booking doInBackground(Void... params) {
				System.setProperty("http.keepAlive", "false");
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet("https://api.ridehail.example/api/booking/" + bookingId + "?token=" + token);
				try {
					HttpResponse response = httpClient.execute(httpGet);
					String jsonString = IoUtils.inputStreamToString(response.getEntity().getContent());
					
					Log.e(TAG, jsonString);
					JSONObject jsonObject = new JSONObject(jsonString);
					if(jsonObject.getBoolean("success")) {
						JSONObject mainObject = jsonObject.getJSONObject("response");
						
						JSONObject driverObject = mainObject.getJSONObject("Driver");
						
						// An empty Passengers array leaves passengers null rather than an empty
						// list, so consumers must handle null. Every element must carry all eight
						// fields, including a numeric tip, or getString, getLong or getDouble
						// throws JSONException and the whole call fails.
						JSONArray passengersArray = mainObject.getJSONArray("Passengers");
						List<Passenger> passengers = null;
						if(passengersArray.length() != 0) {
							passengers = new ArrayList<Passenger>();
							for (int i = 0; i < passengersArray.length(); i++) {
								JSONObject passengerObject = passengersArray.getJSONObject(i);
								Passenger p = new Passenger(
										passengerObject.getString("userName"),
										passengerObject.getLong("id"), 
										passengerObject.getString("email"), 
										passengerObject.getString("firstName"), 
										passengerObject.getString("lastName"), 
										passengerObject.getString("displayName"), 
										passengerObject.getString("mobile"),
										passengerObject.getDouble("tip"));
								passengers.add(p);
							}
						}
						
						Calendar pickTimestamp = null;
						LatLng pickupLocation = null;
						LatLng destLocation = null;
						
						// Pickup location and time are kept only when pickupLocation is present
						// and its timestamp is positive; a timestamp of 0 leaves both null.
						if(!mainObject.isNull("pickupLocation")) {
							JSONObject l = mainObject.getJSONObject("pickupLocation");
							if(l.getLong("timestamp") > 0) {
								pickupLocation = new LatLng(l.getDouble("latitude"), l.getDouble("longitude"));
								pickTimestamp = Calendar.getInstance();
								// The server timestamp is in seconds, and multiplying by 1000
								// gives the milliseconds Calendar expects, e.g. 1500 becomes
								// 1500000.
								pickTimestamp.setTimeInMillis(l.getLong("timestamp") * 1000);
							}
						}
						
						// A destination point is built only when destinationLabel is non-empty and
						// destinationLocation is present; otherwise destLocation stays null even
						// if coordinates were sent.
						String destLabel = mainObject.getString("destinationLabel");
						if(!destLabel.equalsIgnoreCase("") && destLabel != null && !mainObject.isNull("destinationLocation")) {
							JSONObject l = mainObject.getJSONObject("destinationLocation");
							destLocation = new LatLng(l.getDouble("latitude"), l.getDouble("longitude"));
						}
						
						// The driver id is passed as null when Driver.id is JSON null or absent,
						// since isNull covers both cases. The Driver object itself must exist, or
						// getJSONObject throws.
						return new Booking(mainObject.getLong("id"), 
										   passengers, 
										   (!driverObject.isNull("id")) ? driverObject.getLong("id") : null, 
										   pickupLocation, 
										   destLocation, 
										   mainObject.getString("status"), 
										   mainObject.getString("pickupLabel"), 
										   mainObject.getString("destinationLabel"), 
										   pickTimestamp, mainObject.getString("receipt"));
					}
					publishProgress(new Exception(jsonObject.getJSONObject("error").getString("message")));
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					publishProgress(e);
				} catch (IOException e) {
					e.printStackTrace();
					publishProgress(e);
				} catch (JSONException e) {
					e.printStackTrace();
					publishProgress(e);
				}
				return null;
			}
			@Override
			protected void onProgressUpdate(Exception... values) {
				super.onProgressUpdate(values);
				callback.onError(values[0]);
			}
			@Override
			protected void onPostExecute(Booking result) {
				super.onPostExecute(result);
				if(result != null) {
					callback.onGetOneBooking(result);
				}
			}
		};
		task.execute();
	}

	/**
	 * Posts the new status as a path segment and rebuilds the Booking from the response as
	 * getBooking does. The difference is that pickup and destination are taken whenever present,
	 * with no timestamp or label check. callback may be null here, in which case results and
	 * errors are dropped.
	 */
	public static void setBookingStatus(final String token, final long bookingId, final String status, final BookingCallback callback) {
		AsyncTask<Void, Exception, Booking> task = new AsyncTask<Void, Exception, Booking>() {
			@Override
			protected Booking doInBackground(Void... params) {
				System.setProperty("http.keepAlive", "false");
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost("https://api.ridehail.example/api/booking/" + bookingId + "/status/" + status + "?token=" + token);
				try {
					HttpResponse response = httpClient.execute(httpPost);
					String jsonString = IoUtils.inputStreamToString(response.getEntity().getContent());
					Log.e(TAG, jsonString);
					JSONObject jsonObject = new JSONObject(jsonString);
					if(jsonObject.getBoolean("success")) {
						JSONObject mainObject = jsonObject.getJSONObject("response");

						JSONObject driverObject = mainObject.getJSONObject("Driver");

						JSONArray passengersArray = mainObject.getJSONArray("Passengers");
						List<Passenger> passengers = null;
						if(passengersArray.length() != 0) {
							passengers = new ArrayList<Passenger>();
							for (int i = 0; i < passengersArray.length(); i++) {
								JSONObject passengerObject = passengersArray.getJSONObject(i);
								Passenger p = new Passenger(
										passengerObject.getString("userName"),
										passengerObject.getLong("id"), 
										passengerObject.getString("email"), 
										passengerObject.getString("firstName"), 
										passengerObject.getString("lastName"), 
										passengerObject.getString("displayName"), 
										passengerObject.getString("mobile"),
										passengerObject.getDouble("tip"));
								passengers.add(p);
							}
						}
						
						Calendar pickTimestamp = null;
						LatLng pickupLocation = null;
						LatLng destLocation = null;

						// Unlike getBooking, a zero timestamp still yields a pickup time, set to
						// the start of the epoch.
						if(!mainObject.isNull("pickupLocation")) {
							JSONObject l = mainObject.getJSONObject("pickupLocation");
							pickupLocation = new LatLng(l.getDouble("latitude"), l.getDouble("longitude"));
							pickTimestamp = Calendar.getInstance();
							pickTimestamp.setTimeInMillis(l.getLong("timestamp") * 1000);
						}
						
						if(!mainObject.isNull("destinationLocation")) {
							JSONObject l = mainObject.getJSONObject("destinationLocation");
							destLocation = new LatLng(l.getDouble("latitude"), l.getDouble("longitude"));
							
							Calendar destTimestamp = Calendar.getInstance();
							if(!l.isNull("timestamp")) {
								destTimestamp.setTimeInMillis(l.getLong("timestamp") * 1000);
							}
						}

						return new Booking(mainObject.getLong("id"), 
										   passengers,
										   (!driverObject.isNull("id")) ? driverObject.getLong("id") : null, 
										   pickupLocation, 
										   destLocation, 
										   mainObject.getString("status"), 
										   mainObject.getString("pickupLabel"), 
										   mainObject.getString("destinationLabel"), 
										   pickTimestamp, mainObject.getString("receipt"));
					}
					publishProgress(new Exception(jsonObject.getJSONObject("error").getString("message")));
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					publishProgress(e);
				} catch (IOException e) {
					e.printStackTrace();
					publishProgress(e);
				} catch (JSONException e) {
					e.printStackTrace();
					publishProgress(e);
				}
				return null;
			}
			@Override
			protected void onProgressUpdate(Exception... values) {
				super.onProgressUpdate(values);
				if(callback != null)
					callback.onError(values[0]);
			}
			@Override
			protected void onPostExecute(Booking result) {
				super.onPostExecute(result);
				if(result != null) {
					if(callback != null)
						callback.onGetOneBooking(result);
				}
			}
		};
		task.execute();
	}
}
