/*
 * Fetches driving routes between two fixed points from the directions web service and draws each
 * one as a polyline on the given map. findDirections builds the query and parses the response in
 * an AsyncTask's background step, then adds the lines on the UI thread in onPostExecute, where map
 * calls belong. Nothing removes earlier lines, so each call draws its routes again on top of any
 * drawn before.
 */
package com.calnovex.passengerapp.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.calnovex.passengerapp.adapters.JSONParser;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Draws the driving route between two points on a map, from the Google directions web service.
 */
public class Navigator {
	private static final String TAG = "Navigator";
	private static final String DIRECTIONS_URL = "https://maps.googleapis.com/maps/api/directions/json";
	private final GoogleMap map;
	private final LatLng start, end;

	public Navigator(GoogleMap map, LatLng start, LatLng end) {
		this.map = map;
		this.start = start;
		this.end = end;
	}

	/**
	 * Asks for the route, and its alternatives too when findAlternatives is set, and draws each route found.
	 */
	public void findDirections(final boolean findAlternatives) {
		new AsyncTask<Void, Void, List<PolylineOptions>>() {
			@Override
			protected List<PolylineOptions> doInBackground(Void... params) {
				List<PolylineOptions> lines = new ArrayList<PolylineOptions>();
				try {
					List<NameValuePair> query = new ArrayList<NameValuePair>();
					query.add(new BasicNameValuePair("origin", start.latitude + "," + start.longitude));
					query.add(new BasicNameValuePair("destination", end.latitude + "," + end.longitude));
					// Sent as "true" or "false". With "true" the service may return several
					// routes, and each becomes its own line.
					query.add(new BasicNameValuePair("alternatives", Boolean.toString(findAlternatives)));
					String json = new JSONParser().makeHttpRequest(DIRECTIONS_URL, "GET", query);
					JSONArray routes = new JSONObject(json).getJSONArray("routes");
					for (int r = 0; r < routes.length(); r++) {
						// Each line starts at the requested start and then follows the
						// end_location of every step of every leg in order, so a route is drawn as
						// straight segments between step ends.
						PolylineOptions line = new PolylineOptions().add(start);
						JSONArray legs = routes.getJSONObject(r).getJSONArray("legs");
						for (int l = 0; l < legs.length(); l++) {
							JSONArray steps = legs.getJSONObject(l).getJSONArray("steps");
							for (int s = 0; s < steps.length(); s++) {
								JSONObject point = steps.getJSONObject(s).getJSONObject("end_location");
								line.add(new LatLng(point.getDouble("lat"), point.getDouble("lng")));
							}
						}
						lines.add(line);
					}
				} catch (Exception e) {
					Log.e(TAG, "directions: " + e);
				}
				return lines;
			}

			@Override
			protected void onPostExecute(List<PolylineOptions> lines) {
				for (PolylineOptions line : lines) {
					map.addPolyline(line);
				}
			}
		}.execute();
	}
}
