/*
 * Wraps the passenger-side HTTP backend. Each static method starts a one-shot AsyncTask that
 * builds an Apache HttpClient request on a background thread and reads the reply as a JSON
 * envelope with a boolean success flag. On success the response value is mapped into model
 * objects. Otherwise error.message, or any IO or parse exception, is sent through publishProgress
 * so the caller's onError runs on the UI thread. Results reach the callback from onPostExecute
 * only when they are non-null (true for setLocation). Three of the methods store their task in a
 * public static field, replacing it on every call.
 */
package com.calnovex.api;

import android.os.AsyncTask;
import android.util.Log;

import com.calnovex.models.Booking;
import com.calnovex.models.Coupon;
import com.calnovex.passengerapp.models.Driver;
import com.calnovex.passengerapp.models.Passenger;
import com.calnovex.passengerapp.utils.IoUtils;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PassengerAPI {
	/**
	 * Log tag used by every Log.e call in this class.
	 */
	private static final String TAG = "PassengerAPI";
	/**
	 * Set by getBookings to the task it just started; a second call overwrites it, so only the
	 * latest bookings request can be reached here.
	 */
	public static AsyncTask<Void,Exception,ArrayList<Booking>> bookingsTask;
	/**
	 * Set by getPassenger on each call, replacing the previous task reference.
	 */
	public static AsyncTask<Void,Exception,Passenger> passengerTask;
	/**
	 * Set by getCoupons on each call, replacing the previous task reference.
	 */
	public static AsyncTask<Void,Exception,ArrayList<Coupon>> couponsTask;
	public static AsyncTask<Void,Exception,ArrayList<Booking>> taskGetLocation;
	/**
	 * Requests one page of the passenger's bookings with a fixed page size, for example pageNo=2
	 * and pageSize=10. It returns at once; the list arrives later in onBookingsReturned, and
	 * failures arrive in onError.
	 */
	public static void getBookings(final String token, final long passengerId,int pageNumber,final PassengerCallback callback){
		bookingsTask = new AsyncTask<Void,Exception,ArrayList<Booking>>(){

			@Override
			protected ArrayList<Booking> doInBackground(Void... voids) {
				// System.setProperty is process-wide, so turning keep-alive off here affects every
				// later connection in the app, not only this request.
				System.setProperty("http.keepAlive", "false");
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet("https://cab.example/api/passenger/"+passengerId+"/bookings?token="+token+"&pageSize=10&pageNo="+pageNumber);

				try {
					HttpResponse httpResponse = httpClient.execute(httpGet);
					// The whole body is read into a string before parsing. It must be a JSON
					// object carrying success and then either response or error.
					String jSONResponse = IoUtils.inputStreamToString(httpResponse.getEntity().getContent());
					Log.e(TAG,jSONResponse);
					JSONObject jSONObject = new JSONObject(jSONResponse);
					// getBoolean throws JSONException when success is missing, and that exception
					// reaches onError through the catch below.
					if(jSONObject.getBoolean("success")){
						JSONArray jSONArray = jSONObject.getJSONArray("response");
						ArrayList<Booking> bookings = new ArrayList<Booking>();
						// Each array element becomes one Booking. A missing required key such as
						// id, status, pickupLabel, receipt or Passengers throws, and the whole
						// page is abandoned rather than just that booking.
						for(int i = 0; i < jSONArray.length(); i++){
							JSONObject jsonBooking = jSONArray.getJSONObject(i);
							JSONArray jsonPassengers = jsonBooking.getJSONArray("Passengers");
							// Stays null, not an empty list, when the booking has no passengers,
							// so code reading Booking must handle a null passenger list.
							List<Passenger> passengers = null;
							if(jsonPassengers.length()>0){
								passengers = new ArrayList<Passenger>();
								Log.e(TAG,"passengercount="+jsonPassengers.length());
								for(int j = 0; j < jsonPassengers.length() ; j++){
									JSONObject jSONPassenger = jsonPassengers.getJSONObject(j);
									// tip is optional in the reply and defaults to 0 when the key
									// is absent.
									double tip = 0;
									if(jSONPassenger.has("tip")){
										tip = jSONPassenger.getDouble("tip");
									}
									Passenger passenger = new Passenger(
											jSONPassenger.getString("userName"),
											jSONPassenger.getLong("id"),
											jSONPassenger.getString("email"),
											jSONPassenger.getString("firstname"),
											jSONPassenger.getString("lastname"),
											jSONPassenger.getString("displayName"),
											jSONPassenger.getString("mobile"),
											tip);
									passengers.add(passenger);
								}
							}
							LatLng pickupLocation = null;
							LatLng destinationLocation = null;
							Calendar pickTimestamp = null;
							// isNull is true for both an absent key and a JSON null, so either
							// case leaves pickupLocation and pickTimestamp null.
							if(!jsonBooking.isNull("pickupLocation")){
								JSONObject pickupLocationObject = jsonBooking.getJSONObject("pickupLocation");
								// A timestamp of 0 or less means no pickup is recorded: the
								// coordinates and the time both stay null.
								if (pickupLocationObject.getLong("timestamp") > 0) {
									pickupLocation = new LatLng(pickupLocationObject.getDouble("latitude"), pickupLocationObject.getDouble("longitude"));
									pickTimestamp = Calendar.getInstance();
									// The server sends seconds and Calendar wants milliseconds, so
									// 1500000000 becomes 1500000000000.
									pickTimestamp.setTimeInMillis(pickupLocationObject.getLong("timestamp")*1000);
								}
							}
								String destinationLabel = jsonBooking.getString("destinationLabel");
							// Destination coordinates are read only when the label is non-empty
							// and destinationLocation is present; otherwise destinationLocation
							// stays null.
							if(!destinationLabel.equalsIgnoreCase("")&&destinationLabel!=null) {
								if(!jsonBooking.isNull("destinationLocation")){
									JSONObject destinationLocationObject = jsonBooking.getJSONObject("destinationLocation");
									destinationLocation = new LatLng(destinationLocationObject.getDouble("latitude"), destinationLocationObject.getDouble("longitude"));
									Calendar desTimestamp = Calendar.getInstance();
								}

							}
							// Combines the parsed parts. driver_id and destinationLabel become
							// null when their JSON value is null, and the pickup fields may be
							// null from the checks above.
							Booking booking = new Booking(
									jsonBooking.getLong("id"),
									passengers,
									jsonBooking.isNull("driver_id")?null:jsonBooking.getLong("driver_id"),
									pickupLocation,
									destinationLocation,
									jsonBooking.getString("status"),
									jsonBooking.getString("pickupLabel"),
									jsonBooking.isNull("destinationLabel")?null:jsonBooking.getString("destinationLabel"),
											pickTimestamp,
									jsonBooking.getString("receipt")
							);
							bookings.add(booking);
						}
						// The returned list goes to onPostExecute on the UI thread. An empty page
						// gives an empty list, which is still delivered.
						return bookings;
					} else {
						// With success=false, the server's message is wrapped in an Exception.
						// publishProgress passes it to onProgressUpdate on the UI thread, and the
						// method falls through to return null.
						JSONObject errorObject = jSONObject.getJSONObject("error");
						publishProgress(new Exception(errorObject.getString("message")));
					}
				} catch (IOException e) {
					e.printStackTrace();
					publishProgress(e);
				} catch (JSONException e) {
					e.printStackTrace();
					publishProgress(e);
				}
				// Reached only after an error was published. Returning null stops onPostExecute
				// from calling onBookingsReturned, so the callback gets exactly one of the two
				// outcomes.
				return null;
			}

			@Override
			protected void onProgressUpdate(Exception... values) {
				super.onProgressUpdate(values);
				// values[0] is the single exception handed to publishProgress.
				callback.onError(values[0]);
			}

			@Override
			protected void onPostExecute(ArrayList<Booking> bookingArrayList) {
				super.onPostExecute(bookingArrayList);
				if(bookingArrayList!=null){
					Log.e(TAG,"bookings notnull");
					callback.onBookingsReturned(bookingArrayList);
				}
			}
		};
		// AsyncTask requires execute to be called on the main thread, and each task instance can
		// run only once; that is why every call builds a new one.
		bookingsTask.execute();
	}

	/**
	 * Loads one passenger profile by id and delivers it to onPassengerReturned, or the failure to
	 * onError.
	 */
	public static void getPassenger(final String token, final long id, final PassengerCallback callback) {
		passengerTask = new AsyncTask<Void, Exception, Passenger>() {

			@Override
			protected Passenger doInBackground(Void... voids) {
				System.setProperty("http.keepAlive", "false");
				HttpClient httpClient = new DefaultHttpClient();
				String url = "https://cab.example/api/passenger/" + id + "?token=" + token;
				HttpGet httpGet = new HttpGet(url);
				// Log the URL without the auth token
				Log.e(TAG,url.substring(0, url.indexOf("?token=")));
				try {
					HttpResponse httpResponse = httpClient.execute(httpGet);
					String resp = IoUtils.inputStreamToString(httpResponse.getEntity().getContent());
					Log.e(TAG, resp);
					JSONObject jSONResponse = new JSONObject(resp);
					if (jSONResponse.getBoolean("success")) {
						JSONObject jsonPassenger = jSONResponse.getJSONObject("response");


						// The same default of 0 applies when tip is absent.
						double tip = 0;
						if (jsonPassenger.has("tip")) {
							tip = jsonPassenger.getDouble("tip");
						}

						// Every field except tip is required; a missing one throws JSONException
						// and is reported through onError.
						Passenger passenger = new Passenger(
								jsonPassenger.getString("userName"),
								jsonPassenger.getLong("id"),
								jsonPassenger.getString("email"),
								jsonPassenger.getString("firstname"),
								jsonPassenger.getString("lastname"),
								jsonPassenger.getString("displayName"),
								jsonPassenger.getString("mobile"),
								tip);
						return passenger;
					} else {
						JSONObject jsonError = jSONResponse.getJSONObject("error");
						publishProgress(new Exception(jsonError.getString("message")));
					}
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
			protected void onPostExecute(Passenger passenger) {
				super.onPostExecute(passenger);
				if (passenger != null) {
					callback.onPassengerReturned(passenger);
				}
			}
		};
		passengerTask.execute();
	}
	/**
	 * Sends the edited profile as a form POST. On success the callback receives the server's
	 * parsed copy, not the object that was passed in.
	 */
	public static void savePassenger(final String token,final Passenger passenger,final PassengerCallback callback) {
		// Unlike getPassenger, this task is kept only in a local variable.
		AsyncTask<Void, Exception, Passenger> task = new AsyncTask<Void, Exception, Passenger>() {
			@Override
			protected Passenger doInBackground(Void... voids) {
				System.setProperty("http.keepAlive", "false");
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost("https://cab.example/api/passenger/" + passenger.id + "?token=" + token);

				// The form keys match the JSON keys read back from the reply, so request and
				// response use the same names.
				List<NameValuePair> nvp = new ArrayList<NameValuePair>();
				nvp.add(new BasicNameValuePair("userName", passenger.username));
				nvp.add(new BasicNameValuePair("displayName", passenger.displayName));
				nvp.add(new BasicNameValuePair("firstname", passenger.firstName));
				nvp.add(new BasicNameValuePair("lastname", passenger.lastName));
				nvp.add(new BasicNameValuePair("email", passenger.email));
				nvp.add(new BasicNameValuePair("mobile", passenger.mobileNumber));
				// The double is turned into text by concatenation, so 2.5 becomes "2.5" and 0
				// becomes "0.0".
				nvp.add(new BasicNameValuePair("tip", passenger.tip+""));
				try {
					// Building the form entity can throw UnsupportedEncodingException, which has
					// its own catch below.
					httpPost.setEntity(new UrlEncodedFormEntity(nvp));
					HttpResponse httpResponse = httpClient.execute(httpPost);
					String response = IoUtils.inputStreamToString(httpResponse.getEntity().getContent());
					JSONObject jsonResponse = new JSONObject(response);
					if (jsonResponse.getBoolean("success")) {
						JSONObject jsonPassenger = jsonResponse.getJSONObject("response");
						double tip = 0;
						if (jsonPassenger.has("tip")) {
							tip = jsonPassenger.getDouble("tip");
						}
						// This local shadows the passenger parameter inside the anonymous class:
						// the form fields above came from the parameter, and the returned object
						// comes from the reply.
						Passenger passenger = new Passenger(
								jsonPassenger.getString("userName"),
								jsonPassenger.getLong("id"),
								jsonPassenger.getString("email"),
								jsonPassenger.getString("firstname"),
								jsonPassenger.getString("lastname"),
								jsonPassenger.getString("displayName"),
								jsonPassenger.getString("mobile"),
								tip);
						return passenger;
					} else {
						JSONObject jsonError = jsonResponse.getJSONObject("error");
						publishProgress(new Exception(jsonError.getString("message")));
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					publishProgress(e);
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
			protected void onPostExecute(Passenger passenger) {
				super.onPostExecute(passenger);
				if (passenger != null) {
					callback.onPassengerReturned(passenger);
				}
			}
		};
		task.execute();
	}


	/**
	 * Submits a coupon code for the passenger. The reply's response value is never read: on
	 * success a default-constructed Coupon goes to onCouponReturned purely as a success signal.
	 */
	public static void addCouponCode(final String token, final long passengerId, final String couponCode, final CouponCallback callback) {
		AsyncTask<Void, Exception, Coupon> task = new AsyncTask<Void, Exception, Coupon>() {
			@Override
			protected Coupon doInBackground(Void... voids) {
				System.setProperty("http.keepAlive", "false");
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost("https://cab.example/api/passenger/"+passengerId+"/coupons?token="+token);
				try {
					List<NameValuePair> nvp = new ArrayList<NameValuePair>();
					nvp.add(new BasicNameValuePair("couponCode",couponCode));
					httpPost.setEntity(new UrlEncodedFormEntity(nvp));
					HttpResponse httpResponse = httpClient.execute(httpPost);
					String response = IoUtils.inputStreamToString(httpResponse.getEntity().getContent());
					Log.e(TAG,response);
					JSONObject jsonResponse = new JSONObject(response);
					if(jsonResponse.getBoolean("success")) {
						return new Coupon();
					} else {
						JSONObject jsonError = jsonResponse.getJSONObject("error");
						publishProgress(new Exception(jsonError.getString("message")));
					}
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
			protected void onPostExecute(Coupon coupon) {
				super.onPostExecute(coupon);
				if(coupon!=null) {
					callback.onCouponReturned(coupon);
				}
			}
		};
		task.execute();
	}

	/**
	 * Lists the passenger's coupons through onCouponsReturned; an empty response array gives an
	 * empty list.
	 */
	public static void getCoupons(final String token, final long passengerId, final CouponCallback callback){
		couponsTask = new AsyncTask<Void,Exception,ArrayList<Coupon>>() {
			@Override
			protected ArrayList<Coupon> doInBackground(Void... voids) {
				System.setProperty("http.keepAlive", "false");
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet("https://cab.example/api/passenger/"+passengerId+"/coupons?token="+token);
				try {
					HttpResponse httpResponse = httpClient.execute(httpGet);
					String response = IoUtils.inputStreamToString(httpResponse.getEntity().getContent());
					Log.e(TAG,response);
					JSONObject jsonResponse = new JSONObject(response);
					if(jsonResponse.getBoolean("success")) {
						JSONArray jsonCoupons = jsonResponse.getJSONArray("response");
						ArrayList<Coupon> coupons = new ArrayList<Coupon>();
						for(int i = 0; i < jsonCoupons.length(); i++){
							JSONObject couponObject = jsonCoupons.getJSONObject(i);
							// Only id, couponCode and couponName come from the reply; the other
							// five constructor arguments are null, so code using these Coupon
							// objects must not expect those fields.
							Coupon coupon = new Coupon(
									couponObject.getLong("id"),
									couponObject.getString("couponCode"),
									couponObject.getString("couponName"),
									null,
									null,
									null,
									null,
									null
							);
							coupons.add(coupon);
						}
						return coupons;
					} else {
						JSONObject jsonError = jsonResponse.getJSONObject("error");
						publishProgress(new Exception(jsonError.getString("message")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					publishProgress(e);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					publishProgress(e);
				} catch (IOException e) {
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
			protected void onPostExecute(ArrayList<Coupon> coupons) {
				super.onPostExecute(coupons);
				if(coupons!=null) {
					callback.onCouponsReturned(coupons);
				}
			}
		};
		couponsTask.execute();
	}

	/**
	 * Lists the passenger's favourite drivers through onFavDriversReturned.
	 */
	public static void getFavDrivers(final String token, final long passengerId, final FavDriversCallback callback){
		AsyncTask<Void,Exception,ArrayList<Driver>> task = new AsyncTask<Void,Exception,ArrayList<Driver>>() {
			@Override
			protected ArrayList<Driver> doInBackground(Void... voids) {
				System.setProperty("http.keepAlive", "false");
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet("https://cab.example/api/passenger/"+passengerId+"/fav-drivers?token="+token);
				try {
					HttpResponse httpResponse = httpClient.execute(httpGet);
					String response = IoUtils.inputStreamToString(httpResponse.getEntity().getContent());
					Log.e(TAG,response);
					JSONObject jsonResponse = new JSONObject(response);
					if(jsonResponse.getBoolean("success")) {
						JSONArray jsonDrivers = jsonResponse.getJSONArray("response");
						ArrayList<Driver> drivers = new ArrayList<Driver>();
						for(int i = 0; i < jsonDrivers.length(); i++){
							JSONObject driverObject = jsonDrivers.getJSONObject(i);
							// Only id and displayName are filled; the other six constructor
							// arguments are null.
							Driver driver = new Driver(
									driverObject.getLong("id"),
									null,
									null,
									null,
									null,
									driverObject.getString("displayName"),
									null,
									null
							);
							drivers.add(driver);
						}
						return drivers;
					} else {
						JSONObject jsonError = jsonResponse.getJSONObject("error");
						publishProgress(new Exception(jsonError.getString("message")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					publishProgress(e);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					publishProgress(e);
				} catch (IOException e) {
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
			protected void onPostExecute(ArrayList<Driver> drivers) {
				super.onPostExecute(drivers);
				if(drivers!=null) {
					callback.onFavDriversReturned(drivers);
				}
			}
		};
		task.execute();
	}

	/**
	 * Adds the driver whose id sits in the driver path to favourites with a POST that has no body.
	 * Only the success flag of the reply is used.
	 */
	public static void addToFav(final String token, final long id, final OnAddDriverToFavListener listener){
		AsyncTask<Void,Exception,Boolean> task = new AsyncTask<Void,Exception,Boolean>() {
			@Override
			protected Boolean doInBackground(Void... voids) {
				System.setProperty("http.keepAlive", "false");
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost("https://cab.example/api/driver/"+id+"/fav-driver?token="+token);
				try {
					HttpResponse httpResponse = httpClient.execute(httpPost);
					String response = IoUtils.inputStreamToString(httpResponse.getEntity().getContent());
					JSONObject jsonResponse = new JSONObject(response);
					// The Boolean is true on success and null after any published error, so
					// onPostExecute calls onSuccess only in the first case.
					if(jsonResponse.getBoolean("success")){
						return true;
					}else {
						JSONObject jsonError = jsonResponse.getJSONObject("error");
						publishProgress(new Exception(jsonError.getString("message")));
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					publishProgress(e);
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
				listener.onError(values[0]);
			}

			@Override
			protected void onPostExecute(Boolean aBoolean) {
				super.onPostExecute(aBoolean);
				if(aBoolean!=null){
					if(aBoolean){
						listener.onSuccess();
					}
				}
			}
		};
		task.execute();
	}

	/**
	 * Works like addToFav but sends a DELETE to the same path to remove the favourite, and reports
	 * through the same listener type.
	 */
	public static void deleteFromFav(final String token, final long id, final OnAddDriverToFavListener listener){
		AsyncTask<Void,Exception,Boolean> task = new AsyncTask<Void,Exception,Boolean>() {
			@Override
			protected Boolean doInBackground(Void... voids) {
				System.setProperty("http.keepAlive", "false");
				HttpClient httpClient = new DefaultHttpClient();
				HttpDelete httpDelete = new HttpDelete("https://cab.example/api/driver/"+id+"/fav-driver?token="+token);
				try {
					HttpResponse httpResponse = httpClient.execute(httpDelete);
					String response = IoUtils.inputStreamToString(httpResponse.getEntity().getContent());
					JSONObject jsonResponse = new JSONObject(response);
					if(jsonResponse.getBoolean("success")){
						return true;
					}else {
						JSONObject jsonError = jsonResponse.getJSONObject("error");
						publishProgress(new Exception(jsonError.getString("message")));
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					publishProgress(e);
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
				listener.onError(values[0]);
			}

			@Override
			protected void onPostExecute(Boolean aBoolean) {
				super.onPostExecute(aBoolean);
				if(aBoolean!=null){
					if(aBoolean){
						listener.onSuccess();
					}
				}
			}
		};
		task.execute();
	}

	/**
	 * Posts the given coordinates as latitude and longitude form fields. callback.onSuccess fires
	 * only when the server reports success.
	 */
	public static void setLocation(final String token, final long passengerId, final LatLng location, final LocationCallback callback){
		AsyncTask<Void,Exception,Boolean> task = new AsyncTask<Void,Exception,Boolean>(){

			@Override
			protected Boolean doInBackground(Void... voids) {
				System.setProperty("http.keepAlive", "false");
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost("https://cab.example/api/passenger/"+passengerId+"/location?token="+token);
				try {
					List<NameValuePair> nvp = new ArrayList<NameValuePair>();
					// String.valueOf on a double gives its decimal text, for example 51.5 becomes
					// "51.5".
					nvp.add(new BasicNameValuePair("latitude",String.valueOf(location.latitude)));
					nvp.add(new BasicNameValuePair("longitude",String.valueOf(location.longitude)));
					httpPost.setEntity(new UrlEncodedFormEntity(nvp));
					HttpResponse httpResponse = httpClient.execute(httpPost);
					String response = IoUtils.inputStreamToString(httpResponse.getEntity().getContent());
					Log.e(TAG,response);
					JSONObject jsonResponse = new JSONObject(response);
					if(jsonResponse.getBoolean("success")) {
						// A successful reply must still carry a response array whose entries have
						// id, couponCode and couponName. A malformed entry throws JSONException,
						// and the call reports onError instead of onSuccess.
						JSONArray jsonCoupons = jsonResponse.getJSONArray("response");
						ArrayList<Coupon> coupons = new ArrayList<Coupon>();
						for(int i = 0; i < jsonCoupons.length(); i++){
							JSONObject couponObject = jsonCoupons.getJSONObject(i);
							Coupon coupon = new Coupon(
									couponObject.getLong("id"),
									couponObject.getString("couponCode"),
									couponObject.getString("couponName"),
									null,
									null,
									null,
									null,
									null
							);
							coupons.add(coupon);
						}
						return true;
					} else {
						JSONObject jsonError = jsonResponse.getJSONObject("error");
						publishProgress(new Exception(jsonError.getString("message")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					publishProgress(e);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					publishProgress(e);
				} catch (IOException e) {
					e.printStackTrace();
					publishProgress(e);
				}
				// Failure returns false rather than null, so the unboxing in onPostExecute always
				// has a value to test.
				return false;
			}

			@Override
			protected void onProgressUpdate(Exception... values) {
				super.onProgressUpdate(values);
				callback.onError(values[0]);
			}

			@Override
			protected void onPostExecute(Boolean success) {
				super.onPostExecute(success);
				if(success) {
					callback.onSuccess();
				}
			}
		};
		task.execute();
	}

	/**
	 * Receives results from getBookings, getPassenger and savePassenger. Each request calls only
	 * its own result method or onError, both on the UI thread.
	 */
	public static interface PassengerCallback {
		public void onBookingsReturned(ArrayList<Booking> bookings);
		public void onPassengerReturned(Passenger passenger);
		public void onError(Exception e);
	}

	/**
	 * addCouponCode calls onCouponReturned, while getCoupons calls onCouponsReturned; both use
	 * onError for failures.
	 */
	public static interface CouponCallback {
		public void onCouponReturned(Coupon coupon);
		public void onError(Exception e);

		public void onCouponsReturned(ArrayList<Coupon> coupons);
	}

	/**
	 * Result listener for getFavDrivers.
	 */
	public static interface FavDriversCallback {
		public void onFavDriversReturned(ArrayList<Driver> drivers);
		public void onError(Exception e);
	}

	/**
	 * Shared by addToFav and deleteFromFav; onSuccess fires only when the server's success flag is
	 * true.
	 */
	public static interface OnAddDriverToFavListener {
		public void onSuccess();
		public void onError(Exception e);
	}

	/**
	 * Result listener for setLocation.
	 */
	public static  interface LocationCallback {
		public void onSuccess();
		public void onError(Exception e);
	}
}
