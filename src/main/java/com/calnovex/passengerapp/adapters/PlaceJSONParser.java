package com.calnovex.passengerapp.adapters;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the places of a Google places search answer into rows: place_name, vicinity, lat, lng, and the image
 * resource id given for every row.
 */
public class PlaceJSONParser {

	public List<HashMap<String, String>> parse(JSONObject jObject, String img) throws JSONException {
		List<HashMap<String, String>> places = new ArrayList<HashMap<String, String>>();
		JSONArray results = jObject.getJSONArray("results");
		for (int i = 0; i < results.length(); i++) {
			JSONObject place = results.getJSONObject(i);
			JSONObject location = place.getJSONObject("geometry").getJSONObject("location");
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("place_name", place.getString("name"));
			row.put("vicinity", place.getString("vicinity"));
			row.put("lat", location.getString("lat"));
			row.put("lng", location.getString("lng"));
			row.put("img", img);
			places.add(row);
		}
		return places;
	}
}
