/*
 * Reads the device's last known position and turns addresses into coordinates and back through the
 * geocoding web service. getLocationFromPreferences asks the enabled location providers in turn,
 * stores the first fix it finds in the "location" preferences and then returns whatever those
 * preferences hold. geocode and reverseGeocode each start an AsyncTask. Its background step sends
 * one GET through firstResult and reads the first entry of the "results" array. Its post-execute
 * step hands the value to the caller's callback, or null after a JSON error.
 */
package com.calnovex.passengerapp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.util.Log;

import com.calnovex.passengerapp.adapters.JSONParser;
import com.google.android.gms.maps.model.LatLng;

import java.util.Collections;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's location, and addresses and places through the Google geocoding web service. Callbacks run on the UI
 * thread; a failed lookup hands them null.
 */
public class GeoUtils {
	private static final String TAG = "GeoUtils";
	private static final String PREFS = "location";
	private static final String GEOCODE_URL = "https://maps.googleapis.com/maps/api/geocode/json";

	public interface GeocodeCallback {
		void onGeocode(LatLng latLng);
	}

	public interface ReverseGeocodeCallback {
		void onReverseGeocode(String address);
	}

	/**
	 * The device's last known location, kept in preferences so that the last one stays known when no provider has
	 * one; (0, 0) before the device ever had a fix.
	 */
	public static LatLng getLocationFromPreferences(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Only enabled providers are asked, in the order the manager lists them, and the loop
		// stops at the first one with a fix, so a later provider is not consulted even if its fix
		// is newer.
		for (String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
				// The coordinates are stored as strings and read back with Double.parseDouble.
				// commit writes synchronously, so the read just below already sees them.
				prefs.edit().putString("latitude", Double.toString(location.getLatitude()))
						.putString("longitude", Double.toString(location.getLongitude())).commit();
				break;
			}
		}
		// The result always comes from preferences. With no fix now this returns the last stored
		// one, and the "0" defaults give (0, 0) when none was ever stored.
		return new LatLng(Double.parseDouble(prefs.getString("latitude", "0")),
				Double.parseDouble(prefs.getString("longitude", "0")));
	}

	public static void geocode(Context context, final String address, final GeocodeCallback callback) {
		new AsyncTask<Void, Void, LatLng>() {
			@Override
			protected LatLng doInBackground(Void... params) {
				try {
					JSONObject location = firstResult(new BasicNameValuePair("address", address))
							.getJSONObject("geometry").getJSONObject("location");
					return new LatLng(location.getDouble("lat"), location.getDouble("lng"));
				} catch (JSONException e) {
					Log.e(TAG, "geocode " + address + ": " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(LatLng latLng) {
				// Runs on the UI thread, so the callback may touch views; it must accept null.
				callback.onGeocode(latLng);
			}
		}.execute();
	}

	public static void reverseGeocode(Context context, final LatLng latLng, final ReverseGeocodeCallback callback) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					// The query is "lat,lng" built from the doubles' default string form, for
					// example "28.6315,77.2167".
					return firstResult(new BasicNameValuePair("latlng", latLng.latitude + "," + latLng.longitude))
							.getString("formatted_address");
				} catch (JSONException e) {
					Log.e(TAG, "reverse geocode " + latLng + ": " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(String address) {
				callback.onReverseGeocode(address);
			}
		}.execute();
	}

	private static JSONObject firstResult(NameValuePair query) throws JSONException {
		String json = new JSONParser().makeHttpRequest(GEOCODE_URL, "GET", Collections.singletonList(query));
		// Only the first match is used. An empty "results" array makes getJSONObject(0) throw
		// JSONException, which the callers catch and turn into a null result.
		return new JSONObject(json).getJSONArray("results").getJSONObject(0);
	}
}
