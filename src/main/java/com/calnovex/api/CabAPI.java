/*
 * Queries the backend for cabs near a point and for one cab's current position, each on an
 * AsyncTask that parses the JSON envelope and reports on the main thread. aroundMe turns every
 * element of the response array into a CabAroundMeAPI with a CabLocation built from its lat and
 * long. getLocation returns a timestamped CabLocation for a single cab id. Errors, whether a
 * success=false envelope or a network or parse exception, go through publishProgress to the error
 * callback, and a null result suppresses the success callback.
 */
package com.calnovex.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.calnovex.models.CabLocation;
import com.calnovex.passengerapp.utils.IoUtils;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CabAPI {
	private final static String TAG = "CabAPI";
	/**
	 * The code in this class invokes only onError and onCabs.
	 */
	public static interface OnCabsCallback {
		public void onError(Exception e);
		public void onCab(CabAroundMeAPI cab);
		public void onCabs(ArrayList<CabAroundMeAPI> cabs);
	}

	public static void list(int pageNumber, int pageSize) {

	}
	/**
	 * Requests cabs of cabType around userLocation, with the coordinates and type concatenated
	 * into the query string as given. An empty response array yields an empty list, which is still
	 * delivered through onCabs since only a null result is skipped.
	 */
	public static void aroundMe(final String token, Context context, final LatLng userLocation, final String cabType, final OnCabsCallback callback) {
		AsyncTask<Void, Exception, ArrayList<CabAroundMeAPI>> task = new AsyncTask<Void, Exception, ArrayList<CabAroundMeAPI>>() {
			@Override
			protected ArrayList<CabAroundMeAPI> doInBackground(Void... params) {

				System.setProperty("http.keepAlive", "false");

				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet("https://api.ridehail.example/api/cabs/aroundMe?latitude=" + userLocation.latitude + "&longitude=" + userLocation.longitude + "&type=" + cabType + "&token=" + token);

				try {
					HttpResponse response = httpClient.execute(httpGet);
					String jsonString = IoUtils.inputStreamToString(response.getEntity().getContent());
					Log.e(TAG, jsonString);
					JSONObject jsonObject = new JSONObject(jsonString);
					if(jsonObject.getBoolean("success")) {
						JSONArray array = jsonObject.getJSONArray("response");
						ArrayList<CabAroundMeAPI> cabs = new ArrayList<CabAroundMeAPI>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject mainObject = array.getJSONObject(i);
							// Each cab element needs location, driver and vehicle objects; one
							// missing key throws JSONException and discards the whole list. The
							// cab id is reused as the CabLocation id, and its two remaining
							// arguments are null.
							JSONObject locationObject = mainObject.getJSONObject("location");
							JSONObject driverObject = mainObject.getJSONObject("driver");
							JSONObject vehicleObject = mainObject.getJSONObject("vehicle");
							
							// Driver license maps to licence, vehicle number to veh_no, vehicle
							// description to veh_desp, driver displayName to driverName, and the
							// cab's own description to description.
							CabAroundMeAPI cab = new CabAroundMeAPI(
									mainObject.getLong("id"), 
									driverObject.getLong("id"), 
									driverObject.getString("license"),
									driverObject.getString("badge"),
									driverObject.getString("image"),
									vehicleObject.getString("number"),
									vehicleObject.getString("description"),
									driverObject.getString("displayName"), 
									mainObject.getString("description"), 
									new CabLocation(
											mainObject.getLong("id"),
											new LatLng(locationObject.getDouble("lat"),locationObject.getDouble("long")),
											null, null));
							cabs.add(cab);
						}

						Log.e("CabAPI","cabs in API: "+cabs.size());
						return cabs;

					}
					publishProgress(new Exception(jsonObject.getJSONObject("error").getString("message")));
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
			protected void onPostExecute(ArrayList<CabAroundMeAPI> result) {
				super.onPostExecute(result);
				if(result != null) {
					callback.onCabs(result);
				}
			}
		};
		task.execute();
	}


	public static interface OnCabLocationCallback {
		public void onSuccess(CabLocation cabLocation);
		public void onFaiure(Exception e);
	}
	/**
	 * Holds the task from the most recent getLocation call so other code can reach it, for example
	 * to cancel it; each call replaces the previous reference.
	 */
	public static AsyncTask<Void, Exception, CabLocation> taskGetLocation;
	/**
	 * Fetches the position of cabId and returns it with the server timestamp converted from
	 * seconds to milliseconds, e.g. 1500 becomes 1500000.
	 */
	public static void getLocation(final String token, final long cabId, final OnCabLocationCallback callback) {
		taskGetLocation = new AsyncTask<Void, Exception, CabLocation>() {
			@Override
			protected CabLocation doInBackground(Void... params) {
				System.setProperty("http.keepAlive", "false");

				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet("https://api.ridehail.example/api/cabs/" + cabId + "/location?token=" + token);
				try {
					HttpResponse httpResponse = httpClient.execute(httpGet);
					String jsonString = IoUtils.inputStreamToString(httpResponse.getEntity().getContent());
					JSONObject responseObject = new JSONObject(jsonString);
					if(responseObject.getBoolean("success")) {
						// Only the first element of the response array is read; an empty array
						// makes getJSONObject(0) throw JSONException, which is reported through
						// onFaiure.
						JSONObject cabObject = responseObject.getJSONArray("response").getJSONObject(0);
						LatLng latLng = new LatLng(cabObject.getJSONObject("location").getDouble("lat"), cabObject.getJSONObject("location").getDouble("long"));

						Calendar timestamp = Calendar.getInstance();
						timestamp.setTimeInMillis(cabObject.getJSONObject("location").getLong("timestamp") * 1000);

						return new CabLocation(cabId, latLng, null, timestamp);
					}
					publishProgress(new Exception(responseObject.getJSONObject("error").getString("message")));
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					publishProgress(e);
				} catch (IOException e) {
					e.printStackTrace();
					publishProgress(e);
				} catch(JSONException e) {
					e.printStackTrace();
					publishProgress(e);
				}
				return null;
			}
			@Override
			protected void onProgressUpdate(Exception... values) {
				super.onProgressUpdate(values);
				// Both callbacks tolerate a null callback, in which case results and errors are
				// discarded.
				if(callback != null)
					callback.onFaiure(values[0]);
			}
			@Override
			protected void onPostExecute(CabLocation result) {
				super.onPostExecute(result);
				if(result != null) {
					if(callback != null)
						callback.onSuccess(result);
				}
			}
		};
		taskGetLocation.execute();
	}

	public static void create(String title, long driverId, OnCabsCallback callback) {

	}
	public static void save(long id, String title, long driverId, OnCabsCallback callback) {

	}
	public static void delete(long id, OnCabsCallback callback) {

	}
	public static void setLocation(long cabId, LatLng location) {

	}
}
