/*
 * Fetches a driver and posts a driver rating, each as one HTTP request on a fresh AsyncTask, so
 * the network work runs off the UI thread and the listener is called back on it. Both requests
 * read a JSON reply whose "success" flag picks the outcome. The server's error message, an
 * IOException or a JSONException each travel through publishProgress as an Exception. getDriver
 * only logs those failures and calls its listener on success alone, while rateDriver passes them
 * to onError. No state is shared between calls.
 */
package com.calnovex.api;

import android.os.AsyncTask;
import android.util.Log;

import com.calnovex.models.Cab;
import com.calnovex.models.CabLocation;
import com.calnovex.passengerapp.models.Driver;
import com.calnovex.passengerapp.utils.IoUtils;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverAPI {
	private static final String TAG = "DriverAPI";

	public static void getDriver(final String token, final long driverId, final Driver.OnDriverReturnListener listener) {
		AsyncTask<Void, Exception, Driver> task = new AsyncTask<Void, Exception, Driver>() {
			@Override
			protected Driver doInBackground(Void... voids) {
				// This is a process-wide system property, not a setting of the client created on
				// the next line.
				System.setProperty("http.keepAlive", "false");
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet("https://cab.example/api/driver/" + driverId + "?token=" + token);
				try {
					HttpResponse httpResponse = httpClient.execute(httpGet);
					String response = IoUtils.inputStreamToString(httpResponse.getEntity().getContent());
					Log.e(TAG, response);
					JSONObject jsonResponse = new JSONObject(response);
					// A reply without a "success" key makes getBoolean throw JSONException, which
					// the catch below reports like any other failure.
					if (jsonResponse.getBoolean("success")) {
						JSONObject jsonDriver = jsonResponse.getJSONObject("response");
						JSONObject jsonCab = jsonDriver.getJSONObject("cab");
						JSONObject jsonLocation = jsonCab.getJSONObject("location");
						// The cab and its location both take the cab's id, and the location's
						// coordinates come from the nested keys "lat" and "long".
						Cab cab = new Cab(
								jsonCab.getLong("id"),
								jsonDriver.getLong("id"),
								jsonDriver.getString("displayName"),
								jsonCab.getString("description"),
								new CabLocation(jsonCab.getLong("id"),
										new LatLng(jsonLocation.getDouble("lat"), jsonLocation.getDouble("long")),
										null, null));
						Driver driver = new Driver(
								jsonDriver.getLong("id"),
								jsonDriver.getString("userName"),
								jsonDriver.getString("email"),
								jsonDriver.getString("firstname"),
								jsonDriver.getString("lastname"),
								jsonDriver.getString("displayName"),
								jsonDriver.getString("mobile"),
								cab);
						// The image is set after construction because the Driver constructor takes
						// no image parameter.
						driver.image = jsonDriver.getString("image");
						return driver;
					} else {
						JSONObject jsonError = jsonResponse.getJSONObject("error");
						// The server's message is wrapped in an Exception so onProgressUpdate can
						// report it on the UI thread; execution then falls through to return null.
						publishProgress(new Exception(jsonError.getString("message")));
					}
				} catch (IOException e) {
					e.printStackTrace();
					publishProgress(e);
				} catch (JSONException e) {
					e.printStackTrace();
					publishProgress(e);
				}
				// Every failure path ends here, and null makes onPostExecute skip the listener, so
				// a caller of getDriver gets no callback at all on failure.
				return null;
			}

			@Override
			protected void onProgressUpdate(Exception... values) {
				super.onProgressUpdate(values);
				// Each publishProgress call above passes exactly one exception, so values[0] is
				// that one.
				Log.e(TAG, "driver " + driverId + ": " + values[0].getMessage());
			}

			@Override
			protected void onPostExecute(Driver driver) {
				super.onPostExecute(driver);
				if (driver != null) {
					listener.onDriverReturned(driver);
				}
			}
		};
		task.execute();
	}

	public static void rateDriver(final String token, final long driverId, final int rating, final OnDriverRatedListener listener) {
		AsyncTask<Void, Exception, Boolean> task = new AsyncTask<Void, Exception, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... voids) {
				System.setProperty("http.keepAlive", "false");
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost("https://cab.example/api/driver/" + driverId + "/rating?token=" + token);
				try {
					List<NameValuePair> nvp = new ArrayList<NameValuePair>();
					// The rating is sent as the form field "rating" in decimal text, for example 4
					// becomes "4"; this method does no range check.
					nvp.add(new BasicNameValuePair("rating", String.valueOf(rating)));
					httpPost.setEntity(new UrlEncodedFormEntity(nvp));
					HttpResponse httpResponse = httpClient.execute(httpPost);
					String response = IoUtils.inputStreamToString(httpResponse.getEntity().getContent());
					Log.e(TAG, response);
					JSONObject jsonResponse = new JSONObject(response);
					if (jsonResponse.getBoolean("success")) {
						return true;
					} else {
						JSONObject jsonError = jsonResponse.getJSONObject("error");
						publishProgress(new Exception(jsonError.getString("message")));
					}
				} catch (IOException e) {
					e.printStackTrace();
					publishProgress(e);
				} catch (JSONException e) {
					e.printStackTrace();
					publishProgress(e);
				}
				// Each failure has already reached onError through publishProgress, so false only
				// keeps onSuccess from being called.
				return false;
			}

			@Override
			protected void onProgressUpdate(Exception... values) {
				super.onProgressUpdate(values);
				listener.onError(values[0]);
			}

			@Override
			protected void onPostExecute(Boolean success) {
				super.onPostExecute(success);
				// The unboxing is safe from null here because doInBackground only returns true or
				// false.
				if (success) {
					listener.onSuccess();
				}
			}
		};
		task.execute();
	}

	public static interface OnDriverRatedListener {
		public void onSuccess();
		public void onError(Exception e);
	}
}
